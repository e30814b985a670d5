// Stand-in for the native core, which is not part of these sources: the solar system. Real
// physical values; positions from circular orbits in the ecliptic at the current time, seen from
// the Earth's centre, in the sky frame (y to the celestial pole) and world units. The moons beyond
// ours come with the extended solar system.
package com.welratec.starchart.xplat;

import java.util.HashMap;

public class PlanetInterface
{
	public static final double AU_KM = 1.49597870691e8;

	private static final int ROCKY = 0, GAS_GIANT = 1, MOON = 2, DWARF_PLANET = 3, STAR = 7; // PlanetTypes
	private static final int SUN = 0, MARS = 4, JUPITER = 5;
	static final int EARTH = 3;
	private static final int BASE_COUNT = 11;
	static final double OBLIQUITY = Math.toRadians(23.439);

	private static final String[] NAMES = { "Sun", "Mercury", "Venus", "Earth", "Mars", "Jupiter", "Saturn", "Uranus",
			"Neptune", "Pluto", "Moon", "Phobos", "Deimos", "Io", "Europa", "Ganymede", "Callisto" };
	private static final int[] TYPES = { STAR, ROCKY, ROCKY, ROCKY, ROCKY, GAS_GIANT, GAS_GIANT, GAS_GIANT, GAS_GIANT,
			DWARF_PLANET, MOON, MOON, MOON, MOON, MOON, MOON, MOON };
	// What each body orbits (-1: the Sun)
	private static final int[] PARENT = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, EARTH, MARS, MARS, JUPITER, JUPITER, JUPITER, JUPITER };
	// Orbit radius (AU), orbital period (days), mean longitude at J2000 (degrees)
	private static final double[] ORBIT_RADIUS = { 0, 0.387098, 0.723332, 1.0, 1.523679, 5.2026, 9.5549, 19.2184, 30.1104,
			39.482, 0.00256955, 6.2674e-5, 1.5684e-4, 2.8189e-3, 4.4855e-3, 7.1551e-3, 1.25850e-2 };
	private static final double[] ORBITAL_PERIOD = { 0, 87.969, 224.701, 365.256, 686.980, 4332.59, 10759.22, 30688.5, 60182.0,
			90560.0, 27.3217, 0.31891, 1.26244, 1.769138, 3.551181, 7.154553, 16.689018 };
	private static final double[] MEAN_LONGITUDE = { 0, 252.25, 181.98, 100.46, 355.45, 34.40, 49.94, 313.23, 304.88, 238.93,
			218.32, 35.0, 80.0, 200.0, 310.0, 70.0, 150.0 };
	// Diameters (km), absolute magnitude, rotational period (days), axial tilt (degrees), surface gravity (G)
	private static final float[] EQ_DIAMETER = { 1392700f, 4879.4f, 12103.6f, 12756.2f, 6792.4f, 142984f, 120536f, 51118f, 49528f,
			2376.6f, 3474.8f, 26.8f, 15.0f, 3643.2f, 3121.6f, 5268.2f, 4820.6f };
	private static final float[] POL_DIAMETER = { 1392700f, 4879.4f, 12103.6f, 12713.6f, 6752.4f, 133708f, 108728f, 49946f, 48682f,
			2376.6f, 3472.0f, 18.2f, 10.4f, 3643.2f, 3121.6f, 5268.2f, 4820.6f };
	private static final float[] ABS_MAG = { 4.83f, -0.42f, -4.40f, -3.86f, -1.52f, -9.40f, -8.88f, -7.19f, -6.87f, -1.0f, 0.21f,
			11.8f, 12.89f, -1.68f, -1.41f, -2.09f, -1.05f };
	private static final double[] ROTATIONAL_PERIOD = { 25.38, 58.646, -243.025, 0.99727, 1.02596, 0.41354, 0.44401, -0.71833,
			0.67125, -6.3872, 27.3217, 0.31891, 1.26244, 1.769138, 3.551181, 7.154553, 16.689018 };
	private static final double[] AXIAL_TILT = { 7.25, 0.034, 177.36, 23.44, 25.19, 3.13, 26.73, 97.77, 28.32, 122.53, 6.68, 0, 0,
			0, 0.1, 0.33, 0 };
	private static final double[] SURFACE_GRAVITY = { 27.94, 0.38, 0.904, 1.0, 0.38, 2.528, 1.065, 0.886, 1.14, 0.063, 0.1654,
			0.0006, 0.0003, 0.183, 0.134, 0.146, 0.126 };
	private static final int[] SATELLITES = { 8, 0, 0, 1, 2, 95, 146, 28, 16, 5, 0, 0, 0, 0, 0, 0, 0 };
	// Day and night temperatures (K); 0 at night: one average. The Sun: core and surface.
	private static final float[] TEMPERATURE_DAY = { 15700000f, 700f, 737f, 288f, 293f, 165f, 134f, 76f, 72f, 44f, 390f, 233f,
			233f, 110f, 102f, 110f, 134f };
	private static final float[] TEMPERATURE_NIGHT = { 5778f, 100f, 0f, 0f, 143f, 0f, 0f, 0f, 0f, 0f, 100f, 0f, 0f, 0f, 0f, 0f, 0f };

	private static final long[] HASHES = new long[NAMES.length];
	private static final HashMap<Long, Integer> INDICES = new HashMap<Long, Integer>();
	private static final double[] SPIN = new double[NAMES.length];

	static
	{
		for (int i = 0; i < NAMES.length; i++)
		{
			HASHES[i] = StringToHashInterface.GeneratePlanetHash(NAMES[i]);
			INDICES.put(HASHES[i], i);
		}
	}

	private static int Index(long lHash)
	{
		Integer iIndex = INDICES.get(lHash);
		return iIndex == null ? -1 : iIndex;
	}

	public static int GetCount()
	{
		return AppDataNativeInterface.GetAppDataBool(AppDataNativeInterface.AppDataElementEnum.ExtendedSolarSystem) ? NAMES.length : BASE_COUNT;
	}

	public static long GetHash(int iIndex)
	{
		return HASHES[iIndex];
	}

	public static String GetName(long lHash)
	{
		return NAMES[Index(lHash)];
	}

	public static int GetPlanetType(long lHash)
	{
		return TYPES[Index(lHash)];
	}

	public static float GetEqDiameter(long lHash)
	{
		int i = Index(lHash);
		return i < 0 ? 0 : EQ_DIAMETER[i];
	}

	public static float GetPolDiameter(long lHash)
	{
		return POL_DIAMETER[Index(lHash)];
	}

	public static float GetAbsMag(long lHash)
	{
		return ABS_MAG[Index(lHash)];
	}

	public static double GetOrbitalPeriod(long lHash)
	{
		return ORBITAL_PERIOD[Index(lHash)];
	}

	public static double GetRotationalPeriod(long lHash)
	{
		return ROTATIONAL_PERIOD[Index(lHash)];
	}

	public static double GetAxialTilt(long lHash)
	{
		return AXIAL_TILT[Index(lHash)];
	}

	public static double GetSurfaceGravity(long lHash)
	{
		return SURFACE_GRAVITY[Index(lHash)];
	}

	public static int GetSatelliteCount(long lHash)
	{
		return SATELLITES[Index(lHash)];
	}

	public static float GetTemperatureDay(long lHash)
	{
		return TEMPERATURE_DAY[Index(lHash)];
	}

	public static float GetTemperatureNight(long lHash)
	{
		return TEMPERATURE_NIGHT[Index(lHash)];
	}

	/** Position around the Sun in the ecliptic (AU) at the Julian date. */
	static double[] Heliocentric(int i, double dJulianDate)
	{
		if (i == SUN)
		{
			return new double[] { 0, 0 };
		}
		double[] adCentre = PARENT[i] < 0 ? new double[] { 0, 0 } : Heliocentric(PARENT[i], dJulianDate);
		double dLongitude = Math.toRadians(MEAN_LONGITUDE[i] + 360.0 * (dJulianDate - 2451545.0) / ORBITAL_PERIOD[i]);
		return new double[] { adCentre[0] + ORBIT_RADIUS[i] * Math.cos(dLongitude), adCentre[1] + ORBIT_RADIUS[i] * Math.sin(dLongitude) };
	}

	/** Position from the Earth's centre in the sky frame, in world units. */
	public static double[] GetPosition(long lHash)
	{
		double dJulianDate = StarChartXPlat.GetJulianDate();
		double[] adBody = Heliocentric(Index(lHash), dJulianDate);
		double[] adEarth = Heliocentric(EARTH, dJulianDate);
		double dX = adBody[0] - adEarth[0], dY = adBody[1] - adEarth[1];
		return ToSkyFrame(dX, dY * Math.cos(OBLIQUITY), dY * Math.sin(OBLIQUITY), WorldScaleInterface.GetWorldScale());
	}

	/**
	 * Equatorial x (to the equinox), y, z (to the pole) scaled into the sky frame, where a right
	 * ascension and declination lie as Vector3D.makeFromSpherical puts them.
	 */
	static double[] ToSkyFrame(double dX, double dY, double dZ, double dScale)
	{
		return new double[] { -dX * dScale, dZ * dScale, -dY * dScale };
	}

	/** Width on screen in pixels, from the camera's place and field of view. */
	public static float GetPixelWidth(long lHash)
	{
		double[] adPosition = GetPosition(lHash);
		double[] adCamera = CameraInterface.GetPosition();
		double dX = adPosition[0] - adCamera[0], dY = adPosition[1] - adCamera[1], dZ = adPosition[2] - adCamera[2];
		double dDistanceKm = Math.sqrt(dX * dX + dY * dY + dZ * dZ) / WorldScaleInterface.GetWorldScale() * AU_KM;
		double dDegrees = Math.toDegrees(2.0 * Math.atan(GetEqDiameter(lHash) * 0.5 / dDistanceKm));
		return (float) (dDegrees * CameraInterface.GetPixelsPerDegree());
	}

	/** Turns the body about its axis to where it is now. */
	public static void UpdateRotation(long lHash)
	{
		int i = Index(lHash);
		SPIN[i] = 360.0 * ((StarChartXPlat.GetJulianDate() - 2451545.0) / ROTATIONAL_PERIOD[i] % 1.0);
	}

	/** The tilt of the body's axis, as a quaternion x, y, z, w. */
	public static double[] GetBaryCenterRotation(long lHash)
	{
		double dHalf = Math.toRadians(AXIAL_TILT[Index(lHash)]) / 2;
		return new double[] { Math.sin(dHalf), 0, 0, Math.cos(dHalf) };
	}

	/** The turn of the body about its axis, as a quaternion x, y, z, w. */
	public static double[] GetPivotRotation(long lHash)
	{
		double dHalf = Math.toRadians(SPIN[Index(lHash)]) / 2;
		return new double[] { 0, Math.sin(dHalf), 0, Math.cos(dHalf) };
	}
}
