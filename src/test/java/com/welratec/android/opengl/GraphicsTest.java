/*
 * Projects known points through an identity view and a perspective matrix, checks the pixel matrix
 * used for 2D drawing, and tests a frustum built from the same two matrices.
 */
package com.welratec.android.opengl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Projection to the screen (labels, taps), the screen projection Bliss drives, and culling. */
@RunWith(RobolectricTestRunner.class)
public class GraphicsTest
{
	private final double[] identity = new double[16];
	private final double[] perspective = new double[16];

	{
		MatrixDouble.setIdentityM(identity, 0);
		// 90 degree vertical field, aspect 2, near 0.1, far 100; the initializer fills both arrays
		// for every test.
		MatrixDouble.makePerspective(perspective, 90, 2, 0.1, 100);
	}

	@Test
	public void projectPlacesPointsInTheViewAndTellsWhichAreBehind()
	{
		CGRect view = new CGRect(0, 0, 200, 100);
		float[] out = new float[3];

		assertTrue(Graphics.project(0, 0, -10, identity, perspective, view, out, false));
		// A point straight ahead lands at the centre of the 200 by 100 view.
		assertEquals(100, out[0], 1e-3);
		assertEquals(50, out[1], 1e-3);
		// 45 degrees up is the top edge of a 90 degree view
		assertTrue(Graphics.project(0, 10, -10, identity, perspective, view, out, false));
		assertEquals(100, out[1], 1e-3);

		// A point at positive z is behind the camera, so project returns false.
		assertFalse(Graphics.project(0, 0, 10, identity, perspective, view, out, false));
		out[0] = -1;
		assertFalse(Graphics.projectNoBehind(0, 0, 10, identity, perspective, view, out));
		// projectNoBehind leaves out untouched for a point behind.
		assertEquals(-1, out[0], 0);
	}

	@Test
	public void screenProjectionIsInPixelsFromTheBottomLeft()
	{
		Graphics.setToScreenProjection(new CGRect(0, 0, 320, 480), 0);
		Bliss.glTranslate(160f, 0f, 0f);
		float[] mvp = new float[16];
		Graphics.getMVPMatrix(mvp);

		float[] corner = new float[4];
		android.opengl.Matrix.multiplyMV(corner, 0, mvp, 0, new float[] {160, 480, 0, 1}, 0);
		// Screen y counts up from the bottom: shifted by 160, pixel (160, 480) is x 320, the top
		// right corner, clip (1, 1).
		assertArrayEquals(new float[] {1, 1, 0, 1}, corner, 1e-5f);
		assertEquals(320, Graphics.getViewportSize().width, 0);
	}

	@Test
	public void frustumKeepsOnlyPointsInsideTheView()
	{
		Frustum frustum = new Frustum();
		frustum.calculate(perspective, identity);

		assertTrue(frustum.containsPoint(new Vector3D(0, 0, -5)));
		// At z -5 the half height is 5 (tan 45) and the half width 10 at aspect 2, so (9, 4) is in
		// and x 11 is out.
		assertTrue(frustum.containsPoint(new Vector3D(9, 4, -5)));
		assertFalse(frustum.containsPoint(new Vector3D(11, 0, -5)));
		assertFalse(frustum.containsPoint(new Vector3D(0, 0, 5)));
		// -200 lies past the far plane at 100.
		assertFalse(frustum.containsPoint(new Vector3D(0, 0, -200)));
	}
}
