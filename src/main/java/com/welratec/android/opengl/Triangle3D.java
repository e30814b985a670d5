/*
 * Holds three Vertex3D references as one triangle and derives geometry from them: packed float
 * buffers with nine floats per triangle, a winding-based normal, an angle-sum point-inside test
 * and the centroid. The setters pass values to set on the held vertices instead of swapping the
 * references.
 */
package com.welratec.android.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Stores three Vertex3Ds as 3 points of a Triangle3D
 *
 */
public class Triangle3D {
	private Vertex3D v1;
	private Vertex3D v2;
	private Vertex3D v3;
	public Triangle3D(Vertex3D v1, Vertex3D v2, Vertex3D v3) {
		this.v1 = v1;
		this.v2 = v2;
		this.v3 = v3;
	}
	/**
	 * Java evaluates arguments left to right, so the vertices are read in stream order v1, v2, v3.
	 */
	public Triangle3D(BinaryReader reader) {
		this(reader.readVertex3D(), reader.readVertex3D(), reader.readVertex3D());
	}
	/**
	 * Only triangles written before the first null triangle or vertex are kept. With four
	 * triangles and px[2] null, i is 2, which gives 18 floats in a 72-byte native-order buffer
	 * rewound to position 0.
	 */
	public static FloatBuffer arrayToFloatBuffer(Triangle3D[] px) {
		float[] fF = new float[px.length * 3 * 3];
		int i = 0;
		for (i = 0; i < px.length; i++) {
			try {
				fF[i * 3 * 3 + 0] = px[i].v1.x;
				fF[i * 3 * 3 + 1] = px[i].v1.y;
				fF[i * 3 * 3 + 2] = px[i].v1.z;
				fF[i * 3 * 3 + 3] = px[i].v2.x;
				fF[i * 3 * 3 + 4] = px[i].v2.y;
				fF[i * 3 * 3 + 5] = px[i].v2.z;
				fF[i * 3 * 3 + 6] = px[i].v3.x;
				fF[i * 3 * 3 + 7] = px[i].v3.y;
				fF[i * 3 * 3 + 8] = px[i].v3.z;
			}
			catch(NullPointerException npe) {
				// stop at the first missing triangle or vertex
				break;
			}
		}
		ByteBuffer vbb = ByteBuffer.allocateDirect(i * 3 * 3 * 4);
		vbb.order(ByteOrder.nativeOrder());

		FloatBuffer lVectorBuffer = vbb.asFloatBuffer();
		lVectorBuffer.put(fF, 0, i * 3 * 3);
		lVectorBuffer.position(0);
		
		return lVectorBuffer;
	}
	/**
	 * U and V are the unit vectors v1−v2 and v1−v3, whose cross product points the same way as
	 * (v2−v1)×(v3−v1). For v1=(0,0,0), v2=(1,0,0), v3=(0,1,0) the result is (0,0,1). The result is
	 * not normalized.
	 */
	public Vector3D calculateSurfaceNormal() {
		Vector3D U = new Vector3D(this.v2, this.v1);
		Vector3D V = new Vector3D(this.v3, this.v1);
		Vector3D ret = new Vector3D();
		ret.x = (U.y * V.z) - (U.z * V.y);
		ret.y = (U.z * V.x) - (U.x * V.z);
		ret.z = (U.x * V.y) - (U.y * V.x);
		return ret;
	}
	
	/**
	 * The locals shadow the vertex fields, hence this.v1 below. The angles at the point between
	 * each pair of vertices total 2π, within 0.005, only for points inside the triangle and in its
	 * plane.
	 */
	public boolean isPointInside(Vector3D point) {
	    float totalAngles = 0;
	     
	    Vector3D v1 = new Vector3D(point);
	    Vector3D v2 = new Vector3D(point);
	    Vector3D v3 = new Vector3D(point);
	    
	    v1.subtract(this.v1);
	    v2.subtract(this.v2);
	    v3.subtract(this.v3);
	    
	    v1.normalize();
	    v2.normalize();
	    v3.normalize();
	     
	    float beta = Vector3D.dotProduct(v1, v2);
	    // Rounding can push a dot product of unit vectors past ±1, where acos returns NaN.
	    if (beta < -1.0)
	    	beta = -1.0f;
	    if (beta > 1.0)
	    	beta = 1.0f;
	    totalAngles += Math.acos(beta);
	    
	    beta = Vector3D.dotProduct(v2, v3);
	    if (beta < -1.0)
	    	beta = -1.0f;
	    if (beta > 1.0)
	    	beta = 1.0f;
	    totalAngles += Math.acos(beta);
	    
	    beta = Vector3D.dotProduct(v3, v1);
	    if (beta < -1.0)
	    	beta = -1.0f;
	    if (beta > 1.0)
	    	beta = 1.0f;
	    totalAngles += Math.acos(beta);
	     
	    // the angles around an inside point add up to a full circle
	    if (Math.abs(totalAngles - 2 * Math.PI) <= 0.005f)
	        return true;
	    return false; 
	}
	
	/**
	 * For example, (0,0,0), (3,0,0) and (0,3,0) average to (1,1,0).
	 */
	public Vector3D center() {
		Vector3D c = this.v1.toVector3D();
		c.add( this.v2.toVector3D() );
		c.add( this.v3.toVector3D() );
		c.divideScalar(3f);
		return c;
	}
	
	public Vertex3D getV1() {
		return this.v1;
	}
	public void setV1(Vertex3D value) {
		this.v1.set(value);
	}
	public void setV1(Vector3D value) {
		this.v1.set(value);
	}
	public Vertex3D getV2() {
		return this.v2;
	}
	public void setV2(Vertex3D value) {
		this.v2.set(value);
	}
	public void setV2(Vector3D value) {
		this.v2.set(value);
	}
	public Vertex3D getV3() {
		return this.v3;
	}
	public void setV3(Vertex3D value) {
		this.v3.set(value);
	}
	public void setV3(Vector3D value) {
		this.v3.set(value);
	}
}
