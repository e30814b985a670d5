package com.welratec.android.opengl;

/**
 * A mutable int, for out parameters.
 */
public class PInteger {
	private int value;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void increment() {
		value++;
	}
}
