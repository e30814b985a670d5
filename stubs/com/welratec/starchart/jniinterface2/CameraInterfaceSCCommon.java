// Stand-in for the native core, which is not part of these sources: the object the camera is
// anchored to in 3D explore (null at home).
package com.welratec.starchart.jniinterface2;

import com.welratec.starchart.SelectableObject;
import com.welratec.starchart.xplat.CameraInterface;

public class CameraInterfaceSCCommon
{
	public static SelectableObject GetAnchoredObject()
	{
		return SelectableObject.GetObjectFromHash(CameraInterface.GetAnchoredHash());
	}
}
