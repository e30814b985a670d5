package com.welratec.starchart.ui.mainmenu.mainmenu;

import android.widget.ExpandableListView;

import com.welratec.starchart.ui.mainmenu.MainMenuViewController;

/**
 * The panel that holds the main menu's list.
 */
public interface IPlatformMenuView
{
	void Initialise(MainMenuViewController xController);

	ExpandableListView GetListView();

	void Open();

	void Close();

	boolean IsOpen();

	void RefreshTopMargin(int iPixels);
}
