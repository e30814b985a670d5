/*
 * Keeps a stack of matrix copies of a single precision, float or double, fixed by the constructor
 * that also supplies the bottom entry. push stores a clone and pop removes the newest entry,
 * copying it into an array the caller supplies, so callers never share the stored arrays.
 * getMatrix copies any entry by its index. Calls that would overflow, underflow, use the other
 * precision or use a bad index log an error and change nothing, including the output array.
 */
package com.welratec.android.opengl;

import android.util.Log;

import java.util.ArrayList;

public class MatrixStack
{
   /**
    * This limit includes the matrix given to the constructor, so only 31 pushes succeed after
    * construction.
    */
   private static final int MATRIX_MAX_CAPACITY = 32;

   // Members
   private Precision precision;

   /**
    * Only the list for the constructor's precision is created and the other stays null, so the
    * null checks make calls of the other precision log an error.
    */
   private ArrayList<float[]> matricesF;
   private ArrayList<double[]> matricesD;

   // Constructors

   public MatrixStack(float[] matrix)
   {
      matricesF = new ArrayList<float[]>();
      matricesF.add(matrix.clone());
      precision = Precision.FLOAT;
   }

   public MatrixStack(double[] matrix)
   {
      matricesD = new ArrayList<double[]>();
      matricesD.add(matrix.clone());
      precision = Precision.DOUBLE;
   }

   // Methods

   /**
    * Adds a new matrix to the stack
    * 
    * @param matrix
    */
   public void push(float[] matrix)
   {
      if (matricesF == null || matricesF.size() >= MATRIX_MAX_CAPACITY)
      {
         Log.e("Android OpenGL", "Float matrix stack doesn't exist or is full");
      }
      else
      {
         matricesF.add(matrix.clone());
      }
   }

   public void push(double[] matrix)
   {
      if (matricesD == null || matricesD.size() >= MATRIX_MAX_CAPACITY)
      {
         Log.e("Android OpenGL", "Double matrix stack doesn't exist or is full");
      }
      else
      {
         matricesD.add(matrix.clone());
      }
   }

   /**
    * Removes the last matrix and copies it into outMatrix
    * 
    * @param outMatrix
    */
   public void pop(float[] outMatrix)
   {
      if (matricesF == null || matricesF.size() <= 0)
      {
         Log.e("Android OpenGL", "Float matrix stack doesn't exist or is empty");
      }
      else
      {
         // Popping the constructor's matrix empties the stack, and any later pop only logs and
         // leaves outMatrix unchanged.
         Matrix.copy(matricesF.remove(matricesF.size() - 1), outMatrix);
      }
   }

   public void pop(double[] outMatrix)
   {
      if (matricesD == null || matricesD.size() <= 0)
      {
         Log.e("Android OpenGL", "Double matrix stack doesn't exist or is empty");
      }
      else
      {
         MatrixDouble.copy(matricesD.remove(matricesD.size() - 1), outMatrix);
      }
   }

   /**
    * Copy the matrix which is on position index on the stack
    * 
    * @param index
    */
   public void getMatrix(int index, float[] outMatrix)
   {
      // Index 0 is the bottom entry, the constructor's matrix.
      if (matricesF == null || index < 0 || index >= matricesF.size())
      {
         Log.e("Android OpenGL", "Float matrix stack doesn't exist or index is invalid");
      }
      else
      {
         Matrix.copy(matricesF.get(index), outMatrix);
      }
   }

   public void getMatrix(int index, double[] outMatrix)
   {
      if (matricesD == null || index < 0 || index >= matricesD.size())
      {
         Log.e("Android OpenGL", "Double matrix stack doesn't exist or index is invalid");
      }
      else
      {
         MatrixDouble.copy(matricesD.get(index), outMatrix);
      }
   }

   /**
    * Return the size of the matrix stack
    * 
    * @return stack size
    */
   public int getStackSize()
   {
      switch (precision)
      {
         case FLOAT:
            return matricesF.size();
         case DOUBLE:
            return matricesD.size();
         default:
            return 0;
      }
   }

   private enum Precision
   {
      FLOAT, DOUBLE
   };
}
