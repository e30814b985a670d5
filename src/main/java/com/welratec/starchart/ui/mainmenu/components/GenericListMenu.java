package com.welratec.starchart.ui.mainmenu.components;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welratec.starchart.R;
import com.welratec.starchart.ui.mainmenu.factories.MenuAnimationFactory;
import com.welratec.starchart.ui.mainmenu.factories.PageViewFactory;

import java.util.ArrayList;

/**
 * Displays a generic list menu.
 * 
 */
public class GenericListMenu
{
    private static final String TAG = "GenericListMenu";

    // Constants
    private static final int GENERIC_LIST_LAYOUT = R.layout.genericlistmenu;
    private static final int TITLE_VIEW = R.id.genericListTitle;
    private static final int LIST_VIEW = R.id.genericListView;

    // Views
    private View mxView = null; // Main view for generic list menu.
    private ListView mxListView = null; // List view inside the main view.

    // Adapters for lists
    private GenericListViewAdapter mxAdapter = null;
    /**
     * Becomes true after the first SetupListView. Later calls reuse the same adapter and item
     * list.
     */
    private boolean loadedList = false;

    // Main variables for layout
    private Activity mxActivity;

    private int miTitleStringResID;
    private ArrayList<IListItemData> maxItemData;

    /**
     * Constructor for GenericList.
     * 
     * 
     * @param vxActivity
     *                The activity the list menu is shown in
     * @param viStringResID
     *                The string resource ID for the title
     * @param vxItemData
     *                The items to show in the list
     */
    public GenericListMenu(Activity vxActivity, int viStringResID, ArrayList<IListItemData> vxItemData)
    {
	// Set variable information
	mxActivity = vxActivity;
	miTitleStringResID = viStringResID;
	maxItemData = vxItemData;
    }

    /**
     * Return the view of the list menu.
     * 
     * @return The view of the genericlistmenu.
     */
    public View GetView()
    {
	// Returns null before the first Show(true) and again after Show(false).
	return mxView;
    }

    /**
     * Return the list view of the generic list.
     * 
     * @return The list view of the generic list.
     */
    public ListView GetListView()
    {
	return mxListView;
    }

    /**
     * Return the list view's item. Return null if it doesn't exist.
     * 
     * @param viPosition
     *                Position of the item
     * @return The chosen item.
     */
    public IListItemData GetItem(int viPosition)
    {
	// Get the view object
	if (mxListView != null)
	{
	    // Get the object
	    return (IListItemData) mxListView.getItemAtPosition(viPosition);
	}

	// Returns null only before the first Show(true). After Show(false), mxListView still holds the
	// last list.
	return null;
    }

    /**
     * Show or hide the page.
     * 
     * @param vbShow
     *                Whether to show or hide the page.
     */
    public void Show(boolean vbShow)
    {
	// Show/Hide the page
	if (vbShow)
	{
	    // Open the view for the popup.
	    mxView = PageViewFactory.OpenViewFromRight(mxActivity, GENERIC_LIST_LAYOUT);

	    // Setup elements.
	    mxListView = (ListView) mxView.findViewById(LIST_VIEW);

	    // Set the title of the popup.
	    TextView xTitle = (TextView) mxView.findViewById(TITLE_VIEW);
	    xTitle.setText(miTitleStringResID);

	    // Setup the list view.
	    SetupListView();
	}
	else
	{
	    // Close the popup page if one is open.
	    MenuAnimationFactory.AnimateOutFromRight(mxView);
	    // Only mxView is cleared. mxListView and the adapter stay, so the next Show(true)
	    // reattaches the same adapter.
	    mxView = null;
	}
    }

    /**
     * Set up the list view with the item data. The adapter is created only once.
     */
    private void SetupListView()
    {
	// No list
	if (!loadedList)
	{
	    // Context thats needed
	    LayoutInflater xInflater = LayoutInflater.from(mxActivity);

	    // Inflate the list items from the single item layout resource
	    GenericListItemBuilder xCustomListBuilder = new GenericListItemBuilder(xInflater);

	    // Set the adapter
	    mxAdapter = new GenericListViewAdapter(mxActivity, maxItemData, xCustomListBuilder);

	    // A new ListView is inflated on every Show(true), and this one adapter is attached to each
	    // of them.
	    loadedList = true;
	}

	// Set the adapter.
	mxListView.setAdapter(mxAdapter);

	// Clear any selection.
	mxListView.setSelected(false);
    }
}
