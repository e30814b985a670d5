package com.welratec.android.opengl;

/**
 * Performs standard vector operations on two float values
 * can also be used as a Point at a location within XY space
 * can also be used for 2 dimentional vector transposes
 *
 */
public class Vector2D {
	/**
	 * Mutable: instance methods change this vector, while static methods return a new one.
	 */
	public float x;
	public float y;
	/**
	 * Returns a new instance on each call, so callers may modify it freely.
	 */
	public static Vector2D ZERO() { return new Vector2D(0f, 0f); }
	public static Vector2D ONE() { return new Vector2D(1f, 1f); }
	
	public Vector2D() {
		this(0f, 0f);
	}
	
	public Vector2D(float x, float y) {
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Narrowing to float can lose precision.
	 */
	public Vector2D(double x, double y) { this.x = (float)x; this.y = (float)y; }
	public Vector2D(CGPoint point) {
		x = point.x;
		y = point.y;
	}
	
	public static void set(Vector2D v, float x, float y) {
		v.x = x;
		v.y = y;
	}
	
	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}
	
	public void zero() {
		this.x = 0f;
		this.y = 0f;
	}
	
	public float length() {
		return (float) Math.sqrt((this.x * this.x) + (this.y * this.y));
	}
	
	public void add(Vector2D v) {
		this.x += v.x;
		this.y += v.y;
	}
	
	public void add(float x, float y) {
		this.x += x;
		this.y += y;
	}
	
	public void subtract(Vector2D v) {
		this.x -= v.x;
		this.y -= v.y;
	}
	
	public static Vector2D subtract(Vector2D one, Vector2D two) {
		return new Vector2D(one.x - two.x, one.y - two.y);
	}
	
	/**
	 * Multiplies this vector by a scalar and then stores the result in this vector
	 * @param s - scalar to multiply into this vector
	 */
	public void scalarMultiply(float s) {
		this.x *= s;
		this.y *= s;
	}
	
	/**
	 * Multiplies a vector by a scalar
	 * @param s - scalar to be multiplied into a new vector
	 * @param v - vector to have the multiplication performed on
	 * @return a new vector instance of the multiplication result
	 */
	public static Vector2D scalarMultiply(Vector2D v, float s) {
		return new Vector2D(v.x * s, v.y * s);
	}
	
	/**
	 * Multiplies the attributes of this vector by a given vector
	 * @param vector
	 */
	public void multiply(Vector2D vector) {
		this.x *= vector.x;
		this.y *= vector.y;
	}
	
	/**
	 * Divides the attributes of this vector by a given vector
	 * @param vector
	 */
	public void divide(Vector2D vector) {
		// Component-wise division. A zero component gives Infinity or NaN, not an exception.
		this.x /= vector.x;
		this.y /= vector.y;
	}
	
	public void scalarDivide(float s) {
		this.x /= s;
		this.y /= s;
	}
	
	public Vector2D copy() {
		Vector2D copy = new Vector2D(this.x, this.y);
		return copy;
	}
	
	/**
	 * Positive degrees rotate counterclockwise with x right and y up. For example, (1,0) at 90
	 * gives about (0,1).
	 */
	public static Vector2D Rotate(Vector2D vector, float fDegrees) {
		Vector2D ret = new Vector2D();
		float fCos = (float)Math.cos(Math.toRadians(fDegrees));
		float fSin = (float)Math.sin(Math.toRadians(fDegrees));
		ret.x = (vector.x * fCos) - (vector.y * fSin);
		ret.y = (vector.x * fSin) + (vector.y * fCos);
		return ret;
	}
	
	/**
	 * ret must not be the same object as vector, since ret.x is overwritten before ret.y reads
	 * vector.x.
	 */
	public static Vector2D Rotate(Vector2D vector, float fDegrees, Vector2D ret) {
		float fCos = (float)Math.cos(Math.toRadians(fDegrees));
		float fSin = (float)Math.sin(Math.toRadians(fDegrees));
		ret.x = (vector.x * fCos) - (vector.y * fSin);
		ret.y = (vector.x * fSin) + (vector.y * fCos);
		return ret;
	}
	
	/**
	 * Scales the attribute values so the total magnitude is 1
	 */
	public void normalize() {
		float length = this.length();
		// A zero vector stays zero instead of dividing by zero.
		if (length > 0f) {
			this.scalarDivide(length);
		}
	}
	
	@Override
	public String toString() {
		return "Vector2D<x=" + this.x + ", y=" + this.y + ">";
	}
	
	/**
	 * Multiplies the attributes of this vector by -1
	 */
	public void invert() {
		this.x = -this.x;
		this.y = -this.y;
	}
	
	/**
	 * Creates a Vector from the given angle in degrees and its magnitude
	 * @param input_degrees - the angle of the Vector to create
	 * @param magnitude - the euclidean length of the Vector
	 * @return the new Vector
	 */
	public static Vector2D makeFromAngleInDegrees(float input_degrees, float magnitude) {
		// 0° points along +x and 90° along +y. For example, (90, 2) gives about (0, 2).
		Vector2D ret = new Vector2D();
		float radians = (float) Math.toRadians(input_degrees);
		ret.x = (float) (Math.cos(radians) * magnitude);
		ret.y = (float) (Math.sin(radians) * magnitude);
		return ret;
	}
}
