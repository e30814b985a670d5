package com.welratec.starchart.ui.mainmenu.components;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welratec.starchart.R;

/**
 * Builds rows from the genericlistitem layout. A non-null convert view is reused without checking
 * it, so it must have been made here.
 */
public class GenericListItemBuilder implements IListItemBuilder
{
    // ID for list item layout.
    private static final int LIST_ITEM_LAYOUT = R.layout.genericlistitem;
    
    // ID for list item
    private static final int ITEM_NAME = R.id.generic_item_name;
    private static final int ITEM_ICON = R.id.generic_item_icon;

    // Reference to the layout inflater
    private LayoutInflater mxInflater;

    public GenericListItemBuilder(LayoutInflater vxInflater)
    {
	// Set inflater.
	mxInflater = vxInflater;
    }

    @Override
    public View SetView(View vxConvertView, ViewGroup vxParent, IListItemData vxItemData)
    {
	View xView = vxConvertView;

	if (vxConvertView == null)
	{
	    // Inflate the layout from the item layout resource.
	    xView = mxInflater.inflate(LIST_ITEM_LAYOUT, vxParent, false);
	}

	// Set the item name.
	TextView xNameView = (TextView) xView.findViewById(ITEM_NAME);
	ImageView xImageView = (ImageView) xView.findViewById(ITEM_ICON);
	// GetName returns a string resource ID, and setText(int) resolves it.
	xNameView.setText(vxItemData.GetName());
	xImageView.setImageResource(vxItemData.GetIcon());
	
	// Scale the icon to the specified ratio.
	if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
	{
		xImageView.setScaleX(vxItemData.GetIconScale());
		xImageView.setScaleY(vxItemData.GetIconScale());
	}

	return xView;
    }
}
