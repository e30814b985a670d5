/*
 * Builds each main-menu row with the generic builder. For the Night mode and AR mode rows, it then
 * appends the current state of that setting, read from the shared app data, to the row's name.
 */
package com.welratec.starchart.ui.mainmenu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welratec.starchart.R;
import com.welratec.starchart.ui.mainmenu.components.GenericListItemBuilder;
import com.welratec.starchart.ui.mainmenu.components.IListItemData;
import com.welratec.starchart.xplat.AppDataNativeInterface;
import com.welratec.starchart.xplat.AppDataNativeInterface.AppDataElementEnum;

/**
 * The entries of the main menu; the Night mode and AR mode entries also say their state.
 */
public class MainMenuChildItemBuilder extends GenericListItemBuilder
{
	public MainMenuChildItemBuilder(LayoutInflater vxInflater)
	{
		super(vxInflater);
	}

	@Override
	public View SetView(View vxConvertView, ViewGroup vxParent, IListItemData vxItemData)
	{
		View xView = super.SetView(vxConvertView, vxParent, vxItemData);
		// The cast assumes every row passed in is a MainMenuItemData. A result of 0 means the row
		// gets no state suffix.
		int iStateResID = StateResID(((MainMenuItemData) vxItemData).GetMenuSubCategory());
		if (iStateResID != 0)
		{
			TextView xNameView = (TextView) xView.findViewById(R.id.generic_item_name);
			// Appends to the name text the base builder has just set, giving for example "Night
			// Mode: Automatic".
			xNameView.append(": " + xView.getContext().getString(iStateResID));
		}
		return xView;
	}

	private static int StateResID(MainMenuSubCategoryEnum eSubCategory)
	{
		switch (eSubCategory)
		{
			case NIGHTMODE_SUBCATEGORY:
				return State(AppDataElementEnum.AutoNightMode_Setting, AppDataElementEnum.NightMode_Setting);
			case AR_SUBCATEGORY:
				return State(AppDataElementEnum.AutoAR_Setting, AppDataElementEnum.ARMode_Setting);
			default:
				return 0;
		}
	}

	private static int State(AppDataElementEnum eAutomatic, AppDataElementEnum eOn)
	{
		// The automatic flag takes priority: when it is true the row reads Automatic, whatever the
		// manual on/off flag says.
		if (AppDataNativeInterface.GetAppDataBool(eAutomatic))
		{
			return R.string.Automatic;
		}
		return AppDataNativeInterface.GetAppDataBool(eOn) ? R.string.On : R.string.Off;
	}
}
