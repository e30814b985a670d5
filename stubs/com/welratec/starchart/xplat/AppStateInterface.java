// Stand-in for the native core, which is not part of these sources: the state the app is in.
package com.welratec.starchart.xplat;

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
		seState = eState;
	}
}
