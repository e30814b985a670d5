package com.welratec.starchart.debug;

import com.welratec.android.opengl.CGPoint;
import com.welratec.android.opengl.CGRect;
import com.welratec.android.opengl.CustomText;

/**
 * Shows the reported debug counters down the left of the screen, one a line, from the top.
 */
public class DebugOverlayManager
{
	private static final int LINE_HEIGHT = 20;

	public void DrawText(CGRect screen, CustomText text)
	{
		float y = screen.size.height - LINE_HEIGHT;
		synchronized (DebugTextRenderer.class)
		{
			for (int value : DebugTextRenderer.sxSettings.values())
			{
				text.drawNumberAsInt(value, new CGPoint(LINE_HEIGHT, y));
				y -= LINE_HEIGHT;
			}
		}
	}
}
