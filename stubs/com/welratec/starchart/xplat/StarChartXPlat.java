// Stand-in for the native core, which is not part of these sources: its entry points. The
// stand-in has no data to load; it keeps the time and the observer's place, and the camera. It
// follows the sensors: in AR mode the camera takes the phone's turn (from the rotation vector, or
// else from gravity and the compass), automatic AR follows whether the phone is raised, and
// automatic night mode follows the light sensor.
package com.welratec.starchart.xplat;

import android.hardware.SensorManager;

import com.welratec.android.opengl.Vector3D;
import com.welratec.androidsensorsplugin.SensorReader;
import com.welratec.starchart.Coordinates;
import com.welratec.starchart.OrientationManager;
import com.welratec.starchart.StarChartBase;
import com.welratec.starchart.location.LocationSensor;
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
		if (spxOrientationManager == null || !AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.ARMode_Setting))
		{
			return null;
		}
		if (!spxOrientationManager.IsUsingVirtualSensor())
		{
			return GetPhoneRotationFromCompass();
		}
		return HasPhoneRotation() ? spxOrientationManager.getRotationMatrix() : null;
	}

	/**
	 * Without a rotation-vector sensor: the same turn, from the filtered gravity (down) and
	 * magnetic field, with north turned to true north; null before both have come.
	 */
	private static float[] GetPhoneRotationFromCompass()
	{
		Vector3D xDown = spxOrientationManager.rawGravity(), xField = spxOrientationManager.rawHeading();
		float g = SensorManager.GRAVITY_EARTH;
		// By rows: from the device to east, north, up
		float[] afWorld = new float[16];
		if (!SensorManager.getRotationMatrix(afWorld, null, new float[] { -xDown.x * g, -xDown.y * g, -xDown.z * g },
				new float[] { xField.x, xField.y, xField.z }))
		{
			return null;
		}
		LocationSensor xLocation = LocationSensor.GetInstance();
		double dDelta = Math.toRadians(xLocation != null ? xLocation.getTrueNorthDelta() : 0);
		double dCos = Math.cos(dDelta), dSin = Math.sin(dDelta);
		// By columns: from the device to east, up, north
		float[] afPhone = new float[16];
		for (int i = 0; i < 3; i++)
		{
			afPhone[i * 4] = (float) (dCos * afWorld[i] + dSin * afWorld[4 + i]);
			afPhone[i * 4 + 1] = afWorld[8 + i];
			afPhone[i * 4 + 2] = (float) (dCos * afWorld[4 + i] - dSin * afWorld[i]);
		}
		afPhone[15] = 1;
		return afPhone;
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
