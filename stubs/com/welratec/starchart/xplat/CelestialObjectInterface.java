// Stand-in for the native core, which is not part of these sources: how planets and satellites
// show. Labels show fully; an object counts as visible when it lies ahead of the camera.
package com.welratec.starchart.xplat;

import com.welratec.android.opengl.Vector3DDouble;
import com.welratec.starchart.SelectableObject;

public class CelestialObjectInterface
{
	public static float GetSuggestedLabelOpacity(long lHash)
	{
		return 1.0f;
	}

	public static boolean CalculateIsVisible(long lHash)
	{
		SelectableObject xObject = SelectableObject.GetObjectFromHash(lHash);
		if (xObject == null)
		{
			return false;
		}
		Vector3DDouble xPosition = xObject.getDoublePrecisionPosition();
		double[] adCamera = CameraInterface.GetPosition();
		float[] afForward = CameraInterface.GetForward();
		return (xPosition.x - adCamera[0]) * afForward[0] + (xPosition.y - adCamera[1]) * afForward[1]
				+ (xPosition.z - adCamera[2]) * afForward[2] > 0;
	}
}
