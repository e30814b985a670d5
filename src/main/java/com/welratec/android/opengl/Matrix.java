package com.welratec.android.opengl;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Static helpers for 4x4 float matrices in the column-major layout android.opengl.Matrix uses.
 * Element (row r, column c) sits at index c*4 + r, so the translation is at indices 12, 13 and 14.
 */
public class Matrix extends android.opengl.Matrix
{
   /**
    * Absolute tolerance for the dot products in isOrthogonal. A product of 1e-6 still counts as
    * perpendicular.
    */
   static final float EPSILON = 1.0e-5f;

   /**
    * Convert a float matrix into a new double matrix
    */
   public static double[] toDoubleMatrix(float[] matrix)
   {
      // The output has the same length as the input, so this works for 3x3 and 4x4 arrays alike,
      // and every float widens to double exactly.
      double[] dMatrix = new double[matrix.length];
      for (int i = 0; i < dMatrix.length; i++)
      {
         dMatrix[i] = matrix[i];
      }

      return dMatrix;
   }

   /**
    * Convert a float matrix into the given double matrix
    */
   public static double[] toDoubleMatrix(float[] matrix, double[] dMatrix)
   {
      // The loop runs over dMatrix.length, so matrix must be at least that long. Any extra source
      // entries are ignored.
      for (int i = 0; i < dMatrix.length; i++)
      {
         dMatrix[i] = matrix[i];
      }

      return dMatrix;
   }

   /**
    * Transpose a 4x4 matrix defined in "matrix". Place the result in "result"
    */
   public static void transpose(float[] result, float[] matrix)
   {
      // result must not be the same array as matrix. result[1] is overwritten before matrix[1] is
      // read into result[4], so an in-place call leaves a symmetric mix.
      result[0] = matrix[0];
      result[1] = matrix[4];
      result[2] = matrix[8];
      result[3] = matrix[12];

      result[4] = matrix[1];
      result[5] = matrix[5];
      result[6] = matrix[9];
      result[7] = matrix[13];

      result[8] = matrix[2];
      result[9] = matrix[6];
      result[10] = matrix[10];
      result[11] = matrix[14];

      result[12] = matrix[3];
      result[13] = matrix[7];
      result[14] = matrix[11];
      result[15] = matrix[15];
   }

   public static void copy(float[] matrix, float[] result)
   {
      // Copies matrix.length entries, so result must be at least as long as matrix.
      int len = matrix.length;
      System.arraycopy(matrix, 0, result, 0, len);
   }

   /**
    * Returns true if orthogonal, else false. Does not check for null or incorrect matrix size
    *
    * @param m Source matrix
    * @returns true if orthogonal, else false
    */
   public static boolean isOrthogonal(float[] m)
   {
      // Reads the same triples that setRotationVectors writes: x from 0/4/8, y from 1/5/9, z from
      // 2/6/10.
      Vector3D z = new Vector3D(m[2], m[6], m[10]);
      Vector3D y = new Vector3D(m[1], m[5], m[9]);
      Vector3D x = new Vector3D(m[0], m[4], m[8]);

      float f1 = Vector3D.dotProduct(z, y);
      float f2 = Vector3D.dotProduct(z, x);
      float f3 = Vector3D.dotProduct(x, y);

      // Only pairwise perpendicularity is tested, not length, so a uniformly scaled basis still
      // returns true.
      return (Math.abs(f1) < EPSILON && Math.abs(f2) < EPSILON && Math.abs(f3) < EPSILON);
   }

