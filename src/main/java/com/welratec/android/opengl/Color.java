package com.welratec.android.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * An 8 bit per channel RGBA colour, each channel 0..255.
 */
public class Color {
	public short red, green, blue, alpha;

	public Color() {
	}

	public Color(int red, int green, int blue, int alpha) {
		this.red = (short) red;
		this.green = (short) green;
		this.blue = (short) blue;
		this.alpha = (short) alpha;
	}

	/**
	 * Opaque colour from 0..1 channels.
	 */
	public Color(float red, float green, float blue) {
		set(red, green, blue, 1);
	}

	/**
	 * Sets the colour from 0..1 channels.
	 */
	public void set(float red, float green, float blue, float alpha) {
		this.red = (short) (red * 255);
		this.green = (short) (green * 255);
		this.blue = (short) (blue * 255);
		this.alpha = (short) (alpha * 255);
	}

	/**
	 * 4 floats (0..1) a colour, up to the first missing colour.
	 */
	public static FloatBuffer arrayToFloatBuffer(Color[] colors) {
		int count = 0;
		while (count < colors.length && colors[count] != null) {
			count++;
		}
		FloatBuffer buffer = ByteBuffer.allocateDirect(count * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		for (int i = 0; i < count; i++) {
			buffer.put(colors[i].red / 255f);
			buffer.put(colors[i].green / 255f);
			buffer.put(colors[i].blue / 255f);
			buffer.put(colors[i].alpha / 255f);
		}
		buffer.position(0);
		return buffer;
	}
}
