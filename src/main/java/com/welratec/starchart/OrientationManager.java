/*
 * Turns rotation-vector sensor events into a render rotation matrix plus pitch and roll, and
 * watches magnetometer accuracy to flag interference. Each event builds the device rotation and
 * reads pitch and roll from a copy remapped with AXIS_X and AXIS_Z. It then composes the render
 * matrix from the inverted sensor rotation, a fixed 90° X rotation, a Z flip and a Y rotation by
 * the true-north delta. A pitch held above the flat threshold for half a second raises the
 * laid-flat flag from a timer thread. Without a rotation-vector sensor, startSensors falls back to
 * an Orientation listener that update() must drive each frame.
 */
package com.welratec.starchart;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.welratec.android.opengl.Matrix;
import com.welratec.android.opengl.Vector3D;
import com.welratec.starchart.location.ILocationListener;
import com.welratec.starchart.location.LocationSensor;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OrientationManager
    implements SensorEventListener, ILocationListener
{	
	private static final float PITCH_FLAT_THRESHOLD = 87f;
	/**
	 * Milliseconds the pitch must stay above the threshold before the flat flag is set.
	 */
	private static final int TIMER_DELAY = 500;
	
	private static float[] sTruncatedRotationVector = new float[4];
    private final SensorManager mSensorManager;
    private boolean mTracking;
    private final float[] rotationMatrixFromVector = new float[16];
    private final float[] rotationMatrixFromVectorRemapped = new float[16];
    private final float[] mOrientation = new float[9];
    private boolean mHasInterference;
    private Orientation mOrientationListener = null;

    public boolean getIsFlat() {
		return mbIsLaidFlat;
	}

	private float mPitch;
    private float mRoll;
  
    private final float[] mRotationMatrix = new float[16];
    
    private Vector3D mvVectorZero = Vector3D.ZERO();
    
    private Timer mTableTopTimer;
    /**
     * Volatile because TableTimerTask writes it on the timer thread while getIsFlat reads it from
     * other threads.
     */
    private volatile boolean mbIsLaidFlat = false;
    
    public OrientationManager(SensorManager sm)
	{
        mSensorManager = sm;
    }

    @Override
	public void OnLocationChanged(double fLatitude, double fLongitude)
	{
	}
    
    
    class TableTimerTask extends TimerTask
    {
		public void run()
		{
			mbIsLaidFlat = true;
		}
    }
    
    
    
   
    public void onSensorChanged(SensorEvent event)
    {
        switch (event.sensor.getType())
        {
            case Sensor.TYPE_ROTATION_VECTOR:
            	
            	// rotateX and scaleZ never change, so they are built only on the first event.
            	if (!mbMatricesSet)
            	{
            		Matrix.setXRotationUsingDegrees( rotateX, 90);
                	Matrix.setScaling( scaleZ, 1f, 1f, -1f);
                	mbMatricesSet = true;
            	}
            	
            	if (mLocationSensor == null)
            		mLocationSensor = LocationSensor.GetInstance();
            	
            	float deltaToTrueNorth = 0;
            	if (mLocationSensor!= null)
            	{
            		deltaToTrueNorth = mLocationSensor.getTrueNorthDelta();
            	}
            	
            	// Rebuilt on every event because the true-north delta can change with location; it
            	// stays 0 while no LocationSensor instance exists.
            	Matrix.setYRotationUsingDegrees( rotateY, -deltaToTrueNorth);
            	            	
                try
                {
                    mSensorManager.getRotationMatrixFromVector(rotationMatrixFromVector, event.values);
                    
                }
                catch (IllegalArgumentException e)
                {
                	// Some devices deliver more than the expected values; retry with the first three.
                	if (event.values.length > 3)
                	{
                		float[] sTruncatedRotationVector = new float[]{event.values[0], event.values[1], event.values[2]};
                		mSensorManager.getRotationMatrixFromVector(rotationMatrixFromVector, sTruncatedRotationVector);
                	}
                }
                    // If the values were rejected and no truncated retry ran,
                    // rotationMatrixFromVector still holds the previous event's matrix, and the
                    // outputs below repeat it.
                    mSensorManager.remapCoordinateSystem( rotationMatrixFromVector, SensorManager.AXIS_X, SensorManager.AXIS_Z, rotationMatrixFromVectorRemapped );
                    mSensorManager.getOrientation(rotationMatrixFromVectorRemapped, mOrientation);

                    // getOrientation gives azimuth, pitch and roll in radians at indices 0, 1 and
                    // 2; only pitch and roll are kept.
                    mPitch = (float)Math.toDegrees(mOrientation[1]);
                    mRoll = (float)Math.toDegrees(mOrientation[2]);
                    
                    
                    
                    // Render matrix = rotateY · scaleZ · rotateX · inverse(sensor rotation), each
                    // product applied on the left of the previous one.
                    Matrix.invertM(  sensorRotation , 0 , rotationMatrixFromVector , 0 );
                    Matrix.multiplyMM(rotatedX, 0, rotateX, 0, sensorRotation, 0);
                    Matrix.multiplyMM(rotatedScaled, 0, scaleZ, 0, rotatedX, 0);
                    
                    	Matrix.multiplyMM(mRotationMatrix, 0, rotateY, 0, rotatedScaled, 0);
                    
                    // A timer is scheduled only while none exists, and it stays in place after
                    // firing, so one flat spell fires once. For example, pitch 88° at t=0 sets the
                    // flag at about 500 ms; a later event at 87° or below cancels the timer and
                    // clears the flag.
                    if( mPitch > PITCH_FLAT_THRESHOLD)
                    {
                    	if( mTableTopTimer == null)
                    	{
                    		mTableTopTimer = new Timer();
                    		mTableTopTimer.schedule( new TableTimerTask(), TIMER_DELAY);
                    	}
                    }
                    else
                    {
                    	if( mTableTopTimer != null)
                    	{
                    		mTableTopTimer.cancel();
                    		mTableTopTimer = null;
                    	}
	                    mbIsLaidFlat = false;
                    }
                    
                    break;
            
            default:
                break;
        }
    }
    
    boolean mbMatricesSet = false;
    final float[] sensorRotation = new float[16];
    final float[] rotateY = new float[16];
    final float[] rotateX = new float[16];
    final float[] scaleZ = new float[16];
    final float[] rotatedX = new float[16];
    final float[] rotatedScaled = new float[16];
    
    final float[] rollMatrix = new float[16];
    private LocationSensor mLocationSensor = null;
    
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
        {
            mHasInterference = (accuracy < SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        }
	}

	public void startSensors()
	{
	    if (!mTracking)
	    {
            Log.d("OrientationManager","Starting Sensors");
	        // The magnetometer is registered only for its accuracy callbacks; its value events
	        // fall to the default case. This happens whichever orientation path is chosen.
	        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_FASTEST);
            List<Sensor> list = mSensorManager.getSensorList(Sensor.TYPE_ROTATION_VECTOR);
            if (list.size() > 0)
            {
                Log.i("OrientationManager", "Sensors available:");
                Iterator<Sensor> it = list.iterator();
                while (it.hasNext())
                {
                    Log.i("OrientationManager", "sensor = "+it.next().toString());
                }

	            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_FASTEST);
            }
            else
            {
                Log.i("OrientationManager", "No 'Sensor.TYPE_ROTATION_VECTOR' available.");
                // Fallback path: readings arrive through AccelerometerManager and are reduced only
                // when update() is called.
                mOrientationListener = new Orientation();
                AccelerometerManager.startListening(mOrientationListener);
            }
	        mTracking = true;
	    }
	}

	public void stopSensors()
	{
	    if (mTracking)
	    {
	        // Removes both registrations. Cancelling the timer keeps a pending flat flag from
	        // being set after stopping.
	        mSensorManager.unregisterListener(this);
	        mTracking = false;
	        if (mTableTopTimer != null)
	        {
	            mTableTopTimer.cancel();
	            mTableTopTimer = null;
	        }

            if (mOrientationListener != null)
            {
                AccelerometerManager.stopListening();
                mOrientationListener = null;
            }
	    }
	}

	
	public boolean hasInterference()
	{
	    return mHasInterference;
	}

    /**
     * Returns the internal array itself, so callers see it change on later events.
     */
    public float[] getRotationMatrix() { return mRotationMatrix; }	 
    public float getRoll() { return mRoll; }
    public float getPitch() { return mPitch; }
    
    /**
     * Needed once per frame on the fallback path, where it turns the buffered readings into
     * rawHeading and rawGravity; otherwise it does nothing.
     */
    public void update() 
	{
    	if (mOrientationListener != null)
    	{
    		mOrientationListener.ProcessSensors();
    		mOrientationListener.ClearCounters();
    	}
    }
	
	public Vector3D rawHeading() 
	{
		return mOrientationListener != null ? mOrientationListener.rawHeading: mvVectorZero;
	} 
	
	public Vector3D rawGravity() 
	{
		return mOrientationListener != null ? mOrientationListener.rawGravity: mvVectorZero;
	}
	
	public boolean IsUsingVirtualSensor() 
	{
		return mOrientationListener == null;
	}

}