   /**
    * Set the basis of the reference frame
    *
    * @param m Source matrix
    * @param forward Forward Vector - z axis
    * @param up Up vector - y axis
    * @param right Right Vector - x axis
    */
   public static void setRotationVectors(float[] m, Vector3D forward, Vector3D up, Vector3D right)
   {
      // A NaN in any component of any vector replaces the whole matrix with the identity rather
      // than writing a partial basis.
      boolean useIdentity = false;

      // Sanity Checks
      if (Float.isNaN(forward.x) || Float.isNaN(forward.y) || Float.isNaN(forward.z))
         useIdentity = true;
      if (Float.isNaN(up.x) || Float.isNaN(up.y) || Float.isNaN(up.z))
         useIdentity = true;
      if (Float.isNaN(right.x) || Float.isNaN(right.y) || Float.isNaN(right.z))
         useIdentity = true;

      if (useIdentity)
      {
         Matrix.setIdentityM(m, 0);
      }
      else
      {
         // right, up and forward go into indices 0/4/8, 1/5/9 and 2/6/10. Translation and the last
         // row are reset to 0, 0, 0, 1.
         m[0] = right.x;
         m[4] = right.y;
         m[8] = right.z;
         m[12] = 0.f;

         m[1] = up.x;
         m[5] = up.y;
         m[9] = up.z;
         m[13] = 0.f;

         m[2] = forward.x;
         m[6] = forward.y;
         m[10] = forward.z;
         m[14] = 0.f;

         m[11] = 0.f;
         m[7] = 0.f;
         m[3] = 0.f;
         m[15] = 1.f;
      }
   }

   /**
    * Returns the FloatBuffer representation of matrix
    *
    * @param matrix
    * @return FloatBuffer of matrix
    */
   public static FloatBuffer toFloatBuffer(float[] matrix)
   {
      // a float has 4 bytes so we allocate for matrix.length * 4
      ByteBuffer vbb = ByteBuffer.allocateDirect(matrix.length * 4);
      // Native order is needed because GL reads the buffer as raw floats in the platform's byte
      // order.
      vbb.order(ByteOrder.nativeOrder());
      FloatBuffer fBuffer = vbb.asFloatBuffer();
      // Set the buffer to read the first coordinate
      fBuffer.position(0);
      fBuffer.put(matrix);
      // Rewinding after put leaves position 0, so all matrix.length floats are readable by the
      // consumer.
      fBuffer.rewind();

      return fBuffer;
   }

   /**
    * A rotation matrix around the x-axis
    * @param m
    * @param degrees
    */
   public static void setXRotationUsingDegrees(float[] m, double degrees)
   {
      double radians = Math.toRadians(degrees);
      setXRotationUsingRadians(m, radians);
   }

   /**
    * A rotation matrix around the x-axis
    * @param m
    * @param radians
    */
   public static void setXRotationUsingRadians(float[] m, double radians)
   {
      // All 16 entries are written, so m needs no clearing beforehand.
      m[15] = 1.f;
      m[0] = 1.f;

      m[4] =
         m[3] =
         m[2] =
         m[1] =

         m[8] =
         m[7] =

         m[14] =
         m[13] =
         m[12] =

         m[11] = 0.f;

      // Example at 90 degrees: m[5] and m[10] are about 0 (a tiny float, not exactly 0), m[6] is
      // -1 and m[9] is 1.
      m[5] = (float) Math.cos(radians);

      // note that sin of -A is the same as -sin of A
      m[6] = (float) -Math.sin(radians);
      m[9] = -m[6];

      // same as cos(angle)
      m[10] = m[5];
   }

   /**
    * A rotation matrix around the y-axis
    * @param m
    * @param radians
    */
   public static void setYRotationUsingRadians(float[] m, double radians)
   {
      // Every entry is written. Example at 90 degrees: m[0] and m[10] are about 0, m[2] is 1 and
      // m[8] is -1.
      m[0] = (float) Math.cos(radians);
      m[2] = (float) Math.sin(radians);
      m[8] = -m[2];
      m[10] = m[0];

      m[7] =
         m[6] =
         m[4] =
         m[3] =

         m[1] =
         m[14] =
         m[12] =
         m[13] =

         m[11] =
         m[9] = 0.f;

      m[15] = m[5] = 1.f;
   }

   /**
    * A rotation matrix around the y-axis
    * @param m
    * @param degrees
    */
   public static void setYRotationUsingDegrees(float[] m, double degrees)
   {
      double radians = Math.toRadians(degrees);
      setYRotationUsingRadians(m, radians);
   }

