/*
 * Single-precision 3D point with public mutable fields; double inputs are narrowed to float. Most
 * methods change the vertex in place, while copy and the static rotateByMatrix return new ones.
 * Three arrayToFloatBuffer overloads pack vertex arrays into float buffers: one allocates its own
 * direct buffer, one fills storage the caller supplies, and one reuses a static 12-float scratch
 * array shared by every call.
 */
package com.welratec.android.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Vertex3D {
	public float x;
	public float y;
	public float z;
	
	/**
	 * Scratch array for the overload that takes only a FloatBuffer; at 3 floats per vertex it
	 * holds at most four vertices.
	 */
	private static float[] fixedVertices = new float[12];
	
	public Vertex3D()
	{
		this(0,0,0);
	}
	
	public Vertex3D( float x, float y, float z )
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public Vertex3D( double x, double y, double z )
	{
		this.x = (float)x;
		this.y = (float)y;
		this.z = (float)z;
	}
	
	public Vertex3D( Vertex3D v )
	{
		this.x = v.x;
		this.y = v.y;
		this.z = v.z;
	}
	
	public Vertex3D copy()
	{
		return new Vertex3D(this.x, this.y, this.z);
	}
	
	static public void set(Vertex3D vertex, float x, float y, float z)
	{
		vertex.x = x;
		vertex.y = y;
		vertex.z = z;
	}
	
	public void set(Vertex3D vertex)
	{
		this.x = vertex.x;
		this.y = vertex.y;
		this.z = vertex.z;
	}
	
	public void set(Vector3D vertex)
	{
		this.x = vertex.x;
		this.y = vertex.y;
		this.z = vertex.z;
	}
	
	public void set(float x, float y, float z )
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public double length() {
		return Math.sqrt( ( this.x * this.x ) + ( this.y * this.y ) + ( this.z * this.z ) );
	}
	
	static public FloatBuffer arrayToFloatBuffer( Vertex3D[] vertices ) {
		float[] lfVertices = new float[ vertices.length * 3 ];
		int totalVertexCount = 0;
		for ( int i = 0; i < vertices.length; i++ ) {
			try {
				int index = i*3;
				lfVertices[index+0]=vertices[i].x;
				lfVertices[index+1]=vertices[i].y;
				lfVertices[index+2]=vertices[i].z;
				totalVertexCount++;
			} catch ( NullPointerException e ) { break; }
		}
		ByteBuffer vbb = ByteBuffer.allocateDirect(totalVertexCount * 3 * 4 );
		vbb.order(ByteOrder.nativeOrder());
		FloatBuffer lVertexBuffer = vbb.asFloatBuffer();
		lVertexBuffer.put(lfVertices,0,totalVertexCount*3);
		lVertexBuffer.position(0);
		return lVertexBuffer;
	}
	
	/**
	 * lfVertices needs room for 3 floats per vertex, and vbb needs 12 bytes per packed vertex from
	 * its current position. vbb is set to native order before the view is made, because the view
	 * takes the order vbb has at that moment.
	 */
	static public FloatBuffer arrayToFloatBuffer(Vertex3D[] vertices, float[]lfVertices, ByteBuffer vbb) {
		int totalVertexCount = 0;
		for ( int i = 0; i < vertices.length; i++ ) {
			try {
				int index = i*3;
				lfVertices[index+0]=vertices[i].x;
				lfVertices[index+1]=vertices[i].y;
				lfVertices[index+2]=vertices[i].z;
				totalVertexCount++;
			} catch ( NullPointerException e ) { break; }
		}
		vbb.order(ByteOrder.nativeOrder());
		FloatBuffer lVertexBuffer = vbb.asFloatBuffer();
		lVertexBuffer.put(lfVertices,0,totalVertexCount*3);
		lVertexBuffer.position(0);
		return lVertexBuffer;
	}
	
	/**
	 * Because fixedVertices is reused, a fifth non-null vertex throws
	 * ArrayIndexOutOfBoundsException, which the NullPointerException catch does not stop. The
	 * target buffer keeps the byte order it was created with.
	 */
	static public FloatBuffer arrayToFloatBuffer(Vertex3D[] vertices, FloatBuffer lVertexBuffer) {
		int totalVertexCount = 0;
		for ( int i = 0; i < vertices.length; i++ ) {
			try {
				int index = i*3;
				fixedVertices[index+0]=vertices[i].x;
				fixedVertices[index+1]=vertices[i].y;
				fixedVertices[index+2]=vertices[i].z;
				totalVertexCount++;
			} catch ( NullPointerException e ) { break; }
		}
		lVertexBuffer.put(fixedVertices,0,totalVertexCount*3);
		lVertexBuffer.position(0);
		return lVertexBuffer;
	}
	
	public Vector3D toVector3D() {
		return new Vector3D(this.x, this.y, this.z);
	}
	
	public void add( Vector3D vector ) {
		this.x += vector.x;
		this.y += vector.y;
		this.z += vector.z;
	}
	
	public void add( Vertex3D vector ) {
		this.x += vector.x;
		this.y += vector.y;
		this.z += vector.z;
	}
	
	public void rotateByMatrix(double m[]) {
		float tX = this.x;
		float tY = this.y;
		float tZ = this.z;
		
		// Sums are computed in double from the saved float originals and narrowed back, reading
		// the same 3x3 entries as Vector3DDouble.rotate.
		this.x=(float)((tX*m[0])+(tY*m[1])+(tZ*m[2]));
		this.y=(float)((tX*m[4])+(tY*m[5])+(tZ*m[6]));
		this.z=(float)((tX*m[8])+(tY*m[9])+(tZ*m[10]));
	}
	
	/**
	 * Leaves the given vertex unchanged and returns a new rotated one.
	 */
	public static Vertex3D rotateByMatrix(double m[], Vertex3D vertex) {
		Vertex3D result = new Vertex3D(0,0,0);
		
		result.x=(float)((vertex.x*m[0])+(vertex.y*m[1])+(vertex.z*m[2]));
		result.y=(float)((vertex.x*m[4])+(vertex.y*m[5])+(vertex.z*m[6]));
		result.z=(float)((vertex.x*m[8])+(vertex.y*m[9])+(vertex.z*m[10]));
		
		return result;
	}
	
	public void multiply( Vector3D m ) {
		this.x *= m.x;
		this.y *= m.y;
		this.z *= m.z;
	}
	public void multiply( float m ) {
		this.x *= m;
		this.y *= m;
		this.z *= m;
	}
	public void divide( float m ) {
		this.x /= m;
		this.y /= m;
		this.z /= m;
	}
	public void normalize() {
		// Unlike Vector3DDouble.normalize, a zero vertex becomes (1,0,0) instead of staying zero,
		// so that case still returns length one.
		float d = (float)Math.sqrt( this.x * this.x  +  this.y * this.y  +  this.z * this.z );
		if ( d > 0 ) {
			this.x = this.x / d;
			this.y = this.y / d;
			this.z = this.z / d;
		} else {
			this.x = 1;
			this.y = 0;
			this.z = 0;
		}
	}
	
	@Override
	public String toString() {
		return "Vertex3D<"+this.x+","+this.y+","+this.z+">";
	}
}
