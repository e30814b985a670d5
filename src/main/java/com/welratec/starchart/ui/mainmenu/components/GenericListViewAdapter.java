/*
 * Serves rows from a list of item data, handing each position and its recycled view to the item
 * builder instead of ArrayAdapter's default row layout.
 */
package com.welratec.starchart.ui.mainmenu.components;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The rows of a list page, each made by the item builder.
 */
public class GenericListViewAdapter extends ArrayAdapter<IListItemData>
{
	private final GenericListItemBuilder mxItemBuilder;

	public GenericListViewAdapter(Activity vxActivity, ArrayList<IListItemData> vxItemData, GenericListItemBuilder vxItemBuilder)
	{
		// The resource id is 0 because getView is overridden, so the adapter's own layout is never
		// inflated.
		super(vxActivity, 0, vxItemData);
		mxItemBuilder = vxItemBuilder;
	}

	@Override
	public View getView(int viPosition, View vxConvertView, ViewGroup vxParent)
	{
		return mxItemBuilder.SetView(vxConvertView, vxParent, getItem(viPosition));
	}
}
