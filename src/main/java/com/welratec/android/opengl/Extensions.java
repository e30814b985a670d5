/*
 * Provides static helpers that need no state between calls: a reader that turns an XML resource of
 * alternating key and string elements into a map, a lookup of Android string resources by name,
 * one-dimensional interpolation curves built on lerp2D, clamps, and a linear range remap. Each
 * method works only from its arguments and, where one is passed, the given Context.
 */
package com.welratec.android.opengl;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

public class Extensions
{
    public static HashMap<String, String> mapFromFile(int resource, Context context)
    {
        String key = null;
        boolean _key = false;
        boolean _string = false;
        HashMap<String, String> rtnMap = new HashMap<String, String>();
        
        XmlResourceParser xrp = context.getResources().getXml(resource);
        try
        {
            while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT)
            {
                // Only key and string tags switch mode. Text inside any other element follows
                // whichever of the two was seen last, so it can replace the pending key or be
                // stored as a value.
                if (xrp.getEventType() == XmlResourceParser.START_TAG)
                {
                    String name = xrp.getName();
                    if (name.equals("key"))
                    {
                        _key = true;
                        _string = false;
                    }
                    else if (name.equals("string"))
                    {
                        _string = true;
                        _key = false;
                    }
                }
                else if (xrp.getEventType() == XmlResourceParser.END_TAG)
                {
                }
                else if (xrp.getEventType() == XmlResourceParser.TEXT)
                {
                    if (_key)
                    {
                        key = xrp.getText();
                    }
                    else if (_string)
                    {
                        String value = xrp.getText();
                        // A string met before any key is stored under a null key, and a repeated
                        // key keeps only its last value.
                        rtnMap.put(key, value);
                    }
                }
                xrp.next();
            }
            xrp.close();
        }
        catch (Exception e)
        {
            // On any parse error the stack trace is printed and the pairs read so far are
            // returned.
            e.printStackTrace();
        }
        
        return rtnMap;
    }
    
    /**
     * mu 0 gives y1 and mu 1 gives y2; mu 0.25 between 10 and 20 gives 12.5. mu is not clamped, so
     * values outside 0..1 extrapolate.
     */
    public static float lerp2D(float mu, float y1, float y2)
    {
        return (y2 - y1) * mu + y1;
    }
    public static double lerp2D(double mu, double y1, double y2)
    {
        return (y2 - y1) * mu + y1;
    }

    public static String getStringFromIdentifier(Context context, String id)
    {
        String translated;

        // Lower-cased with a fixed locale so the resource name does not change with the device
        // language, for example the Turkish dotted and dotless i.
        id = id.toLowerCase(Locale.ENGLISH);
        
        int targetId = context.getResources().getIdentifier(id, "string", context.getPackageName());
        // getIdentifier returns 0 when no string resource has that name, which becomes a null
        // result.
        if (targetId != 0)
        {
            translated = context.getString(targetId);
        }
        else
        {
            translated = null;
        }

        return translated;
    }

    public static float cosineInterpolate2D(float mu, float y1, float y2)
    {
        // Eases in and out. mu 0.5 gives mu2 0.5, the midpoint, while values near 0 and 1 change
        // slowly.
        double mu2 = (1 - Math.cos(mu * Math.PI)) / 2;
        return (float) (y1 * (1 - mu2) + y2 * mu2);
    }

    public static float accelerationInterpolate2D(float mu, float y1, float y2, int power)
    {
        // Slow start: with power 2, mu 0.5 covers only a quarter of the way from y1 to y2.
        double mu2 = Math.pow(mu, power);
        return (float) lerp2D(mu2, y1, y2);
    }

    public static float decelerationInterpolate2D(float mu, float y1, float y2, int power)
    {
        // Slow finish: with power 2, mu 0.5 becomes 1 - 0.25 = 0.75 of the way.
        float mu2 = 1 - (float) Math.pow((1 - mu), power);
        return lerp2D(mu2, y1, y2);
    }

    // Calculates an approximate cubic spline through four points,
	// the curve is only guaranteed to pass through the center two
	// control points
    public static float cubicInterpolate2D(float x, float []v)
    {
        float P;
        float Q;
        float R;
        float S;

        // An out-of-range x is only logged, and the cubic is still evaluated beyond the end
        // points.
        if (x < 0 || x > 1)
        {
            Log.v("Android OpenGL", "x needs to be between 0 and 1 inclusive in cubicInterpolate2D");
        }

        P = (v[3] - v[2]) - (v[0] - v[1]);
        Q = (v[0] - v[1]) - P;
        R = v[2] - v[0];
        S = v[1];

        // x 0 gives S = v[1], and x 1 gives P+Q+R+S = v[2], so the outer points shape the curve
        // without being reached.
        return ((P * x + Q) * x + R) * x + S;
    }

    public static float clamp(float input, float min, float max)
    {
        // If min exceeds max, the result is max.
        return Math.min(max, Math.max(min, input));
    }
    public static double clamp(double input, double min, double max)
    {
        return Math.min(max, Math.max(min, input));
    }
    public static int clamp(int input, int min, int max)
    {
        return Math.min(max, Math.max(min, input));
    }

    /**
     * Example: val 5 from [0,10] into [100,200] gives 150, and val 20 gives 300 because the result
     * is not clamped. Equal min1 and max1 divide by zero, giving infinity or NaN in float
     * arithmetic rather than an exception.
     */
    public static float remapf(float val, float min1, float max1, float min2, float max2)
    {
        // Remap range
        float diff1 = max1 - min1;
        float diff2 = max2 - min2;

        // % of the first range where val falls
        float pc1 = (val - min1) / diff1;

        // val moved to the second range
        float newVal = pc1 * (diff2) + min2;
        
        return newVal;
    }
}
