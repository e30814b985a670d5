package com.welratec.starchart.iaps;

import com.welratec.starchart.ui.mainmenu.components.IListItemData;
import com.welratec.starchart.xplat.AppDataNativeInterface;
import com.welratec.starchart.xplat.CommandID;

/**
 * Something the store sells: the app data it unlocks, its name and buy button, the command the
 * button gives, and the dialog shown once it is bought.
 */
public class IAPItem implements IListItemData
{
	public final AppDataNativeInterface.AppDataElementEnum meIAPDataValue;
	public final int miNameID;
	public final int miButtonID;
	public final CommandID buttonCommand;
	public final int miUnlockedDlgTitleID;
	public final int miUnlockedDlgMessageID;

	public IAPItem(AppDataNativeInterface.AppDataElementEnum eIAPDataValue, int iNameID, int iButtonID, CommandID eButtonCommand,
	               int iUnlockedDlgTitleID, int iUnlockedDlgMessageID)
	{
		meIAPDataValue = eIAPDataValue;
		miNameID = iNameID;
		miButtonID = iButtonID;
		buttonCommand = eButtonCommand;
		miUnlockedDlgTitleID = iUnlockedDlgTitleID;
		miUnlockedDlgMessageID = iUnlockedDlgMessageID;
	}

	@Override
	public int GetName()
	{
		return miNameID;
	}

	@Override
	public int GetIcon()
	{
		return miButtonID;
	}

	@Override
	public float GetIconScale()
	{
		return 1.0f;
	}
}
