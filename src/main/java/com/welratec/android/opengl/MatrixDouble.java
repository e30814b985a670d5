package com.welratec.android.opengl;

import java.nio.FloatBuffer;

public class MatrixDouble{
	
	/**
	 * Method turning a double[] matrix to float[] one.
	 * @param matrix The doubleMatrix
	 * @return The floatMatrix
	 */
	public static float[] toFloatMatrix(double[] matrix){
		// Each value is narrowed to float, so values outside float range become infinity.
		float[] fMatrix = new float[matrix.length];
		for(int i=0;i<fMatrix.length;i++)
			fMatrix[i] = (float)matrix[i];
		return fMatrix;
	}
	/**
	 * Method turning a double[] matrix to float[] one.
	 * @param matrix The doubleMatrix
	 * @return The floatMatrix
	 */
	public static float[] toFloatMatrix(double[] matrix, float[] fMatrix){
		// The loop runs over fMatrix.length, so matrix must hold at least that many values.
		// fMatrix is filled in place and returned.
		for(int i=0;i<fMatrix.length;i++)
			fMatrix[i] = (float)matrix[i];
		return fMatrix;
	}
	
	/**
	 * Static method for transposing a matrix
	 * @param destMatrix
	 * @param srcMatrix
	 */
	public static void transpose(double[] destMatrix, double[] srcMatrix){
		// destMatrix and srcMatrix must be different arrays. Otherwise dest[1] overwrites src[1]
		// before dest[4] reads it.
		destMatrix[0]  = srcMatrix[0];
		destMatrix[1]  = srcMatrix[4];
		destMatrix[2]  = srcMatrix[8];
		destMatrix[3]  = srcMatrix[12];
		destMatrix[4]  = srcMatrix[1];
		destMatrix[5]  = srcMatrix[5];
		destMatrix[6]  = srcMatrix[9];
		destMatrix[7]  = srcMatrix[13];
		destMatrix[8]  = srcMatrix[2];
		destMatrix[9]  = srcMatrix[6];
		destMatrix[10] = srcMatrix[10];
		destMatrix[11] = srcMatrix[14];
		destMatrix[12] = srcMatrix[3];
		destMatrix[13] = srcMatrix[7];
		destMatrix[14] = srcMatrix[11];
		destMatrix[15] = srcMatrix[15];
	}
	
	/**
	 * Method copying a double[] matrix
	 * @param source The matrix to be copied
	 * @param destination The matrix receiving the same contents
	 */
	public static void copy(double[] source, double[] destination){
		// Copies source.length values, so destination must be at least as long as source.
		System.arraycopy(source, 0, destination, 0, source.length);
	}
	
	/**
	 * Set the rotation part of this matrix based on the input Vectors. Note: The Vectors originate from your coordinate system.
	 * Hence, to convert the resultant matrix to  OpenGL matrix, you must transpose the resulting matrix.
	 * @param forward Forward Vector
	 * @param up Up Vector
	 * @param side Side (Right) Vector
	 */
	public static void setRotationVectors(double[] matrix, Vector3D forward, Vector3D up, Vector3D side){
		boolean invalid = false;
		// A NaN in any component of any vector resets the whole matrix to identity instead of
		// writing a partial rotation.
		if(Double.isNaN(forward.x) || Double.isNaN(forward.y) || Double.isNaN(forward.z))
			invalid = true;
		if(Double.isNaN(up.x) || Double.isNaN(up.y) || Double.isNaN(up.z))
			invalid = true;
		if(Double.isNaN(side.x) || Double.isNaN(side.y) || Double.isNaN(side.z))
			invalid = true;
		
		if(invalid){
			MatrixDouble.setIdentityM(matrix, 0);
			return;
		}
		
		// Indices 0, 4 and 8 form row 0 in column-major layout, so side, up and forward are
		// written as rows rather than columns.
		matrix[0] = side.x;
		matrix[4] = side.y;
		matrix[8] = side.z;
		matrix[12] = 0.0;
		
		matrix[1] = up.x;
		matrix[5] = up.y;
		matrix[9] = up.z;
		matrix[13] = 0.0;
		
		matrix[2] = forward.x;
		matrix[6] = forward.y;
		matrix[10] = forward.z;
		matrix[14] = 0.0;
		
		// Column 3 and row 3 are cleared so no translation or projection from the previous
		// contents survives.
		matrix[11] = 0.0;
		matrix[7] = 0.0;
		matrix[3] = 0.0;
		matrix[15] = 1.0;
	}
	
	/**
	 * Method returning a Buffer of the matrix
	 * @param matrix The matrix
	 * @return The FloatBuffer
	 */
	public static FloatBuffer toFloatBuffer(double[] matrix){
		return Matrix.toFloatBuffer(toFloatMatrix(matrix));
	}
	
	/**
	 * Method making a matrix rotate over the x axis with the amount given in degrees.
	 * @param degrees Degrees to rotate
	 */
	public static void setXRotationUsingDegrees(double[] matrix, double degrees) {
		setXRotationUsingRadians(matrix, Math.toRadians(degrees));
	}
	
