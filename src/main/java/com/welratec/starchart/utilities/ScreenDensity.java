package com.welratec.starchart.utilities;

import com.welratec.starchart.StarChartBase;

/**
 * Sizes in density independent pixels on this screen.
 */
public class ScreenDensity
{
	public static float ConvertDIPToPixels(float dip)
	{
		return dip * StarChartBase.getContext().getResources().getDisplayMetrics().density;
	}
}
