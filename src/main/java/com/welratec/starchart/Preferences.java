package com.welratec.starchart;

import android.content.SharedPreferences;

import com.welratec.starchart.xplat.AppDataNativeInterface;
import com.welratec.starchart.xplat.AppDataNativeInterface.AppDataElementEnum;

/**
 * The app's settings, kept in SharedPreferences under their app data names. Only settings are kept:
 * what has been bought is never stored here.
 */
public class Preferences
{
	private static final String SETTING = "_Setting";
	private static final String LOW_MEMORY = "LowMemory";

	/** Fewer and smaller textures, for devices short of memory. */
	public static boolean lowMemory;

	public static void load(SharedPreferences preferences)
	{
		for (AppDataElementEnum element : AppDataElementEnum.values())
		{
			if (element.name().endsWith(SETTING) && preferences.contains(element.name()))
			{
				AppDataNativeInterface.SetAppDataBool(element, preferences.getBoolean(element.name(), false));
			}
		}
		lowMemory = preferences.getBoolean(LOW_MEMORY, lowMemory);
	}

	public static void save(SharedPreferences preferences)
	{
		SharedPreferences.Editor editor = preferences.edit();
		for (AppDataElementEnum element : AppDataElementEnum.values())
		{
			if (element.name().endsWith(SETTING))
			{
				editor.putBoolean(element.name(), AppDataNativeInterface.GetAppDataBool(element));
			}
		}
		editor.putBoolean(LOW_MEMORY, lowMemory);
		editor.apply();
	}
}