	/**
	 * Method making a matrix rotate over the x axis with the amount given in radians.
	 * @param radians Radians to rotate
	 */
	public static void setXRotationUsingRadians(double[] matrix, double radians) {
		// Every one of the 16 entries is written, so the earlier contents of matrix do not matter.
		matrix[15]  = 1.0;
		matrix[0]  = 1.0;
		matrix[4]  = 0.0;
		matrix[3]  = 0.0;
		matrix[2]  = 0.0;
		matrix[1]  = 0.0;
		matrix[8]  = 0.0;
		matrix[7]  = 0.0;
		matrix[14] = 0.0;
		matrix[13] = 0.0;
		matrix[12] = 0.0;
		matrix[11] = 0.0;
		
		matrix[5]  = Math.cos(radians);
		matrix[6]  = -Math.sin(radians);
		// Mirrored entries are copied from entries already computed, so cos and sin are each
		// evaluated only once.
		matrix[9]  = -matrix[6];
		matrix[10] =  matrix[5];
	}
	
	/**
	 * Method making a matrix rotate over the Y axis with the amount given in Radians
	 * @param radians Radians to rotate
	 */
	public static void setYRotationUsingRadians(double[] matrix, double radians) {
		// Every one of the 16 entries is written, so the earlier contents of matrix do not matter.
		matrix[0]  =  Math.cos(radians);
		matrix[2]  =  Math.sin(radians);
		matrix[8]  = -matrix[2];
		matrix[10] =  matrix[0];
		
		matrix[7] = 0.0;
		matrix[6] = 0.0;
		matrix[4] = 0.0;
		matrix[3] = 0.0;
		matrix[1] = 0.0;
		matrix[14] = 0.0;
		matrix[12] = 0.0;
		matrix[13] = 0.0;
		matrix[11] = 0.0;
		matrix[9] = 0.0;
		matrix[15] = 1.0;
		matrix[5] = 1.0;
	}
	
	/**
	 * Method making a matrix rotate over the Y axis with the amount given in degrees
	 * @param degrees Degrees to rotate
	 */
	public static void setYRotationUsingDegrees(double[] matrix, double degrees) {
		setYRotationUsingRadians(matrix, Math.toRadians(degrees));
	}
	
	/**
	 * Method making a matrix rotate over the Z axis with the amount given in Radians
	 * @param radians Radians to rotate
	 */
	public static void setZRotationUsingRadians(double[] matrix, double radians) {
		// Every one of the 16 entries is written, so the earlier contents of matrix do not matter.
		matrix[0] = Math.cos(radians);
		matrix[1] = Math.sin(radians);
		matrix[4] = -matrix[1];
		matrix[5] =  matrix[0];
		
		matrix[8] = 0.0;
		matrix[7] = 0.0;
		matrix[6] = 0.0;
		matrix[3] = 0.0;
		matrix[2] = 0.0;
		matrix[14] = 0.0;
		matrix[13] = 0.0;
		matrix[12] = 0.0;
		matrix[11] = 0.0;
		matrix[9] = 0.0;
		matrix[15] = 1.0;
		matrix[10] = 1.0;
	}
	
	/**
	 * Method making a matrix rotate over the Z axis with the amount given in Degrees
	 * @param degrees Degrees to rotate
	 */
	public static void setZRotationUsingDegrees(double[] matrix, double degrees) {
		setZRotationUsingRadians(matrix, Math.toRadians(degrees));
	}
	
	/**
	 * Method making a perspective matrix using the information given.
	 * @param fovyInDegrees Amount of Y-Axis Field of View in Degrees
	 * @param aspectRatio Aspect ratio of the view (Width/Height)
	 * @param znear The near clipping plane
	 * @param zfar The far clipping plane
	 */
	public static double[] makePerspective(double[] destination, double fovyInDegrees, double aspectRatio, double znear, double zfar){
	    double ymax;
	    double xmax;
	    // fovy * PI / 360 is half the field of view in radians. For example, fovy 90 and znear 1
	    // give ymax = tan(45 degrees) = 1, and aspect 1.5 then gives xmax 1.5.
	    ymax = znear * Math.tan(fovyInDegrees * Math.PI / 360.0);
	    xmax = ymax * aspectRatio;
	    double[] m = glhFrustum2(destination, -xmax, xmax, -ymax, ymax, znear, zfar);
	    return m;
	}

	/**
	 * Method setting a matrix to be a Perspective matrix.
	 * @param fovyInDegrees The Fov on the Y axis on degrees
	 * @param aspectRatio The aspect ratio of the view (Width/Height)
	 * @param znear The near clipping plane
	 * @param zfar The far clipping plane
	 */
	public static double[] setPerspective(double fovyInDegrees, double aspectRatio, double znear, double zfar){
	    // A new array is allocated on every call, and the same array is both loaded and returned.
	    double[] m = new double[16];
	    makePerspective(m, fovyInDegrees, aspectRatio, znear, zfar);
	    Bliss.glLoadMatrix(m);
	    return m;
	}
	
	/**
	 * Method creating a frustum matrix
	 * @param left The leftmost plane
	 * @param right The right plane
	 * @param bottom The bottom plane
	 * @param top The top plane
	 * @param znear The near plane
	 * @param zfar The far plane
	 */
	public static double[] glhFrustum2(double[] matrix, double left, double right, double bottom, double top,
	        double znear, double zfar) {
	    double temp, temp2, temp3, temp4;
	    temp = 2.0 * znear;
	    temp2 = right - left;
	    temp3 = top - bottom;
	    temp4 = zfar - znear;
	    
	    matrix[0] = temp / temp2;
	    matrix[1] = 0.0;
	    matrix[2] = 0.0;
	    matrix[3] = 0.0;
	    matrix[4] = 0.0;
	    matrix[5] = temp / temp3;
	    matrix[6] = 0.0;
	    matrix[7] = 0.0;
	    matrix[8] = (right + left) / temp2;
	    matrix[9] = (top + bottom) / temp3;
	    // With this depth row, a point at z = -znear gives clip depth 0 and one at z = -zfar gives
	    // 1. For example, with znear 1 and zfar 3, z = -1 yields 0/1 and z = -3 yields 3/3.
	    matrix[10] = (-zfar) / temp4;
	    // Copies -z into w so the divide by w produces perspective.
	    matrix[11] = -1.0;
	    matrix[12] = 0.0;
	    matrix[13] = 0.0;
	    matrix[14] = (-zfar * znear) / temp4;
	    matrix[15] = 0.0;
	    
	    return matrix;
	}
	
