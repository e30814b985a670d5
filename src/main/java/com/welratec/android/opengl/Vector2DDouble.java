package com.welratec.android.opengl;

/**
 * Performs standard vector operations on two double values
 * can also be used as a Point at a location within XY space
 * can also be used for 2 dimentional vector transposes
 *
 */
public class Vector2DDouble {
	/**
	 * Double counterpart of Vector2D. ZERO and ONE build a new instance on each call.
	 */
	public double x;
	public double y;
	public static Vector2DDouble ZERO() { return new Vector2DDouble(0f, 0f); }
	public static Vector2DDouble ONE() { return new Vector2DDouble(1f, 1f); }
	
	public Vector2DDouble() {
		this(0f, 0f);
	}
	
	public Vector2DDouble(double x, double y) {
		this.x = x;
		this.y = y;
	}
	/**
	 * Float arguments widen to double exactly.
	 */
	public Vector2DDouble(float x, float y) {
		this.x = x;
		this.y = y;
	}
	
	public static void set(Vector2DDouble v, double x, double y) {
		v.x = x;
		v.y = y;
	}
	
	public void set(double x, double y) {
		this.x = x;
		this.y = y;
	}
	
	public void zero() {
		this.x = 0f;
		this.y = 0f;
	}
	
	public double length() {
		return Math.sqrt((this.x * this.x) + (this.y * this.y));
	}
	
	public void add(Vector2DDouble v) {
		this.x += v.x;
		this.y += v.y;
	}
	
	public void add(double x, double y) {
		this.x += x;
		this.y += y;
	}
	
	public void subtract(Vector2DDouble v) {
		this.x -= v.x;
		this.y -= v.y;
	}
	
	public static Vector2DDouble subtract(Vector2DDouble one, Vector2DDouble two) {
		return new Vector2DDouble(one.x - two.x, one.y - two.y);
	}
	
	/**
	 * Multiplies this vector by a scalar and then stores the result in this vector
	 * @param s - scalar to multiply into this vector
	 */
	public void scalarMultiply(double s) {
		this.x *= s;
		this.y *= s;
	}
	
	/**
	 * Multiplies a vector by a scalar
	 * @param s - scalar to be multiplied into a new vector
	 * @param v - vector to have the multiplication performed on
	 * @return a new vector instance of the multiplication result
	 */
	public static Vector2DDouble scalarMultiply(Vector2DDouble v, double s) {
		return new Vector2DDouble(v.x * s, v.y * s);
	}
	
	/**
	 * Multiplies the attributes of this vector by a given vector
	 * @param vector
	 */
	public void multiply(Vector2DDouble vector) {
		this.x *= vector.x;
		this.y *= vector.y;
	}
	
	/**
	 * Divides the attributes of this vector by a given vector
	 * @param vector
	 */
	public void divide(Vector2DDouble vector) {
		// Component-wise division. A zero component gives Infinity or NaN.
		this.x /= vector.x;
		this.y /= vector.y;
	}
	
	public void scalarDivide(double s) {
		this.x /= s;
		this.y /= s;
	}
	
	public Vector2DDouble copy() {
		Vector2DDouble copy = new Vector2DDouble(this.x, this.y);
		return copy;
	}
	
	/**
	 * Positive degrees rotate counterclockwise. Computed fully in double, so no float rounding
	 * occurs.
	 */
	public static Vector2DDouble Rotate(Vector2DDouble vector, double fDegrees) {
		Vector2DDouble ret = new Vector2DDouble();
		double fCos = Math.cos(Math.toRadians(fDegrees));
		double fSin = Math.sin(Math.toRadians(fDegrees));
		ret.x = (vector.x * fCos) - (vector.y * fSin);
		ret.y = (vector.x * fSin) + (vector.y * fCos);
		return ret;
	}
}
