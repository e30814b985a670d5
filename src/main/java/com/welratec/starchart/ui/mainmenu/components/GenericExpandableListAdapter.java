/*
 * Feeds an ExpandableListView from an array of sections: each section is a group, and its data
 * array gives that group's children. Row views come from two separate builders, one for groups and
 * one for children. Each group row also gets a chevron image that reflects whether the list
 * currently shows that group expanded. SetNewData swaps in a new section array and tells the list
 * to redraw.
 */
package com.welratec.starchart.ui.mainmenu.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.welratec.starchart.R;

public class GenericExpandableListAdapter extends BaseExpandableListAdapter
{
    private static final String TAG = "MainMenuListAdapter";

    // ID for the chevron
    private static final int siChevronImageViewID = R.id.main_menu_group_chevron;
    private static final int siChevronOpenedID = R.drawable.chevron_opened;
    private static final int siChevronClosedID = R.drawable.chevron_closed;

    // Variables for layouts.
    private ExpandableListView mxListView;
    
    private IListItemBuilder mxGroupItemBuilder;
    private IListItemBuilder mxChildItemBuilder;
    private ISectionItemData[] mxSections;
    
    public GenericExpandableListAdapter( ExpandableListView vxListView, IListItemBuilder vxGroupItemBuilder, IListItemBuilder vxChildItemBuilder, 
				ISectionItemData[] vxSections )
    {
	// Initialise the data.
	mxListView = vxListView;
	mxGroupItemBuilder = vxGroupItemBuilder;
	mxChildItemBuilder = vxChildItemBuilder;
	mxSections = vxSections;
    }
    
    @Override
    public Object getChild(int viGroup, int viChild) 
    {
	// The group and child indices come from the list view and are not checked here, so they must
	// fall within the current sections and their data arrays.
	IListItemData[] xData = mxSections[viGroup].GetData();
	return xData[viChild];
    }

    @Override
    public long getChildId(int viGroup, int viChild) 
    {
        // Every child ID and group ID is 0, and hasStableIds returns false, so the list cannot
        // track rows by ID across data changes.
        return 0;
    }

    @Override
    public View getChildView(int viGroup, int viChild, boolean vbLastChild, View vxConvertView, ViewGroup vxParent) 
    {
	IListItemData xItemData = (IListItemData) getChild(viGroup, viChild);
	return mxChildItemBuilder.SetView(vxConvertView, vxParent, xItemData);
    }

    @Override
    public int getChildrenCount(int viGroup) 
    {
	return mxSections[viGroup].GetData().length;
    }

    @Override
    public Object getGroup(int viGroup) 
    {
	return mxSections[viGroup];
    }

    @Override
    public int getGroupCount() 
    {
	return mxSections.length;
    }

    @Override
    public long getGroupId(int viGroup) 
    {
	return 0;
    }

    @Override
    public View getGroupView(int viGroup, boolean vbExpanded, View vxConvertView, ViewGroup vxParent) 
    {
	// Get the custom view.
	 ISectionItemData xSectionData = (ISectionItemData) getGroup(viGroup);
	 View xCustomView = mxGroupItemBuilder.SetView(vxConvertView, vxParent, xSectionData);
	 
	 // Set the image.
	 ImageView xChevronView = (ImageView) xCustomView.findViewById(siChevronImageViewID);
	 // The chevron state comes from the list view rather than the vbExpanded argument, which is
	 // why the adapter keeps a reference to the list.
	 xChevronView.setImageResource(mxListView.isGroupExpanded(viGroup) ? siChevronOpenedID : siChevronClosedID);
	 
	 return xCustomView;
    }

    @Override
    public boolean hasStableIds() 
    {
        return false;
    }

    @Override
    public boolean isChildSelectable(int viGroup, int viChild) 
    {
        return true;
    }
    
    /**
     * Refresh the adaptor's data.
     */
    public void SetNewData(ISectionItemData[] vxSections)
    {
	mxSections = vxSections;
	// This makes the list query the group and child counts again; without it, rows built from the
	// old array would stay on screen.
	notifyDataSetChanged();
    }
}
