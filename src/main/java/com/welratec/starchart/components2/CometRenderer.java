package com.welratec.starchart.components2;

import com.welratec.android.opengl.CGRect;
import com.welratec.android.opengl.Vector2D;
import com.welratec.android.opengl.Vector3DDouble;
import com.welratec.starchart.SelectableObject;

/**
 * The comets, beside the satellites. No part of the app or its core holds comet data, so there
 * are no comets to place, draw or find.
 */
public class CometRenderer
{
	public static void Initialise()
	{
	}

	public static void Update(double[] projection, double[] view, CGRect screen, Vector3DDouble cameraPosition)
	{
	}

	public static SelectableObject findObjectClosestToPoint(Vector2D point)
	{
		return null;
	}

	public static SelectableObject getComet(String name)
	{
		return null;
	}
}
