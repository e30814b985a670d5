/*
 * Callback for each orientation that DeviceOrientation classifies.
 */
package com.welratec.android.opengl;

public interface DeviceOrientationListener
{
    void onReceivedRotate (DeviceOrientation.Orientation newOrientation);
}
