// Stand-in for the native core, which is not part of these sources: its entry points. The
// stand-in has no data to load; it keeps the time and the observer's place, and the camera.
package com.welratec.starchart.xplat;

import com.welratec.starchart.Coordinates;
import com.welratec.starchart.xplat.input.IPlatformUIManager;
import com.welratec.starchart.xplat.input.InputInterface;

import java.util.Calendar;

public class StarChartXPlat
{
	private static IPlatformUIManager spxPlatformUI;
	private static volatile double sdLatitude = 51.4779, sdLongitude = 0.0;

	/** The platform's UI, which gives the core the size of the screen. */
	public static void SetPlatformUIManager(IPlatformUIManager pxPlatformUI)
	{
		spxPlatformUI = pxPlatformUI;
	}

	/** The observer's place on Earth, in degrees (north and east positive). */
	public static void SetLocation(double dLatitude, double dLongitude)
	{
		sdLatitude = dLatitude;
		sdLongitude = dLongitude;
	}

	static IPlatformUIManager GetPlatformUIManager()
	{
		return spxPlatformUI;
	}

	static double GetLatitude()
	{
		return sdLatitude;
	}

	static double GetLongitude()
	{
		return sdLongitude;
	}

	/** The Julian date now. */
	static double GetJulianDate()
	{
		return Coordinates.julianDate(Calendar.getInstance());
	}

	public static boolean IsLoading()
	{
		return false;
	}

	public static float GetLoadingProgress()
	{
		return 1.0f;
	}

	public static void DoNextLoadJob()
	{
	}

	public static void OnFinishedLoading()
	{
	}

	/** Gestures reach the camera as InputInterface receives them, so there is nothing left to process. */
	public static void ProcessInputs()
	{
	}

	/** Whether the screen was tapped since the last call. */
	public static boolean GetTapped()
	{
		return InputInterface.ConsumeTap();
	}

	public static void update()
	{
		CameraInterface.Update();
	}

	public static void GetCameraVars(JNICamera pxCamera)
	{
		CameraInterface.FillCameraVars(pxCamera);
	}
}
