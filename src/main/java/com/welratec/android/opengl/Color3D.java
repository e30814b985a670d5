/*
 * Holds a mutable float RGBA colour built from floats, from 0..255 integers or from a Color. It
 * can be copied or packed into a native-order direct buffer for GL.
 */
package com.welratec.android.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A float RGBA colour, each channel 0..1.
 */
public class Color3D {
	public float red, green, blue, alpha;

	public Color3D(float red, float green, float blue, float alpha) {
		set(red, green, blue, alpha);
	}

	/**
	 * Opaque colour from 0..255 channels.
	 */
	public Color3D(int red, int green, int blue) {
		// Divides by 255f so the channels stay floats: 255 gives 1.0 and 128 about 0.502.
		this(red / 255f, green / 255f, blue / 255f, 1);
	}

	public Color3D(Color color) {
		this(color.red / 255f, color.green / 255f, color.blue / 255f, color.alpha / 255f);
	}

	public static Color3D WHITE() {
		return new Color3D(1f, 1f, 1f, 1f);
	}

	public static Color3D BLACK() {
		return new Color3D(0f, 0f, 0f, 1f);
	}

	public void set(float red, float green, float blue, float alpha) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}

	public Color3D copy() {
		return new Color3D(red, green, blue, alpha);
	}

	public FloatBuffer toFloatBuffer() {
		// Four floats of four bytes each; the position goes back to 0 so GL reads from the start.
		FloatBuffer buffer = ByteBuffer.allocateDirect(4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(red).put(green).put(blue).put(alpha);
		buffer.position(0);
		return buffer;
	}
}
