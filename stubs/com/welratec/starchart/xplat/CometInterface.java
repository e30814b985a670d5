// Stand-in for the native core, which is not part of these sources: the comets, once bought. Five
// periodic comets on their real ellipses, each placed by solving Kepler's equation at the current
// time, from the Earth's centre in the sky frame and world units.
package com.welratec.starchart.xplat;

import com.welratec.starchart.OrbitalElements;

public class CometInterface
{
	private static final double J2000 = 2451545.0;
	// The Gaussian gravitational constant in degrees: the mean motion (degrees a day) at 1 AU
	private static final double MEAN_MOTION_AT_1_AU = 0.9856076686;

	private static final String[] NAMES = { "Halley", "Encke", "Swift-Tuttle", "Tempel-Tuttle", "Churyumov-Gerasimenko" };
	// Perihelion distance (AU), eccentricity, inclination, ascending node, argument of perihelion
	// (degrees), time of perihelion (Julian date)
	private static final double[][] ELEMENTS = {
			{ 0.5871, 0.96714, 162.26, 58.42, 111.33, 2446470.96 },
			{ 0.3359, 0.8483, 11.78, 334.57, 186.55, 2457822.6 },
			{ 0.9595, 0.9632, 113.45, 139.38, 152.98, 2448968.8 },
			{ 0.9764, 0.9055, 162.49, 235.27, 172.50, 2450872.6 },
			{ 1.2432, 0.6410, 7.04, 50.14, 12.78, 2457247.59 } };

	private static final OrbitalElements[] ORBITS = new OrbitalElements[NAMES.length];

	static
	{
		for (int i = 0; i < NAMES.length; i++)
		{
			double[] ad = ELEMENTS[i];
			double dSemiMajorAxis = ad[0] / (1.0 - ad[1]);
			double dMeanMotion = MEAN_MOTION_AT_1_AU / Math.pow(dSemiMajorAxis, 1.5);
			// The mean anomaly at J2000 (days = 0), from the time of perihelion
			ORBITS[i] = new OrbitalElements(ad[3], 0, ad[2], 0, ad[4], 0, dSemiMajorAxis, 0, ad[1], 0,
					dMeanMotion * (J2000 - ad[5]), dMeanMotion, 0);
		}
	}

	public static int GetCount()
	{
		return AppDataNativeInterface.GetAppDataBool(AppDataNativeInterface.AppDataElementEnum.Comets_IAP) ? NAMES.length : 0;
	}

	public static String GetName(int iIndex)
	{
		return NAMES[iIndex];
	}

	public static long GetHash(int iIndex)
	{
		return StringToHashInterface.GenerateCometHash(NAMES[iIndex]);
	}

	public static double[] GetPosition(int iIndex)
	{
		OrbitalElements xOrbit = ORBITS[iIndex];
		double dJulianDate = StarChartXPlat.GetJulianDate();
		double dE = xOrbit.e;
		double dMeanAnomaly = Math.IEEEremainder(Math.toRadians(xOrbit.M + xOrbit.M_rate * (dJulianDate - J2000 - xOrbit.days)), 2 * Math.PI);

		// Kepler's equation, M = E - e sin E, for the eccentric anomaly E by Newton's method
		double dEccentric = dE > 0.8 ? Math.PI * Math.signum(dMeanAnomaly) : dMeanAnomaly;
		for (int i = 0; i < 50; i++)
		{
			double dStep = (dEccentric - dE * Math.sin(dEccentric) - dMeanAnomaly) / (1.0 - dE * Math.cos(dEccentric));
			dEccentric -= dStep;
			if (Math.abs(dStep) < 1e-12)
			{
				break;
			}
		}

		// In the orbit's plane, x to the perihelion; then turned by the argument, inclination and node
		double dPX = xOrbit.a * (Math.cos(dEccentric) - dE);
		double dPY = xOrbit.a * Math.sqrt(1.0 - dE * dE) * Math.sin(dEccentric);
		double dW = Math.toRadians(xOrbit.w), dN = Math.toRadians(xOrbit.N), dI = Math.toRadians(xOrbit.i);
		double dU = dPX * Math.cos(dW) - dPY * Math.sin(dW);
		double dV = dPX * Math.sin(dW) + dPY * Math.cos(dW);
		double dX = dU * Math.cos(dN) - dV * Math.sin(dN) * Math.cos(dI);
		double dY = dU * Math.sin(dN) + dV * Math.cos(dN) * Math.cos(dI);
		double dZ = dV * Math.sin(dI);

		// From the Earth, ecliptic to equatorial
		double[] adEarth = PlanetInterface.Heliocentric(PlanetInterface.EARTH, dJulianDate);
		dX -= adEarth[0];
		dY -= adEarth[1];
		double dCos = Math.cos(PlanetInterface.OBLIQUITY), dSin = Math.sin(PlanetInterface.OBLIQUITY);
		return PlanetInterface.ToSkyFrame(dX, dY * dCos - dZ * dSin, dY * dSin + dZ * dCos, WorldScaleInterface.GetWorldScale());
	}
}
