/*
 * Reads the light sensor and the rotation vector sensor through one shared listener, which keeps
 * the latest lux value and a rotation matrix in fields that the getters return directly. init must
 * run before any readings arrive. It removes any earlier listener, then registers light at the
 * normal rate and rotation at the game rate. Until the first events arrive, the getters return the
 * starting values.
 */
package com.welratec.androidsensorsplugin;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorReader {

    /** data to retrieve */
    private float mfLux = -1000;
    /**
     * Sixteen entries make getRotationMatrixFromVector fill a 4x4 matrix; GetOrientationMatrix
     * returns this same array, so callers see it overwritten in place by later events.
     */
    private final float[] rotationMatrixFromVector = new float[16];

    /** android system's sensor manager */
    private SensorManager mSensorManager;
    private SensorEventListener mySensorEventListener;

    /** Construction  */
    public SensorReader()
    {

    }

    /** public methods */

    public int init(Context lpContext)
    {

        // Removing the previous listener keeps repeated init calls from leaving older
        // registrations active.
        if (this.mySensorEventListener != null)
        {
            this.mSensorManager.unregisterListener(this.mySensorEventListener);
        }
        this.mSensorManager = (SensorManager) lpContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor lLightSensor = this.mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

        //Get the light sensor
        if (lLightSensor == null)
        {
            // Returns -1 when there is no light sensor, and in that case neither sensor gets a new
            // registration.
            return -1;
        }
        else
        {
            //Create the listener class to get the light sensor results
            mySensorEventListener = new SensorEventListener()
            {
                public void onAccuracyChanged(Sensor sensor, int accuracy)
                {
                    // nothing to do!
                }

                public void onSensorChanged(SensorEvent event)
                {
                    switch (event.sensor.getType()) {
                        case Sensor.TYPE_LIGHT:
                            // get the lux value
                            mfLux = event.values[0];
                            break;
                        case Sensor.TYPE_ROTATION_VECTOR:
                        // If the platform rejects the event's value array, the catch retries with
                        // only its first three components; arrays of three or fewer values are
                        // left alone, and the matrix keeps its previous contents.
                        try {
                            SensorManager.getRotationMatrixFromVector(rotationMatrixFromVector, event.values);
                        } catch (IllegalArgumentException e) {
                            // Try the shortened version
                            if(event.values.length > 3) {
                                float[] truncatedRotationVector = new float[3];
                                truncatedRotationVector[0] = event.values[0];
                                truncatedRotationVector[1] = event.values[1];
                                truncatedRotationVector[2] = event.values[2];

                                SensorManager.getRotationMatrixFromVector(rotationMatrixFromVector, truncatedRotationVector);
                            }
                        }
                    }
                }
            };

            //Register sensor listener
            // for the light sensor
            mSensorManager.registerListener(mySensorEventListener, lLightSensor, SensorManager.SENSOR_DELAY_NORMAL);
            // for the motion sensor
            mSensorManager.registerListener(mySensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_GAME);

            // 1 means the listener was registered for light and rotation updates.
            return 1;
        }
    }

    public float GetLux()
    {
        // Stays at -1000 until the first light event arrives.
        return mfLux;
    }

    public float[] GetOrientationMatrix()
    {
        return rotationMatrixFromVector;
    }
}
