/*
 * Gives the planet-ring program, built from the planet_ring vertex and fragment resources, the
 * uniforms and vertex attributes it needs for one mesh. getHandles looks up each uniform and
 * attribute location in the linked program and enables the three attribute arrays. setGLPointers
 * is run for each draw and uploads the MVP matrix held by Graphics, the mesh's rotation as its
 * model matrix, its vertex, normal and UV buffers, and the camera and light directions relative to
 * the planet. getHandles must run before setGLPointers can use the handles.
 */
package com.welratec.starchart;

import android.opengl.GLES20;

import com.welratec.android.opengl.Graphics;
import com.welratec.android.opengl.MatrixDouble;
import com.welratec.android.opengl.Mesh;
import com.welratec.android.opengl.Vector3D;

public class RingShader
	extends PlanetShader
{
	/**
	 * Sent to the shader as its square: 0.5 squared is 0.25.
	 */
	private static final float PLANET_RADIUS = 0.5f;
	
	public RingShader() 
	{
		super(StarChartBase.getContext(), R.raw.planet_ring_vp, R.raw.planet_ring_fp);
		
		// The field is static, so every RingShader shares one 16-float scratch array, and each
		// constructor replaces it.
		mvpMatrix = new float[16];
		
	}

	@Override
	public void update() 
	{
		
	}
	
	private int modelViewProjectionMatrixHandle;
	private int modelMatrixHandle;
	
    private int positionHandle;
    private int normalHandle;
    private int textureUVHandle;
    private int lightDirectionHandle;

    private int cameraPositionHandle;
    private int diffuseTextureHandle;

    private int planetRadius2Handle;
    private int distance2PlanetRadius2Handle;
    
	private static float[] mvpMatrix;
    @Override
	protected void getHandles(int program)
	{
		modelViewProjectionMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
		modelMatrixHandle = GLES20.glGetUniformLocation(program, "uMMatrix");
		
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        // Each attribute array is enabled as soon as its location is known; setGLPointers supplies
        // the buffers later.
        GLES20.glEnableVertexAttribArray(positionHandle);

        normalHandle = GLES20.glGetAttribLocation(program, "aNormal");
        GLES20.glEnableVertexAttribArray(normalHandle);

        textureUVHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
        GLES20.glEnableVertexAttribArray(textureUVHandle);
        
        lightDirectionHandle = GLES20.glGetUniformLocation(program, "uLightDirection");
        
        cameraPositionHandle = GLES20.glGetUniformLocation(program, "uEyePos");
        
        diffuseTextureHandle = GLES20.glGetUniformLocation(program, "ringDiffuseTex");
        
        planetRadius2Handle = GLES20.glGetUniformLocation(program, "uPlanetRadius2");
        distance2PlanetRadius2Handle = GLES20.glGetUniformLocation(program, "distance2PlanetRadius2");
    }    
    
	@Override
	public void setGLPointers(Mesh planetMesh) 
	{
        // The MVP matrix uploaded is whatever Graphics holds at the moment of this call.
        Graphics.getMVPMatrix(mvpMatrix);
        
        GLES20.glUniformMatrix4fv(modelViewProjectionMatrixHandle, 1, false, mvpMatrix, 0);
        // The model matrix is only the mesh's rotation, converted from doubles to floats.
        GLES20.glUniformMatrix4fv(modelMatrixHandle, 1, false, MatrixDouble.toFloatMatrix(planetMesh.getRotationMatrix()), 0);

        // Strides of 12 and 8 bytes match tightly packed elements of three and two floats.
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 12, planetMesh.getVertexBuffer());
        
        GLES20.glVertexAttribPointer(normalHandle, 3, GLES20.GL_FLOAT, false, 12, planetMesh.getNormalBuffer());

        GLES20.glVertexAttribPointer(textureUVHandle, 2, GLES20.GL_FLOAT, false, 8, planetMesh.getTextureCoordBuffer());
                
        // Points the ring sampler at texture unit 0.
        GLES20.glUniform1i(diffuseTextureHandle, 0);
        
        
        Vector3D planetPos = planetMesh.getGlobalPosition();
        
        // The direction from the planet to the eye is scaled to length 100 in place of the true
        // distance: a camera at (0, 0, 500) with the planet at the origin gives (0, 0, 100).
        Vector3D eyePosClamped = getCameraPosition().copy();
        eyePosClamped.subtract(planetPos);
        eyePosClamped.normalize();
        eyePosClamped.multiplyScalar(100);
        
        GLES20.glUniform3f( cameraPositionHandle, eyePosClamped.x, eyePosClamped.y, eyePosClamped.z);
        
        
        Vector3D lightDirection = getLightPosition().copy();
        lightDirection.subtract(planetPos);
        // Only the direction to the light is needed, so it is reduced to unit length.
        lightDirection.normalize();
        
        
        GLES20.glUniform3f( lightDirectionHandle, lightDirection.x, lightDirection.y, lightDirection.z);
                
        float radiusSquared = PLANET_RADIUS * PLANET_RADIUS;
        GLES20.glUniform1f( planetRadius2Handle, radiusSquared);
        GLES20.glUniform1f( distance2PlanetRadius2Handle, 1);
	}
}
