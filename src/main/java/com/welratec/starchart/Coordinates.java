package com.welratec.starchart;

import com.welratec.android.opengl.Vector2D;
import com.welratec.android.opengl.Vector3DDouble;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Sky coordinates and time: right ascension and declination in the sky frame (y to the celestial
 * pole, as Vector3D.makeFromSpherical places them), altitude and azimuth, Julian dates and the
 * Sun's ecliptic longitude.
 */
public class Coordinates
{
	/**
	 * The J2000.0 epoch as a Julian date.
	 */
	private static final double J2000 = 2451545.0;

	/** Hours, minutes and seconds of right ascension. */
	public static class CoordHMS
	{
		private final float h, m, s;

		public CoordHMS(float h, float m, float s)
		{
			this.h = h;
			this.m = m;
			this.s = s;
		}

		/** In hours. */
		public float toDecimal()
		{
			return h + m / 60.0f + s / 3600.0f;
		}
	}

	/** Degrees, arc minutes and arc seconds; the sign may stand on any part. */
	public static class CoordDegreesMS
	{
		private final float d, m, s;

		public CoordDegreesMS(float d, float m, float s)
		{
			this.d = d;
			this.m = m;
			this.s = s;
		}

		/** In degrees. */
		public float toDecimal()
		{
			float value = Math.abs(d) + Math.abs(m) / 60.0f + Math.abs(s) / 3600.0f;
			// The sign can stand on a zero part. For example (0, -30, 0) gives -0.5, since d alone
			// could not carry it.
			return (d < 0 || m < 0 || s < 0) ? -value : value;
		}
	}

	/** Right ascension as "hh h mm m ss.s s" from degrees. */
	public static String degreesDecimalToHMS(double degrees)
	{
		// Any angle is brought into 0..360 first. For example -15 gives 345, which is 23 h.
		double hours = ((degrees % 360.0 + 360.0) % 360.0) / 15.0;
		int h = (int) hours;
		int m = (int) ((hours - h) * 60.0);
		// Seconds are rounded to tenths: times 600, rounded, then divided by 10.
		double s = Math.round(((hours - h) * 60.0 - m) * 600.0) / 10.0;
		// Carried as the shown tenths of a second round up to a whole minute
		if (s == 60)
		{
			s = 0;
			m++;
		}
		if (m == 60)
		{
			m = 0;
			h = (h + 1) % 24;
		}
		return String.format(Locale.US, "%02dh %02dm %04.1fs", h, m, s);
	}

	/** Declination as "+dd° mm' ss"" from degrees. */
	public static String degreesDecimalToD_arcM_arcS(double degrees)
	{
		double value = Math.abs(degrees);
		int d = (int) value;
		int m = (int) ((value - d) * 60.0);
		int s = (int) Math.round(((value - d) * 60.0 - m) * 60.0);
		if (s == 60)
		{
			s = 0;
			m++;
		}
		if (m == 60)
		{
			m = 0;
			d++;
		}
		return String.format(Locale.US, "%s%02d\u00B0 %02d' %02d\"", degrees < 0 ? "-" : "+", d, m, s);
	}

	/** Right ascension (degrees, 0..360) of a point in the sky frame. */
	public static float RaFromVector3DDouble(Vector3DDouble position)
	{
		// RA 0 lies along -x and RA 90 along -z. atan2 gives -180..180, shifted below.
		double ra = Math.toDegrees(Math.atan2(-position.z, -position.x));
		return (float) (ra < 0 ? ra + 360.0 : ra);
	}

	/** Declination (degrees) of a point in the sky frame. */
	public static float DecFromVector3DDouble(Vector3DDouble position)
	{
		// Dividing by the length lets vectors of any size work. A zero vector gives NaN.
		return (float) Math.toDegrees(Math.asin(position.y / position.length()));
	}

	/** Azimuth (x, from north through east) and altitude (y), in degrees, for a place and time. */
	public static Vector2D raDec2AltAz(float latitude, float longitude, Calendar utc, double raDegrees, double decDegrees)
	{
		// The hour angle is local sidereal time minus right ascension.
		double hourAngle = Math.toRadians(localSiderealTime(julianDate(utc), longitude) - raDegrees);
		double lat = Math.toRadians(latitude), dec = Math.toRadians(decDegrees);
		double sinAltitude = Math.sin(dec) * Math.sin(lat) + Math.cos(dec) * Math.cos(lat) * Math.cos(hourAngle);
		double altitude = Math.asin(sinAltitude);
		double azimuth = Math.atan2(-Math.cos(dec) * Math.sin(hourAngle),
				Math.sin(dec) * Math.cos(lat) - Math.cos(dec) * Math.sin(lat) * Math.cos(hourAngle));
		double azimuthDegrees = (Math.toDegrees(azimuth) + 360.0) % 360.0;
		return new Vector2D((float) azimuthDegrees, (float) Math.toDegrees(altitude));
	}

	/** Local sidereal time in degrees. */
	public static double localSiderealTime(double julianDate, double longitude)
	{
		// Greenwich mean sidereal time in degrees, gaining 360.9856... per day from J2000.
		double gmst = 280.46061837 + 360.98564736629 * (julianDate - J2000);
		return ((gmst + longitude) % 360.0 + 360.0) % 360.0;
	}

	public static double julianDate(Calendar calendar)
	{
		// The Unix epoch is Julian date 2440587.5, and a day is 86400000 ms. The zone of the
		// Calendar does not matter.
		return calendar.getTimeInMillis() / 86400000.0 + 2440587.5;
	}

	/** The moment of a Julian date, in UTC. */
	public static Calendar dateFromJulianDate(double julianDate)
	{
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.setTimeInMillis(Math.round((julianDate - 2440587.5) * 86400000.0));
		return calendar;
	}

	/** The Sun's apparent ecliptic longitude (degrees) at a Julian date. */
	static double solarLongitude(double julianDate)
	{
		double n = julianDate - J2000;
		double g = Math.toRadians(357.528 + 0.9856003 * n);
		double longitude = 280.460 + 0.9856474 * n + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g);
		return (longitude % 360.0 + 360.0) % 360.0;
	}

	/** The Julian date, near the middle of the month (1..12) of the year, when the Sun reaches the longitude. */
	public static double solarLongitudeToJD(float solarLongitudeDegrees, byte month, int year)
	{
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Clearing zeroes the hour, minute and second, so the search starts at midnight UTC on the
		// 15th.
		calendar.clear();
		calendar.set(year, month - 1, 15);
		double julianDate = julianDate(calendar);
		for (int i = 0; i < 5; i++)
		{
			// The difference is wrapped into -180..180 so each step goes the short way. For
			// example, target 10 with the Sun at 350 gives +20.
			double difference = ((solarLongitudeDegrees - solarLongitude(julianDate)) % 360.0 + 540.0) % 360.0 - 180.0;
			// Each step divides by the Sun's mean motion in degrees per day. Five steps are taken.
			julianDate += difference / 0.9856474;
		}
		return julianDate;
	}
}
