/*
 * Binds a mesh's per-draw data to a normal-mapped rocky-planet GL program built from two raw
 * shader resources. getHandles stores the uniform and attribute locations of a linked program and
 * enables the five vertex attribute arrays. setGLPointers depends on those stored handles and, for
 * each mesh, uploads the MVP matrix, the mesh's model matrix, the upper 3x3 of its inverse, five
 * vertex buffers, three sampler units and the light position. update keeps no per-frame state.
 */
package com.welratec.starchart;

import android.opengl.GLES20;

import com.welratec.android.opengl.Graphics;
import com.welratec.android.opengl.Matrix;
import com.welratec.android.opengl.MatrixDouble;
import com.welratec.android.opengl.Mesh;

public class RockyPlanetShader extends PlanetShader {
	/**
	 * Static, so one scratch buffer is shared by every instance and overwritten on each
	 * setGLPointers call.
	 */
	private static float[] mvpMatrix = new float[16];

	private float[] modelMatrix = new float[16];
	/**
	 * Column-major 3x3 filled by castMatrix4ToMatrix3 and sent to uIMMatrix.
	 */
	private float[] invRotationMatrix = new float[9];   // converted from 4x4 to 3x3 as required by shader
	/**
	 * Receives the full 4x4 inverse of the model matrix before it is cut down to 3x3.
	 */
	private float[] tempRotationMatrix = new float[16];

	// --- Handles ---

	private int modelViewProjectionMatrixHandle;
	private int modelMatrixHandle;
	private int invModelMatrixHandle;
	private int positionHandle;
	private int normalHandle;
	private int tangentHandle;
	private int biTangentHandle;
	private int textureUVHandle;
	private int lightPosHandle;
	private int diffuseTextureHandle;
	private int normalTextureHandle;
	private int gradientShadeTextureHandle;


	public RockyPlanetShader() {
		super(StarChartBase.getContext(), R.raw.planet_surface_rocky_vp, R.raw.planet_surface_rocky_fp);

	}

	@Override
	protected void getHandles(int programHandle) {
		// Set up matrix references to pass into program
		modelViewProjectionMatrixHandle = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
		modelMatrixHandle = GLES20.glGetUniformLocation(programHandle, "uMMatrix");
		invModelMatrixHandle = GLES20.glGetUniformLocation(programHandle, "uIMMatrix");

		// These values here are linked to certain parts of the shader.
		// Vertex position is set per vertex using 3 floats.. so 3
		positionHandle = GLES20.glGetAttribLocation(programHandle, "aPosition");
		// The attribute arrays are enabled once, when handles are looked up, not on every draw.
		GLES20.glEnableVertexAttribArray(positionHandle);
		normalHandle = GLES20.glGetAttribLocation(programHandle, "aNormal");
		GLES20.glEnableVertexAttribArray(normalHandle);
		tangentHandle = GLES20.glGetAttribLocation(programHandle, "aTangent");
		GLES20.glEnableVertexAttribArray(tangentHandle);
		biTangentHandle = GLES20.glGetAttribLocation(programHandle, "aBitangent");
		GLES20.glEnableVertexAttribArray(biTangentHandle);
		textureUVHandle = GLES20.glGetAttribLocation(programHandle, "aTextureCoord");
		GLES20.glEnableVertexAttribArray(textureUVHandle);

		lightPosHandle = GLES20.glGetUniformLocation(programHandle, "uLightPos");
		diffuseTextureHandle = GLES20.glGetUniformLocation(programHandle, "diffuseTexture");
		normalTextureHandle = GLES20.glGetUniformLocation(programHandle, "normalTexture");
		gradientShadeTextureHandle = GLES20.glGetUniformLocation(programHandle, "gradientShadeTexture");
	}

	@Override
	public void setGLPointers(Mesh mesh) {
		// Pass the model-view-projection transformation to the shader.
		Graphics.getMVPMatrix(mvpMatrix);
		GLES20.glUniformMatrix4fv(modelViewProjectionMatrixHandle, 1, false, mvpMatrix, 0);

		// The mesh holds its matrix in doubles; it is converted because GLES20 uniforms take
		// floats.
		modelMatrix = MatrixDouble.toFloatMatrix(mesh.getMatrix());
		GLES20.glUniformMatrix4fv(modelMatrixHandle, 1, false, modelMatrix, 0);

		// Invert the modelMatrix and cast it to a 3x3 matrix for use in the shader
		Matrix.invertM(tempRotationMatrix, 0, modelMatrix, 0);
		// The translation column of the inverse is dropped, leaving only its rotation and scale
		// part.
		castMatrix4ToMatrix3(tempRotationMatrix, invRotationMatrix);
		GLES20.glUniformMatrix3fv(invModelMatrixHandle, 1, false, invRotationMatrix, 0);


		// Prepare the triangle coordinate data
		final int VERTEX_COMPONENT_COUNT = 3;
		final int BYTES_TO_FLOAT = 4;
		// 3 components x 4 bytes = 12, the tightly packed size, so each buffer must hold only that
		// one attribute.
		final int vertexStride = VERTEX_COMPONENT_COUNT * BYTES_TO_FLOAT; // 12 bytes per vertex


		GLES20.glVertexAttribPointer(positionHandle, 3,
				GLES20.GL_FLOAT, false,
				vertexStride, mesh.getVertexBuffer());

		// Pass in Normal
		GLES20.glVertexAttribPointer(normalHandle, VERTEX_COMPONENT_COUNT,
				GLES20.GL_FLOAT, false,
				vertexStride, mesh.getNormalBuffer());

		GLES20.glVertexAttribPointer(tangentHandle, VERTEX_COMPONENT_COUNT,
				GLES20.GL_FLOAT, false,
				vertexStride, mesh.getTangentBuffer());

		GLES20.glVertexAttribPointer(biTangentHandle, VERTEX_COMPONENT_COUNT,
				GLES20.GL_FLOAT, false,
				vertexStride, mesh.getBiTangentBuffer());

		// Pass in TextureUV
		final int TEXTURE_UV_COMPONENT_COUNT = 2;
		// 2 components x 4 bytes gives an 8-byte UV stride.
		GLES20.glVertexAttribPointer(textureUVHandle, TEXTURE_UV_COMPONENT_COUNT,
				GLES20.GL_FLOAT, false,
				TEXTURE_UV_COMPONENT_COUNT * BYTES_TO_FLOAT, mesh.getTextureCoordBuffer());

		// Samplers get texture unit numbers, not texture ids. The diffuse, normal and
		// gradient-shade textures must be bound to units 0, 1 and 2 before drawing.
		GLES20.glUniform1i(diffuseTextureHandle, 0);
		GLES20.glUniform1i(normalTextureHandle, 1);
		GLES20.glUniform1i(gradientShadeTextureHandle, 2);

		//updating light position from the CPU to GPU
		GLES20.glUniform3f(lightPosHandle, getLightPosition().x, getLightPosition().y, getLightPosition().z);
	}

	@Override
	public void update() {
        // NOP
    }

	/**
	 * For a column-major 4x4, indices 0-2, 4-6 and 8-10 are the top three entries of the first
	 * three columns. The bottom row and the translation at 12-14 are skipped, and m3 needs at
	 * least 9 slots.
	 */
	private void castMatrix4ToMatrix3(float[] m4, float[] m3) {
		// Take the Top 3x3
		m3[0] = m4[0];
		m3[1] = m4[1];
		m3[2] = m4[2];
		m3[3] = m4[4];
		m3[4] = m4[5];
		m3[5] = m4[6];
		m3[6] = m4[8];
		m3[7] = m4[9];
		m3[8] = m4[10];
	}
}