	/**
	 * Utility for getting the translation part from the matrix as a Vector3D
	 * @param matrix
	 * @return Translation as Vector3D
	 */
	public static Vector3D vector3DFromMatrixTranslation(double[] matrix){
		return new Vector3D(matrix[12], matrix[13], matrix[14]);
	}
	
	/**
	 * Utility for getting the translation part from the matrix as a Vector3D
	 * @param matrix
	 * @param ret Vector3D to change
	 * @return Translation as Vector3D
	 */
	public static Vector3D vector3DFromMatrixTranslation(double[] matrix, Vector3D ret){
		// Components are narrowed to float before being handed to ret.set.
		ret.set((float)matrix[12], (float)matrix[13], (float)matrix[14]);
		return ret;
	}
	
	/**
	 * Method for retrieving the scaling part of the matrix
	 * @param matrix
	 * @return
	 */
	public static Vector3D vector3DFromMatrixScale(double[] matrix){
		// Each value is the length of one column's first three entries. Signs are lost, so
		// setScaling(2, 3, -4) reads back as (2, 3, 4), and rotation or shear in the matrix mixes
		// into the lengths.
		double x = Math.sqrt(matrix[0] * matrix[0] + matrix[1] * matrix[1] + matrix[2] * matrix[2]);
		double y = Math.sqrt(matrix[4] * matrix[4] + matrix[5] * matrix[5] + matrix[6] * matrix[6]);
		double z = Math.sqrt(matrix[8] * matrix[8] + matrix[9] * matrix[9] + matrix[10] * matrix[10]);
		return new Vector3D(x,y,z);
	}
	
	/**
	 * Method for setting the matrix with the given position.
	 * @param matrix The matrix
	 * @param xTranslate X translation
	 * @param yTranslate Y translation
	 * @param zTranslate Z translation
	 * @return The new matrix
	 */
	public static double[] setFromPosition(double[] matrix,double xTranslate, double yTranslate, double zTranslate){
		// All 16 entries are written, producing a pure translation with an identity upper-left
		// 3x3.
		matrix[15] = 1.0;
		matrix[10] = 1.0;
		matrix[5 ] = 1.0;
		matrix[0 ] = 1.0;
		
		matrix[4 ] = 0.0;
		matrix[3 ] = 0.0;
		matrix[2 ] = 0.0;
		matrix[1 ] = 0.0;
		matrix[9 ] = 0.0;
		matrix[8 ] = 0.0;
		matrix[7 ] = 0.0;
		matrix[6 ] = 0.0;
		matrix[11] = 0.0;
		
		matrix[12] = xTranslate;
		matrix[13] = yTranslate;
		matrix[14] = zTranslate;
		return matrix;
	}
	
	/**
	 * Method for setting the matrix translation.
	 * @param matrix The matrix
	 * @param xTranslate X translation
	 * @param yTranslate Y translation
	 * @param zTranslate Z translation
	 * @return The new matrix
	 */
	public static double[] setTranslation(double[] matrix,double xTranslate, double yTranslate, double zTranslate){
		// Only indices 12 to 14 change, so any rotation or scale already in the matrix is kept.
		matrix[12] = xTranslate;
		matrix[13] = yTranslate;
		matrix[14] = zTranslate;
		return matrix;
	}
	
	/**
	 * Method for setting the scale of a matrix using three values.
	 * @param matrix The matrix
	 * @param xScale The new X scaling
	 * @param yScale The new Y scaling
	 * @param zScale The new Z scaling
	 * @return The matrix
	 */
	public static double[] setScaling(double[] matrix, double xScale, double yScale, double zScale){
		// All 16 entries are written, so any translation in the matrix is cleared as well.
		matrix[0 ] = xScale;
		matrix[5 ] = yScale;
		matrix[10] = zScale;
		matrix[15] = 1.0;
		
		matrix[4 ] = 0.0;
		matrix[3 ] = 0.0;
		matrix[2 ] = 0.0;
		matrix[1 ] = 0.0;
		matrix[9 ] = 0.0;
		matrix[8 ] = 0.0;
		matrix[7 ] = 0.0;
		matrix[6 ] = 0.0;
		matrix[14] = 0.0;
		matrix[13] = 0.0;
		matrix[12] = 0.0;
		matrix[11] = 0.0;
		
		return matrix;

	}
	
	/**
	 * Utility method for extracting the translation Vector3D from the given matrix
	 * @param matrix The matrix
	 * @return The translation as a Vector3D
	 */
	public static Vector3D extractTranslation(double[] matrix){
		return new Vector3D(matrix[12],matrix[13],matrix[14]);
	}
	
