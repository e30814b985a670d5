package com.welratec.starchart;

/**
 * Receives the accelerometer's and the compass's readings from AccelerometerManager.
 */
public interface AccelerometerListener
{
	void onShake(float force);

	void onAccelerationChanged(float x, float y, float z);

	void onCompassChanged(float x, float y, float z);
}
