/*
 * Holds a date and time as separate fields (era, year, month from 1, day, hour, minute, second,
 * millisecond) next to a GregorianCalendar set to UTC, and converts between those fields and
 * Julian dates. setFromJulianDate turns a Julian date into fields and then stores it in the cache,
 * while getJulianDate returns the cached value or computes it from the fields. Every setter clears
 * the cache flag. Milliseconds are read from the calendar rather than from the fields in most
 * places. Month and weekday names are read through StarChartBase's context when the class is first
 * loaded.
 */
package com.welratec.starchart;

import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TimePrecise {
	
	static final int DAYS_IN_NONLEAP_YEAR = 365;
	private Calendar calendar;
	private static final String TAG = "TimePrecise";

	public TimePrecise() {
		commonInit();
	}

	public TimePrecise(int era, int year, int month, int day, int hour,
			int minute, int second) {
		commonInit();

		setWithComponents(era, year, month, day, hour, minute, second);
	}

	public TimePrecise(double jd) {
		commonInit();

		this.setFromJulianDate(jd);
	}

	/**
	 * Cached Julian date; it is meaningful only while julianDateValid is true, which setJulianDate
	 * sets and every setter clears.
	 */
	double julianDateCached;
	boolean julianDateValid;

	public void convertFromLocalToUTC() {

	}

	public void convertFromUTCToLocal() {

	}

	/**
	 * Plain holder for date fields; month runs 1 to 12, and setWithComponents stores era-0 years
	 * as negative numbers.
	 */
	private class NSDateComponents {
		public int era;
		public int year;

		public int month;

		public int day;

		public int hour;

		public int minute;

		public int second;


		public int millisecond;

		public NSDateComponents() {
		}
	}
	
	/**
	 * These names are loaded during static initialization, so StarChartBase.getContext() must
	 * return a context before this class is first used.
	 */
	static String months[] = { 
		StarChartBase.getContext().getString(R.string.January),
		StarChartBase.getContext().getString(R.string.February),
		StarChartBase.getContext().getString(R.string.March),
		StarChartBase.getContext().getString(R.string.April),
		StarChartBase.getContext().getString(R.string.May),
		StarChartBase.getContext().getString(R.string.June),
		StarChartBase.getContext().getString(R.string.July),
		StarChartBase.getContext().getString(R.string.August),
		StarChartBase.getContext().getString(R.string.September),
		StarChartBase.getContext().getString(R.string.October),
		StarChartBase.getContext().getString(R.string.November),
		StarChartBase.getContext().getString(R.string.December) 
	};
	
	/**
	 * Monday comes first, so dayOfWeekString maps a dayOfWeek() of 1 to Monday.
	 */
	static String days[] = { 
		StarChartBase.getContext().getString(R.string.Monday),
		StarChartBase.getContext().getString(R.string.Tuesday),
		StarChartBase.getContext().getString(R.string.Wednesday),
		StarChartBase.getContext().getString(R.string.Thursday),
		StarChartBase.getContext().getString(R.string.Friday),
		StarChartBase.getContext().getString(R.string.Saturday),
		StarChartBase.getContext().getString(R.string.Sunday)
	};

	NSDateComponents components;

	/**
	 * For example, 5400 seconds gives 1.5 hours.
	 */
	static double secondsToHours(double seconds) {
		return seconds / 3600.0;
	}

	/**
	 * Overwrites the shared calendar's time, so any earlier calendar state, including its
	 * milliseconds, is replaced.
	 */
	private NSDateComponents getCalendarComponents(Date date) {
		calendar.setTime(date);

		NSDateComponents ret = new NSDateComponents();
		ret.era = calendar.get(Calendar.ERA);
		ret.year = calendar.get(Calendar.YEAR);
		// Months count from 1 here, from 0 in the calendar
		ret.month = calendar.get(Calendar.MONTH) + 1;
		ret.day = calendar.get(Calendar.DAY_OF_MONTH);

		ret.hour = calendar.get(Calendar.HOUR_OF_DAY);
		ret.minute = calendar.get(Calendar.MINUTE);
		ret.second = calendar.get(Calendar.SECOND);
		ret.millisecond = calendar.get(Calendar.MILLISECOND);

		return ret;
	}

	private void setCalendarFromComponents(NSDateComponents inComponents) {
		calendar.set(Calendar.ERA, inComponents.era);
		calendar.set(Calendar.YEAR, inComponents.year);
		calendar.set(Calendar.MONTH, inComponents.month - 1);
		calendar.set(Calendar.DAY_OF_MONTH, inComponents.day);

		calendar.set(Calendar.HOUR_OF_DAY, inComponents.hour);
		calendar.set(Calendar.MINUTE, inComponents.minute);
		calendar.set(Calendar.SECOND, inComponents.second);
		calendar.set(Calendar.MILLISECOND, inComponents.millisecond);
	}

	/**
	 * Copies into the existing components object rather than replacing it, then clears the Julian
	 * date cache.
	 */
	public void setFromDate(Date date) {
		NSDateComponents dateComponents = getCalendarComponents(date);

		components.era = dateComponents.era;
		components.year = dateComponents.year;
		components.month = dateComponents.month;
		components.day = dateComponents.day;
		components.hour = dateComponents.hour;
		components.minute = dateComponents.minute;
		components.second = dateComponents.second;
		components.millisecond = dateComponents.millisecond;
		julianDateValid = false;
	}

	// make sure you set the era first!
	public void setFromTimeInterval(double secsToBeAdded, Date sinceDate) {
		// save the current era, convert through the calendar,
		// then put the era back.

		int era = components.era;

		// The int cast drops fractional seconds; adding 90.7 moves the date by 90 seconds.
		calendar.setTime(sinceDate);
		calendar.add(Calendar.SECOND, (int) secsToBeAdded);

		Date newDate = calendar.getTime();

		setFromDate(newDate);

		// setFromDate took the era from the calendar, so the saved era is put back afterwards.
		components.era = era;
		julianDateValid = false;
	}

	public void setWithComponents(int inEra, int inYear, int inMonth, int inDay, int inHour, int inMinute, int inSecond) {
		components.era = inEra;
		// For era 0, a positive year is stored as its negative, so era 0 with year 44 becomes -44;
		// zero and negative years are kept as given.
		components.year = (components.era == 0 && inYear > 0) ? -inYear : inYear;
		components.month = inMonth;
		components.day = inDay;
		components.hour = inHour;
		components.minute = inMinute;
		components.second = inSecond;

		// todo: milliseconds
		components.millisecond = calendar.get(Calendar.MILLISECOND);

		// The calendar is updated from the fields so that later millisecond reads and comparisons
		// match them.
		setCalendarFromComponents(components);

		julianDateValid = false;
	}

	public void setFromJulianDate(double jd) {
		int j1, j2, j3, j4, j5;
		double df, hr, mn, sc, y, d, gregjd, tmp;
		double m;

		double intgr, frac;

		// The integer and fractional parts are split because a Julian day starts at noon, not at
		// midnight.
		intgr = java.lang.Math.floor(jd);
		frac = jd - intgr;

		// Julian dates at or after this value get the Gregorian century correction held in tmp.
		gregjd = 2299160.50000;

		if (jd >= gregjd) {
			tmp = java.lang.Math.floor(((intgr - 1867216.00000) - 0.25) / 36524.25);

			j1 = (int) (intgr + 1 + tmp - java.lang.Math.floor(0.25 * tmp));
		} else {
			j1 = (int) intgr;
		}

		// The half-day shift gives the fraction of the day since midnight; jd 2451545.0 gives df
		// 0.5, which becomes 12:00:00, and a df of 1 or more carries into the next day.
		df =   frac + 0.50000;
		if (df >= 1) { df -= 1; j1 += 1; }

		j2 = j1 + 1524;
		j3 = (int) java.lang.Math.floor(6680.00000 + ((j2 - 2439870.00000) - 122.10000) / 365.25000);
		j4 = (int) java.lang.Math.floor(j3 * 365.25000);
		j5 = (int) java.lang.Math.floor((j2 - j4) / 30.60010);

		d = java.lang.Math.floor((j2 - j4) - java.lang.Math.floor(j5 * 30.60010));
		m = java.lang.Math.floor(j5 - 1);

		// Months 13 and 14 stand for January and February, which belong to the following year,
		// hence the year adjustment below.
		if (m > 12) { m -= 12; }

		y = java.lang.Math.floor(j3 - 4715);
		if (m > 2) { y -= 1; }

		hr = java.lang.Math.floor(24 * df);
		mn = java.lang.Math.floor(((24 * df) - hr) * 60);
		double f = (((24 * df) - hr) * 60 - mn) * 60;
		sc = java.lang.Math.floor(f);
		// Seconds are rounded up when the fraction left over is above one half.
		if (f - sc > 0.5) { sc += 1; }

		// rounding can push sc, mn or hr to their limit, so carry over
		if (sc == 60) {
			sc = 0;
			mn += 1;
		}
		if (mn == 60) {
			mn = 0;
			hr += 1;
		}
		if (hr == 24) {
			hr = 0;
			d += 1;
		}

		// convert the times to integer
		setWithComponents(((y > 0) ? 1 : 0), (int) y, (int) m, (int) d, (int) hr, (int) mn, (int) sc);

		// now cache the Julian Date
		setJulianDate(jd);
	}

	public float getLocalTimeHourOffset() {
		return 0;
	}

	public double getJulianDate() {
		if (julianDateValid) {
			return julianDateCached;
		}

		double yy, mm, dd, hr, dy, gr, jd;

		yy = components.year;
		mm = components.month;
		dd = components.day;

		// Fractional hour, including the calendar's milliseconds.
		hr = components.hour + components.minute / 60.0 + components.second / 3600.0 + (calendar.get(Calendar.MILLISECOND) / 3600000.0);

		dy = dd + (hr / 24.0);
		// The day is floored here, and the time of day is added back as hr/24 after the main sum.
		dy = java.lang.Math.floor(dy);

		// January and February are counted as months 13 and 14 of the previous year.
		if (mm < 3) {
			yy -= 1;
			mm += 12;
		}

		// Packs the date as yyyy.mmdd and compares it to 15 Oct 1582; for that date, 1582 + 0.10 +
		// 0.0015 meets the threshold, so gr applies.
		if ((mm / 100.0 + yy + dy / 10000.0) >= 1582.10150) {
			gr = 2 - java.lang.Math.floor(yy / 100.0) + java.lang.Math.floor(java.lang.Math.floor(yy / 100.0) / 4.0);
		} else {
			gr = 0.0;
		}

		// For 1 Jan 2000 12:00, with yy=1999 and mm=13: 730134 + 428 + 1 + 1720994.5 + (-13) =
		// 2451544.5, and adding 0.5 gives 2451545.0.
		jd = java.lang.Math.floor(365.25 * yy) + java.lang.Math.floor(30.60010 * (1 + mm)) + dy + 1720994.50000 + gr;
		jd = jd + (hr / 24.0);

		setJulianDate(jd);

		return jd;
	}

	// returns the current date
	public Date getDate() {
		return new Date();
	}

	public int getEra() {
		return components.era;
	}

	public int getYear() {
		return components.year;
	}

	public int getMonth() {
		return components.month;
	}

	public String dayOfWeekString() {
		return days[dayOfWeek() - 1];
	}

	/**
	 * An out-of-range month is logged and then reset to 1 in the fields themselves, so afterwards
	 * it reads as January; the null checks only log before the lookup.
	 */
	public String monthString() {
		if (months == null) {
			Log.e(TAG, "months array is null!");
		}
		if (components == null) {
			Log.e(TAG, "components is null!");
		}
		if (components.month <= 0 || components.month > 12) {
			Log.e(TAG, "components.month is out of range! = " + components.month);
			components.month = 1;
		}
		return months[components.month - 1];
	}

	public int getDay() {
		return components.day;
	}

	public int getHour() {
		return components.hour;
	}

	public int getMinute() {
		return components.minute;
	}

	public int getSecond() {
		return components.second;
	}

	/**
	 * Gregorian rule: 2000 and 2024 are leap years, 1900 is not.
	 */
	public boolean isLeapYear() {
		if (components.year % 400 == 0) {
			return true;
		}
		if (components.year % 100 == 0) {
			return false;
		}
		if (components.year % 4 == 0) {
			return true;
		}
		return false;
	}

	public int daysInMonth() {
		return -1;
	}

	public int daysInYear() {
		return isLeapYear() ? DAYS_IN_NONLEAP_YEAR + 1 : DAYS_IN_NONLEAP_YEAR;
	}

	public double timeIntervalWithOffset(NSDateComponents offsetComponents) {
		// not implemented
		return 0;
	}

	// true if this date comes after the argument's date.
	public boolean isLaterThan(TimePrecise earlierDate) {
		if (components.year < earlierDate.getYear()) {

			return false;
		}
		if (components.year > earlierDate.getYear()) {
			return true;
		}
		if (components.month < earlierDate.getMonth()) {

			return false;
		}
		if (components.month > earlierDate.getMonth()) {
			return true;
		}
		if (components.day < earlierDate.getDay()) {

			return false;
		}
		if (components.day > earlierDate.getDay()) {
			return true;
		}
		if (components.hour < earlierDate.getHour()) {

			return false;
		}
		if (components.hour > earlierDate.getHour()) {
			return true;
		}
		if (components.minute < earlierDate.getMinute()) {

			return false;
		}
		if (components.minute > earlierDate.getMinute()) {
			return true;
		}
		if (components.second < earlierDate.getSecond()) {

			return false;
		}
		if (components.second > earlierDate.getSecond()) {
			return true;
		}
		// The millisecond comes from each object's calendar, not from its fields.
		if (calendar.get(Calendar.MILLISECOND) <= earlierDate.getMilliSeconds()) {

			return false;
		}
		return true;
	}

	public double getMilliSeconds() {
		return calendar.get(Calendar.MILLISECOND);
	}

	/**
	 * Mirror of isLaterThan; equal times also return false here.
	 */
	public boolean isEarlierThan(TimePrecise laterDate) {
		if (components.year > laterDate.getYear()) {
			return false;
		}
		if (components.year < laterDate.getYear()) {
			return true;
		}
		if (components.month > laterDate.getMonth()) {
			return false;
		}
		if (components.month < laterDate.getMonth()) {
			return true;
		}
		if (components.day > laterDate.getDay()) {
			return false;
		}
		if (components.day < laterDate.getDay()) {
			return true;
		}
		if (components.hour > laterDate.getHour()) {

			return false;
		}
		if (components.hour < laterDate.getHour()) {
			return true;
		}
		if (components.minute > laterDate.getMinute()) {

			return false;
		}
		if (components.minute < laterDate.getMinute()) {
			return true;
		}
		if (components.second > laterDate.getSecond()) {

			return false;
		}
		if (components.second < laterDate.getSecond()) {
			return true;
		}
		if (calendar.get(Calendar.MILLISECOND) >= laterDate.getMilliSeconds()) {

			return false;
		}
		return true;

	}

	public void addHours(double hours) {

	}	

	public int dayOfWeek() {
		return -1;
	}

	// copies the date components and the cached Julian date from otherTime
	public void copyValuesFrom(TimePrecise otherTime)
	{
		components.era = otherTime.getEra();

		components.year = otherTime.getYear();
		components.month = otherTime.getMonth();
		components.day = otherTime.getDay();

		components.hour = otherTime.getHour();
		components.minute = otherTime.getMinute();
		components.second = otherTime.getSecond();
		components.millisecond = (int) otherTime.getMilliSeconds();

		// Only the fields and the cache are copied; this object's calendar keeps its own state,
		// and getMilliSeconds and getJulianDate read milliseconds from it.
		julianDateValid = otherTime.julianDateValid;
		julianDateCached = otherTime.julianDateCached;
	}

	/**
	 * Month must be between 1 and 12 to index months.
	 */
	public String getDescription() {
		return String.format("[TimePrecise]: %d/%s/%d %d:%d:%d %d",
				components.day,
				TimePrecise.months[components.month-1],
				components.year,
				components.hour,
				components.minute,
				components.second,
				components.millisecond
				);
	}

	public static String jdToDateAsString(double juliandatenumber) {
		// Builds a temporary instance only to format the converted fields.
		TimePrecise time = new TimePrecise(juliandatenumber);
		String description = time.getDescription();
		return description;
	}

	void setJulianDate(double jd) {
		julianDateCached = jd;
		julianDateValid = true;
	}
	
	/**
	 * Every constructor calls this first, because all setters and getters rely on components and
	 * calendar existing; a new GregorianCalendar begins at the current time.
	 */
	private void commonInit() {
		components = new NSDateComponents();
		calendar = new GregorianCalendar();
		
		// Calculations are always done in UTC.
		TimeZone tz = TimeZone.getTimeZone("UTC"); 
		calendar.setTimeZone(tz);

		julianDateValid = false;
	}	
}
