package com.welratec.starchart;

import static org.junit.Assert.assertEquals;

import com.welratec.android.opengl.Vector2D;
import com.welratec.android.opengl.Vector3D;
import com.welratec.android.opengl.Vector3DDouble;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

/** The coordinate and time rules that the data, the data box and the meteor showers rest on. */
public class CoordinatesTest
{
	private static Calendar utc(int year, int month, int day, int hour)
	{
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Without clear() the seconds and milliseconds of the present moment would remain and
		// shift every Julian date built from this.
		calendar.clear();
		// Callers give the month counted from 1, while Calendar counts from 0.
		calendar.set(year, month - 1, day, hour, 0);
		return calendar;
	}

	@Test
	public void sexagesimalPartsKeepTheirSignWhereverItStands()
	{
		// 17h 40.1m is 17 + 40.1 / 60 = 17.668333 hours.
		assertEquals(17.668333, new Coordinates.CoordHMS(17, 40.1f, 0).toDecimal(), 1e-5);
		assertEquals(-26.525528, new Coordinates.CoordDegreesMS(-26, 31, 31.9f).toDecimal(), 1e-5);
		// With zero degrees the sign rides on the minutes: 49 / 60 + 24 / 3600 = 0.823333, taken
		// negative.
		assertEquals(-0.823333, new Coordinates.CoordDegreesMS(0, -49, 24).toDecimal(), 1e-5);
		assertEquals(-0.013333, new Coordinates.CoordDegreesMS(0, 0, -48).toDecimal(), 1e-5);

		assertEquals("05h 55m 10.3s", Coordinates.degreesDecimalToHMS(88.792917));
		assertEquals("-16\u00B0 42' 58\"", Coordinates.degreesDecimalToD_arcM_arcS(-16.716111));
	}

	@Test
	public void julianDatesAndTheSunsLongitude()
	{
		// Noon UTC on 1 January 2000 is the J2000 epoch, JD 2451545.0.
		assertEquals(2451545.0, Coordinates.julianDate(utc(2000, 1, 1, 12)), 1e-6);
		assertEquals(2024, Coordinates.dateFromJulianDate(2460500.5).get(Calendar.YEAR));
		// The Perseids peak at solar longitude 139.8, on 12 August
		double perseids = Coordinates.solarLongitudeToJD(139.8f, (byte) 8, 2024);
		// The peak may fall anywhere within a day of noon.
		assertEquals(Coordinates.julianDate(utc(2024, 8, 12, 12)), perseids, 1.0);
	}

	@Test
	public void skyPositionsGoBothWaysAndToTheHorizon()
	{
		Vector3DDouble betelgeuse = new Vector3DDouble(Vector3D.makeFromSpherical(88.79f, 7.41f, 152));
		assertEquals(88.79, Coordinates.RaFromVector3DDouble(betelgeuse), 1e-3);
		assertEquals(7.41, Coordinates.DecFromVector3DDouble(betelgeuse), 1e-3);

		// Polaris stands due north, as high as the place is far north
		Vector2D polaris = Coordinates.raDec2AltAz(51.48f, 0, utc(2024, 3, 1, 22), 37.95, 89.26);
		assertEquals(51.48, polaris.y, 0.8);
		// Due north reads near 0 or near 360, so the smaller distance from either is checked.
		assertEquals(0, Math.min(polaris.x, 360 - polaris.x), 1.2);
		// Sirius from London at midnight on 1 January, over the south
		Vector2D sirius = Coordinates.raDec2AltAz(51.48f, 0, utc(2024, 1, 1, 0), 101.29, -16.72);
		assertEquals(180, sirius.x, 15);
		assertEquals(21.8, sirius.y, 2);
	}
}
