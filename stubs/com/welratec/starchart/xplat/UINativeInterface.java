// Stand-in for the native core, which is not part of these sources: what it knows of the device.
package com.welratec.starchart.xplat;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.welratec.starchart.StarChartBase;

public class UINativeInterface
{
	public static boolean IsLightSensorAvailable()
	{
		SensorManager xSensors = (SensorManager) StarChartBase.getContext().getSystemService(Context.SENSOR_SERVICE);
		return xSensors != null && xSensors.getDefaultSensor(Sensor.TYPE_LIGHT) != null;
	}
}
