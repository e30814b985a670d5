/*
 * Uploads per-draw inputs for a GLSL program built from the planet_atmos_simple resources.
 * getHandles caches the uniform and attribute locations, then setGLPointers sends the vertex
 * positions, the MVP matrix, the mesh rotation as a 3x3 matrix, the camera's offset from the
 * planet in scaled units and the unit direction from planet to light.
 */
package com.welratec.starchart;

import android.opengl.GLES20;

import com.welratec.android.opengl.Graphics;
import com.welratec.android.opengl.MatrixDouble;
import com.welratec.android.opengl.Mesh;
import com.welratec.android.opengl.Vector3D;

public class AtmosphereShader extends PlanetShader {

    private int modelViewProjectionMatrixHandle;
    private int positionHandle;
    private int modelMatrixHandle;
    private int atmosphereTextureHandle;
    private int lightDirectionHandle;
    private int cameraPositionHandle;
    /**
     * Static, so every instance shares one array; each constructor call replaces it, and it is
     * passed to Graphics.getMVPMatrix on every draw.
     */
    private static float[] mvpMatrix;

    public AtmosphereShader() {
        super(StarChartBase.getContext(), R.raw.planet_atmos_simple_vp, R.raw.planet_atmos_simple_fp);
        mvpMatrix = new float[16];
    }

    protected void getHandles(int program) {
        modelViewProjectionMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        modelMatrixHandle = GLES20.glGetUniformLocation(program, "uMMatrix");
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        GLES20.glEnableVertexAttribArray(positionHandle);
        lightDirectionHandle = GLES20.glGetUniformLocation(program, "uLightDirection");
        cameraPositionHandle = GLES20.glGetUniformLocation(program, "uEyePos");
        atmosphereTextureHandle = GLES20.glGetUniformLocation(program, "atmos_frontcolor");
    }

    public void setGLPointers(Mesh mesh) {
        // Set the Vertex buffer.
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 12, mesh.getVertexBuffer());

        // The sampler reads texture unit 0.
        GLES20.glUniform1i(atmosphereTextureHandle, 0);

        // Get a scale factor based on the global mesh scale.
        float scale = mesh.getScale().x * 0.5f;

        Graphics.getMVPMatrix(mvpMatrix);
        GLES20.glUniformMatrix4fv(modelViewProjectionMatrixHandle, 1, false, mvpMatrix, 0);

        float modelMatrix[] = new float[9];
        float rotation[] = MatrixDouble.toFloatMatrix(mesh.getRotationMatrix());
        castMatrix4ToMatrix3(rotation, modelMatrix);
        GLES20.glUniformMatrix3fv(modelMatrixHandle, 1, false, modelMatrix, 0);

        // Refreshes the mesh matrix before its global position is read below.
        mesh.updateMatrix();
        Vector3D planetPos = mesh.getGlobalPosition();

        // The offset is divided by half the x scale: scale.x 4 gives 2, so a camera 10 units out
        // along x is sent as 5. A scale.x of 0 yields Infinity or NaN from float division, not an
        // exception.
        Vector3D cameraPos = getCameraPosition().copy();
        cameraPos.subtract(planetPos);
        cameraPos.divideScalar(scale);
        GLES20.glUniform3f(cameraPositionHandle, cameraPos.x, cameraPos.y, cameraPos.z);

        Vector3D lightDir = getLightPosition().copy();
        lightDir.subtract(planetPos);
        lightDir.normalize();
        GLES20.glUniform3f(lightDirectionHandle, lightDir.x, lightDir.y, lightDir.z);
    }

    @Override
    public void update() {
    }

    /**
     * Takes the upper-left 3x3 of a column-major 4x4 array, dropping indices 3, 7 and 11 to 15,
     * which hold the fourth row and column.
     */
    private void castMatrix4ToMatrix3(float[] matrix4, float[] matrix3) {
        matrix3[0] = matrix4[0];
        matrix3[1] = matrix4[1];
        matrix3[2] = matrix4[2];
        matrix3[3] = matrix4[4];
        matrix3[4] = matrix4[5];
        matrix3[5] = matrix4[6];
        matrix3[6] = matrix4[8];
        matrix3[7] = matrix4[9];
        matrix3[8] = matrix4[10];
    }
}
