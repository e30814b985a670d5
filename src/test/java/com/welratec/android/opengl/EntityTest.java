/*
 * Builds entities and a plane mesh at known places and checks that a turn and a scale read back as
 * set, that parenting with the flag set leaves the global position alone, and that a ray cast
 * finds the mesh at the place it was moved to.
 */
package com.welratec.android.opengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Where entities are, how they turn and scale under their parents, and rays against their meshes. */
@RunWith(RobolectricTestRunner.class)
public class EntityTest
{
	@Test
	public void entityKeepsTheTurnAndScaleItIsGiven()
	{
		Entity entity = new Entity(Vector3D.ZERO(), Vector3D.ZERO(), Vector3D.ONE());
		float half = (float) Math.sqrt(0.5);
		// sqrt(0.5) in x and w is a unit quaternion for a 90 degree turn about the x axis.
		entity.setRotation(new Quaternion3D(half, 0, 0, half));
		Quaternion3D turn = entity.getRotationAsQuat();
		assertEquals(half, turn.x, 1e-6);
		assertEquals(half, turn.w, 1e-6);

		entity.setScale(new Vector3D(2, 2, 2));
		assertEquals(2, entity.getGlobalScale().y, 1e-6);
	}

	@Test
	public void parentingKeepsWhereTheEntityIs()
	{
		Entity parent = new Entity(new Vector3D(1, 0, 0), Vector3D.ZERO(), Vector3D.ONE());
		Entity child = new Entity(Vector3D.ZERO(), Vector3D.ZERO(), Vector3D.ONE());
		child.setPosition(new Vector3D(5, 0, 0));
		// Passing true keeps the child's global x at 5 even though the parent sits at x 1.
		child.setParent(parent, true);
		assertEquals(5, child.getGlobalPosition().x, 1e-5);
	}

	@Test
	public void rayHitsAMovedMeshWhereItNowIs()
	{
		Mesh plane = new Mesh(Mesh.MeshType.PLANE, new Vector3D(0, 5, 0), Vector3D.ZERO(), Vector3D.ONE(), new Vector2D(4, 4), 1, 1);
		PInteger hits = new PInteger();
		RayTriangleIntersectionData result = new RayTriangleIntersectionData();
		// The ray goes straight down from y 10 at x 0.5, z 0.5, and the plane was placed at y 5,
		// so one hit at y 5 shows the mesh's position is applied.
		assertTrue(new Collision(Collision.CollisionType.SPHERE, Vector3D.ONE())
				.rayCastAgainstMeshExt(plane, new Vector3D(0.5f, 10, 0.5f), new Vector3D(0, -20, 0), hits, result));
		assertEquals(1, hits.getValue());
		assertEquals(5, result.getPosition().y, 1e-5);
	}
}
