package com.welratec.starchart.components2;

import com.welratec.starchart.Planet;
import com.welratec.starchart.Planets;

/**
 * The Earth's Moon; Planet already treats its brightness and phase as seen from the Earth.
 */
public class Moon extends Planet
{
	public Moon(Names inEName, int imageID, Planets.SpriteColors inSpriteColor, int dataImageID, long hash)
	{
		super(inEName, imageID, inSpriteColor, dataImageID, hash);
	}
}