	/**
	 * Method for constructing a 3x3 rotation matrix from a 4x4 matrix. (The last column and row are removed from the matrix.)
	 * @param m
	 * @return
	 */
	public static double[] convertToRotationMatrix(double[] m) {
		// Copies elements 0,1,2, 4,5,6 and 8,9,10 of the column-major 4x4 matrix, keeping
		// column-major order in the 9-element result.
		double[] mEntry = new double[9];
		int i;
		for (i=0; i<3; i++) {
			mEntry[i]=m[i];
		}
		for (i=0; i<3; i++) {
			mEntry[i+3]=m[i+4];
		}
		for (i=0; i<3; i++) {
			mEntry[i+6]=m[i+8];
		}
		return mEntry;
	}
	
    /** Extract Euler Angles (XYZ) from a rotation matrix.**/
    public static Vector3D extractEulerXYZ(double[] matrix){
        double xAngle, yAngle, zAngle;
        double[] mEntry = convertToRotationMatrix(matrix);

        // mEntry keeps the column-major order, so mEntry[2] is row 2 of column 0. Values at or
        // beyond plus or minus 1, including ones just past it from rounding, go to the fixed
        // branches so asin never receives an out-of-range argument.
        if (mEntry[2] < 1.0){
            if (mEntry[2] > -1.0){
                yAngle=Math.asin(mEntry[2]);
                xAngle=Math.atan2(-mEntry[5], mEntry[8]);
                zAngle=Math.atan2(-mEntry[1], mEntry[0]);
            }
            else // r02 = −1
            {
                // At plus or minus 90 degrees about Y the X and Z rotations cannot be separated,
                // so Z is pinned to 0 and the whole remaining angle goes to X.
                yAngle=-Math.PI/2;
                xAngle=-Math.atan2(mEntry[3], mEntry[4]);
                zAngle = 0;
            }
       }
       else // r02 = +1
       {
           yAngle=Math.PI/2;
           xAngle=Math.atan2(mEntry[3], mEntry[4]);
           zAngle=0;
       }
       // All three angles are returned in degrees, not radians.
       return new Vector3D(Math.toDegrees(xAngle),Math.toDegrees(yAngle),Math.toDegrees(zAngle));
    }
	
    /** Extract Euler Angles (ZXY) from a rotation matrix.**/
    public static Vector3D extractEulerZXY(double[] matrix){
        double xAngle, yAngle, zAngle;
        double[] mEntry = convertToRotationMatrix(matrix);
        // mEntry[7] is row 1 of column 2. The same range rule as in the XYZ version keeps asin
        // inside its domain.
        if (mEntry[7] < 1.0){
            if (mEntry[7] > -1.0){
                xAngle = Math.asin(mEntry[7]);
                zAngle = Math.atan2(-mEntry[1], mEntry[4]);
                yAngle = Math.atan2(-mEntry[6], mEntry[8]);
            }
            else // r21 = −1
            {
                // With X at plus or minus 90 degrees, Y is pinned to 0 and Z takes the combined
                // angle.
                xAngle = -Math.PI/2;
                zAngle = -Math.atan2(mEntry[2], mEntry[0]);
                yAngle = 0;
            }
       }
       else // r21 = +1
       {
           xAngle = Math.PI/2;
           zAngle = Math.atan2(mEntry[2], mEntry[0]);
           yAngle = 0;
       }
            return new Vector3D(Math.toDegrees(xAngle),Math.toDegrees(yAngle),Math.toDegrees(zAngle));
    }
	
