package com.welratec.starchart.localisation;

import android.content.Context;

/**
 * The app's text in the device's language; "" where there is none.
 */
public class Localisation
{
	public static String GetString(Context context, int resId)
	{
		return resId == 0 ? "" : context.getString(resId);
	}

	/** The string resource of that name. */
	public static String GetString(Context context, String name)
	{
		return GetString(context, context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}
}
