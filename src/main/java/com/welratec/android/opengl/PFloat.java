package com.welratec.android.opengl;

/**
 * A mutable float, for out parameters.
 */
public class PFloat {
	private float value;

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}
}
