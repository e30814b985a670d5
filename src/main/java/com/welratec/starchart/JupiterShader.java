/*
 * Uses the generic planet vertex program with a Jupiter fragment program, adding flow and math
 * samplers and an animated cloud phase. update advances the phase by wall-clock time, and
 * setGLPointers uploads it with the matrices, buffers, camera direction and light direction. The
 * phase changes only if update is called between draws.
 */
package com.welratec.starchart;

import android.opengl.GLES20;

import com.welratec.android.opengl.Graphics;
import com.welratec.android.opengl.MatrixDouble;
import com.welratec.android.opengl.Mesh;
import com.welratec.android.opengl.Vector3D;

public class JupiterShader extends PlanetShader
{

	private static float[] mvpMatrix ;
	private int modelViewProjectionMatrixHandle;
	private int modelMatrixHandle;
	private int positionHandle;
	private int textureUVHandle0;
	private int cameraPositionHandle;
	private int lightDirectionHandle;
	private int diffuseTextureHandle;
	private int gradientShadeTextureHandle;
	private int flowTextureHandle;
	private int mathTextureHandle;
	private int phaseHandle;

	/**
	 * Phase units per second: at 0.2 the phase takes about 5 seconds to go from 0 to 1.
	 */
	private static final float FLOW_SPEED = 0.2f;

	/**
	 * cycleTimeCache starts at 0, so the first update sees the whole epoch time as its delta. That
	 * pushes the phase past 1 and resets it to 0.
	 */
	private long cycleTimeCache;
	private float phase;

	public JupiterShader()
	{
		super(StarChartBase.getContext(), R.raw.planet_surface_generic_vp, R.raw.planet_surface_jupiter_fp );
		mvpMatrix = new float[16];
	}

	@Override
	public void update()
	{
		long cycleTime = System.currentTimeMillis();

		float cycleTimeDelta = (cycleTime - cycleTimeCache) / 1000f;

		phase += FLOW_SPEED * cycleTimeDelta;

		// The phase resets to 0 instead of subtracting 1, so the remainder is dropped: 0.98 + 0.05
		// = 1.03 becomes 0.
		if(phase > 1)
		{
			phase = 0;
		}

		cycleTimeCache = cycleTime;
	}

	@Override
	protected void getHandles(int program)
	{
		modelViewProjectionMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
		modelMatrixHandle = GLES20.glGetUniformLocation(program, "uMMatrix");
		positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
		GLES20.glEnableVertexAttribArray(positionHandle);
		textureUVHandle0 = GLES20.glGetAttribLocation(program, "aTextureCoord0");
		GLES20.glEnableVertexAttribArray(textureUVHandle0);
		lightDirectionHandle = GLES20.glGetUniformLocation(program, "uLightDirection");
		cameraPositionHandle = GLES20.glGetUniformLocation(program, "uEyePos");
		phaseHandle = GLES20.glGetUniformLocation(program,"uCloudAnimPhase");
		diffuseTextureHandle = GLES20.glGetUniformLocation(program,"diffuseTexture");
		gradientShadeTextureHandle = GLES20.glGetUniformLocation(program,"gradientShadeTexture");
		flowTextureHandle = GLES20.glGetUniformLocation(program,"flowTexture");
		mathTextureHandle = GLES20.glGetUniformLocation(program,"mathTexture");
	}

	@Override
	public void setGLPointers(Mesh mesh)
	{
		Graphics.getMVPMatrix(mvpMatrix);
		GLES20.glUniformMatrix4fv(modelViewProjectionMatrixHandle, 1, false, mvpMatrix, 0);
		GLES20.glUniformMatrix4fv(modelMatrixHandle, 1, false, MatrixDouble.toFloatMatrix(mesh.getRotationMatrix()) , 0);
		GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, mesh.getVertexBuffer());
		GLES20.glVertexAttribPointer(textureUVHandle0, 2, GLES20.GL_FLOAT, false, 2 * 4, mesh.getTextureCoordBuffer() );
		// Four samplers on units 0 to 3: diffuse, flow, gradient shade, math. Gradient shade is on
		// unit 2 here, not unit 1 as in the generic shader.
		GLES20.glUniform1i(diffuseTextureHandle, 0);
		GLES20.glUniform1i(flowTextureHandle, 1 );
		GLES20.glUniform1i(gradientShadeTextureHandle, 2 );
		GLES20.glUniform1i(mathTextureHandle, 3 );
		Vector3D planetPos = mesh.getGlobalPosition();
		// Only the camera's direction from the planet is kept, at a fixed distance of 20. For
		// example, a camera at (0,0,100) with the planet at the origin gives (0,0,20).
		Vector3D eyePosClamped = getCameraPosition().copy();
		eyePosClamped.subtract(planetPos);
		eyePosClamped.normalize();
		eyePosClamped.multiplyScalar(20f);
		GLES20.glUniform3f(cameraPositionHandle, eyePosClamped.x, eyePosClamped.y, eyePosClamped.z);
		// The light position is copied before subtract and normalize, so the returned vector is
		// left unchanged.
		Vector3D lightDir = getLightPosition().copy();
		lightDir.subtract(planetPos);
		lightDir.normalize();
		GLES20.glUniform3f(lightDirectionHandle, lightDir.x, lightDir.y, lightDir.z);
		GLES20.glUniform1f(phaseHandle, phase);
	}

}
