package com.welratec.starchart.ui.mainmenu;

import com.welratec.starchart.ui.mainmenu.components.GenericItemData;

/**
 * An entry of the main menu: its name and the page it opens.
 */
public class MainMenuItemData extends GenericItemData
{
	private final MainMenuCategoryEnum meCategory;
	private final MainMenuSubCategoryEnum meSubCategory;

	public MainMenuItemData(int iNameResID, MainMenuCategoryEnum eCategory, MainMenuSubCategoryEnum eSubCategory)
	{
		super(iNameResID, 0);
		meCategory = eCategory;
		meSubCategory = eSubCategory;
	}

	public MainMenuCategoryEnum GetMenuCategory()
	{
		return meCategory;
	}

	public MainMenuSubCategoryEnum GetMenuSubCategory()
	{
		return meSubCategory;
	}
}
