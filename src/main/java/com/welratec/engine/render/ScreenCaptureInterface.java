package com.welratec.engine.render;

import android.opengl.GLES10;

import com.welratec.android.opengl.Bliss;

import java.nio.ByteBuffer;

/**
 * Reads back what has been drawn this frame.
 */
public class ScreenCaptureInterface
{
	/**
	 * width x height RGBA pixels, rows from the bottom up, as glReadPixels gives them.
	 */
	public static byte[] GrabFrameBuffer(int width, int height)
	{
		ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
		Bliss.glInvoke("glReadPixels", 0, 0, width, height, GLES10.GL_RGBA, GLES10.GL_UNSIGNED_BYTE, pixels);
		byte[] bytes = new byte[width * height * 4];
		pixels.position(0);
		pixels.get(bytes);
		return bytes;
	}
}
