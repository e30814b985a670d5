/*
 * Lists every item the stores sell and finds the entry for a given app data flag.
 */
package com.welratec.starchart.iaps;

import com.welratec.starchart.R;
import com.welratec.starchart.xplat.AppDataNativeInterface.AppDataElementEnum;
import com.welratec.starchart.xplat.CommandID;

/**
 * What the stores sell.
 */
public class IAPItemDatabase
{
	/**
	 * Each entry ties an app data flag to its name, button image, purchase command and unlock
	 * message; all entries share the same unlock title.
	 */
	public static final IAPItem[] saxIAPData = {
			new IAPItem(AppDataElementEnum.MeteorShowers, R.string.Meteor_Showers, R.drawable.button_meteor_showers,
					CommandID.IAPPurchase_MeteorShowers, R.string.Unlocked, R.string.Meteor_Showers_Unlocked),
			new IAPItem(AppDataElementEnum.Satellites, R.string.Satellites, R.drawable.button_satellites,
					CommandID.IAPPurchase_Satellites, R.string.Unlocked, R.string.Satellites_Unlocked),
			new IAPItem(AppDataElementEnum.ExtendedSolarSystem, R.string.Extended_Solar_System, R.drawable.button_extended_solar_system,
					CommandID.IAPPurchase_ExtendedSolarSystem, R.string.Unlocked, R.string.Extended_Solar_System_Unlocked),
			new IAPItem(AppDataElementEnum.Comets_IAP, R.string.Comets, R.drawable.button_comets,
					CommandID.IAPPurchase_Comets, R.string.Unlocked, R.string.Comets_Unlocked) };

	/** The item that unlocks the app data; null if the stores do not sell it. */
	public static IAPItem GetItemForAppDataEnum(AppDataElementEnum eIAPValue)
	{
		// A linear scan; the first entry with that flag wins.
		for (IAPItem xItem : saxIAPData)
		{
			if (xItem.meIAPDataValue == eIAPValue)
			{
				return xItem;
			}
		}
		return null;
	}
}