   /**
    * A rotation matrix around the z-axis
    * @param m
    * @param radians
    */
   public static void setZRotationUsingRadians(float[] m, double radians)
   {
      // Every entry is written. Example at 90 degrees: m[0] and m[5] are about 0, m[1] is 1 and
      // m[4] is -1.
      m[0] = (float) Math.cos(radians);
      m[1] = (float) Math.sin(radians);
      m[4] = -m[1];
      m[5] = m[0];

      m[8] =
         m[7] =
         m[6] =

         m[3] =
         m[2] =

         m[14] =
         m[13] =
         m[12] =

         m[11] =
         m[9] = 0.f;

      m[15] = m[10] = 1.f;
   }

   /**
    * A rotation matrix around the z-axis
    * @param m
    * @param degrees
    */
   public static void setZRotationUsingDegrees(float[] m, double degrees)
   {
      double radians = Math.toRadians(degrees);
      setZRotationUsingRadians(m, radians);
   }

   /**
    * Make a perspective projection matrix. Uses glhFrustumf2.
    *
    * Stores the matrix in result according to:
    * <pre>
    | 2n/(r-l)     0            0           0          |
    | 0            2n/(t-b)     0           0          |
    | (r+l)/(r-l)  (t+b)/(t-b)  -f/(f-n)   -1          |
    | 0            0            -fn/(f-n)   0          |</pre>
    *
    * @param result
    * @param fovyInDegrees Field of View in the Y axis
    * @param aspect Aspect ratio of the screen, used to calculate left, right
    * @param znear Near plane
    * @param zfar Far plane
    * @return perspective projection matrix
    */
   public static float[] makePerspective(float[] result, double fovyInDegrees, float aspect, float znear, float zfar)
   {
      // tan(PI * fovy / 360) is the tangent of half the field of view. Example: fovy 90 and znear
      // 1 give ymax 1; with aspect 1.5, xmax is 1.5. The frustum is symmetric, so result[8] and
      // result[9] come out 0.
      float ymax = (float) (znear * Math.tan(Math.PI * fovyInDegrees / 360.0));
      float xmax = ymax * aspect;
      glhFrustumf2(result, -xmax, xmax, -ymax, ymax, znear, zfar);

      return result;
   }

   /**
    * Generate a perspective projection matrix using glhFrustumf2 and load it immediately.
    *
    * @param fovyInDegrees Field of View in the Y axis
    * @param aspect Aspect ratio of the screen, used to calculate left, right
    * @param znear Near plane
    * @param zfar Far plane
    * @return perspective projection matrix
    */
   public static float[] setPerspective(double fovyInDegrees, float aspect, float znear, float zfar)
   {
      float[] result = new float[16];
      makePerspective(result, fovyInDegrees, aspect, znear, zfar);

      // and apply
      Bliss.glLoadMatrix(result);

      return result;
   }

   /**
    * Calculates a perspective projection matrix based on the left, right, bottom, top, znear and zfar values and stores it in result.
    *
    * @param left Left x value
    * @param right Right x value
    * @param bottom Bottom y value
    * @param top Top y value
    * @param znear Near z value
    * @param zfar Far z value
    */
   public static float[] glhFrustumf2(float[] result, float left, float right, float bottom, float top, float znear, float zfar)
   {
      // right == left, top == bottom or zfar == znear makes the divisions below produce infinity
      // or NaN.
      float temp = 2.0f * znear;
      float temp2 = right - left;
      float temp3 = top - bottom;
      float temp4 = zfar - znear;

      result[0] = temp / temp2;
      result[1] = 0.0f;
      result[2] = 0.0f;
      result[3] = 0.0f;
      result[4] = 0.0f;
      result[5] = temp / temp3;
      result[6] = 0.0f;
      result[7] = 0.0f;
      result[8] = (right + left) / temp2;
      result[9] = (top + bottom) / temp3;
      // These depth terms map eye z = -znear to depth 0 and z = -zfar to 1 after the divide by w.
      // Example: n 1, f 11 gives -1.1 in both result[10] and result[14]. At z = -11 that is (12.1
      // - 1.1) / 11 = 1.
      result[10] = -zfar / temp4;
      // This makes clip w equal to -z in eye space, which gives the perspective divide.
      result[11] = -1.0f;
      result[12] = 0.0f;
      result[13] = 0.0f;
      result[14] = -(zfar * znear) / temp4;
      result[15] = 0.0f;

      return result;
   }

