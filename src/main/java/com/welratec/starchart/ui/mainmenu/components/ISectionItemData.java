package com.welratec.starchart.ui.mainmenu.components;

/**
 * Define data for sections within an expandable list.
 * 
 */
public interface ISectionItemData extends IListItemData
{
	/**
	 * Get an array of ListItemData for each of the children ListItem objects.
	 * 
	 * @return An array of each of the children.
	 */
	public IListItemData[] GetData();	
}
