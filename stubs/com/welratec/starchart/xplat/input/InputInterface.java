// Stand-in for the native core, which is not part of these sources: the gestures the core takes
// from InputProcessor. Drags turn the camera, pinches zoom it, twists roll it; a tap is kept
// until the core asks for it.
package com.welratec.starchart.xplat.input;

import com.welratec.starchart.xplat.CameraInterface;

public class InputInterface
{
	private static volatile boolean sbTapped;

	/** A drag by dx, dy pixels (x right, y up). */
	public static void Drag(float fDX, float fDY)
	{
		CameraInterface.Turn(fDX, fDY);
	}

	/** A pinch that changed the distance between the fingers by the factor fScale. */
	public static void Scale(float fScale)
	{
		CameraInterface.Zoom(1.0f / fScale);
	}

	/** A twist by fDegrees. */
	public static void Twist(float fDegrees)
	{
		CameraInterface.Roll(fDegrees);
	}

	public static void Tap()
	{
		sbTapped = true;
	}

	public static boolean ConsumeTap()
	{
		boolean bTapped = sbTapped;
		sbTapped = false;
		return bTapped;
	}
}
