/*
 * Drives the same vertex program as the Earth surface shader, but with planet_surface_generic_fp.
 * getHandles caches the locations and enables the two vertex attributes. setGLPointers sends the
 * matrices, the buffers, three sampler units, the first camera's scaled offset, the unit light
 * direction, and the ambient and exposure values. setExposure swaps the exposure vector for a
 * planet name; it must be called before setGLPointers for the choice to reach that draw.
 */
package com.welratec.starchart;

import android.opengl.GLES20;

import com.welratec.android.opengl.Camera;
import com.welratec.android.opengl.Graphics;
import com.welratec.android.opengl.Light;
import com.welratec.android.opengl.MatrixDouble;
import com.welratec.android.opengl.Mesh;
import com.welratec.android.opengl.Shader;
import com.welratec.android.opengl.Vector3D;
import com.welratec.starchart.components2.Names;

public class AtmosphericGenericSurfaceShader extends Shader {

    /**
     * Static, so every setGLPointers call replaces it for all instances.
     */
    static float[] rotationMatrix = new float[16];

    private float[] mvpMatrix = new float[16];

    private int modelViewProjectionMatrixHandle;
    private int modelMatrixHandle;
    private int positionHandle;
    private int textureUVHandle;
    private int lightDirectionHandle;
    private int cameraPositionHandle;
    private int ambientColorHandle;
    private int exposureHandle;
    private int diffuseTextureHandle;
    private int frontColorTextureHandle;
    private int attenuateColorTextureHandle;

    /**
     * Darker ambient than the Earth and Jupiter shaders; it is sent unchanged on each draw.
     */
    private Vector3D ambientColor = new Vector3D(0.07f, 0.07f, 0.07f);
    /**
     * Default exposure, used until setExposure picks a listed planet.
     */
    private Vector3D exposure = new Vector3D(2, 2, 2);
    private Vector3D venusExposure = new Vector3D(1.8f, 1.8f, 1.8f);
    private Vector3D marsExposure = new Vector3D(2, 2, 2);
    private Vector3D neptuneExposure = new Vector3D(2, 2, 2);
    private Vector3D uranusExposure = new Vector3D(2, 2, 2);
    private Vector3D plutoExposure = new Vector3D(2, 2, 2);

    public AtmosphericGenericSurfaceShader() {
        super(StarChartBase.getContext(), R.raw.planet_surface_vp, R.raw.planet_surface_generic_fp);
    }

    /**
     * Assigns one of the preset vectors by reference: Venus gets 1.8, and Mars, Neptune, Uranus
     * and Pluto get 2. Any other name leaves the last choice in place, so after Venus it stays
     * 1.8. A null name throws NullPointerException at the switch.
     */
    public void setExposure(Names planetName) {
        switch(planetName) {
            case Venus:
                exposure = venusExposure;
                break;
            case Mars:
                exposure = marsExposure;
                break;
            case Neptune:
                exposure = neptuneExposure;
                break;
            case Uranus:
                exposure = uranusExposure;
                break;
            case Pluto:
                exposure = plutoExposure;
                break;
        }
    }

    protected void getHandles(int program) {
        modelViewProjectionMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        modelMatrixHandle = GLES20.glGetUniformLocation(program, "uMMatrix");
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        GLES20.glEnableVertexAttribArray(positionHandle);
        textureUVHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
        // Both attributes are enabled once here; setGLPointers only points them at the mesh
        // buffers.
        GLES20.glEnableVertexAttribArray(textureUVHandle);
        lightDirectionHandle = GLES20.glGetUniformLocation(program, "uLightDirection");
        ambientColorHandle = GLES20.glGetUniformLocation(program, "uAmbientColor");
        exposureHandle = GLES20.glGetUniformLocation(program, "uExposure");
        cameraPositionHandle = GLES20.glGetUniformLocation(program, "uEyePos");
        diffuseTextureHandle = GLES20.glGetUniformLocation(program, "diffuseTexture");
        frontColorTextureHandle = GLES20.glGetUniformLocation(program, "atmos_frontcolor");
        attenuateColorTextureHandle = GLES20.glGetUniformLocation(program, "atmos_attenuate");
    }

    public void setGLPointers(Mesh mesh) {
        Graphics.getMVPMatrix(mvpMatrix);
        GLES20.glUniformMatrix4fv(modelViewProjectionMatrixHandle, 1, false, mvpMatrix, 0);

        // The converted rotation is uploaded as the full 4x4 model matrix.
        rotationMatrix = MatrixDouble.toFloatMatrix(mesh.getRotationMatrix());
        GLES20.glUniformMatrix4fv(modelMatrixHandle, 1, false, rotationMatrix, 0);

        // Set the vertex and texture coordinate buffer pointers.
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 12, mesh.getVertexBuffer());
        GLES20.glVertexAttribPointer(textureUVHandle, 2, GLES20.GL_FLOAT, false, 8, mesh.getTextureCoordBuffer());

        // The samplers read units 0 to 2 for the diffuse, front-colour and attenuation textures;
        // no night sampler is looked up for this program.
        GLES20.glUniform1i(diffuseTextureHandle, 0);
        GLES20.glUniform1i(frontColorTextureHandle, 1);
        GLES20.glUniform1i(attenuateColorTextureHandle, 2);

        // Get a scale factor based on the global mesh scale.
        float scale = mesh.getScale().x * 0.5f / 0.5f;

        // Only the first camera and, below, the first light are used.
        Vector3D cameraGlobalPos = ((Camera) Camera.getCameras().get(0)).getGlobalPosition();
        Vector3D planetGlobalPos = mesh.getGlobalPosition();
        Vector3D cameraPlanetPos = Vector3D.ZERO();
        cameraPlanetPos.x = ((cameraGlobalPos.x - planetGlobalPos.x)) / scale;
        cameraPlanetPos.y = ((cameraGlobalPos.y - planetGlobalPos.y)) / scale;
        cameraPlanetPos.z = ((cameraGlobalPos.z - planetGlobalPos.z)) / scale;

        GLES20.glUniform3f(cameraPositionHandle, cameraPlanetPos.x, cameraPlanetPos.y, cameraPlanetPos.z);

        Vector3D lightGlobalPos = ((Light) Light.getLights().get(0)).getGlobalPosition();
        Vector3D lightPlanetPos = Vector3D.ZERO();
        lightPlanetPos.x = ((lightGlobalPos.x - planetGlobalPos.x));
        lightPlanetPos.y = ((lightGlobalPos.y - planetGlobalPos.y));
        lightPlanetPos.z = ((lightGlobalPos.z - planetGlobalPos.z));
        // Left unscaled because only the direction survives normalising.
        lightPlanetPos.normalize();

        GLES20.glUniform3f(lightDirectionHandle, lightPlanetPos.x, lightPlanetPos.y, lightPlanetPos.z);
        GLES20.glUniform3f(ambientColorHandle, ambientColor.x, ambientColor.y, ambientColor.z);
        // Uploads whichever vector setExposure last chose.
        GLES20.glUniform3f(exposureHandle, exposure.x, exposure.y, exposure.z);
    }
}