    /**
     * Multiplies two column-major 4x4 matrices (result = lhs * rhs).
     */
    public static void multiplyMM(double[] result, int resultOffset,
            double[] lhs, int lhsOffset, double[] rhs, int rhsOffset)
            throws IllegalArgumentException {

        // Check for valid arguments.
        if (result == null || lhs == null || rhs == null) {
            throw new IllegalArgumentException();
        }
        // Each matrix needs 16 slots from its offset, so an array of length 16 only accepts offset
        // 0.
        if (resultOffset + 16 > result.length ||
            lhsOffset + 16 > lhs.length ||
            rhsOffset + 16 > rhs.length) {
            throw new IllegalArgumentException();
        }

        // Writes to result happen while lhs and rhs are still being read, so an aliased input is
        // cloned first. The clone copies the whole array, so lhsOffset still points at the same 16
        // values. If lhs and rhs are both result, this branch clones lhs and the nested call then
        // clones rhs through the next check.
        if (lhs == result) {
            multiplyMM(result, resultOffset, (double[]) lhs.clone(), lhsOffset,
                    rhs, rhsOffset);
            return;
        }
        if (rhs == result) {
            multiplyMM(result, resultOffset, lhs, lhsOffset,
                    (double[]) rhs.clone(), rhsOffset);
            return;
        }
        result[resultOffset + 0] = lhs[lhsOffset + 0] * rhs[rhsOffset + 0] + lhs[lhsOffset + 4] * rhs[rhsOffset + 1] + lhs[lhsOffset + 8] * rhs[rhsOffset + 2] + lhs[lhsOffset + 12] * rhs[rhsOffset + 3];
        result[resultOffset + 1] = lhs[lhsOffset + 1] * rhs[rhsOffset + 0] + lhs[lhsOffset + 5] * rhs[rhsOffset + 1] + lhs[lhsOffset + 9] * rhs[rhsOffset + 2] + lhs[lhsOffset + 13] * rhs[rhsOffset + 3];
        result[resultOffset + 2] = lhs[lhsOffset + 2] * rhs[rhsOffset + 0] + lhs[lhsOffset + 6] * rhs[rhsOffset + 1] + lhs[lhsOffset + 10] * rhs[rhsOffset + 2] + lhs[lhsOffset + 14] * rhs[rhsOffset + 3];
        result[resultOffset + 3] = lhs[lhsOffset + 3] * rhs[rhsOffset + 0] + lhs[lhsOffset + 7] * rhs[rhsOffset + 1] + lhs[lhsOffset + 11] * rhs[rhsOffset + 2] + lhs[lhsOffset + 15] * rhs[rhsOffset + 3];
        result[resultOffset + 4] = lhs[lhsOffset + 0] * rhs[rhsOffset + 4] + lhs[lhsOffset + 4] * rhs[rhsOffset + 5] + lhs[lhsOffset + 8] * rhs[rhsOffset + 6] + lhs[lhsOffset + 12] * rhs[rhsOffset + 7];
        result[resultOffset + 5] = lhs[lhsOffset + 1] * rhs[rhsOffset + 4] + lhs[lhsOffset + 5] * rhs[rhsOffset + 5] + lhs[lhsOffset + 9] * rhs[rhsOffset + 6] + lhs[lhsOffset + 13] * rhs[rhsOffset + 7];
        result[resultOffset + 6] = lhs[lhsOffset + 2] * rhs[rhsOffset + 4] + lhs[lhsOffset + 6] * rhs[rhsOffset + 5] + lhs[lhsOffset + 10] * rhs[rhsOffset + 6] + lhs[lhsOffset + 14] * rhs[rhsOffset + 7];
        result[resultOffset + 7] = lhs[lhsOffset + 3] * rhs[rhsOffset + 4] + lhs[lhsOffset + 7] * rhs[rhsOffset + 5] + lhs[lhsOffset + 11] * rhs[rhsOffset + 6] + lhs[lhsOffset + 15] * rhs[rhsOffset + 7];
        result[resultOffset + 8] = lhs[lhsOffset + 0] * rhs[rhsOffset + 8] + lhs[lhsOffset + 4] * rhs[rhsOffset + 9] + lhs[lhsOffset + 8] * rhs[rhsOffset + 10] + lhs[lhsOffset + 12] * rhs[rhsOffset + 11];
        result[resultOffset + 9] = lhs[lhsOffset + 1] * rhs[rhsOffset + 8] + lhs[lhsOffset + 5] * rhs[rhsOffset + 9] + lhs[lhsOffset + 9] * rhs[rhsOffset + 10] + lhs[lhsOffset + 13] * rhs[rhsOffset + 11];
        result[resultOffset + 10] = lhs[lhsOffset + 2] * rhs[rhsOffset + 8] + lhs[lhsOffset + 6] * rhs[rhsOffset + 9] + lhs[lhsOffset + 10] * rhs[rhsOffset + 10] + lhs[lhsOffset + 14] * rhs[rhsOffset + 11];
        result[resultOffset + 11] = lhs[lhsOffset + 3] * rhs[rhsOffset + 8] + lhs[lhsOffset + 7] * rhs[rhsOffset + 9] + lhs[lhsOffset + 11] * rhs[rhsOffset + 10] + lhs[lhsOffset + 15] * rhs[rhsOffset + 11];
        result[resultOffset + 12] = lhs[lhsOffset + 0] * rhs[rhsOffset + 12] + lhs[lhsOffset + 4] * rhs[rhsOffset + 13] + lhs[lhsOffset + 8] * rhs[rhsOffset + 14] + lhs[lhsOffset + 12] * rhs[rhsOffset + 15];
        result[resultOffset + 13] = lhs[lhsOffset + 1] * rhs[rhsOffset + 12] + lhs[lhsOffset + 5] * rhs[rhsOffset + 13] + lhs[lhsOffset + 9] * rhs[rhsOffset + 14] + lhs[lhsOffset + 13] * rhs[rhsOffset + 15];
        result[resultOffset + 14] = lhs[lhsOffset + 2] * rhs[rhsOffset + 12] + lhs[lhsOffset + 6] * rhs[rhsOffset + 13] + lhs[lhsOffset + 10] * rhs[rhsOffset + 14] + lhs[lhsOffset + 14] * rhs[rhsOffset + 15];
        result[resultOffset + 15] = lhs[lhsOffset + 3] * rhs[rhsOffset + 12] + lhs[lhsOffset + 7] * rhs[rhsOffset + 13] + lhs[lhsOffset + 11] * rhs[rhsOffset + 14] + lhs[lhsOffset + 15] * rhs[rhsOffset + 15];
    }
    
    /**
     * Method for resetting a matrix
     * @param sm The matrix to reset
     * @param smOffset The matrix offset
     */
    public static void setIdentityM(double[] sm, int smOffset) {
        // All 16 entries are cleared first, so earlier contents never leak into the identity.
        for (int i=0 ; i<16 ; i++) {
            sm[smOffset + i] = 0;
        }
        // A step of 5 visits indices 0, 5, 10 and 15, the diagonal of a 4x4 matrix.
        for (int i = 0; i < 16; i += 5) {
            sm[smOffset + i] = 1.0f;
        }
    }
    
    /**
     * Method for creating a scaling matrix.
     * @param matrix The matrix to make into a scale one
     * @param scale The amount to be scaled
     */
    public static void setUniformScaling(double[] matrix, double scale) {
    	// The result has the same scale on all three axes and no translation.
    	setScaling(matrix, scale, scale, scale);
    }
    
