package com.welratec.starchart.ui.mainmenu.components;

import android.view.View;
import android.view.ViewGroup;

/**
 * Interface for making list view items. The list view items can be different depending on the implementation.
 * Main menu list views have expandable groups and children with group specific styles.
 * 
 */
public interface IListItemBuilder 
{
	/**
	 * Set the corresponding view according to the list builder's specifications.
	 * 
	 * @param vxConvertView View that is reused. Only needed in some implementations.
	 * @param vxParent Parent view of the group. Only needed in some implementations.
	 * @param vxItemData Data to be set in the view.
	 * @return The list item.
	 */
	public View SetView(View vxConvertView, ViewGroup vxParent, IListItemData vxItemData);
}
