/*
 * Feeds a planet-surface shader program. getHandles looks up the uniform and attribute locations
 * once for a linked program and enables both vertex arrays. setGLPointers then uploads, per mesh,
 * the matrices, vertex buffers, texture-unit numbers, and the camera and light vectors. update
 * does nothing here.
 */
package com.welratec.starchart;

import android.opengl.GLES20;

import com.welratec.android.opengl.Graphics;
import com.welratec.android.opengl.MatrixDouble;
import com.welratec.android.opengl.Mesh;
import com.welratec.android.opengl.Vector3D;

public class GenericPlanetShader extends PlanetShader
{

	/**
	 * Static, so all instances share one array, and each construction replaces it.
	 */
	private static float[] mvpMatrix ;
	private int modelViewProjectionMatrixHandle;
	private int modelMatrixHandle;
	private int positionHandle;
	private int textureUVHandle;
	private int cameraPositionHandle;
	private int lightDirectionHandle;
	private int diffuseTextureHandle;
	private int gradientShadeTextureHandle;

	public GenericPlanetShader()
	{
		super(StarChartBase.getContext(), R.raw.planet_surface_generic_vp, R.raw.planet_surface_generic_fp );
		mvpMatrix = new float[16];
	}

	@Override
	public void update()
	{

	}

	@Override
	protected void getHandles(int program)
	{
		modelViewProjectionMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
		modelMatrixHandle = GLES20.glGetUniformLocation(program, "uMMatrix");
		positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
		GLES20.glEnableVertexAttribArray(positionHandle);
		textureUVHandle = GLES20.glGetAttribLocation(program, "aTextureCoord0");
		GLES20.glEnableVertexAttribArray(textureUVHandle);
		lightDirectionHandle = GLES20.glGetUniformLocation(program, "uLightDirection");
		cameraPositionHandle = GLES20.glGetUniformLocation(program, "uEyePos");
		diffuseTextureHandle = GLES20.glGetUniformLocation(program,"diffuseTexture");
		gradientShadeTextureHandle = GLES20.glGetUniformLocation(program,"gradientShadeTexture");
	}

	@Override
	public void setGLPointers(Mesh mesh)
	{
		Graphics.getMVPMatrix(mvpMatrix);
		GLES20.glUniformMatrix4fv(modelViewProjectionMatrixHandle, 1, false, mvpMatrix, 0);
		GLES20.glUniformMatrix4fv(modelMatrixHandle, 1, false, MatrixDouble.toFloatMatrix(mesh.getRotationMatrix()) , 0);
		// Stride is 3 floats of 4 bytes, or 12 bytes per position. Texture coordinates use 2
		// floats, or 8 bytes.
		GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, mesh.getVertexBuffer());
		GLES20.glVertexAttribPointer(textureUVHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, mesh.getTextureCoordBuffer() );
		// Each sampler reads the texture bound on its unit: diffuse on unit 0 and gradient shade
		// on unit 1.
		GLES20.glUniform1i(diffuseTextureHandle, 0);
		GLES20.glUniform1i(gradientShadeTextureHandle, 1);
		float scale = mesh.getScale().x;
		Vector3D planetPos = mesh.getGlobalPosition();
		// The camera position is copied, moved to the planet's origin, and divided by the x
		// component of the mesh scale. For example, a camera at (10,0,0), a planet at (4,0,0) and
		// a scale of 2 give (3,0,0).
		Vector3D eyePosClamped = getCameraPosition().copy();
		eyePosClamped.subtract(planetPos);
		eyePosClamped.divideScalar(scale);
		GLES20.glUniform3f(cameraPositionHandle, eyePosClamped.x, eyePosClamped.y, eyePosClamped.z);
		// Light direction runs from the planet toward the light position and is normalized to unit
		// length.
		Vector3D lightDir = getLightPosition();
		lightDir.subtract(planetPos);
		lightDir.normalize();
		GLES20.glUniform3f(lightDirectionHandle, lightDir.x, lightDir.y, lightDir.z);
	}

}
