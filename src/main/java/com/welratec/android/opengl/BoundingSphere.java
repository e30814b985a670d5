/*
 * Holds one mutable radius, set by the constructor and by setRadius.
 */
package com.welratec.android.opengl;

public class BoundingSphere {
	private float radius;

	public BoundingSphere(Vector3D center, float radius) {
		this.radius = radius;
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}
}
