package com.welratec.android.opengl.shaders;

import android.opengl.GLES20;

import com.welratec.android.opengl.Graphics;
import com.welratec.android.opengl.ShaderManager;

import java.nio.FloatBuffer;

/**
 * Draws xyz vertices with an rgba colour each, points at the given size. The shader takes the
 * MVP matrix from Graphics, which is the matrix the callers pass.
 */
public class PolygonAttributeColorShader {
	public static void draw(float[] mvpMatrix, FloatBuffer xyz, FloatBuffer rgba, int glMode, int first, int count, float pointSize) {
		Graphics.pointSize = pointSize;
		ShaderManager.getShaderFromPreset(ShaderManager.ShaderPresets.ShaderPreset_AttributeColorPoints).setPointersWithVertexPointer(xyz, rgba, true);
		GLES20.glDrawArrays(glMode, first, count);
	}
}
