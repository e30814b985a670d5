package com.welratec.starchart;

import android.os.Build;

/**
 * What the app needs to know of the device it runs on.
 */
public class Platform
{
	/** Whether the device's shaders are known to be faulty; no device the app knows of is. */
	public static boolean isFaultyShaderDevice()
	{
		return false;
	}

	public static boolean isKindleFire()
	{
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER) && (Build.MODEL.startsWith("Kindle Fire") || Build.MODEL.startsWith("KF"));
	}
}
