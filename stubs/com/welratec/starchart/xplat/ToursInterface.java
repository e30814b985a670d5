// Stand-in for the native core, which is not part of these sources: guided tours.
// A tour takes the app into TourMode, where taps select nothing.
package com.welratec.starchart.xplat;

import android.util.Log;

public class ToursInterface
{
	public static void DoTour(String sTourName)
	{
		Log.v("ToursInterface", "Tour: " + sTourName);
		AppStateInterface.SetAppState(AppStateInterface.AppState.TourMode);
	}
}
