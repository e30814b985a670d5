/*
 * Holds a position, a normal and a penetration depth. Getters return the held vector objects
 * themselves, and setters call set on those objects rather than replacing them.
 */
package com.welratec.android.opengl;

public class RayTriangleIntersectionData
{
	private Vector3D	position	= new Vector3D(), normal = new Vector3D();

	private float		penetrationDepth	= 0;

	public Vector3D getPosition() { return position; }

	public void setPosition(Vector3D position)
	{
		this.position.set(position);
	}

	public Vector3D getNormal() { return normal; }

	public void setNormal(Vector3D normal)
	{
		this.normal.set(normal);
	}

	public float getPenetrationDepth() { return penetrationDepth; }

	public void setPenetrationDepth(float penetrationDepth)
	{
		this.penetrationDepth = penetrationDepth;
	}
}
