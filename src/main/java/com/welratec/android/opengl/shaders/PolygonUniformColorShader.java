package com.welratec.android.opengl.shaders;

import android.opengl.GLES20;

import com.welratec.android.opengl.ShaderManager;

import java.nio.FloatBuffer;

/**
 * Draws xyz vertices in the current colour. The shader takes the MVP matrix from Graphics,
 * which is the matrix the callers pass.
 */
public class PolygonUniformColorShader {
	public static void draw(float[] mvpMatrix, FloatBuffer xyz, int glMode, int first, int count) {
		ShaderManager.getShaderFromPreset(ShaderManager.ShaderPresets.ShaderPreset_UniformColor).setPointersWithVertexPointer(xyz);
		GLES20.glDrawArrays(glMode, first, count);
	}
}
