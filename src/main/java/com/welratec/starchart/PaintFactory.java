package com.welratec.starchart;

import android.graphics.Paint;

/**
 * Paints for the app's text, in its typeface.
 */
public class PaintFactory
{
	public static Paint GetPaint()
	{
		Paint paint = new Paint();
		paint.setTypeface(SelectableObject.spxTypeface);
		return paint;
	}
}
