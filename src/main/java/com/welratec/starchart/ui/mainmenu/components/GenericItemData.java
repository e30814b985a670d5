/*
 * Fixed list item data holding a name string resource and an icon resource, with the icon always
 * drawn at its normal scale of 1.0.
 */
package com.welratec.starchart.ui.mainmenu.components;

public class GenericItemData implements IListItemData
{
	private int miNameResID;
	private int miIconResID;
	
	public GenericItemData(int viNameResID, int viIconResID)
	{
		miNameResID = viNameResID;
		miIconResID = viIconResID;
	}
	
	@Override
	public int GetName() 
	{
		return miNameResID;
	}

	@Override
	public int GetIcon() 
	{
		return miIconResID;
	}

	@Override
	public float GetIconScale()
	{
		return 1.0f;
	}

}
