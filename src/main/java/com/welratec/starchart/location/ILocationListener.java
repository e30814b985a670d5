package com.welratec.starchart.location;

/**
 * Hears when the observer's place on Earth changes.
 */
public interface ILocationListener
{
	void OnLocationChanged(double latitude, double longitude);
}