    /**
     * Computes the determinant of a 4x4 matrix, returned as a float.
     */
    public static float determinant4f(double[] m, int mOffset){
    	// Cofactor expansion of the 4x4 determinant: 24 terms, one per permutation of the four
    	// columns. The sum is computed in double and only the final result is narrowed to float.
    	float r = (float)(  m[12 + mOffset]*m[9 + mOffset]*m[6  + mOffset]*m[3 + mOffset]
    	                  - m[8  + mOffset]*m[13 + mOffset]*m[6  + mOffset]*m[3 + mOffset]
                          - m[12 + mOffset]*m[5  + mOffset]*m[10 + mOffset]*m[3 + mOffset]
                          + m[4  + mOffset]*m[13 + mOffset]*m[10 + mOffset]*m[3 + mOffset]
                          + m[8  + mOffset]*m[5  + mOffset]*m[14 + mOffset]*m[3 + mOffset]
                          - m[4  + mOffset]*m[9  + mOffset]*m[14 + mOffset]*m[3 + mOffset]
                          - m[12 + mOffset]*m[9  + mOffset]*m[2  + mOffset]*m[7 + mOffset]
                          + m[8 + mOffset]*m[13 + mOffset]*m[2  + mOffset]*m[7 + mOffset]
                          + m[12 + mOffset]*m[1  + mOffset]*m[10 + mOffset]*m[7 + mOffset]
                          - m[0 + mOffset]*m[13 + mOffset]*m[10 + mOffset]*m[7 + mOffset]
                          - m[8 + mOffset]*m[1  + mOffset]*m[14 + mOffset]*m[7 + mOffset]
                          + m[0 + mOffset]*m[9  + mOffset]*m[14 + mOffset]*m[7 + mOffset]
                          + m[12 + mOffset]*m[5  + mOffset]*m[2  + mOffset]*m[11 + mOffset]
                          - m[4 + mOffset]*m[13 + mOffset]*m[2  + mOffset]*m[11 + mOffset]
                          - m[12 + mOffset]*m[1  + mOffset]*m[6  + mOffset]*m[11 + mOffset]
                          + m[0 + mOffset]*m[13 + mOffset]*m[6  + mOffset]*m[11 + mOffset]
                          + m[4 + mOffset]*m[1  + mOffset]*m[14 + mOffset]*m[11 + mOffset]
                          - m[0 + mOffset]*m[5  + mOffset]*m[14 + mOffset]*m[11 + mOffset]
                          - m[8 + mOffset]*m[5  + mOffset]*m[2  + mOffset]*m[15 + mOffset]
                          + m[4 + mOffset]*m[9  + mOffset]*m[2  + mOffset]*m[15 + mOffset]
                          + m[8 + mOffset]*m[1  + mOffset]*m[6  + mOffset]*m[15 + mOffset]
                          - m[0 + mOffset]*m[9  + mOffset]*m[6  + mOffset]*m[15 + mOffset]
                          - m[4 + mOffset]*m[1  + mOffset]*m[10 + mOffset]*m[15 + mOffset]
                          + m[0 + mOffset]*m[5  + mOffset]*m[10 + mOffset]*m[15 + mOffset]);
    	
    	return r;
    }
    
