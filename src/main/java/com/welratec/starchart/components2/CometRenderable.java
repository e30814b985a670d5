package com.welratec.starchart.components2;

import com.welratec.starchart.R;
import com.welratec.starchart.StarChartBase;

import java.text.MessageFormat;

/**
 * A comet, as app indexing names it.
 */
public class CometRenderable
{
	public static String GetLocalisedAppIndexingTitle(String aName)
	{
		return MessageFormat.format(StarChartBase.getContext().getString(R.string.AppIndexing_Title_Comets), aName);
	}

	public static String GetLocalisedAppIndexingDescription(String aName)
	{
		return MessageFormat.format(StarChartBase.getContext().getString(R.string.AppIndexing_Description_Comets), aName);
	}
}
