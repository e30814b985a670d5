/*
 * Checks the sky data the loaded app holds: star and constellation values, Messier positions,
 * picking between planets by a tap, moon magnitudes, time conversions, the camera's horizon
 * orientation and meteor shower windows. Each test loads a new AppRunner first and reads its
 * results through the model classes' static lookups. The asserted numbers are therefore the app's
 * own catalogue values, within the stated tolerances. The test that switches ExtendedSolarSystem
 * on turns it off again in a finally block.
 */
package com.welratec.starchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welratec.android.opengl.CGPoint;
import com.welratec.android.opengl.MatrixDouble;
import com.welratec.android.opengl.Vector2D;
import com.welratec.starchart.xplat.AppDataNativeInterface;
import com.welratec.starchart.xplat.AppDataNativeInterface.AppDataElementEnum;
import com.welratec.starchart.xplat.JNICamera;
import com.welratec.starchart.xplat.StarChartXPlat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sky's data as the app loads it, and where it puts it. */
@RunWith(RobolectricTestRunner.class)
public class SkyDataTest
{
	private AppRunner run;

	@Before
	public void load()
	{
		run = new AppRunner().load();
	}

	@Test
	public void starsLoadWithTheirPlaceBrightnessAndCell()
	{
		// The searchable star list is expected to hold 47 entries; Sirius is then checked at RA
		// 101.287°, Dec -16.716° and magnitude -1.46, each to within 0.01.
		assertEquals(47, Stars.getInstance().GetSearchableList().length);
		Star sirius = Stars.getStar("Sirius");
		assertEquals(101.287, sirius.getRa(), 0.01);
		assertEquals(-16.716, sirius.getDec(), 0.01);
		assertEquals(-1.46, sirius.appMag, 0.01);
		StarCell cell = sirius.getStarCell();
		boolean inCell = false;
		// Every magnitude partition of the star's cell is scanned, and |= keeps a match found in
		// an earlier partition true.
		for (int p = 0; p < StarCell.MAGNITUDE_PARTITION_COUNT; p++)
		{
			for (int i = 0; i < cell.count(p); i++)
			{
				inCell |= cell.getStar(p, i) == sirius;
			}
		}
		assertTrue(inCell);
	}

	@Test
	public void constellationsLoadTheirLinesAndBoundaries()
	{
		Constellation orion = Constellations.getConstellation("Orion");
		// The lines' average lies among the belt stars
		assertEquals(84, orion.ra(), 6);
		// The tolerances allow RA from 78° to 90° and Dec from -8° to 8°.
		assertEquals(0, orion.dec(), 8);
		// Each boundary lands on its own constellation, the last one too
		Constellation crux = Constellations.getConstellation("Crux");
		// Each boundary point must lie within 10 of x = -186 and within 6 of y = 150, that is, at
		// roughly RA 186° and Dec 90 - 150 = -60°.
		assertTrue(crux.boundary.length > 2);
		for (Vector2D point : crux.boundary)
		{
			// stored as the engine keeps them: -RA and 90 - Dec
			assertEquals(-186, point.x, 10);
			assertEquals(150, point.y, 6);
		}

		// A linked image drawn at half opacity keeps its colour for the next frame
		short alpha = orion.linkedImageColor.alpha;
		// If a draw stored its scaled alpha, the two draws at 0.5 would leave half and then a
		// quarter of the original; the check requires it unchanged.
		orion.drawAsLink = true;
		orion.draw(false, false, false, 1f, true, false, 0.5f);
		orion.draw(false, false, false, 1f, true, false, 0.5f);
		assertEquals(alpha, orion.linkedImageColor.alpha);
	}

	@Test
	public void messierObjectsLieInTheirOwnHemisphere()
	{
		// As the app makes them once they are bought
		com.welratec.starchart.components2.messiers.MessierFactory.CreateMessiers();
		// Messiers exist only after CreateMessiers runs; M21 and M23 must then have southern
		// declinations of -22.5° and -19.02°, each to within 0.1.
		assertEquals(-22.5, Messiers.getMessier("M21").getDec(), 0.1);
		assertEquals(-19.02, Messiers.getMessier("M23").getDec(), 0.1);
	}

	@Test
	public void aTapBetweenTwoPlanetsPicksTheNearer()
	{
		Planet mars = Planets.getPlanet("Mars"), jupiter = Planets.getPlanet("Jupiter");
		for (Planet planet : new Planet[] { mars, jupiter })
		{
			// Both planets are made tappable and in front, so both can be picked and distance
			// alone decides.
			planet.SetTappable(true);
			planet.SetInFront(true);
		}
		mars.SetScreenPosition(new CGPoint(100, 100));
		jupiter.SetScreenPosition(new CGPoint(110, 100));
		// At (102, 100) Mars is 2 away and Jupiter 8; at (108, 100) the distances swap, so each
		// point must pick the nearer planet.
		assertEquals(mars, Planets.getInstance().findObjectClosestToPoint(new Vector2D(102, 100)));
		assertEquals(jupiter, Planets.getInstance().findObjectClosestToPoint(new Vector2D(108, 100)));
	}

