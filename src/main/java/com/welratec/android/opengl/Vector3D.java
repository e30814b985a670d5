package com.welratec.android.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Mutable float vector: instance methods change this one, while static methods return a new one.
 * The named directions are methods returning a fresh instance per call. FORWARD equals BACK
 * (0,0,1), and BACKWARD equals FRONT (0,0,-1).
 */
public class Vector3D {
	public float x;
	public float y;
	public float z;
	public static final Vector3D ONE() { return new Vector3D(1, 1, 1); }
	public static final Vector3D ZERO() { return new Vector3D(0f, 0f, 0f); }
	public static final Vector3D FORWARD() { return new Vector3D(0f, 0f, 1f); }
	public static final Vector3D BACKWARD() { return new Vector3D(0f, 0f, -1f); }
	public static final Vector3D UP() { return new Vector3D(0f, 1f, 0f); }
	public static final Vector3D DOWN() { return new Vector3D(0f, -1f, 0f); }
	public static final Vector3D FRONT() { return new Vector3D(0f, 0f, -1f); }
	public static final Vector3D BACK() { return new Vector3D(0f, 0f, 1f); }
	public static final Vector3D LEFT() { return new Vector3D(-1f, 0f, 0f); }
	public static final Vector3D RIGHT() { return new Vector3D(1f, 0f, 0f); }
	
	
	
