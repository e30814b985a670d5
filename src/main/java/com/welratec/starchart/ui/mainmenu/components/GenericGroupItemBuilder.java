/*
 * Builds group header rows for the expandable list. It reuses or inflates the group layout, then
 * sets the title to the item's localised name in upper case.
 */
package com.welratec.starchart.ui.mainmenu.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welratec.starchart.R;
import com.welratec.starchart.localisation.Localisation;

public class GenericGroupItemBuilder implements IListItemBuilder
{
    // Style and layout constants
    private static final int MAINMENU_GROUP_VIEW = R.layout.mainmenugroupview;
    private static final int TITLE_VIEW = R.id.main_menu_group_title;
    
    // Variables for building group items
    private LayoutInflater mxInflater;
    private Context mxContext;
    
    public GenericGroupItemBuilder(Context vxContext, LayoutInflater xInflater)
    {
	mxContext = vxContext;
	mxInflater = xInflater;
    }
    
    @Override
    public View SetView(View vxConvertView, ViewGroup vxParent, IListItemData vxItemData)
    {
	// Setup groups.
	View xView = vxConvertView;
	
	// A recycled row is reused as is, so the title has to be set on every call, not only after
	// inflating.
	if ( vxConvertView == null )
	{
	    // Inflate the layout of the group view.
	    xView = mxInflater.inflate(MAINMENU_GROUP_VIEW, vxParent, false);
	}
	
	// Set values of group data.
	String sName = Localisation.GetString(mxContext, vxItemData.GetName());
	// toUpperCase with no locale argument uses the device's default locale.
	sName = sName.toUpperCase();
	TextView xNameView = (TextView) xView.findViewById(TITLE_VIEW);
	xNameView.setText(sName);
	
	return xView;
    }
}
