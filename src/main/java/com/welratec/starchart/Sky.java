package com.welratec.starchart;

import android.opengl.GLES10;

import com.welratec.android.opengl.Bliss;
import com.welratec.android.opengl.Vector2D;

/**
 * The glow of the atmosphere: a dome over the horizon, blue by day, fading through twilight to
 * nothing when the Sun is 18 degrees below the horizon. Drawn in the horizon frame.
 */
public class Sky
{
	private static final int RING_POINTS = 36;
	private static final float[] DAY_COLOUR = { 0.25f, 0.45f, 0.85f };

	private final Line mxDome = new Line(RING_POINTS + 2, GLES10.GL_TRIANGLE_FAN);
	private float mfBrightness;

	public Sky()
	{
		mxDome.addAsFloats(0, 1, 0);
		for (int i = 0; i <= RING_POINTS; i++)
		{
			double azimuth = 2 * Math.PI * i / RING_POINTS;
			mxDome.addAsFloats((float) -Math.sin(azimuth), 0, (float) -Math.cos(azimuth));
		}
	}

	/** The Sun's azimuth (x) and altitude (y) in degrees; the field of view does not change the glow. */
	public void update(Vector2D sunAltAz, float fieldOfView)
	{
		float altitude = sunAltAz.y;
		mfBrightness = altitude >= 0 ? 1.0f : Math.max(0.0f, 1.0f + altitude / 18.0f);
	}

	public void draw()
	{
		if (mfBrightness <= 0)
		{
			return;
		}
		if (!Bliss.supportsShaders())
		{
			GLES10.glDisable(GLES10.GL_TEXTURE_2D);
		}
		Bliss.glColor4f(DAY_COLOUR[0] * mfBrightness, DAY_COLOUR[1] * mfBrightness, DAY_COLOUR[2] * mfBrightness, 1.0f);
		mxDome.draw();
	}
}
