/*
 * Collects accelerometer and compass callbacks into per-frame buffers, and reduces each buffer to
 * one normalized direction when ProcessSensors is called. The results are exposed as rawGravity
 * and rawHeading. Each callback normalizes its reading and appends it under this object's lock. On
 * devices matched from the devices list, the reading first gets a quarter-turn remap of x and y.
 * The reduce-and-clear step in ProcessReadingArray holds the same lock, so a callback cannot slip
 * in while a frame's buffer is consumed. If no reading arrived since the last call, the previous
 * vector is kept.
 */
package com.welratec.starchart;

import android.os.Build;

import com.welratec.android.opengl.Vector3D;

import java.util.ArrayList;

public class Orientation 
	implements AccelerometerListener
{
	private static final boolean FILTER_SENSORS = true; 
	
	private static final Device samsung_galaxy_tab_101 = new Device(new String[]{"android","samsung"}, new String[]{"gt-p6200"})
	{
		public boolean extendedFilter()
    	{
    		return true;
    	};
	};
	
	/**
	 * Entries checked by isFaultyDevice; any match switches both callbacks to the remapped axes.
	 * Only isThisDevice is consulted there, not extendedFilter.
	 */
	private static final Device[] devices = new Device[]
    { 
    		new Device(new String[]{"acer"}, new String[]{"A500"}) { public boolean extendedFilter()
    		{
    			return true;
    		}},
    		new Device(new String[]{"archos"}, new String[]{"a70s", "a101it"}) { public boolean extendedFilter()
    		{
    			return true;
    		}},
    		new Device(new String[]{"commtiva"}, new String[]{"n700"}) { public boolean extendedFilter()
    		{
    			return true;
    		}},
    		new Device(new String[]{"dell"}, new String[]{"streak"}) { public boolean extendedFilter()
    		{
    			return Build.VERSION.RELEASE.equalsIgnoreCase("2.2.2");
    		}},
    		new Device(new String[]{"huawei"}, new String[]{"s7"}) { public boolean extendedFilter()
    		{
    			return true;
    		}},
    		new Device(new String[]{"motorola"}, new String[]{"razr"}) { public boolean extendedFilter()
    		{
    			return Build.VERSION.RELEASE.equalsIgnoreCase("2.3.5");
    		}},
    		new Device(new String[]{"viewsonic","viewpad"}, new String[]{"viewpad7"}) { public boolean extendedFilter()
    		{
    			return true;
    		}}
    };
    
	private int miAccelCountThisFrame = 0;
	private int miMagnetCountThisFrame = 0;
     
	public Vector3D rawHeading;
	public Vector3D rawGravity;
	public boolean hasCompass;
	
	/**
	 * Filled by the sensor callbacks and emptied by ProcessReadingArray, always under this
	 * object's monitor.
	 */
	private ArrayList<Vector3D> maxHeadingReadingsThisFrame;
	private ArrayList<Vector3D> maxGravityReadingsThisFrame;
	
	 private static boolean detectedFaultyDevice = false;
	 private static boolean faultyDevice = false;
	
	public Orientation()
	{
		super();
		
		
		miAccelCountThisFrame = 0;
		miMagnetCountThisFrame = 0;
		
		rawHeading = new Vector3D();
		rawGravity = new Vector3D();
		hasCompass = AccelerometerManager.hasCompass();
		
		maxGravityReadingsThisFrame = new ArrayList<Vector3D>();
		maxHeadingReadingsThisFrame = new ArrayList<Vector3D>();
	}
	
	public void ClearCounters()
	{
		miAccelCountThisFrame = 0;
		miMagnetCountThisFrame = 0;
	}
	

	
    private synchronized void ClearArray( ArrayList<Vector3D> readingList)
    {
    	readingList.clear();
    }
    
     
    
    private synchronized void AddToArray( ArrayList<Vector3D> readingList, final Vector3D reading)
    {
    	readingList.add(reading);
    }
    
    
    
    /**
     * Builds a weighted sum where reading i gets weight i+1, so later readings count more, then
     * normalizes it. For example, readings (1,0,0) then (0,1,0) sum to (1,2,0) and normalize to
     * about (0.45,0.89,0). Returns null for an empty list so ProcessSensors can keep the last
     * value.
     */
    private synchronized Vector3D ProcessReadingArray( ArrayList<Vector3D> readingList)
    {     	
    	if (readingList.size() == 0)
    		return null;
    	
    	Vector3D accumVector = new Vector3D(0,0,0);
    	for (int i = 0; i < readingList.size(); i++)
    	{
    		Vector3D reading = readingList.get(i);
    		reading.multiplyScalar(1.0f + i);
    		accumVector.add(reading);
    	}
    	ClearArray( readingList);
    	accumVector.normalize();
    	return accumVector;
    }
    
	public void ProcessSensors()
	{
    	
    	Vector3D newGrav = null;
    	newGrav = ProcessReadingArray(maxGravityReadingsThisFrame);
    	if (newGrav == null)
    		newGrav = rawGravity;
    	rawGravity = newGrav;
    	
    	Vector3D newHead = null;
    	newHead = ProcessReadingArray(maxHeadingReadingsThisFrame);
    	if (newHead == null)
    		newHead = rawHeading;
    	rawHeading = newHead;
    }
	
	
	
	@Override
	public void onShake(float force) {
		
	}
	
	

	@Override
	public void onAccelerationChanged(float x, float y, float z) 
	{
		Vector3D newAccelReading;
		// Both branches flip the sign of gravity. Matched devices also turn x and y a quarter
		// turn, the same turn the compass callback applies, so gravity and heading stay in one
		// frame.
		if (isFaultyDevice())
			newAccelReading = new Vector3D(y, -x, -z);
		else
			newAccelReading = new Vector3D(-x, -y, -z);
		newAccelReading.normalize();
		
		AddToArray(maxGravityReadingsThisFrame, newAccelReading);
		
		miAccelCountThisFrame++;
	}

	

	
    @Override
	public void onCompassChanged(float x, float y, float z)
    {
    	Vector3D newCompassReading;
    	if (isFaultyDevice())
    		newCompassReading = new Vector3D(-y, x, z);
    	else
    		newCompassReading = new Vector3D(x, y, z);
    	newCompassReading.normalize();
    	
    	AddToArray(maxHeadingReadingsThisFrame, newCompassReading);
    	
    	miMagnetCountThisFrame++;
	}
    
    /**
     * The result is cached in static fields, so the device list is scanned once per process and
     * the answer is shared by every instance.
     */
    private boolean isFaultyDevice()
    {
    	if (detectedFaultyDevice)
    		return faultyDevice;
    	
    	if (FILTER_SENSORS)
    	{
	    	for (Device device : devices)
	    	{
	    		if (device.isThisDevice())
	    		{
	    			faultyDevice = true;
	    			break;
	    		}
	    	}
    	}
    	
    	detectedFaultyDevice = true;
    	
    	return faultyDevice;
    }
    
    public void startSensors()
    {
    	if (AccelerometerManager.isSupported(hasCompass) && !isListening())
        {
    		AccelerometerManager.startListening(this);
        }
    }
    
    public void stopSensors()
    {
	    if (isListening())        
	    {
	    	AccelerometerManager.stopListening();
	    }
    }
    
    public boolean isListening()
    {
    	return AccelerometerManager.isListening();
    }
	
}