    /**
     * Inverts a 4x4 matrix into mInv. Returns false if the matrix is singular.
     */
    public static boolean invertM(double[] mInv, int mInvOffset, double[] m,
            int mOffset) {

		   // Invert a 4 x 4 matrix using Cramer's Rule
    	
		   float x = MatrixDouble.determinant4f(m, mOffset);
		   // Only an exact zero after narrowing to float counts as singular. mInv is left
		   // untouched in that case.
		   if(x == 0.0){
			   return false;
		   }
		   // Each entry is a 3x3 cofactor divided by the determinant, written in transposed
		   // position as the adjugate requires.
		   mInv[mInvOffset + 0 ] = (-m[13 + mOffset]*m[10 + mOffset]* m[7 + mOffset]+ m[9 + mOffset]*m[14 + mOffset]* m[7 + mOffset]+ m[13 + mOffset]* m[6 + mOffset]*m[11 + mOffset]- m[5 + mOffset]*m[14 + mOffset]*m[11 + mOffset]- m[9 + mOffset]* m[6 + mOffset]*m[15 + mOffset]+ m[5 + mOffset]*m[10 + mOffset]*m[15 + mOffset])/x;
		   mInv[mInvOffset + 4 ] = (m[12 + mOffset]*m[10 + mOffset]* m[7 + mOffset]- m[8 + mOffset]*m[14 + mOffset]* m[7 + mOffset]- m[12 + mOffset]* m[6 + mOffset]*m[11 + mOffset]+ m[4 + mOffset]*m[14 + mOffset]*m[11 + mOffset]+ m[8 + mOffset]* m[6 + mOffset]*m[15 + mOffset]- m[4 + mOffset]*m[10 + mOffset]*m[15 + mOffset])/x;
		   mInv[mInvOffset + 8 ] = (-m[12 + mOffset]*m[9 + mOffset]* m[7 + mOffset]+ m[8 + mOffset]*m[13 + mOffset]* m[7 + mOffset]+ m[12 + mOffset]* m[5 + mOffset]*m[11 + mOffset]- m[4 + mOffset]*m[13 + mOffset]*m[11 + mOffset]- m[8 + mOffset]* m[5 + mOffset]*m[15 + mOffset]+ m[4 + mOffset]*m[9 + mOffset]*m[15 + mOffset])/x;
		   mInv[mInvOffset + 12] = (m[12 + mOffset]*m[9 + mOffset]* m[6 + mOffset]- m[8 + mOffset]*m[13 + mOffset]* m[6 + mOffset]- m[12 + mOffset]* m[5 + mOffset]*m[10 + mOffset]+ m[4 + mOffset]*m[13 + mOffset]*m[10 + mOffset]+ m[8 + mOffset]* m[5 + mOffset]*m[14 + mOffset]- m[4 + mOffset]*m[9 + mOffset]*m[14 + mOffset])/x;
		   mInv[mInvOffset + 1 ] = (m[13 + mOffset]*m[10 + mOffset]* m[3 + mOffset]- m[9 + mOffset]*m[14 + mOffset]* m[3 + mOffset]- m[13 + mOffset]* m[2 + mOffset]*m[11 + mOffset]+ m[1 + mOffset]*m[14 + mOffset]*m[11 + mOffset]+ m[9 + mOffset]* m[2 + mOffset]*m[15 + mOffset]- m[1 + mOffset]*m[10 + mOffset]*m[15 + mOffset])/x;
		   mInv[mInvOffset + 5 ] = (-m[12 + mOffset]*m[10 + mOffset]* m[3 + mOffset]+ m[8 + mOffset]*m[14 + mOffset]* m[3 + mOffset]+ m[12 + mOffset]* m[2 + mOffset]*m[11 + mOffset]- m[0 + mOffset]*m[14 + mOffset]*m[11 + mOffset]- m[8 + mOffset]* m[2 + mOffset]*m[15 + mOffset]+ m[0 + mOffset]*m[10 + mOffset]*m[15 + mOffset])/x;
		   mInv[mInvOffset + 9 ] = (m[12 + mOffset]*m[9 + mOffset]* m[3 + mOffset]- m[8 + mOffset]*m[13 + mOffset]* m[3 + mOffset]- m[12 + mOffset]* m[1 + mOffset]*m[11 + mOffset]+ m[0 + mOffset]*m[13 + mOffset]*m[11 + mOffset]+ m[8 + mOffset]* m[1 + mOffset]*m[15 + mOffset]- m[0 + mOffset]*m[9 + mOffset]*m[15 + mOffset])/x;
		   mInv[mInvOffset + 13] = (-m[12 + mOffset]*m[9 + mOffset]* m[2 + mOffset]+ m[8 + mOffset]*m[13 + mOffset]* m[2 + mOffset]+ m[12 + mOffset]* m[1 + mOffset]*m[10 + mOffset]- m[0 + mOffset]*m[13 + mOffset]*m[10 + mOffset]- m[8 + mOffset]* m[1 + mOffset]*m[14 + mOffset]+ m[0 + mOffset]*m[9 + mOffset]*m[14 + mOffset])/x;
		   mInv[mInvOffset + 2 ] = (-m[13 + mOffset]*m[6 + mOffset]* m[3 + mOffset]+ m[5 + mOffset]*m[14 + mOffset]* m[3 + mOffset]+ m[13 + mOffset]* m[2 + mOffset]*m[7 + mOffset]- m[1 + mOffset]*m[14 + mOffset]*m[7 + mOffset]- m[5 + mOffset]* m[2 + mOffset]*m[15 + mOffset]+ m[1 + mOffset]*m[6 + mOffset]*m[15 + mOffset])/x;
		   mInv[mInvOffset + 6 ] = (m[12 + mOffset]*m[6 + mOffset]* m[3 + mOffset]- m[4 + mOffset]*m[14 + mOffset]* m[3 + mOffset]- m[12 + mOffset]* m[2 + mOffset]*m[7 + mOffset]+ m[0 + mOffset]*m[14 + mOffset]*m[7 + mOffset]+ m[4 + mOffset]* m[2 + mOffset]*m[15 + mOffset]- m[0 + mOffset]*m[6 + mOffset]*m[15 + mOffset])/x;
		   mInv[mInvOffset + 10] = (-m[12 + mOffset]*m[5 + mOffset]* m[3 + mOffset]+ m[4 + mOffset]*m[13 + mOffset]* m[3 + mOffset]+ m[12 + mOffset]* m[1 + mOffset]*m[7 + mOffset]- m[0 + mOffset]*m[13 + mOffset]*m[7 + mOffset]- m[4 + mOffset]* m[1 + mOffset]*m[15 + mOffset]+ m[0 + mOffset]*m[5 + mOffset]*m[15 + mOffset])/x;
		   mInv[mInvOffset + 14] = (m[12 + mOffset]*m[5 + mOffset]* m[2 + mOffset]- m[4 + mOffset]*m[13 + mOffset]* m[2 + mOffset]- m[12 + mOffset]* m[1 + mOffset]*m[6 + mOffset]+ m[0 + mOffset]*m[13 + mOffset]*m[6 + mOffset]+ m[4 + mOffset]* m[1 + mOffset]*m[14 + mOffset]- m[0 + mOffset]*m[5 + mOffset]*m[14 + mOffset])/x;
		   mInv[mInvOffset + 3 ] = (m[9 + mOffset]* m[6 + mOffset]* m[3 + mOffset]- m[5 + mOffset]*m[10 + mOffset]* m[3 + mOffset]- m[9 + mOffset]* m[2 + mOffset]* m[7 + mOffset]+ m[1 + mOffset]*m[10 + mOffset]* m[7 + mOffset]+ m[5 + mOffset]* m[2 + mOffset]*m[11 + mOffset]- m[1 + mOffset]* m[6 + mOffset]*m[11 + mOffset])/x;
		   mInv[mInvOffset + 7 ] = (-m[8 + mOffset]* m[6 + mOffset]* m[3 + mOffset]+ m[4 + mOffset]*m[10 + mOffset]* m[3 + mOffset]+ m[8 + mOffset]* m[2 + mOffset]* m[7 + mOffset]- m[0 + mOffset]*m[10 + mOffset]* m[7 + mOffset]- m[4 + mOffset]* m[2 + mOffset]*m[11 + mOffset]+ m[0 + mOffset]* m[6 + mOffset]*m[11 + mOffset])/x;
		   mInv[mInvOffset + 11] = (m[8 + mOffset]* m[5 + mOffset]* m[3 + mOffset]- m[4 + mOffset]* m[9 + mOffset]* m[3 + mOffset]- m[8 + mOffset]* m[1 + mOffset]* m[7 + mOffset]+ m[0 + mOffset]* m[9 + mOffset]* m[7 + mOffset]+ m[4 + mOffset]* m[1 + mOffset]*m[11 + mOffset]- m[0 + mOffset]* m[5 + mOffset]*m[11 + mOffset])/x;
		   mInv[mInvOffset + 15] = (-m[8 + mOffset]* m[5 + mOffset]* m[2 + mOffset]+ m[4 + mOffset]* m[9 + mOffset]* m[2 + mOffset]+ m[8 + mOffset]* m[1 + mOffset]* m[6 + mOffset]- m[0 + mOffset]* m[9 + mOffset]* m[6 + mOffset]- m[4 + mOffset]* m[1 + mOffset]*m[10 + mOffset]+ m[0 + mOffset]* m[5 + mOffset]*m[10 + mOffset])/x;
		   
            return true;
    }
    
