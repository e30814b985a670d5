package com.welratec.android.opengl;

public class CGPoint {

	public float x, y;
	
	public CGPoint () {
		this(0, 0);
	}
	
	public CGPoint (float x, float y) {
		this.x = x;
		this.y = y;
	}
	
	public void set (float x, float y) {
		this.x = x;
		this.y = y;
	}
	
	public void set (CGPoint p) {
		if (p != null) {
			x = p.x;
			y = p.y;
		}
	}
	
	public CGPoint copy () {
		return new CGPoint(x, y);
	}
	
	@Override
	public String toString () {
		return "CGPoint<x=" + x + ", y=" + y + ">";
	}
}