   /**
    * This function extracts the translation from a matrix and returns a Vector3D
    *
    * @param matrix
    * @return translation component of matrix
    */
   public static Vector3D vector3DFromMatrixTranslation(float[] matrix)
   {
      return new Vector3D(matrix[12] , matrix[13] , matrix[14]);
   }

   /**
    * This function extracts the scale  from a matrix and returns a Vector3D
    *
    * @param matrix
    * @return vector built from elements 12, 9 and 6 of matrix
    */
   public static Vector3D vector3DFromMatrixScale(float[] matrix)
   {
      return new Vector3D(matrix[12] , matrix[9] , matrix[6]);
   }

   /**
    * Sets a matrix to a position. This means that the translation component is set to xTrans, yTrans and zTrans, All other components are set to identity.
    *
    * @param matrix
    * @param xTrans
    * @param yTrans
    * @param zTrans
    * @return float[] being the resulting matrix
    */
   public static float[] setFromPosition(float[] matrix, float xTrans, float yTrans, float zTrans)
   {
      // set to identity matrix
      matrix[0] = matrix[5] = matrix[10] = matrix[15] = 1.f;

      matrix[1] =
         matrix[2] =
         matrix[3] = 0.f;

      matrix[4] =
         matrix[6] =
         matrix[7] = 0.f;

      matrix[8] =
         matrix[9] =
         matrix[11] = 0.f;

      // translation
      matrix[12] = xTrans;
      matrix[13] = yTrans;
      matrix[14] = zTrans;

      return matrix;
   }

   /**
    * <pre>
    * Set the translation component of the matrix
    * 1   0   0   0
    * 0   1   0   0
    * 0   0   1   0
    * X   Y   Z   1 
    * </pre>
    * @param matrix Matrix to set translation of.
    * @param x
    * @param y
    * @param z
    * @return Matrix
    */
   public static float[] setTranslation(float[] matrix, float x, float y, float z)
   {
      // Only indices 12 to 14 change. Any rotation or scale already in the matrix is kept, unlike
      // setFromPosition.
      matrix[12] = x;
      matrix[13] = y;
      matrix[14] = z;
      return matrix;
   }

   /**
    * <pre>
    * Set the scaling component of the matrix
    * x   0   0   0
    * 0   y   0   0
    * 0   0   z   0
    * 0   0   0   1
    * </pre>
    * @param matrix Matrix to set scaling of.
    * @param x
    * @param y
    * @param z
    * @return Matrix
    */
   public static float[] setScaling(float[] matrix, float x, float y, float z)
   {
      // All 16 entries are overwritten, discarding any rotation or translation.
      matrix[0] = x;
      matrix[1] = 0;
      matrix[2] = 0;
      matrix[3] = 0;

      matrix[4] = 0;
      matrix[5] = y;
      matrix[6] = 0;
      matrix[7] = 0;
      
      matrix[8] = 0;
      matrix[9] = 0;
      matrix[10] = z;
      matrix[11] = 0;
      
      matrix[12] = 0;
      matrix[13] = 0;
      matrix[14] = 0;
      matrix[15] = 1;

      return matrix;
   }

   /**
    * Extract the translation component of a matrix
    *
    * @param matrix
    * @return translation component of matrix
    */
   public static Vector3D extractTranslation(float[] matrix)
   {
      return new Vector3D(matrix[12], matrix[13], matrix[14]);
   }

   // 3x3 and 4x4 Matrix manipulations

