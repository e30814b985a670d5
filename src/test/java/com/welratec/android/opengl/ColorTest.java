/*
 * Checks how Color (0..255 channels) and Color3D (0..1 channels) convert into each other, how
 * Graphics scales and blends the current colour, and that WHITE() stays white.
 */
package com.welratec.android.opengl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 0..255 colours (data files, meshes, constellations) against 0..1 colours (GL, labels). */
@RunWith(RobolectricTestRunner.class)
public class ColorTest
{
	@Test
	public void conversionsBetweenByteAndFloatChannels()
	{
		Color3D starColour = new Color3D(154, 175, 255);
		assertEquals(154 / 255f, starColour.red, 1e-6);
		assertEquals(1f, starColour.alpha, 0);

		Color fromFloats = new Color(0.1f, 0.2f, 0.5f);
		// 0.1 and 0.5 times 255 are 25.5 and 127.5, cut down to 25 and 127; alpha defaults to 255.
		assertEquals(25, fromFloats.red);
		assertEquals(127, fromFloats.blue);
		assertEquals(255, fromFloats.alpha);

		assertEquals(0.5f, new Color3D(new Color(0, 0, 0, 128)).alpha, 0.01f);
		// A limit of 4 is one colour's four channels, so the buffer stops at the null entry.
		assertEquals(4, Color.arrayToFloatBuffer(new Color[] {fromFloats, null, fromFloats}).limit());
	}

	@Test
	public void graphicsColoursScaleAndBlendEveryChannel()
	{
		Graphics.setColor(new Color(200, 100, 50, 255), 0.5f);
		assertEquals(100 / 255f, Graphics.getColor().red, 1e-6);
		// The factor scales alpha too: 255 times 0.5 is 127.5, kept as 127.
		assertEquals(127 / 255f, Graphics.getColor().alpha, 1e-6);

		Graphics.setColor(new Color(0, 0, 0, 0), new Color(255, 255, 255, 255), 0.5f);
		assertEquals(127 / 255f, Graphics.getColor().green, 1e-6);

		assertEquals(1f, Color3D.WHITE().red, 0);
		// WHITE() still gives 1 after the current colour's red is zeroed, so it is not the object
		// Bliss.currentColor refers to.
		Bliss.currentColor.red = 0;
		assertEquals(1f, Color3D.WHITE().red, 0);
	}
}
