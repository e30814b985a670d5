package com.welratec.starchart.ui.mainmenu.components;

/**
 * Interface for objects to have the information needed to build list item views.
 * 
 */
public interface IListItemData
{
	/**
	 * Get the name of the ListItemData object.
	 * 
	 * @return The name of the ListItemData object.
	 */
	public int GetName();
	
	/**
	 * Get the image of the ListItemData object.
	 * 
	 * @return The image of the ListItemData object.
	 */
	public int GetIcon();
	
	/**
	 * Get the suggested scale value for the icon.
	 */
	public float GetIconScale();
}
