/*
 * Acts as the root of the menu page tree. It holds the main-menu list controller and at most one
 * open page, built from a category and subcategory. OpenPage always closes the current page before
 * building the next one, and a page leaving through OnReturnFromChildMenu is closed here. A back
 * press goes to the open page first and closes the main menu only when no page is open.
 */
package com.welratec.starchart.ui.mainmenu;

import android.app.Activity;
import android.content.res.Configuration;

import com.welratec.starchart.iaps.IAPModel;
import com.welratec.starchart.location.LocationModel;
import com.welratec.starchart.ui.UICommandDispatcher;
import com.welratec.starchart.ui.mainmenu.mainmenu.IPlatformMenuView;
import com.welratec.starchart.ui.mainmenu.submenus.HubbleViewerMenuController;
import com.welratec.starchart.ui.mainmenu.submenus.LocationMenuController;
import com.welratec.starchart.ui.mainmenu.submenus.share.ShareScreenshotMenuController;
import com.welratec.starchart.ui.mainmenu.submenus.store.StoreMenuController;
import com.welratec.starchart.ui.mainmenu.troubleshooting.ARCalibrationMenuController;

/**
 * The main menu and the pages it opens; the root of the page tree. Runs on the UI thread
 * (MainMenuThreadManager brings the calls there).
 */
public class MainMenuController implements IMenuPage
{
	private final Activity mxActivity;
	private final UICommandDispatcher mxCommandDispatcher;
	private final IAPModel mxIAPModel;
	private final LocationModel mxLocationModel;
	private final MainMenuViewController mxMainMenuViewController;
	/**
	 * Volatile because MainMenuThreadManager calls IsMenuOpen directly from other threads, not
	 * through the handler.
	 */
	private volatile IMenuPage mxOpenPage;

	public MainMenuController(Activity xActivity, UICommandDispatcher xCommandDispatcher, IPlatformMenuView xMenuView,
	                          IAPModel xIAPModel, LocationModel xLocationModel)
	{
		mxActivity = xActivity;
		mxCommandDispatcher = xCommandDispatcher;
		mxIAPModel = xIAPModel;
		mxLocationModel = xLocationModel;
		mxMainMenuViewController = new MainMenuViewController(xActivity, xCommandDispatcher, this, xMenuView, xIAPModel);
	}

	public void OpenMenu()
	{
		mxMainMenuViewController.Open();
	}

	public boolean IsMainMenuOpen()
	{
		return mxMainMenuViewController.IsOpen();
	}

	/** Whether the main menu or a page is open. */
	public boolean IsMenuOpen()
	{
		return mxOpenPage != null || mxMainMenuViewController.IsOpen();
	}

	/** Opens the page of the category (and subcategory), in place of any page open now. */
	public void OpenPage(MainMenuCategoryEnum eCategory, MainMenuSubCategoryEnum eSubCategory)
	{
		// Closes first, so the old page releases its view and listeners even when the new category
		// produces no page.
		ClosePage();
		IMenuPage xPage = CreatePage(eCategory, eSubCategory);
		// CreatePage returns null for HOME_MENU and for settings subcategories with no page of
		// their own. In that case nothing opens and mxOpenPage stays null.
		if (xPage != null)
		{
			mxOpenPage = xPage;
			xPage.OnOpenFromParentMenu(this);
		}
	}

	/**
	 * Builds a fresh page on every call. For example, IAP_MENU passes its subcategory on to the
	 * store page, while SETTINGS_MENU with NIGHTMODE_SUBCATEGORY returns null.
	 */
	private IMenuPage CreatePage(MainMenuCategoryEnum eCategory, MainMenuSubCategoryEnum eSubCategory)
	{
		switch (eCategory)
		{
			case LOCATION_MENU:
				return new LocationMenuController(mxActivity, mxCommandDispatcher, mxLocationModel);
			case IAP_MENU:
				return new StoreMenuController(mxActivity, mxIAPModel, eSubCategory);
			case SETTINGS_MENU:
				switch (eSubCategory)
				{
					case SHARE_SUBCATEGORY:
						return new ShareScreenshotMenuController(mxActivity);
					case AR_CALIBRATION_SUBCATEGORY:
						return new ARCalibrationMenuController(mxActivity, mxCommandDispatcher);
					case HUBBLE_SUBCATEGORY:
						return new HubbleViewerMenuController(mxActivity, mxCommandDispatcher);
					default:
						return null;
				}
			default:
				return null;
		}
	}

	private void ClosePage()
	{
		IMenuPage xPage = mxOpenPage;
		// Clears the field before calling OnClosed, so any call made during the close finds no
		// open page and cannot close the same page twice.
		mxOpenPage = null;
		if (xPage != null)
		{
			xPage.OnClosed();
		}
	}

	public void CloseAllMenus()
	{
		ClosePage();
		// Closes the open page first, then hides the list.
		mxMainMenuViewController.Close();
	}

	public void OnConfigurationChanged(Configuration xNewConfig)
	{
		// Refreshes the list after a configuration change such as a rotation.
		mxMainMenuViewController.RefreshList();
	}

	@Override
	public void OnOpenFromParentMenu(IMenuPage xParent)
	{
		OpenMenu();
	}

	@Override
	public void OnClosed()
	{
		CloseAllMenus();
	}

	/** Back goes to the open page first, then closes the main menu. */
	@Override
	public void OnBackPressed()
	{
		// Reads the volatile field once, so the null check and the call act on the same page.
		IMenuPage xPage = mxOpenPage;
		if (xPage != null)
		{
			xPage.OnBackPressed();
		}
		else
		{
			mxMainMenuViewController.Close();
		}
	}

	@Override
	public void OnReturnFromChildMenu(IMenuPage xChild)
	{
		// Ignores the child argument and closes whatever page is currently open.
		ClosePage();
	}
}
