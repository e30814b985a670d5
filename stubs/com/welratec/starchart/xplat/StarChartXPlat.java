// Stand-in for the native core, which is not part of these sources: its entry points. The
// stand-in has no data to load; it keeps the time and the observer's place, and the camera. It
// follows the sensors: in AR mode the camera takes the phone's turn, automatic AR follows whether
// the phone is raised, and automatic night mode follows the light sensor.
package com.welratec.starchart.xplat;

import com.welratec.androidsensorsplugin.SensorReader;
import com.welratec.starchart.Coordinates;
import com.welratec.starchart.OrientationManager;
import com.welratec.starchart.StarChartBase;
import com.welratec.starchart.xplat.AppDataNativeInterface.AppDataElementEnum;
import com.welratec.starchart.xplat.input.IPlatformUIManager;
import com.welratec.starchart.xplat.input.InputInterface;

import java.util.Calendar;

public class StarChartXPlat
{
	private static IPlatformUIManager spxPlatformUI;
	private static volatile double sdLatitude = 51.4779, sdLongitude = 0.0;
	private static OrientationManager spxOrientationManager;
	private static SensorReader spxSensorReader;

	// Night mode below this light (lux), day mode above it
	private static final float NIGHT_LUX = 10.0f;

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

	/** The phone's orientation, from its sensors. */
	public static void SetOrientationManager(OrientationManager pxOrientationManager)
	{
		spxOrientationManager = pxOrientationManager;
	}

	/** Whether the sensors have reported: the rotation matrix stays all zero until then. */
	private static boolean HasPhoneRotation()
	{
		return spxOrientationManager != null && spxOrientationManager.getRotationMatrix()[15] != 0;
	}

	/** The phone's turn (from the device to east, up, north) while AR mode is on; else null. */
	static float[] GetPhoneRotation()
	{
		boolean bAR = AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.ARMode_Setting);
		return bAR && HasPhoneRotation() ? spxOrientationManager.getRotationMatrix() : null;
	}

	/** Automatic AR: AR while the phone is raised. Automatic night mode: night mode in the dark. */
	private static void FollowSensors()
	{
		if (AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.AutoAR_Setting) && HasPhoneRotation())
		{
			AppDataNativeInterface.SetAppDataBool(AppDataElementEnum.ARMode_Setting, !spxOrientationManager.getIsFlat());
		}
		if (AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.AutoNightMode_Setting))
		{
			if (spxSensorReader == null)
			{
				spxSensorReader = new SensorReader();
				spxSensorReader.init(StarChartBase.getContext());
			}
			// No reading yet while negative
			float fLux = spxSensorReader.GetLux();
			if (fLux >= 0)
			{
				AppDataNativeInterface.SetAppDataBool(AppDataElementEnum.NightMode_Setting, fLux < NIGHT_LUX);
			}
		}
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
		FollowSensors();
		CameraInterface.Update();
	}

	public static void GetCameraVars(JNICamera pxCamera)
	{
		CameraInterface.FillCameraVars(pxCamera);
	}
}
