/*
 * Static fields that the renderer and the drawable objects share. Nothing here sets them, so the
 * object fields stay null until they are assigned, and readers see whatever value was written
 * last.
 */
package com.welratec.starchart.utilities;

import com.welratec.android.opengl.CGRect;
import com.welratec.android.opengl.Texture2D;
import com.welratec.android.opengl.Vector3D;
import com.welratec.android.opengl.Vector3DDouble;

/**
 * What the renderer sets each frame for the objects that draw themselves.
 */
public class GlobalVariables
{
	public static CGRect view;
	public static Texture2D starSpritePage;
	public static Vector3DDouble cameraPos;
	public static Vector3D cameraForward;
	public static Vector3D cameraUp;
	public static float labelOrientation;
	public static float screenOrientation;
	public static float frameTime;
	public static float fieldOfView;
}
