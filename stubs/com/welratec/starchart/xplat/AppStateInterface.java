// Stand-in for the native core, which is not part of these sources: the state the app is in.
// Entering the location menu state opens the app's location page, as the core calls back.
package com.welratec.starchart.xplat;

import com.welratec.starchart.ui.AndroidUIManager;

public class AppStateInterface
{
	public enum AppState { Home, Explore3D, Location_Menu, TourMode }

	private static volatile AppState seState = AppState.Home;

	public static AppState GetAppState()
	{
		return seState;
	}

	public static void SetAppState(AppState eState)
	{
		boolean bEntersLocationMenu = eState == AppState.Location_Menu && seState != AppState.Location_Menu;
		seState = eState;
		if (bEntersLocationMenu)
		{
			AndroidUIManager.OpenLocationMenu();
		}
	}
}
