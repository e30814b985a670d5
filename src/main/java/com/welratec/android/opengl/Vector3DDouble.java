/*
 * Double-precision 3D vector with public mutable fields, changed in place by add, normalize,
 * rotate and transform, while static add, crossProduct, lerp and copy return new instances. It
 * converts to and from the float-based Vector3D and Vertex3D types. arrayToFloatBuffer flattens an
 * array into a native-order direct float buffer. The yaw and pitch extractors work on a normalized
 * copy, and pitch calls yaw first and then rotates by that angle before measuring.
 */
package com.welratec.android.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Vector3DDouble {
	public double x;
	public double y;
	public double z;
	
	/**
	 * Each factory builds a new instance on every call, so a caller may change the result without
	 * touching any other vector.
	 */
	public static final Vector3DDouble ONE() {
		return new Vector3DDouble(1.0, 1.0, 1.0);
	}
	
	public static final Vector3DDouble ZERO() {
		return new Vector3DDouble(0.0, 0.0, 0.0);
	}
	
	public static final Vector3DDouble FORWARD() {
		return new Vector3DDouble(0.0, 0.0, 1.0);
	}
	
	public static final Vector3DDouble BACKWARD() {
		return new Vector3DDouble(0.0, 0.0, -1.0);
	}
	
	public static final Vector3DDouble UP() {
		return new Vector3DDouble(0.0, 1.0, 0.0);
	}
	public static final Vector3DDouble DOWN() {
		return new Vector3DDouble(0.0, -1.0, 0.0);
	}
	
	public static final Vector3DDouble FRONT() {
		return new Vector3DDouble(0.0, 0.0, -1.0);
	}
	
	public static final Vector3DDouble BACK() {
		return new Vector3DDouble(0.0, 0.0, 1.0);
	}
	
	public static final Vector3DDouble LEFT() {
		return new Vector3DDouble(-1.0, 0.0, 0.0);
	}
	
	public static final Vector3DDouble RIGHT() {
		return new Vector3DDouble(1.0, 0.0, 0.0);
	}
	
	public Vector3DDouble()
	{
		this ( 0.0, 0.0, 0.0 );
	}
	
	public Vector3DDouble( double x, double y, double z )
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public Vector3DDouble( Vector3D v ) {
		this( (double)v.x, (double)v.y, (double)v.z );
	}
	
	/**
	 * Holds the unit direction from start to end; from (1,1,1) to (4,5,1) the difference (3,4,0)
	 * becomes (0.6,0.8,0).
	 */
	public Vector3DDouble( Vertex3D start, Vertex3D end ) {
		this.x = end.x - start.x;
		this.y = end.y - start.y;
		this.z = end.z - start.z;
		this.normalize();
	}
	
	public void set( double x, double y, double z )
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public void add( Vector3DDouble vector )
	{
		this.x += vector.x;
		this.y += vector.y;
		this.z += vector.z;
	}
	
	public void subtract( Vector3DDouble vector )
	{
		this.x -= vector.x;
		this.y -= vector.y;
		this.z -= vector.z;
	}
	
	public static Vector3DDouble add( Vector3DDouble v1, Vector3DDouble v2 )
	{
		return new Vector3DDouble(
			v1.x + v2.x,
			v1.y + v2.y,
			v1.z + v2.z
			);
	}
	
	public static Vector3DDouble add( Vertex3D v1, Vertex3D v2 )
	{
		return new Vector3DDouble(
			v1.x + v2.x,
			v1.y + v2.y,
			v1.z + v2.z
			);
	}
	
	public Vector3DDouble copy() {
		return new Vector3DDouble(
			this.x,
			this.y,
			this.z
			);
	}
	
	public double length()
	{
		return Math.sqrt( ( this.x * this.x ) + ( this.y * this.y ) + ( this.z * this.z ) );
	}
	
	public void multiplyScalar( double m ) {
		this.x *= m;
		this.y *= m;
		this.z *= m;
	}
	
	public void divideScalar( double d )
	{
		this.x /= d;
		this.y /= d;
		this.z /= d;
	}
	
	public void normalize()
	{
		double length = this.length();
		// A zero vector is left as it is rather than divided by zero, so equal start and end
		// points give (0,0,0).
		if ( length > 0.0 ) {
			this.divideScalar(length);
		}
	}
	
	public void invert() {
		this.x = -this.x;
		this.y = -this.y;
		this.z = -this.z;
	}
	
	/**
	 * Right-handed: RIGHT crossed with UP gives (0,0,1), equal to FORWARD.
	 */
	public static Vector3DDouble crossProduct( Vector3DDouble vector1, Vector3DDouble vector2 )
	{
		Vector3DDouble ret = new Vector3DDouble();
		ret.x = ( vector1.y * vector2.z )  -  ( vector1.z * vector2.y );
		ret.y = ( vector1.z * vector2.x )  -  ( vector1.x * vector2.z );
		ret.z = ( vector1.x * vector2.y )  -  ( vector1.y * vector2.x );
		return ret;
	}
	
	public static double dotProduct( Vector3DDouble vector1, Vector3DDouble vector2 )
	{
		return vector1.x * vector2.x  +  vector1.y * vector2.y  +  vector1.z * vector2.z;
	}
	
	public static Vector3DDouble lerp(double t, Vector3DDouble vector1, Vector3DDouble vector2 ) {
		return new Vector3DDouble(
			Extensions.lerp2D(t,vector1.x,vector2.x),
			Extensions.lerp2D(t,vector1.y,vector2.y),
			Extensions.lerp2D(t,vector1.z,vector2.z)
			);
	}
	
	@Override
	public String toString() {
		return "< Vector3DDouble: " + this.x + ", " + this.y + ", " + this.z + " >";
	}
	
	public boolean isZero() {
		return (this.x == 0.0) && (this.y == 0.0) && (this.z == 0.0);
	}
	
	/**
	 * Uses only the upper-left 3x3 of a 16-element array, reading m[0..2], m[4..6] and m[8..10] as
	 * the rows for x, y and z. The originals are saved first so y and z use the unchanged x.
	 */
	public void rotate( double[] matrix ) {
		double origX = this.x;
		double origY = this.y;
		double origZ = this.z;
		
		this.x = (matrix[0] * origX) + (matrix[1] * origY) + (matrix[2] * origZ);
		this.y = (matrix[4] * origX) + (matrix[5] * origY) + (matrix[6] * origZ);
		this.z = (matrix[8] * origX) + (matrix[9] * origY) + (matrix[10] * origZ);
	}
	
	public void rotate( float[] matrix ) {
		double origX = this.x;
		double origY = this.y;
		double origZ = this.z;
		
		this.x = (matrix[0] * origX) + (matrix[1] * origY) + (matrix[2] * origZ);
		this.y = (matrix[4] * origX) + (matrix[5] * origY) + (matrix[6] * origZ);
		this.z = (matrix[8] * origX) + (matrix[9] * origY) + (matrix[10] * origZ);
	}
	
	/**
	 * Same as rotate, then adds m[12..14] as a translation; with an identity rotation and (1,2,3)
	 * there, (0,0,0) becomes (1,2,3).
	 */
	public void transform( double[] m ) {
		double tempX = this.x;
		double tempY = this.y;
		double tempZ = this.z;
		
		this.x = m[12]+(tempX*m[0])+(tempY*m[1])+(tempZ*m[2]);
		this.y = m[13]+(tempX*m[4])+(tempY*m[5])+(tempZ*m[6]);
		this.z = m[14]+(tempX*m[8])+(tempY*m[9])+(tempZ*m[10]);
	}
	
	public void divide( Vector3DDouble vector ) {
		this.x /= vector.x;
		this.y /= vector.y;
		this.z /= vector.z;
	}
	
	public Vertex3D toVertex3D() {
		return new Vertex3D( this.x, this.y, this.z );
	}
	
	/**
	 * Stops at the first null element, caught as a NullPointerException: for [a, b, null, c] only
	 * a and b are packed, giving 6 floats in a 24-byte buffer. Position is reset so reading starts
	 * at the first float.
	 */
	static public FloatBuffer arrayToFloatBuffer( Vector3DDouble[] vectors ) {
		float[] lfVertices = new float[ vectors.length * 3 ];
		int totalVectorCount = 0;
		for ( int i = 0; i < vectors.length; i++ ) {
			try {
				int index = i*3;
				lfVertices[index+0]=(float)vectors[i].x;
				lfVertices[index+1]=(float)vectors[i].y;
				lfVertices[index+2]=(float)vectors[i].z;
				totalVectorCount++;
			} catch ( NullPointerException e ) { break; }
		}
		ByteBuffer vbb = ByteBuffer.allocateDirect(totalVectorCount * 3 * 4 );
		vbb.order(ByteOrder.nativeOrder());
		FloatBuffer lVectorBuffer = vbb.asFloatBuffer();
		lVectorBuffer.put(lfVertices,0,totalVectorCount*3);
		lVectorBuffer.position(0);
		return lVectorBuffer;
	}
	
	@Override
	public boolean equals( Object o ) {
		if (o instanceof Vector3DDouble) {
			Vector3DDouble v = (Vector3DDouble)o;
			// Exact comparison: 0.0 equals -0.0, while a NaN component makes a vector unequal even
			// to itself.
			return (v.x == this.x) && (v.y == this.y) && (v.z == this.z);
		}
		return false;
	}
	
	public Vector3D toVector3D() {
		return new Vector3D(this.x,this.y,this.z);
	}
	/**
	 * Fills the given instance, narrowing each component to float, and returns that same instance
	 * instead of allocating.
	 */
	public Vector3D toVector3D(Vector3D ret) {
		ret.set((float)this.x,(float)this.y,(float)this.z);
		return ret;
	}
	
	// EXTRACTIONS
	public double extractYaw() {
		// Degrees about Y from atan2(x, -z): (0,0,-1) gives 0, (1,0,0) gives 90 and (0,0,1) gives
		// 180.
		Vector3DDouble temp = this.copy();
		temp.normalize();
		double yaw = Math.atan2( temp.x, -temp.z );
		return Math.toDegrees(yaw);
	}
	
	public double extractPitch() {
		Vector3DDouble temp = this.copy();
		temp.normalize();
		// The sign comes from this.y, so a downward vector gives a positive angle and y of zero
		// makes the result zero.
		double sign = Math.signum(-this.y);
		double angle = this.extractYaw();
		float[] matrix = new float[16];
		Matrix.setYRotationUsingDegrees(matrix, angle);
		temp.rotate(matrix);
		// The angle between the yaw-rotated copy and BACKWARD, in degrees, is then given that
		// sign.
		double dot = dotProduct( temp, Vector3DDouble.BACKWARD() );
		return (Math.toDegrees( Math.acos( dot ) )) * sign;
	}
	
	public double magnitudeSquared() {
		// Squared length without the square root, enough for comparing lengths.
		return dotProduct(this, this);
	}
}
