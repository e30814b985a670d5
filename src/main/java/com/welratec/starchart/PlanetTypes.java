/*
 * Kinds of solar-system body, each tied to a string resource ID for its type label. The value -1
 * marks Star, Mission and Unknown, which have none.
 */
package com.welratec.starchart;

public enum PlanetTypes 
{
	Rocky(R.string.planet),	GasGiant(R.string.planet),
	Moon (R.string.Moon_Bodytype),
	DwarfPlanet(R.string.Dwarf_Planet),
	Asteroid(R.string.Asteroid), Centaur(R.string.Centaur),	KBO(R.string.Kuiper_Belt_Object),
	Star(-1), Satellite(R.string.Satellite), Mission(-1),	Comet(R.string.Comet), Unknown(-1);
	
	public int typeStringId;
	
	PlanetTypes(int typeString)
	{
		typeStringId = typeString;
	}
}
