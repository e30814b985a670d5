/*
 * Passes accelerometer and magnetic field readings from the system SensorManager to one
 * AccelerometerListener, and reports a shake when the acceleration's magnitude exceeds twice
 * standard gravity. startListening stores the listener and registers one shared callback for the
 * accelerometer and, if the device has one, the compass. stopListening unregisters that callback.
 * All state is static, so one listener is served at a time, and a later startListening replaces
 * it.
 */
package com.welratec.starchart;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Hands the accelerometer's and the magnetic field sensor's readings to one listener, for devices
 * without a rotation vector sensor. A jolt of more than twice gravity counts as a shake.
 */
public class AccelerometerManager
{
	/**
	 * About 19.6 m/s^2, so a device at rest, which reads about 9.8, does not count as shaking.
	 */
	private static final float SHAKE_THRESHOLD = 2.0f * SensorManager.GRAVITY_EARTH;

	/**
	 * Set by startListening and read on every sensor event; stopListening leaves it as it is.
	 */
	private static AccelerometerListener spxListener;
	private static boolean sbListening;

	private static final SensorEventListener sxSensorListener = new SensorEventListener()
	{
		@Override
		public void onSensorChanged(SensorEvent event)
		{
			float x = event.values[0], y = event.values[1], z = event.values[2];
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			{
				// Example: readings (12, 10, 9) give sqrt(144 + 100 + 81) = sqrt(325), about 18.0,
				// which is below the threshold, so only onAccelerationChanged is called.
				float force = (float) Math.sqrt(x * x + y * y + z * z);
				if (force > SHAKE_THRESHOLD)
				{
					// A shake is reported in addition to the ordinary acceleration update, not in
					// place of it.
					spxListener.onShake(force);
				}
				spxListener.onAccelerationChanged(x, y, z);
			}
			else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
			{
				spxListener.onCompassChanged(x, y, z);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{
		}
	};

	private static SensorManager Sensors()
	{
		return (SensorManager) StarChartBase.getContext().getSystemService(Context.SENSOR_SERVICE);
	}

	public static boolean hasCompass()
	{
		return Sensors().getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
	}

	/** Whether there is an accelerometer, and a compass if one is needed. */
	public static boolean isSupported(boolean needsCompass)
	{
		return Sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null && (!needsCompass || hasCompass());
	}

	public static boolean isListening()
	{
		return sbListening;
	}

	public static void startListening(AccelerometerListener listener)
	{
		SensorManager sensors = Sensors();
		spxListener = listener;
		sensors.registerListener(sxSensorListener, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		// The accelerometer is registered without a check, but the compass only if present, so
		// compass callbacks arrive only on devices where hasCompass is true.
		Sensor compass = sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		if (compass != null)
		{
			sensors.registerListener(sxSensorListener, compass, SensorManager.SENSOR_DELAY_GAME);
		}
		sbListening = true;
	}

	public static void stopListening()
	{
		// Removing the callback this way unregisters it from every sensor it was registered for.
		Sensors().unregisterListener(sxSensorListener);
		sbListening = false;
	}
}
