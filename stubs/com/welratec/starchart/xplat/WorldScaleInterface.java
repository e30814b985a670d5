// Stand-in for the native core, which is not part of these sources: world units per astronomical
// unit. The stand-in keeps the solar system in astronomical units.
package com.welratec.starchart.xplat;

public class WorldScaleInterface
{
	public static double GetWorldScale()
	{
		return 1.0;
	}
}
