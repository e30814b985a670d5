package com.welratec.starchart.location;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The device's position fixes (GPS, else the network), and from the last one how far true
 * north lies from magnetic north there.
 */
public class LocationSensor implements LocationListener
{
	private static LocationSensor spxInstance;

	private final LocationManager mxLocationManager;
	private final LocationModel mxModel;
	private volatile Location mxLastFix;
	private volatile boolean mbUpdating;

	public LocationSensor(Context xContext, LocationModel xModel)
	{
		mxLocationManager = (LocationManager) xContext.getSystemService(Context.LOCATION_SERVICE);
		mxModel = xModel;
		spxInstance = this;
	}

	/** The sensor, once the location model has made it. */
	public static LocationSensor GetInstance()
	{
		return spxInstance;
	}

	/** Degrees to turn from magnetic north to true north at the last fix (0 before one). */
	public float getTrueNorthDelta()
	{
		Location xFix = mxLastFix;
		if (xFix == null)
		{
			return 0;
		}
		return new GeomagneticField((float) xFix.getLatitude(), (float) xFix.getLongitude(), (float) xFix.getAltitude(), xFix.getTime()).getDeclination();
	}

	private String Provider()
	{
		if (mxLocationManager == null)
		{
			return null;
		}
		for (String sProvider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER })
		{
			if (mxLocationManager.getAllProviders().contains(sProvider) && mxLocationManager.isProviderEnabled(sProvider))
			{
				return sProvider;
			}
		}
		return null;
	}

	public boolean IsAvailable()
	{
		return Provider() != null;
	}

	public boolean IsUpdating()
	{
		return mbUpdating;
	}

	/** Asks for one fix; the model hears of it. Returns false when no provider is on. */
	public boolean StartUpdates()
	{
		String sProvider = Provider();
		if (sProvider == null)
		{
			return false;
		}
		try
		{
			mxLocationManager.requestLocationUpdates(sProvider, 0, 0, this, Looper.getMainLooper());
			mbUpdating = true;
		}
		catch (SecurityException e)
		{
			mbUpdating = false;
		}
		return mbUpdating;
	}

	public void StopUpdates()
	{
		if (mbUpdating)
		{
			mxLocationManager.removeUpdates(this);
			mbUpdating = false;
		}
	}

	@Override
	public void onLocationChanged(Location xLocation)
	{
		mxLastFix = xLocation;
		StopUpdates();
		mxModel.SetLocation(xLocation.getLatitude(), xLocation.getLongitude());
	}

	@Override
	public void onStatusChanged(String sProvider, int iStatus, Bundle xExtras)
	{
	}

	@Override
	public void onProviderEnabled(String sProvider)
	{
	}

	@Override
	public void onProviderDisabled(String sProvider)
	{
	}
}
