// Stand-in for the native core, which is not part of these sources: the satellites, once bought.
// Circular orbits from each satellite's height, inclination and period, at the current time, from
// the Earth's centre in the sky frame and world units. Battle School comes after them when enabled
// (first, when the satellites are not bought).
package com.welratec.starchart.xplat;

public class SatelliteInterface
{
	private static final double EARTH_RADIUS_KM = 6371.0;

	private static final String[] NAMES = { "ISS", "Hubble", "ENVISAT", "IRIDIUM 98", "IRIS", "LANDSAT 7", "NEOSSAT", "STRAND-1",
			"UK-DMC 2", "X-37B OTV3", "FUNCUBE", "ASTRA 2E", "AAUSAT3", "Battle School" };
	private static final boolean[] SPECIAL = { true, true, false, false, false, false, false, false, false, false, false, false,
			false, true };
	// Height (km), inclination (degrees), period (minutes), ascending node and place along the orbit at J2000 (degrees)
	private static final double[] HEIGHT = { 420, 540, 770, 780, 620, 705, 785, 785, 665, 350, 650, 35786, 780, 2000 };
	private static final double[] INCLINATION = { 51.6, 28.5, 98.4, 86.4, 97.9, 98.2, 98.6, 98.6, 98.1, 43.5, 97.8, 0.05, 98.6, 60.0 };
	private static final double[] PERIOD = { 92.9, 95.4, 100.2, 100.4, 97.4, 98.8, 100.4, 100.3, 97.8, 91.5, 97.7, 1436.1, 100.4, 127.2 };
	private static final double[] NODE = { 10, 70, 130, 190, 250, 310, 20, 80, 140, 200, 260, 0, 320, 45 };
	private static final double[] PHASE = { 0, 45, 90, 135, 180, 225, 270, 315, 30, 60, 120, 28.2, 240, 300 };

	private static final int BATTLE_SCHOOL = NAMES.length - 1;
	private static volatile boolean sbBattleSchool;

	private static boolean Bought()
	{
		return AppDataNativeInterface.GetAppDataBool(AppDataNativeInterface.AppDataElementEnum.Satellites);
	}

	/** The satellite at the index of the list the app sees. */
	private static int Entry(int iIndex)
	{
		return Bought() ? iIndex : BATTLE_SCHOOL;
	}

	public static int GetCount()
	{
		return Bought() ? (sbBattleSchool ? NAMES.length : BATTLE_SCHOOL) : 0;
	}

	public static String GetName(int iIndex)
	{
		return NAMES[Entry(iIndex)];
	}

	public static long GetHash(int iIndex)
	{
		return StringToHashInterface.GenerateSatelliteHash(GetName(iIndex));
	}

	public static boolean IsSpecial(int iIndex)
	{
		return SPECIAL[Entry(iIndex)];
	}

	public static void EnableBattleSchoolSatellite()
	{
		sbBattleSchool = true;
	}

	public static double[] GetPosition(int iIndex)
	{
		int i = Entry(iIndex);
		double dMinutes = (StarChartXPlat.GetJulianDate() - 2451545.0) * 1440.0;
		double dAlong = Math.toRadians(PHASE[i] + 360.0 * (dMinutes / PERIOD[i] % 1.0));
		double dNode = Math.toRadians(NODE[i]), dInclination = Math.toRadians(INCLINATION[i]);
		double dRadius = EARTH_RADIUS_KM + HEIGHT[i];
		double dX = dRadius * (Math.cos(dNode) * Math.cos(dAlong) - Math.sin(dNode) * Math.sin(dAlong) * Math.cos(dInclination));
		double dY = dRadius * (Math.sin(dNode) * Math.cos(dAlong) + Math.cos(dNode) * Math.sin(dAlong) * Math.cos(dInclination));
		double dZ = dRadius * Math.sin(dAlong) * Math.sin(dInclination);
		return PlanetInterface.ToSkyFrame(dX, dY, dZ, WorldScaleInterface.GetWorldScale() / PlanetInterface.AU_KM);
	}
}
