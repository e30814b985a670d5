/*
 * Section data for the expandable list: a name resource plus its array of child items, with icon 0
 * and scale 1.0.
 */
package com.welratec.starchart.ui.mainmenu.components;

public class GenericSectionData implements ISectionItemData
{
	private int miNameResID;
	private IListItemData[] maxData;
	
	public GenericSectionData(int viNameResID, IListItemData[] vxData)
	{
		miNameResID = viNameResID;
		maxData = vxData;
	}
	
	@Override
	public int GetName()
	{
		return miNameResID;
	}

	@Override
	public int GetIcon()
	{
        return 0;
	}
	@Override
	public float GetIconScale()
	{
		return 1.0f;
	}

	@Override
	public IListItemData[] GetData()
	{
		// Returns the array given to the constructor, not a copy.
		return maxData;
	}

}
