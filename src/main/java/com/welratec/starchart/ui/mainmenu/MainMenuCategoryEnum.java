/*
 * MainMenuController uses these top-level categories to choose which page class to build.
 */
package com.welratec.starchart.ui.mainmenu;

public enum MainMenuCategoryEnum
{
	HOME_MENU,
	LOCATION_MENU,
	SETTINGS_MENU,
	IAP_MENU
}
