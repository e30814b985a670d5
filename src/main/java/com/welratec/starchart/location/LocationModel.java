package com.welratec.starchart.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welratec.starchart.xplat.StarChartXPlat;

import java.util.ArrayList;

/**
 * Where the observer is: set by hand or from a GPS fix, kept between runs, and told to the core
 * and to the listeners.
 */
public class LocationModel
{
	private static final String LATITUDE = "Latitude", LONGITUDE = "Longitude";
	// Greenwich, until a place is set
	private static final float DEFAULT_LATITUDE = 51.4779f, DEFAULT_LONGITUDE = 0.0f;

	private final SharedPreferences mxPreferences;
	private final LocationSensor mxSensor;
	private final ArrayList<ILocationListener> mxListeners = new ArrayList<ILocationListener>();
	private volatile double mdLatitude, mdLongitude;

	public LocationModel(Context xContext)
	{
		mxPreferences = PreferenceManager.getDefaultSharedPreferences(xContext);
		mxSensor = new LocationSensor(xContext, this);
		mdLatitude = mxPreferences.getFloat(LATITUDE, DEFAULT_LATITUDE);
		mdLongitude = mxPreferences.getFloat(LONGITUDE, DEFAULT_LONGITUDE);
		StarChartXPlat.SetLocation(mdLatitude, mdLongitude);
	}

	public double GetLatitude()
	{
		return mdLatitude;
	}

	public double GetLongitude()
	{
		return mdLongitude;
	}

	public synchronized void AddListener(ILocationListener xListener)
	{
		mxListeners.add(xListener);
	}

	public synchronized void RemoveListener(ILocationListener xListener)
	{
		mxListeners.remove(xListener);
	}

	/** Moves the observer (degrees, north and east positive). */
	public void SetLocation(double dLatitude, double dLongitude)
	{
		mdLatitude = dLatitude;
		mdLongitude = dLongitude;
		mxPreferences.edit().putFloat(LATITUDE, (float) dLatitude).putFloat(LONGITUDE, (float) dLongitude).apply();
		StarChartXPlat.SetLocation(dLatitude, dLongitude);
		ArrayList<ILocationListener> xListeners;
		synchronized (this)
		{
			xListeners = new ArrayList<ILocationListener>(mxListeners);
		}
		for (ILocationListener xListener : xListeners)
		{
			xListener.OnLocationChanged(dLatitude, dLongitude);
		}
	}

	public boolean IsGPSAvailable()
	{
		return mxSensor.IsAvailable();
	}

	public boolean isUpdatingGPS()
	{
		return mxSensor.IsUpdating();
	}

	/** Asks the GPS for the place; false when it is not available. */
	public boolean UpdateFromGPS()
	{
		return mxSensor.StartUpdates();
	}

	public void CancelGPSUpdate()
	{
		mxSensor.StopUpdates();
	}
}