	@Test
	public void moonsOfOtherPlanetsAreAsFaintAsTheirDistancesMakeThem() throws Exception
	{
		AppDataNativeInterface.SetAppDataBool(AppDataElementEnum.ExtendedSolarSystem, true);
		try
		{
			// The magnitude sits in a private field and is read by reflection, after two frames
			// and after makeDataBox has run for each body.
			java.lang.reflect.Field magnitude = Planet.class.getDeclaredField("magnitude");
			magnitude.setAccessible(true);
			run.frames(2);
			Planet io = Planets.getPlanet("Io"), moon = Planets.getPlanet("Moon");
			io.makeDataBox(new java.util.ArrayList<DataDisplay>(), StarChartBase.getContext(), false, false, false);
			moon.makeDataBox(new java.util.ArrayList<DataDisplay>(), StarChartBase.getContext(), false, false, false);
			// Io about 5 to 6; the Moon between new and full
			assertEquals(5.4, (Float) magnitude.get(io), 0.8);
			// A tolerance of 0.8 around 5.4 accepts Io between 4.6 and 6.2; the Moon's check
			// excludes both of its ends, -13 and -2.4.
			assertTrue((Float) magnitude.get(moon) < -2.4 && (Float) magnitude.get(moon) > -13);
		}
		finally
		{
			AppDataNativeInterface.SetAppDataBool(AppDataElementEnum.ExtendedSolarSystem, false);
		}
	}

	@Test
	public void timesFromDatesKeepTheirMonthHourAndOrder()
	{
		java.util.Calendar utc = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
		// clear() drops the current time's seconds and milliseconds, so the instant set next is
		// exact to the minute.
		utc.clear();
		utc.set(2021, java.util.Calendar.MARCH, 10, 15, 0);
		TimePrecise march = new TimePrecise();
		// The Julian date is read once before setFromDate, so the later comparison checks its
		// value after the date has changed.
		march.getJulianDate();
		march.setFromDate(utc.getTime());
		// The month is 1-based: Calendar.MARCH is 2, but getMonth is expected to give 3.
		assertEquals(3, march.getMonth());
		assertEquals(15, march.getHour());
		assertEquals(Coordinates.julianDate(utc), march.getJulianDate(), 1e-4);
		assertTrue(march.getDescription().contains("2021"));

		// This time is earlier than the one above, so both comparison methods are checked in both
		// directions.
		TimePrecise june = new TimePrecise(1, 2020, 6, 20, 12, 0, 0);
		assertTrue(march.isLaterThan(june));
		assertFalse(june.isLaterThan(march));
		assertTrue(june.isEarlierThan(march));
		assertFalse(march.isEarlierThan(june));
	}

	@Test
	public void theSkyIsTurnedForThePlaceAndTheSunKeepsToTheEcliptic()
	{
		// Polaris, seen in the horizon frame of the camera, stands over the north point at the latitude
		JNICamera camera = new JNICamera();
		StarChartXPlat.GetCameraVars(camera);
		double[] horizon = new double[16], inverse = new double[16];
		// The horizon matrix is the inverse of the static world matrix multiplied by the dynamic
		// one.
		MatrixDouble.invertM(inverse, 0, camera.madWorldStaticMatrix, 0);
		MatrixDouble.multiplyMM(horizon, 0, inverse, 0, camera.madWorldDynamicMatrix, 0);
		Star polaris = Stars.getStar("Polaris");
		double[] p = { polaris.position.x, polaris.position.y, polaris.position.z };
		double x = 0, y = 0, z = 0;
		// Only the upper-left 3×3 block is applied. The matrices are column-major, so the element
		// in row r and column i sits at i * 4 + r, and the translation column is left out.
		for (int i = 0; i < 3; i++)
		{
			x += horizon[i * 4] * p[i];
			y += horizon[i * 4 + 1] * p[i];
			z += horizon[i * 4 + 2] * p[i];
		}
		double length = Math.sqrt(x * x + y * y + z * z);
		// Polaris's altitude, the asin of the normalised y, must be 51.48° to within 1°; z < 0 and
		// x near 0 place it with no east-west offset.
		assertEquals(51.48, Math.toDegrees(Math.asin(y / length)), 1.0);
		assertTrue(z < 0);
		assertEquals(0, x / length, 0.02);

		Planet sun = Planets.getPlanet("Sun");
		// After updateRaDec(0), the Sun's position must be a unit vector and its declination must
		// stay within 23.5° of the equator.
		sun.updateRaDec(0);
		assertEquals(1.0, sun.getDoublePrecisionPosition().length(), 1e-6);
		assertTrue(Math.abs(sun.getDec()) <= 23.5);
	}

	@Test
	public void meteorShowersAreActiveAroundTheirPeakOnly()
	{
		// Only the first shower named Perseids is checked, because the method returns there; the
		// error after the loop is thrown only when no such shower exists.
		for (Meteorite shower : Meteorite.getNamedObjectArray())
		{
			if (shower.superName().equals("Perseids"))
			{
				double peak = shower.timePeak.getJulianDate();
				// The shower must be active at its peak Julian date and inactive 30 days after it
				// and 40 days before it.
				assertTrue(shower.isActiveAtJD(peak));
				assertFalse(shower.isActiveAtJD(peak + 30));
				assertFalse(shower.isActiveAtJD(peak - 40));
				return;
			}
		}
		throw new AssertionError("no Perseids");
	}
}
