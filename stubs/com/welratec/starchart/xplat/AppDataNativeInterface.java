// Stand-in for the native core, which is not part of these sources: the app's settings and what
// has been bought. Purchase flags start unset; only SetAppDataBool sets them (IAPModel on a
// store's confirmation, or a test). When one turns on, the listener's bought handler runs.
package com.welratec.starchart.xplat;

import com.welratec.starchart.preferences.PreferenceChangeListener;

import java.util.EnumMap;

public class AppDataNativeInterface
{
	public enum AppDataElementEnum
	{
		// Settings
		ARMode_Setting,
		AutoAR_Setting,
		NightMode_Setting,
		AutoNightMode_Setting,
		FirstRun_Setting,
		Atmosphere_Setting,
		GridSphere_Setting,
		LatinNames_Setting,
		Constellations_Setting,
		ConstellationImages_Setting,
		ConstellationLabels_Setting,
		StarLabels_Setting,
		PlanetLabels_Setting,
		MessierLabels_Setting,
		MeteorLabels_Setting,
		SatelliteLabels_Setting,
		UseMiles_Setting,
		UseParsecs_Setting,
		UseAU_Setting,
		// Purchases
		Messiers,
		MeteorShowers,
		Satellites,
		ExtendedSolarSystem,
		Comets_IAP,
		ExploreMode,
		BasicConstellationImages
	}

	private static final EnumMap<AppDataElementEnum, Boolean> smxData = new EnumMap<AppDataElementEnum, Boolean>(AppDataElementEnum.class);

	private static boolean sbListening;

	static
	{
		for (AppDataElementEnum eElement : AppDataElementEnum.values())
		{
			smxData.put(eElement, false);
		}
		AppDataElementEnum[] aeOn = { AppDataElementEnum.FirstRun_Setting, AppDataElementEnum.Atmosphere_Setting,
				AppDataElementEnum.GridSphere_Setting, AppDataElementEnum.Constellations_Setting,
				AppDataElementEnum.ConstellationImages_Setting, AppDataElementEnum.ConstellationLabels_Setting,
				AppDataElementEnum.StarLabels_Setting, AppDataElementEnum.PlanetLabels_Setting,
				AppDataElementEnum.MessierLabels_Setting, AppDataElementEnum.MeteorLabels_Setting,
				AppDataElementEnum.SatelliteLabels_Setting };
		for (AppDataElementEnum eElement : aeOn)
		{
			smxData.put(eElement, true);
		}
	}

	public static synchronized boolean GetAppDataBool(AppDataElementEnum eElement)
	{
		return smxData.get(eElement);
	}

	public static void SetAppDataBool(AppDataElementEnum eElement, boolean bValue)
	{
		boolean bWas;
		synchronized (AppDataNativeInterface.class)
		{
			bWas = smxData.put(eElement, bValue);
		}

		PreferenceChangeListener xListener = PreferenceChangeListener.GetInstance();
		if (sbListening && xListener != null && bValue && !bWas)
		{
			switch (eElement)
			{
				case ExtendedSolarSystem:
					xListener.OnExtendedSolarSystemBought();
					break;
				case MeteorShowers:
					xListener.OnMeteorShowersBought();
					break;
				case Satellites:
					xListener.OnSatellitesBought();
					break;
				default:
					break;
			}
		}
	}

	public static void InitialiseListeners()
	{
		sbListening = true;
	}
}
