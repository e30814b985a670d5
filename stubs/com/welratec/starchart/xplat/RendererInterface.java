// Stand-in for the native core, which is not part of these sources: its part of each frame's
// drawing. The core draws the planets, satellites and comets (no Java line draws them otherwise);
// it has no post effects.
package com.welratec.starchart.xplat;

import com.welratec.starchart.Planet;
import com.welratec.starchart.components2.CometRenderer;
import com.welratec.starchart.components2.PlanetFactory;
import com.welratec.starchart.components2.SatelliteRenderer;

public class RendererInterface
{
	public static void Draw()
	{
		if (PlanetFactory.namedObjectArray != null)
		{
			for (Planet xPlanet : PlanetFactory.namedObjectArray)
			{
				xPlanet.Draw();
			}
		}
		SatelliteRenderer.DrawAllDebug();
		CometRenderer.DrawAll();
	}

	public static void DrawPostFX()
	{
	}
}
