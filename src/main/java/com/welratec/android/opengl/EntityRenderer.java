package com.welratec.android.opengl;

import javax.microedition.khronos.opengles.GL10;

/**
 * The buffers are static and shared by all draws. Initialise must run before SetCameraModelMatrix
 * or drawEntity.
 */
public class EntityRenderer
{
    static float[] finalMatrixF;
    static double[] finalMatrix;
    static double []cameraModel;

    public static void Initialise()
    {
        finalMatrix = new double[16];
        cameraModel = new double[16];
        finalMatrixF = new float[16];
    }

    public static void SetCameraModelMatrix(double []inCameraModel)
    {
        MatrixDouble.copy(inCameraModel, cameraModel);
    }

    public static void drawEntity(Entity entity, double []matrix)
    {
        // Multiply the camera model matrix by the entity's matrix and place the result in finalMatrix
        MatrixDouble.multiplyMM(finalMatrix, 0, cameraModel, 0, matrix, 0);

        // Convert the final matrix into a float array
        MatrixDouble.toFloatMatrix(finalMatrix, finalMatrixF);

        // Load the final matrix onto the OpenGL stack
        Bliss.glMatrixMode(GL10.GL_MODELVIEW);
        Bliss.glLoadMatrix(finalMatrixF);

        entity.draw();
    }

    public static void drawEntity(Entity entity)
    {
        // getMatrix rebuilds a dirty matrix first.
        drawEntity(entity, entity.getMatrix());
    }
}