	/**
	 * Make a rotation matrix from angle/axis in Degrees
	 * @param angle the angle to rotate by in degrees
	 * @param x x axis component
	 * @param y y axis component
	 * @param z z axis component
	 */
	public static void setAxisAngleRotationByDegrees(double[] matrix, double angle, double x, double y,  double z) {
	     
	     setAxisAngleRotationByRadians(matrix, Math.toRadians(angle), x, y, z);
	}
	
	/**
	 * Make a rotation matrix from angle/axis in Radians
	 * @param angle the angle to rotate by in radians
	 * @param x x axis component
	 * @param y y axis component
	 * @param z z axis component
	 */
	public static void setAxisAngleRotationByRadians(double[] matrix, double angle, double x, double y,  double z) {
	    double mag = Math.sqrt(x * x + y * y + z * z);
	    // A zero-length axis falls back to the X axis instead of dividing by zero.
	    if (mag == 0.0) {
	        // If axis is zero length, problem is ill-defined.
	        // Use x axis by default - user should catch this however.
	        x = 1.0;
	        y = 0.0;
	        z = 0.0;
	    }
	    else if (mag != 1.0) {
	        x /= mag;
	        y /= mag;
	        z /= mag;
	    }
	 
	    double c = Math.cos(angle);
	    double s = Math.sin(angle);
	 
	    // Rodrigues Rotation Formula
	    // rotate coord_x = transpose_mat(m) * old_coord_x
	    matrix[3]  = 0.0;
	    matrix[7]  = 0.0;
	    matrix[11] = 0.0;
	    matrix[12] = 0.0;
	    matrix[13] = 0.0;
	    matrix[14] = 0.0;
	    matrix[15] = 1.0;
	     
 
	    // The diagonal holds axis component squared times (1 - c) plus c. An angle of 0 gives c =
	    // 1 and s = 0, so the matrix becomes identity.
	    matrix[0]  = x * x * (1.0 - c) + c;
	    matrix[1]  = y * x * (1.0 - c) + z * s;
	    matrix[2]  = x * z * (1.0 - c) - y * s;
	 
	    matrix[4]  = x * y * (1.0 - c) - z * s;
	    matrix[5]  = y * y * (1.0 - c) + c;
	    matrix[6]  = y * z * (1.0 - c) + x * s;
	 
	    matrix[8]  = x * z * (1.0 - c) + y * s;
	    matrix[9]  = y * z * (1.0 - c) - x * s;
	    matrix[10] = z * z * (1.0 - c) + c;
	}
	
	/**
	 * Fills the matrix with an orthographic projection for the given clipping planes.
	 */
	public static void setOrthographic(double[] matrix, double left, double right, double bottom, double top, double zNear, double zFar){
		// The cast applies only to the constant 2, so the division is still done in double. For
		// example, left 0 and right 2 give matrix[0] = 1 and matrix[12] = -1. Equal left and
		// right, or equal top and bottom, divide by zero.
		matrix[0] = (float)2/(right-left);
		matrix[1] = 0;
		matrix[2] = 0;
		matrix[3] = 0;
		
		matrix[4] = 0;
		matrix[5] = (float)2/(top-bottom);
		matrix[6] = 0;
		matrix[7] = 0;
		
		matrix[8]  = 0;
		matrix[9]  = 0;
		matrix[10] = (float)-2/(zFar-zNear);
		matrix[11] = 0;
		
		matrix[12] = -(right+left)/(right-left);
		matrix[13] = -(top+bottom)/(top-bottom);
		matrix[14] = -(zFar+zNear)/(zFar-zNear);
		matrix[15] = 1;
	}
}
