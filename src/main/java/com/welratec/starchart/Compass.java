package com.welratec.starchart;

import android.opengl.GLES10;

import com.welratec.android.opengl.Bliss;
import com.welratec.android.opengl.CGPoint;
import com.welratec.android.opengl.CGRect;
import com.welratec.android.opengl.Graphics;
import com.welratec.android.opengl.Texture2D;
import com.welratec.starchart.components2.LabelRenderer;

/**
 * The horizon and the compass points on it, in the horizon frame (y to the zenith, north at -z,
 * east at -x).
 */
public class Compass
{
	private static final int HORIZON_POINTS = 72;
	// The labels come in the order W, NW, N, NE, E, SE, S, SW
	private static final float[] AZIMUTHS = { 270, 315, 0, 45, 90, 135, 180, 225 };

	private final Label[] mxLabels = new Label[AZIMUTHS.length];
	private final Line mxHorizon = new Line(HORIZON_POINTS * 2, GLES10.GL_LINES);
	private final float[] mafScreen = new float[3];

	public Compass(Texture2D[] labels)
	{
		for (int i = 0; i < AZIMUTHS.length; i++)
		{
			mxLabels[i] = new Label();
			mxLabels[i].nameTexture = labels[i];
			mxLabels[i].centred = true;
			mxLabels[i].xOffset = 0;
		}
		for (int i = 0; i < HORIZON_POINTS; i++)
		{
			addHorizonPoint(i);
			addHorizonPoint(i + 1);
		}
	}

	private void addHorizonPoint(int i)
	{
		double azimuth = Math.toRadians(360.0 * i / HORIZON_POINTS);
		mxHorizon.addAsFloats((float) -Math.sin(azimuth), 0, (float) -Math.cos(azimuth));
	}

	/** Puts the labels of the compass points that are in view on the screen. */
	public void update(double[] staticMatrix, double[] projectionMatrix, CGRect screen)
	{
		for (int i = 0; i < AZIMUTHS.length; i++)
		{
			double azimuth = Math.toRadians(AZIMUTHS[i]);
			if (Graphics.project(-Math.sin(azimuth), 0, -Math.cos(azimuth), staticMatrix, projectionMatrix, screen, mafScreen, false)
					&& screen.containsPoint(new CGPoint(mafScreen[0], mafScreen[1])))
			{
				mxLabels[i].x = mafScreen[0];
				mxLabels[i].y = mafScreen[1];
				LabelRenderer.Add(mxLabels[i]);
			}
		}
	}

	/** Draws the horizon, with the horizon frame's matrix loaded. */
	public void drawLine()
	{
		Bliss.glColor4f(0.5f, 0.4f, 0.2f, 1.0f);
		mxHorizon.draw();
	}
}
