package com.welratec.starchart.debug;

import java.util.LinkedHashMap;

/**
 * Counters that parts of the app report each frame, for the debug overlay.
 */
public class DebugTextRenderer
{
	static final LinkedHashMap<String, Integer> sxSettings = new LinkedHashMap<String, Integer>();

	public static synchronized void UpdateSettingInt(String name, int value)
	{
		sxSettings.put(name, value);
	}
}