	public Vector3D() {
		this(0f, 0f, 0f);
	}
	public Vector3D(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
	public Vector3D(double x, double y, double z) {
		this((float)x, (float)y, (float)z);
	}
	public Vector3D(Vector3D v) {
		this(v.x, v.y, v.z);
	}
	public Vector3D(Vector3DDouble v) {
		this(v.x, v.y, v.z);
	}
	public Vector3D(Vertex3D p) {
		this(p.x, p.y, p.z);
	}
	/**
	 * Direction from v1 to v2, normalized. Coincident points give (1,0,0).
	 */
	public Vector3D(Vertex3D v1, Vertex3D v2) {
		this.x = v2.x - v1.x;
		this.y = v2.y - v1.y;
		this.z = v2.z - v1.z;
		this.normalize();
	}
	
	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
	public void set(Vector3D v) {
		this.set(v.x, v.y, v.z);
	}
	public void set(Vertex3D v) {
		this.set(v.x, v.y, v.z);
	}
	
	public void add(Vector3D vector) {
		this.x = this.x + vector.x;
		this.y = this.y + vector.y;
		this.z = this.z + vector.z;
	}
	
	public void subtract(Vector3D vector) {
		this.x = this.x - vector.x;
		this.y = this.y - vector.y;
		this.z = this.z - vector.z;
	}
	
	public void subtract(Vertex3D vertex) {
		this.x = this.x - vertex.x;
		this.y = this.y - vertex.y;
		this.z = this.z - vertex.z;
	}
	
	public void multiply(Vector3D vector) {
		this.x = this.x * vector.x;
		this.y = this.y * vector.y;
		this.z = this.z * vector.z;
	}
	
	public static Vector3D add(Vector3D one, Vector3D two) {
		return new Vector3D(one.x + two.x, one.y + two.y, one.z + two.z);
	}
	public static Vector3D add(Vertex3D one, Vertex3D two) {
		return new Vector3D(one.x + two.x, one.y + two.y, one.z + two.z);
	}
	public Vector3D copy() {
		return new Vector3D(this.x, this.y, this.z);
	}
	
	public double length() {
		return Math.sqrt((this.x * this.x) + (this.y * this.y) + (this.z * this.z));
	}
	
	public void multiplyScalar(float s) {
		this.x *= s;
		this.y *= s;
		this.z *= s;
	}
	/**
	 * Each product is computed in double, then narrowed back to float.
	 */
	public void multiplyScalar(double s) {
		this.x *= s;
		this.y *= s;
		this.z *= s;
	}
	/**
	 * There is no zero check, so s = 0 gives Infinity or NaN.
	 */
	public void divideScalar(float s) {
		this.x /= s;
		this.y /= s;
		this.z /= s;
	}
	
	/**
	 * Scales the attribute values so the total magnitude is 1
	 */
	public void normalize() {
		// A zero-length vector becomes (1,0,0) instead of NaN, so the result always has length 1.
		float length = (float)this.length();
		if (length > 0f) {
			this.divideScalar(length);
		}
		else {
			this.set(1f, 0f, 0f);
		}
	}
	/**
	 * Multiplies the attributes of this vector by -1
	 */
	public void invert() {
		this.x = -this.x;
		this.y = -this.y;
		this.z = -this.z;
	}
	
	/**
	 * Calculates the Cross Product of two points in 3D space
	 * @param vector1 - left side of the Cross Product
	 * @param vector2 - right side of the Cross Product
	 * @return the result of the Cross Product operation
	 */
	public static Vector3D crossProduct(Vector3D vector1, Vector3D vector2) {
		Vector3D ret = new Vector3D();
		ret.x = (vector1.y * vector2.z) - (vector1.z * vector2.y);
		ret.y = (vector1.z * vector2.x) - (vector1.x * vector2.z);
		ret.z = (vector1.x * vector2.y) - (vector1.y * vector2.x);
		return ret;
	}
	
	/**
	 * Calculates the Cross Product of two points in 3D space
	 * @param vector1 - left side of the Cross Product
	 * @param vector2 - right side of the Cross Product
	 * @param ret - vector that receives the result
	 * @return the result of the Cross Product operation
	 */
	public static Vector3D crossProduct(Vector3D vector1, Vector3D vector2, Vector3D ret) {
		// ret must not be vector1 or vector2, since ret.x is overwritten before ret.y and ret.z
		// read them.
		ret.x = (vector1.y * vector2.z) - (vector1.z * vector2.y);
		ret.y = (vector1.z * vector2.x) - (vector1.x * vector2.z);
		ret.z = (vector1.x * vector2.y) - (vector1.y * vector2.x);
		return ret;
	}
	
	/**
	 * Calculates the Dot Product of two points in space
	 * @param vector1
	 * @param vector2
	 * @return the result of the Dot Product operation
	 */
	public static float dotProduct(Vector3D vector1, Vector3D vector2) {
		return (vector1.x * vector2.x) + (vector1.y * vector2.y) + (vector1.z * vector2.z);
	}
	
	/**
	 * Returns an interpolated vector between two given vectors
	 * @param time_perc
	 * @param v1
	 * @param v2
	 * @return the interpolated vector
	 */
	public static Vector3D lerp(float time_perc, Vector3D v1, Vector3D v2) {
		Vector3D ret = new Vector3D(
				Extensions.lerp2D(time_perc, v1.x, v2.x),
				Extensions.lerp2D(time_perc, v1.y, v2.y),
				Extensions.lerp2D(time_perc, v1.z, v2.z));
		return ret;
	}
	
	@Override
	public String toString() {
		return "< Vector3D: " + x + ", " + y + ", " + z + " >";
	}
	
	public boolean isZero() {
		// Exact comparison, so tiny rounding leftovers count as nonzero.
		return this.x == 0f && this.y == 0f && this.z == 0f;
	}
	
	/**
	 * Uses m[0..2], m[4..6] and m[8..10] as the rows of a 3x3 matrix. m[3], m[7], m[11] and
	 * m[12..14] are ignored. Setting m[0] = m[5] = m[10] = 1 and the other used entries to 0
	 * leaves the vector unchanged.
	 */
	public void rotate(float[] m) {
		float totx = m[0] * this.x + m[1] * this.y + m[2] * this.z;
		float toty = m[4] * this.x + m[5] * this.y + m[6] * this.z;
		float totz = m[8] * this.x + m[9] * this.y + m[10] * this.z;
		// Results are held until all three are computed, so each uses the original x, y and z.
		this.x = totx;
		this.y = toty;
		this.z = totz;
	}
	public void rotate(double[] m) {
        double totx = m[0] * this.x + m[1] * this.y + m[2] * this.z;
        double toty = m[4] * this.x + m[5] * this.y + m[6] * this.z;
        double totz = m[8] * this.x + m[9] * this.y + m[10] * this.z;
        this.set((float)totx, (float)toty, (float)totz);
    }
	
	/**
	 * Same rows as rotate, plus m[12..14] as translation. For example, identity with m[12] = 5
	 * moves (1,2,3) to (6,2,3).
	 */
	public void transform(float[] m) {
		float XP = m[12] + (m[0] * this.x) + (m[1] * this.y) + (m[2] * this.z);
		float YP = m[13] + (m[4] * this.x) + (m[5] * this.y) + (m[6] * this.z);
		float ZP = m[14] + (m[8] * this.x) + (m[9] * this.y) + (m[10] * this.z);
		this.x = XP; this.y = YP; this.z = ZP;
	}
	public void transform(double[] m) {
        double XP = m[12] + (m[0] * this.x) + (m[1] * this.y) + (m[2] * this.z);
        double YP = m[13] + (m[4] * this.x) + (m[5] * this.y) + (m[6] * this.z);
        double ZP = m[14] + (m[8] * this.x) + (m[9] * this.y) + (m[10] * this.z);
        this.set((float)XP, (float)YP, (float)ZP);
    }
	
	public void divide(Vector3D vector) {
		this.x = this.x / vector.x;
		this.y = this.y / vector.y;
		this.z = this.z / vector.z;
	}
	
	public Vertex3D toVertex3D() {
		return new Vertex3D(this.x, this.y, this.z);
	}
	
	/**
	 * Three floats per vector, 12 bytes each in native order. It stops at the first null vector.
	 */
	public static FloatBuffer arrayToFloatBuffer(Vector3D[] verts) {
		float[] fF = new float[verts.length * 3];
		int i = 0;
		for (i = 0; i < verts.length; i++) {
			try {
				fF[i * 3 + 0] = verts[i].x;
				fF[i * 3 + 1] = verts[i].y;
				fF[i * 3 + 2] = verts[i].z;
			}
			catch(NullPointerException npe) {
				// stop at the first missing vector
				break;
			}
		}
		ByteBuffer vbb = ByteBuffer.allocateDirect(i * 3 * 4);
		vbb.order(ByteOrder.nativeOrder());

		FloatBuffer lVectorBuffer = vbb.asFloatBuffer();
		lVectorBuffer.put(fF, 0, i * 3);
		lVectorBuffer.position(0);
		
		return lVectorBuffer;
	}
	
	@Override
	public boolean equals(Object o) {
		// Components are compared with ==, so 0 and -0 match and any NaN component makes the
		// vectors unequal.
		if (o instanceof Vector3D) {
			Vector3D v = (Vector3D)o;
			if (v.x == this.x && v.y == this.y && v.z == this.z)
				return true;
		}
		return false;
	}
	
	public Vector3DDouble toVector3DDouble() {
		return new Vector3DDouble(this.x, this.y, this.z);
	}
	/**
	 * Writes into v and returns it, so no new object is allocated.
	 */
	public Vector3DDouble toVector3DDouble(Vector3DDouble v) {
		v.set(this.x, this.y, this.z);
		return v;
	}
	
	/**
	 * returns the Yaw angle in degrees
	 * @return the yaw in degrees
	 */
	public float extractYaw() {
		// Angle about y measured from -z toward +x. For example, (0,0,-1) gives 0 and (1,0,0)
		// gives 90. A zero vector becomes (1,0,0) first, so it also gives 90.
		Vector3D temp = this.copy();
		temp.normalize();
		double Ang = Math.atan2((double)temp.x, -temp.z);
		return (float)Math.toDegrees(Ang);
	}
	
	/**
	 * returns the Pitch angle in degrees
	 * @return the pitch in degrees
	 */
	public float extractPitch() {
		Vector3D temp = this.copy();
		temp.normalize();
		// The sign comes from -y, so positive y gives a negative pitch and y = 0 gives 0.
		float sign = Math.signum(-this.y);
		float ang = extractYaw();
		float[] rot = new float[16];
		// Rotates by the yaw so the remaining angle to (0,0,-1) measures elevation alone.
		Matrix.setYRotationUsingDegrees(rot, ang);
		temp.rotate(rot);
		float dp = Vector3D.dotProduct(temp, Vector3D.BACKWARD());
		return (float)(Math.toDegrees(Math.acos((double)dp)) * sign);
	}
	
	/**
	 * Returns the dot product of this vector and itself
	 * in order to prevent unessesary square root calculations
	 * this is ideal when checking for distance between two vectors
	 * @return the squared magnitude
	 */
	public float magnitudeSquared() {
		return Vector3D.dotProduct(this, this);
	}
	
	public void zero() {
		this.z = 0.0f;
		this.y = 0.0f;
		this.x = 0.0f;
	}
	
	public static void rotateToDirection(float xPitch, float yaw, final Vector3D dir) {
		// Writes into dir. Pitch 0 with yaw 0 gives (0,0,1), pitch 90 gives (0,1,0), and pitch 0
		// with yaw 90 gives about (-1,0,0).
		dir.x = (float) (-Math.sin(Math.toRadians(yaw)) * Math.cos(Math.toRadians(xPitch)));
		dir.y = (float) Math.sin(Math.toRadians(xPitch));
		dir.z = (float) (Math.cos(Math.toRadians(xPitch)) * Math.cos(Math.toRadians(yaw)));
	}
	
	public static Vector3D makeFromSpherical(float inRa, float inDec, float camRadius) {
		// Equals 90 - inDec, the angle from +y. inDec 90 puts the point on +y at camRadius, and
		// inDec 0 puts it on the equator.
		float Dec = (180 - (90+inDec));
		float Ra = (-inRa);
		Vector3D ret = new Vector3D(0f, 0f, 0f);
		// For example, inRa 0 and inDec 0 give (-camRadius, 0, 0), since Ra is negated before use.
		ret.x = (float) (camRadius * -Math.cos(Math.toRadians(Ra)) * Math.sin(Math.toRadians(Dec)));
		ret.y = (float) (camRadius * Math.cos(Math.toRadians(Dec)));
		ret.z = (float) (camRadius * Math.sin(Math.toRadians(Ra)) * Math.sin(Math.toRadians(Dec)));
		return ret;
	}
	
}
