package com.welratec.starchart.utilities;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The time the sky is shown for, in UTC.
 */
public class CalendarManager
{
	public Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

	/** Sets the time to now. */
	public void convertToGmt()
	{
		utc.setTimeInMillis(System.currentTimeMillis());
	}
}
