package com.welratec.android.opengl;

public class CGSize {
	
	public float width, height;
	
	public CGSize () {
		this(0,0);
	}
	
	public CGSize (float width, float height) {
		this.width = width;
		this.height = height;
	}
}
