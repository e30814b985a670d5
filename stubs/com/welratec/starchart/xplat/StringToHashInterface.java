// Stand-in for the native core, which is not part of these sources: the hashes that name sky
// objects. 64 bit FNV-1a of the object's identifying text; never 0, which means "nothing".
package com.welratec.starchart.xplat;

public class StringToHashInterface
{
	private static long Hash(String sKind, String sText)
	{
		long lHash = 0xcbf29ce484222325L;
		String sKey = sKind + ":" + sText;
		for (int i = 0; i < sKey.length(); i++)
		{
			lHash ^= sKey.charAt(i);
			lHash *= 0x100000001b3L;
		}
		return lHash == 0 ? 1 : lHash;
	}

	public static long GenerateStarHash(String sGliese, String sBayerFlamsteed, String sName, String sSpectrum,
	                                    float fX, float fY, float fZ, int iHip, int iHd, short iHr)
	{
		return Hash("Star", sGliese + "|" + sBayerFlamsteed + "|" + sName + "|" + sSpectrum + "|" + fX + "|" + fY + "|" + fZ
				+ "|" + iHip + "|" + iHd + "|" + iHr);
	}

	public static long GenerateConstellationHash(String sName)
	{
		return Hash("Constellation", sName);
	}

	public static long GenerateMeteorHash(String sName)
	{
		return Hash("Meteor", sName);
	}

	public static long GenerateMessierHash(String sName)
	{
		return Hash("Messier", sName);
	}

	public static long GeneratePlanetHash(String sName)
	{
		return Hash("Planet", sName);
	}

	public static long GenerateSatelliteHash(String sName)
	{
		return Hash("Satellite", sName);
	}

	public static long GenerateCometHash(String sName)
	{
		return Hash("Comet", sName);
	}
}
