package com.welratec.android.opengl;

/**
 * Class for a plane in 3D Space.
 */
public class Plane 
{
	private Vector3D normal, origin;
	/**
	 * Plane equation (a, b, c, d) for ax + by + cz + d = 0.
	 */
	private float[] equation;
	
	/**
	 * Constructs a plane based on a Triangle3D.
	 * @param triangle A Triangle3D that lies on the plane.
	 */
	public Plane(Triangle3D triangle)
	{
		equation = new float[4];
		
		Vector3D vAB, vAC;
		Vector3D v1 = triangle.getV1().toVector3D();
		Vector3D v2 = triangle.getV2().toVector3D();
		Vector3D v3 = triangle.getV3().toVector3D();
		
	    vAB = v2;
	    vAC = v3;
	    vAB.subtract(v1);
	    vAC.subtract(v1);
	    
		// The normal's direction follows vertex order, so swapping v2 and v3 flips it. Collinear
		// vertices give a zero-length cross product.
		normal = Vector3D.crossProduct(vAB, vAC);
		normal.normalize();
		origin = v1;
		
		makeEquation();
	}
	
	/**
	 * Constructs a plane based on an origin and a normal.
	 * @param origin A point (Vector3D) on the plane.
	 * @param normal The direction (Vector3D) perpendicular to the plane. The normal should be a normalized vector.
	 */
	public Plane(Vector3D origin, Vector3D normal)
	{
		equation = new float[4];
		
		// Stored by reference. The equation is computed once, so later changes to these vectors
		// don't update it.
		this.origin = origin;
		this.normal = normal;
		
		makeEquation();
	}
	
	/**
	 * Constructs a plane based on data read from a BinaryReader.
	 * @param reader The BinaryReader object that should read the Plane.
	 */
	public Plane(BinaryReader reader)
    {
		// Java evaluates arguments left to right, so the stream must hold the origin before the
		// normal.
		this(reader.readVector3D(), reader.readVector3D());
    }
	
	// Make the plane equation from a point on the plane and the normal
	private void makeEquation()
	{		
		equation[0] = normal.x;
		equation[1] = normal.y;
		equation[2] = normal.z;
		// Example: normal (0,1,0) with origin (0,5,0) gives d = -5.
		equation[3] = -(normal.x * origin.x + normal.y * origin.y + normal.z * origin.z);
	}
	
	/**
	 * Calculates the distance between a 3D point and this plane.
	 * @param point The point to compute distance to.
	 * @return The point's distance to this plane.
	 */
	public float distanceTo(Vector3D point)
	{
		// Signed distance, positive on the normal's side. Example: (0,7,0) against the plane above
		// gives 2. It is a true distance only if the normal has unit length.
		return Vector3D.dotProduct(point, normal) + equation[3];	
	}
	
	/**
	 * Tests if a location faces the plane or not.
	 * @param direction Where to test if the plane is facing.
	 * @return true if the plane is facing the direction.
	 */
	public boolean isFrontFacingTo(Vector3D direction)
	{
		// True when direction points against the normal or lies along the plane.
		float dot = Vector3D.dotProduct(normal, direction);
		return dot <= 0;
	}
	
	/**
	 * @return A point (Vector3D) located on the plane.
	 */
	public Vector3D getOrigin()
	{
		return origin;
	}
	
	/**
	 * @return The normal (Vector3D) for this plane. The normal is a direction perpendicular to the plane.
	 */
	public Vector3D getNormal()
	{
		return normal;
	}
}
