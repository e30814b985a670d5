/*
 * Classifies a rotation angle in degrees into one of five orientations and stores it as shared
 * static state. Each update is pushed to every listener in a static list that is created on first
 * use.
 */
package com.welratec.android.opengl;

import java.util.ArrayList;

public class DeviceOrientation 
{

    /**
     * The receivers of onReceivedRotate callbacks.
     */
    private static ArrayList<DeviceOrientationListener> listeners;
    /**
     * Stays null until updateOrientation or getCurrentOrientation first sets it.
     */
    private static Orientation currentOrientation;

    enum Orientation
    {
        UNKNOWN(-1),
        DEFAULT(0),
        ROTATED_LEFT(-90),
        UPSIDE_DOWN(180),
        ROTATED_RIGHT(90);

        private float angle;

        Orientation (float angle)
        {
            this.angle = angle;
        }

        public float getAngle ()
        {
            return this.angle;
        }
    }

    /**
     * The same listener added twice is stored twice and called twice per update.
     */
    public static void addListener (DeviceOrientationListener listener)
    {
        if (listeners == null)
        {
            listeners = new ArrayList<DeviceOrientationListener>();
        }
        listeners.add(listener);
    }

    public static void removeListener (DeviceOrientationListener listener)
    {
        if (listeners != null)
        {
            listeners.remove(listener);
        }
    }

    /**
     * -1 means UNKNOWN, and 46 to 314 splits into three 90-degree bands: 100 gives ROTATED_RIGHT,
     * 200 UPSIDE_DOWN, 300 ROTATED_LEFT. Anything else, such as 20 or 330, gives DEFAULT.
     * Listeners are called on every update, even when the orientation is unchanged.
     */
    public static void updateOrientation (int angle)
    {
        if (angle == -1)
        {
            currentOrientation = Orientation.UNKNOWN;
        }
        else if (angle < 315 && angle > 45)
        {
            if (angle > 45 && angle <= 135)
            {
                currentOrientation = Orientation.ROTATED_RIGHT;
            }
            else if (angle > 135 && angle <= 225)
            {
                currentOrientation = Orientation.UPSIDE_DOWN;
            }
            else
            {
                currentOrientation = Orientation.ROTATED_LEFT;
            }
        }
        else
        {
            currentOrientation = Orientation.DEFAULT;
        }
        if (listeners != null)
        {
            for (DeviceOrientationListener listener : listeners)
            {
                listener.onReceivedRotate(currentOrientation);
            }
        }
    }

    public static Orientation getCurrentOrientation ()
    {
        if (currentOrientation == null)
        {
            currentOrientation = Orientation.DEFAULT;
        }
        return currentOrientation;
    }
}
