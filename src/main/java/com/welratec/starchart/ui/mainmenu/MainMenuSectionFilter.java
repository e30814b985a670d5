/*
 * Builds the main-menu sections from scratch on every call. The View section is fixed, the Store
 * section lists only products IAPModel reports as not yet bought, and the More section lists the
 * other pages. Each entry carries the category and subcategory that MainMenuController uses to
 * build its page, so a product disappears from the store section once bought.
 */
package com.welratec.starchart.ui.mainmenu;

import com.welratec.starchart.R;
import com.welratec.starchart.iaps.IAPModel;
import com.welratec.starchart.ui.mainmenu.components.GenericSectionData;
import com.welratec.starchart.ui.mainmenu.components.IListItemData;
import com.welratec.starchart.xplat.AppDataNativeInterface.AppDataElementEnum;

import java.util.ArrayList;

/**
 * The sections of the main menu: the view of the sky, the store (only what is not bought yet)
 * and the other pages.
 */
public class MainMenuSectionFilter
{
	private final IAPModel mxIAPModel;

	public MainMenuSectionFilter(IAPModel xIAPModel)
	{
		mxIAPModel = xIAPModel;
	}

	public GenericSectionData[] GetFilteredMenuSections()
	{
		// The Night mode and AR mode rows have no page in MainMenuController.CreatePage. Their
		// state text is added by MainMenuChildItemBuilder.
		IListItemData[] axView = {
				new MainMenuItemData(R.string.Location, MainMenuCategoryEnum.LOCATION_MENU, MainMenuSubCategoryEnum.NULL_SUBCATEGORY),
				new MainMenuItemData(R.string.Night_Mode, MainMenuCategoryEnum.SETTINGS_MENU, MainMenuSubCategoryEnum.NIGHTMODE_SUBCATEGORY),
				new MainMenuItemData(R.string.AR_Mode, MainMenuCategoryEnum.SETTINGS_MENU, MainMenuSubCategoryEnum.AR_SUBCATEGORY) };

		// If all four products are bought, the Store section is still returned, with zero items.
		ArrayList<IListItemData> axStore = new ArrayList<IListItemData>();
		AddIfNotBought(axStore, AppDataElementEnum.ExtendedSolarSystem, R.string.Extended_Solar_System, MainMenuSubCategoryEnum.PLANETS_SUBCATEGORY);
		AddIfNotBought(axStore, AppDataElementEnum.Comets_IAP, R.string.Comets, MainMenuSubCategoryEnum.COMETS_SUBCATEGORY);
		AddIfNotBought(axStore, AppDataElementEnum.Satellites, R.string.Satellites, MainMenuSubCategoryEnum.SATELLITES_SUBCATEGORY);
		AddIfNotBought(axStore, AppDataElementEnum.MeteorShowers, R.string.Meteor_Showers, MainMenuSubCategoryEnum.METEORS_SUBCATEGORY);

		IListItemData[] axMore = {
				new MainMenuItemData(R.string.Share_Screenshot, MainMenuCategoryEnum.SETTINGS_MENU, MainMenuSubCategoryEnum.SHARE_SUBCATEGORY),
				new MainMenuItemData(R.string.AR_Troubleshooting, MainMenuCategoryEnum.SETTINGS_MENU, MainMenuSubCategoryEnum.AR_CALIBRATION_SUBCATEGORY),
				new MainMenuItemData(R.string.Hubble_Photos, MainMenuCategoryEnum.SETTINGS_MENU, MainMenuSubCategoryEnum.HUBBLE_SUBCATEGORY) };

		return new GenericSectionData[] {
				new GenericSectionData(R.string.View, axView),
				new GenericSectionData(R.string.Store, axStore.toArray(new IListItemData[axStore.size()])),
				new GenericSectionData(R.string.More, axMore) };
	}

	/**
	 * Store entries use IAP_MENU, and the subcategory tells the store page which product to show.
	 */
	private void AddIfNotBought(ArrayList<IListItemData> axItems, AppDataElementEnum eItem, int iNameResID, MainMenuSubCategoryEnum eSubCategory)
	{
		if (!mxIAPModel.IsBought(eItem))
		{
			axItems.add(new MainMenuItemData(iNameResID, MainMenuCategoryEnum.IAP_MENU, eSubCategory));
		}
	}
}
