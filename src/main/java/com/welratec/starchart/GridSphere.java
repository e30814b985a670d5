/*
 * Builds, once in the constructor, line segments on a unit sphere: 17 circles of constant dec and
 * 36 meridians. It draws them as GL_LINES in a red night tint or a blue day tint.
 */
package com.welratec.starchart;

import android.opengl.GLES10;

import com.welratec.android.opengl.Bliss;
import com.welratec.android.opengl.Vertex3D;

public class GridSphere
{
	private static final int RA_LINES_COUNT = 36;
	private static final int RA_LINE_POINTS = 3;

	private static final int DEC_LINES_COUNT = 17;
	private static final int DEC_LINE_POINTS = 90;

	/**
	 * Capacity in vertices: 2 * (3 * 36 + 90 * 17) = 3276.
	 */
	private static final int POINTS_TOTAL = 2 * (RA_LINE_POINTS * RA_LINES_COUNT + DEC_LINE_POINTS * DEC_LINES_COUNT);

	private Line lines = new Line(POINTS_TOTAL, GLES10.GL_LINES);

	public GridSphere()
	{

		for( int j = 0; j < DEC_LINES_COUNT; j++)
		{
			for( int i = 0; i < DEC_LINE_POINTS; i++)
			{
				float r1;
				// The last segment of each circle wraps back to 0 to close it: i = 89 joins ra 356
				// to ra 0.
				if( i + 1 < DEC_LINE_POINTS )
				{
					r1 = i + 1;
				}
				else
				{
					r1 = 0;
				}

				float ra = i * 4;
				float n = j;

				// Circles run from dec 10 to 170 in steps of 10, so the poles at 0 and 180 get no
				// circle.
				float dec = 10 + 10 * n;

				Vertex3D a = makeVertex3DOnSphere(ra, dec);
				Vertex3D b = makeVertex3DOnSphere(r1 * 4, dec);

				lines.addVertex(a);
				lines.addVertex(b);
			}
		}

		for( int i = 0; i < RA_LINES_COUNT; i++)
		{
			for( int j = 0; j + 1 < RA_LINE_POINTS; j++)
			{
				float n0 = j;
				float n1 = j + 1;

				// Each meridian is two segments, 10 to 90 and 90 to 170, at ra i * 10 degrees.
				float dec0 = 10 + 80 * n0;
				float dec1 = 10 + 80 * n1;

				Vertex3D a = makeVertex3DOnSphere(i * 10, dec0);
				Vertex3D b = makeVertex3DOnSphere(i * 10, dec1);

				lines.addVertex(a);
				lines.addVertex(b);
			}
		}
	}

	/**
	 * dec is the angle from the +y axis, since y = cos(dec). For example, ra 0 and dec 90 give
	 * (-1, 0, 0).
	 */
	private Vertex3D makeVertex3DOnSphere(float ra, float dec)
	{
		return new Vertex3D
		(
			-Math.cos(Math.toRadians(ra)) * Math.sin(Math.toRadians(dec)),
			Math.cos(Math.toRadians(dec)),
			Math.sin(Math.toRadians(ra)) * Math.sin(Math.toRadians(dec))
		);
	}

	public void draw(boolean nightMode)
	{
		// On the fixed-function path, texturing is switched off for these plain lines and restored
		// afterwards for later textured draws.
		if( !Bliss.supportsShaders() )
		{
			GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
			GLES10.glDisable(GLES10.GL_TEXTURE_2D);
		}

		if(nightMode)
		{
			Bliss.glColor4f(0.3f, 0.08f, 0.04f, 1f);
		}
		else
		{
			Bliss.glColor4f(0.04f, 0.08f, 0.3f, 1f);
		}

		lines.draw();

		if( !Bliss.supportsShaders() )
		{
			GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
			GLES10.glEnable(GLES10.GL_TEXTURE_2D);
		}
	}
}
