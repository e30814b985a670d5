/*
 * Builds CGRect values from origin and size and checks point hits, centres, overlaps and clipped
 * intersections against worked corner numbers.
 */
package com.welratec.android.opengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The hit tests behind data box taps and sprite culling. */
public class CGRectTest
{
	@Test
	public void containsPointIncludesEdgesOnly()
	{
		CGRect box = new CGRect(10, 20, 100, 50);
		assertTrue(box.containsPoint(new CGPoint(10, 20)));
		// The far corner is origin plus size, 10+100 by 20+50, and still counts as inside, so both
		// edges are inclusive.
		assertTrue(box.containsPoint(new CGPoint(110, 70)));
		assertFalse(box.containsPoint(new CGPoint(9.9f, 40)));
		assertFalse(box.containsPoint(new CGPoint(50, 70.1f)));

		CGRect fromSize = new CGRect(new CGPoint(10, 20), new CGSize(100, 50));
		// The centre is the origin plus half the size: 10+50 across, 20+25 up.
		assertEquals(60, fromSize.center.x, 0);
		assertEquals(45, fromSize.center.y, 0);
	}

	@Test
	public void spriteOverlappingTheViewIsVisible()
	{
		CGRect view = new CGRect(0, 0, 320, 480);
		assertTrue(view.intersectsRect(new CGRect(-8, -8, 16, 16)));
		assertFalse(view.intersectsRect(new CGRect(321, 10, 16, 16)));

		// Only the part within 320 by 480 is left: 300 to 320 across, 470 to 480 up.
		CGRect overlap = view.getIntersection(new CGRect(300, 470, 40, 40));
		assertEquals(20, overlap.size.width, 0);
		assertEquals(10, overlap.size.height, 0);
	}
}