   /**
    * Get the part of a 4x4 matrix representing orientation as a new 3x3 matrix.
    *
    * @param src source 4x4 matrix
    * @return new 3x3 matrix representing just the orientation of this 4x4 matrix
    */
   public static float[] convertToRotationMatrix(float[] src)
   {
      // Reads indices 0-2, 4-6 and 8-10, a stride of 4, so src must be laid out as a 4x4 matrix.
      float[] mEntry = new float[9];
      // Copy the rotation part of the matrix
      for (int i = 0; i < 3; i++)
      {
         mEntry[i] = src[i];
      }
      for (int i = 0; i < 3; i++)
      {
         mEntry[i + 3] = src[i + 4];
      }
      for (int i = 0; i < 3; i++)
      {
         mEntry[i + 6] = src[i + 8];
      }

      return mEntry;
   }

   /**
    * Copy a 3x3 rotation matrix into the top left part of a 4x4 matrix
    *
    * @param r rotation matrix
    * @param m 4x4 matrix
    */
   public static void copyRotationMatrixTo4x4(float[] r, float[] m)
   {
      for (int y = 0; y < 3; y++)
      {
         for (int x = 0; x < 3; x++)
         {
            // Inverse of convertToRotationMatrix: 3x3 index y*3+x lands at y*4+x, so r[5] goes to
            // m[6]. Indices 3, 7, 11 and 12 to 15 of m are untouched.
            int destIndex = y * 4 + x;
            int sourceindex = y * 3 + x;
            m[destIndex] = r[sourceindex];
         }
      }
   }

   /**
    * Extract euler angles in a 1-2-3 convention, meaning the resulting matrix
    * will be created as following:
    * Cx*Cz+Sx*Sy*Sz   Cz*Sx*Sy-Cx*Sz   Cy*Sx
    * Cy*Sz            Cy*Cz           -Sy
    * Cx*Sy*Sz-Cz*Sx   Cx*Cz*Sy+Sx*Sz   Cx*Cy
    *
    * @param m matrix 4x4 or 3x3
    * @return x,y,z euler angles packed into a new Vector3D object
    */
   public static Vector3D extractEulerXYZ(float[] m)
   {
      float xAngle;
      float yAngle;
      float zAngle;

      // mEntry[2] at or beyond +-1 means y is at +-90 degrees, where x and z cannot be separated.
      // z is then fixed at 0 and the rest goes into x. The strict comparisons also keep asin from
      // receiving a rounded value such as 1.0000001, which would give NaN.
      float mEntry[] = convertToRotationMatrix(m);

      // get Y
      if (mEntry[2] < 1.f)
      {
         if (mEntry[2] > -1.f)
         {
            yAngle = (float) Math.asin((mEntry[2]));
            xAngle = (float) Math.atan2(-(mEntry[5]), mEntry[8]);
            zAngle = (float) Math.atan2(-(mEntry[1]), mEntry[0]);
         }
         else
         {
            yAngle = (float) (-Math.PI / 2.f);
            xAngle = (float) -Math.atan2(mEntry[3], mEntry[4]);
            zAngle = 0.f;
         }
      }
      else
      {
         yAngle = (float) (Math.PI / 2.f);
         xAngle = (float) Math.atan2(mEntry[3], mEntry[4]);
         zAngle = 0.f;
      }

      // Results are in degrees: x and z fall in [-180, 180] from atan2, y in [-90, 90].
      return new Vector3D(Math.toDegrees(xAngle), Math.toDegrees(yAngle), Math.toDegrees(zAngle));
   }

