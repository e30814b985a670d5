package com.welratec.android.opengl;

/**
 * The three vertex indices of a triangle.
 */
public class Face3D {
	private final short v1, v2, v3;

	public Face3D(short v1, short v2, short v3) {
		this.v1 = v1;
		this.v2 = v2;
		this.v3 = v3;
	}

	public int v1() {
		return v1 & 0xFFFF;
	}

	public int v2() {
		return v2 & 0xFFFF;
	}

	public int v3() {
		return v3 & 0xFFFF;
	}
}
