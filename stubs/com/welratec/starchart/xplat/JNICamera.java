// Stand-in for the native core, which is not part of these sources: the camera state the core
// hands to the renderer each frame (StarChartXPlat.GetCameraVars fills it).
package com.welratec.starchart.xplat;

public class JNICamera
{
	public double[] madWorldStaticMatrix = new double[16];
	public double[] madWorldDynamicMatrix = new double[16];
	public double[] madWorldProjectionMatrix = new double[16];
	public double[] mxCameraGlobalPosition = new double[3];
	public float[] mxCameraForward = new float[3];

	float mfFOV;
	float mfZoom;
	float mfARRoll;

	public float GetFOV()
	{
		return mfFOV;
	}

	public float GetZoom()
	{
		return mfZoom;
	}

	public float GetARRoll()
	{
		return mfARRoll;
	}
}
