package com.welratec.starchart.ui.mainmenu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import com.welratec.starchart.iaps.IAPModel;
import com.welratec.starchart.ui.UICommandDispatcher;
import com.welratec.starchart.ui.mainmenu.components.GenericExpandableListAdapter;
import com.welratec.starchart.ui.mainmenu.components.GenericGroupItemBuilder;
import com.welratec.starchart.ui.mainmenu.components.GenericSectionData;
import com.welratec.starchart.ui.mainmenu.mainmenu.IPlatformMenuView;
import com.welratec.starchart.xplat.AppDataNativeInterface;
import com.welratec.starchart.xplat.AppStateInterface;
import com.welratec.starchart.xplat.UINativeInterface;

/**
 * Connects the main menu list to the platform view. Tapping a child does one of three things: it
 * queues an app-state change for Location, cycles the Night Mode or AR setting in place, or asks
 * MainMenuController to open a page.
 */
public class MainMenuViewController
{
	private static final String TAG = "MainMenuViewController";

	// Main variables
	private Activity mxActivity;
	private UICommandDispatcher mxCommandDispatcher;
	private MainMenuController mxMainMenuController;
	private IAPModel mxIAPModel;

	// View variables
	private ExpandableListView mxListView = null;
	private IPlatformMenuView mxView = null;

	// View adapter
	private GenericExpandableListAdapter mxListAdapter = null; 

	public MainMenuViewController(Activity vxActivity, UICommandDispatcher vxCommandDispatcher, MainMenuController vxMainMenuController, IPlatformMenuView vxView, IAPModel vxIAPModel)
	{
		// Load instance variables.
		mxActivity = vxActivity;               
		mxCommandDispatcher = vxCommandDispatcher;
		mxMainMenuController = vxMainMenuController;
		mxIAPModel = vxIAPModel;
		
		// Load main menu layout.
		mxView = vxView;
		// The view is given this controller before GetListView is called, and SetupLists works on
		// whatever list view that call returns.
		mxView.Initialise(this);

		// Load the list.
		mxListView = mxView.GetListView();
		SetupLists();
	}

	private void SetupLists()
	{
		// Drop the group indicator
		mxListView.setGroupIndicator(null);

		// Get the style
		LayoutInflater xInflater = LayoutInflater.from(mxActivity);
		GenericGroupItemBuilder xGroupBuilder = new GenericGroupItemBuilder(mxActivity, xInflater);
		MainMenuChildItemBuilder xChildBuilder = new MainMenuChildItemBuilder(xInflater);

		// Get the sections
		MainMenuSectionFilter xSectionFilter = new MainMenuSectionFilter(mxIAPModel);
		GenericSectionData[] xMenuSections = xSectionFilter.GetFilteredMenuSections();

		// Load adaptor
		mxListAdapter = new GenericExpandableListAdapter(mxListView, xGroupBuilder, xChildBuilder, xMenuSections);

		// Load the list            
		mxListView.setAdapter(mxListAdapter);
		
		// Expand the first two groups (sections of the menu) by default
		mxListView.expandGroup(0);
		// This needs the filtered menu to hold at least two sections. Only groups 0 and 1 start
		// expanded.
		mxListView.expandGroup(1);

		// Set up the listeners
		SetupListeners(mxListView, mxListAdapter);
	}