   /**
    * Extract euler angles in a 3-1-2 convention, meaning the resulting matrix
    * will be created as following:<br>
    *
    * Cz*Cx-Sz*Sy*Sx  -Sz*Cy  Cz*Sx+Sz*Sy*Cx <br>
    * Sz*Cx+Cz*Sy*Sx   Cz*Cy  Sz*Sx-Cz*Sy*Cx <br>
    * Cy*Sx           -Sy     Cy*Cx           <br>
    *
    * @param m Matrix 4x4 or 3x3
    * @return x,y,z euler angles in degrees packed into a new Vector3D object
    */
   public static Vector3D extractEulerZXY(float[] m)
   {
      float xAngle;
      float yAngle;
      float zAngle;

      // Same scheme keyed on mEntry[7]. At x = +-90 degrees, y is fixed at 0 and the remaining
      // rotation goes into z.
      float mEntry[] = convertToRotationMatrix(m);

      // get X
      if (mEntry[7] < 1.f)
      {
         if (mEntry[7] > -1.f)
         {
            xAngle = (float) Math.asin(mEntry[7]);
            zAngle = (float) Math.atan2(-mEntry[1], mEntry[4]);
            yAngle = (float) Math.atan2(-mEntry[6], mEntry[8]);
         }
         else
         {
            xAngle = (float) (-Math.PI / 2.f);
            zAngle = (float) -Math.atan2(mEntry[2], mEntry[0]);
            yAngle = 0.f;
         }
      }
      else
      {
         xAngle = (float) (Math.PI / 2.f);
         zAngle = (float) Math.atan2(mEntry[2], mEntry[0]);
         yAngle = 0.f;
      }

      return new Vector3D(Math.toDegrees(xAngle), Math.toDegrees(yAngle), Math.toDegrees(zAngle));
   }

   /**
    * Uses degrees.
    */
   public static void setAxisAngleRotationByDegrees(float[] m, float angleDegrees, float x, float y, float z)
   {
      setAxisAngleRotationByRadians(m, (float) Math.toRadians(angleDegrees), x, y, z);
   }

   /**
    * Uses radians.
    */
   public static void setAxisAngleRotationByRadians(float[] rotationM, float angleRadians, float x, float y, float z)
   {
      // normalize rotation axis
      double mag = Math.sqrt(x * x + y * y + z * z);
      // A zero-length axis falls back to (1, 0, 0) instead of dividing by zero. An axis that is
      // already unit length skips the division.
      if (mag == 0.0)
      {
         x = 1.0f;
         y = 0.0f;
         z = 0.0f;
      }
      else if (mag != 1.0)
      {
         x = (float) (x / mag);
         y = (float) (y / mag);
         z = (float) (z / mag);
      }
      // Example: axis (0, 0, 1) at 90 degrees gives [0] = 0, [1] = 1, [4] = -1, [5] = 0 and [10] =
      // 1. This is the same as setZRotationUsingRadians.
      double c = Math.cos(angleRadians);
      double s = Math.sin(angleRadians);
      rotationM[0] = (float) (x * x * (1.0 - c) + c);
      rotationM[1] = (float) (y * x * (1.0 - c) + z * s);
      rotationM[2] = (float) (x * z * (1.0 - c) - y * s);
      rotationM[3] = 0.0f;

      rotationM[4] = (float) (x * y * (1.0 - c) - z * s);
      rotationM[5] = (float) (y * y * (1.0 - c) + c);
      rotationM[6] = (float) (y * z * (1.0 - c) + x * s);
      rotationM[7] = 0.0f;

      rotationM[8] = (float) (x * z * (1.0 - c) + y * s);
      rotationM[9] = (float) (y * z * (1.0 - c) - x * s);
      rotationM[10] = (float) (z * z * (1.0 - c) + c);
      rotationM[11] = 0.0f;

      rotationM[12] = 0.0f;
      rotationM[13] = 0.0f;
      rotationM[14] = 0.0f;
      rotationM[15] = 1.0f;
   }

   /**
    * Maps x in [l, r] and y in [b, t] to [-1, 1]. Eye z = -n maps to -1 and z = -f to +1, unlike
    * the 0..1 depth of glhFrustumf2. l == r, b == t or n == f divide by zero.
    */
   public static void setOrthographic(float[] m, float l, float r, float b, float t, float n, float f)
   {
      m[0] = 2 / (r - l);
      m[1] = 0;
      m[2] = 0;
      m[3] = 0;

      m[4] = 0;
      m[5] = 2 / (t - b);
      m[6] = 0;
      m[7] = 0;

      m[8] = 0;
      m[9] = 0;
      m[10] = -2 / (f - n);
      m[11] = 0;

      m[12] = -(r + l) / (r - l);
      m[13] = -(t + b) / (t - b);
      m[14] = -(f + n) / (f - n);
      m[15] = 1;
   }
}
