package com.welratec.starchart;

/**
 * The orbital elements for a given planet.
 *
 */
public class OrbitalElements {
	// N = longitude of the ascending node
	/// i = inclination to the Ecliptic (plane of the Earth's orbit)
	/// w = argument of perihelion
	/// a = semi-major axis, or mean distance from Sun
	/// e = eccentricity (0=circle, 0-1=ellipse, 1=parabola)
	/// M = mean anomaly (0 at perihelion; increases uniformly with time)
	/// rate = change per day rate.

	public double N;
	public double N_rate;
	public double i;
	public double i_rate;
	public double w;
	public double w_rate;
	public double a;
	public double a_rate;
	public double e;
	public double e_rate;
	public double M;
	public double M_rate;
	public int days; // days since the epoch (0) to use for implementing the rate.

	/**
	 * All elements, rates and days start at zero, so a stays 0 until it is set.
	 */
	public OrbitalElements()
	{
		this(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
	}

	/**
	 * Arguments alternate each value with its per-day rate, then days. All but days are doubles,
	 * so a swapped pair still compiles.
	 */
	public OrbitalElements(double _N,
						   double _N_rate,
						   double _i,
						   double _i_rate,
						   double _w,
						   double _w_rate,
						   double _a,
						   double _a_rate,
						   double _e,
						   double _e_rate,
						   double _M,
						   double _M_rate,
						   int _days)
	{
		this.N = _N;
		this.N_rate = _N_rate;
		this.i = _i;
		this.i_rate = _i_rate;
		this.w = _w;
		this.w_rate = _w_rate;
		this.a = _a;
		this.a_rate = _a_rate;
		this.e = _e;
		this.e_rate = _e_rate;
		this.M = _M;
		this.M_rate = _M_rate;
		this.days = _days;
	}
}