	// Set up the click listeners for the list
	private void SetupListeners(ExpandableListView vxListView, final GenericExpandableListAdapter vxListAdapter)
	{
		// Set up a listener for list items
		vxListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				// Is it the location option?
				MainMenuItemData xItemData = (MainMenuItemData) vxListAdapter.getChild(groupPosition, childPosition);
				// Every child in the filtered sections must be a MainMenuItemData. Any other
				// IListItemData type makes this cast throw.
				if (xItemData.GetMenuCategory() == MainMenuCategoryEnum.LOCATION_MENU)
				{
					// Go to location menu.
					ChangeAppStateCommand xChangeAppStateCommand = new ChangeAppStateCommand(AppStateInterface.AppState.Location_Menu);
					mxCommandDispatcher.QueueCommand(xChangeAppStateCommand);
				}
				// Night Mode and AR Mode entries are not opened as pages; tapping them
				// cycles through their states like the options of a switch
				else if (xItemData.GetMenuCategory() == MainMenuCategoryEnum.SETTINGS_MENU
				      && (xItemData.GetMenuSubCategory() == MainMenuSubCategoryEnum.AR_SUBCATEGORY
				       || xItemData.GetMenuSubCategory() == MainMenuSubCategoryEnum.NIGHTMODE_SUBCATEGORY))
				{
					// Night Mode cycles Automatic, then On, then Off, then Automatic again.
					// Without a light sensor, Off goes straight to On. AR always cycles Automatic,
					// On, Off, Automatic. The automatic flag is checked first, so the enabled flag
					// is ignored while automatic is set.
					boolean vbIsAutomatic;
					boolean vbIsEnabled;

					switch (xItemData.GetMenuSubCategory())
					{
					case NIGHTMODE_SUBCATEGORY:
						vbIsAutomatic = AppDataNativeInterface.GetAppDataBool(AppDataNativeInterface.AppDataElementEnum.AutoNightMode_Setting);
						vbIsEnabled = AppDataNativeInterface.GetAppDataBool(AppDataNativeInterface.AppDataElementEnum.NightMode_Setting);
						if (vbIsAutomatic)    // Automatic
						{
							// Leaving automatic writes both flags, so the next tap sees "On" and
							// turns it off.
							AppDataNativeInterface.SetAppDataBool(AppDataNativeInterface.AppDataElementEnum.AutoNightMode_Setting, false);
							AppDataNativeInterface.SetAppDataBool(AppDataNativeInterface.AppDataElementEnum.NightMode_Setting, true);
						}
						else if (vbIsEnabled) // On
							AppDataNativeInterface.SetAppDataBool(AppDataNativeInterface.AppDataElementEnum.NightMode_Setting, false);
						else // Off
						{
							// Switch to automatic if sensors are available
							if (UINativeInterface.IsLightSensorAvailable())
								AppDataNativeInterface.SetAppDataBool(AppDataNativeInterface.AppDataElementEnum.AutoNightMode_Setting, true);
							// If not, just enable it
							else
								AppDataNativeInterface.SetAppDataBool(AppDataNativeInterface.AppDataElementEnum.NightMode_Setting, true);
						}
						break;

					case AR_SUBCATEGORY:
						vbIsAutomatic = AppDataNativeInterface.GetAppDataBool(AppDataNativeInterface.AppDataElementEnum.AutoAR_Setting);
						vbIsEnabled = AppDataNativeInterface.GetAppDataBool(AppDataNativeInterface.AppDataElementEnum.ARMode_Setting);
						if (vbIsAutomatic)    // Automatic
						{
							AppDataNativeInterface.SetAppDataBool(AppDataNativeInterface.AppDataElementEnum.AutoAR_Setting, false);
							AppDataNativeInterface.SetAppDataBool(AppDataNativeInterface.AppDataElementEnum.ARMode_Setting, true);
						}
						else if (vbIsEnabled) // On
							AppDataNativeInterface.SetAppDataBool(AppDataNativeInterface.AppDataElementEnum.ARMode_Setting, false);
						else // Off
							AppDataNativeInterface.SetAppDataBool(AppDataNativeInterface.AppDataElementEnum.AutoAR_Setting, true);
						break;

					default:
						break;
					}

					// Rows are redrawn so they show the setting that was just written.
					vxListAdapter.notifyDataSetChanged();
				}
				else
				{
					// Load the options for the page based on the menu selection.
					mxMainMenuController.OpenPage(xItemData.GetMenuCategory(), xItemData.GetMenuSubCategory());
				}
				// Returning true marks every child click as handled, including taps that change
				// nothing.
				return true;
			}            
		});
	}
	
	// Refresh list by obtaining the sections and data again
	public void RefreshList()
	{
		// The sections are rebuilt from the IAP model, so the groups shown can change between
		// refreshes.
		MainMenuSectionFilter xSectionFilter = new MainMenuSectionFilter(mxIAPModel);
		GenericSectionData[] xMenuSections = xSectionFilter.GetFilteredMenuSections();

		mxListAdapter.SetNewData(xMenuSections);
	}

	// Open the menu.
	public void Open()
	{
		// Refreshing before opening means the view never shows sections from an earlier IAP state.
		RefreshList();
		mxView.Open();
	}

	// Close the menu.
	public void Close()
	{
		mxView.Close();
	}

	public boolean IsOpen()
	{
		return mxView.IsOpen();
	}
}
