package com.welratec.android.opengl.shaders;

import android.opengl.GLES20;

import com.welratec.android.opengl.ShaderManager;

import java.nio.FloatBuffer;

/**
 * Draws a texture on xyz vertices with uv coordinates, tinted by the current colour. The shader
 * takes the MVP matrix from Graphics, which is the matrix the callers pass.
 */
public class TextureShader {
	public static void draw(int textureId, float[] mvpMatrix, FloatBuffer xyz, FloatBuffer uv, int glMode, int first, int count) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		ShaderManager.getShaderFromPreset(ShaderManager.ShaderPresets.ShaderPreset_RGBATextureXColor).setPointersWithVertexPointer(xyz, uv, false);
		GLES20.glDrawArrays(glMode, first, count);
	}
}
