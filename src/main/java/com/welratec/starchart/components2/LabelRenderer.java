package com.welratec.starchart.components2;

import com.welratec.android.opengl.Bliss;
import com.welratec.android.opengl.CGPoint;
import com.welratec.android.opengl.CGRect;
import com.welratec.starchart.Label;

import java.util.ArrayList;

/**
 * Draws the names of sky objects on the screen, all turned by the global label orientation
 * (the roll of the device in AR mode). Labels are queued each frame and drawn together.
 */
public class LabelRenderer
{
	private static final ArrayList<Label> sxLabels = new ArrayList<Label>();
	private static float sfOrientation;

	public static void Add(Label label)
	{
		sxLabels.add(label);
	}

	public static void Clear()
	{
		sxLabels.clear();
	}

	public static void SetGlobalLabelOrientation(CGRect screen, float orientation)
	{
		sfOrientation = orientation;
	}

	/** Draws the queued labels; the queue stays until Clear. */
	public static void Draw()
	{
		for (Label label : sxLabels)
		{
			RenderLabel(label);
		}
	}

	/** Draws one label now, in the current screen projection. */
	public static void RenderLabel(Label label)
	{
		if (label.nameTexture == null)
		{
			return;
		}
		double radians = Math.toRadians(sfOrientation);
		float cos = (float) Math.cos(radians), sin = (float) Math.sin(radians);
		float offsetX = label.xOffset;
		float offsetY = label.yOffset - (label.centred ? 0 : label.nameTexture.height / 2.0f);
		CGPoint point = new CGPoint(label.x + offsetX * cos - offsetY * sin, label.y + offsetX * sin + offsetY * cos);

		Bliss.glColor4f(label.red, label.green, label.blue, label.alpha);
		if (label.centred)
		{
			label.nameTexture.drawCentredAtPoint(point, sfOrientation, 1.0f);
		}
		else
		{
			label.nameTexture.drawRotatedFromPoint(point, sfOrientation);
		}
	}
}
