/*
 * Forwards menu actions to MainMenuController by posting them to the given handler, so they run on
 * that handler's thread in the order posted. The two query methods instead read the controller
 * directly on the caller's thread.
 */
package com.welratec.starchart.ui.mainmenu;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;

/**
 * Brings menu calls from any thread (the GL thread among them) onto the UI thread.
 */
public class MainMenuThreadManager
{
	private final MainMenuController mxController;
	private final Handler mxHandler;

	public MainMenuThreadManager(MainMenuController xController, Handler xUIThreadHandler, Activity xActivity)
	{
		mxController = xController;
		mxHandler = xUIThreadHandler;
	}

	public boolean IsMenuOpen()
	{
		// Not posted, so the answer comes from the controller's volatile state and may not yet
		// reflect calls still waiting in the queue.
		return mxController.IsMenuOpen();
	}

	public boolean IsMainMenuOpen()
	{
		return mxController.IsMainMenuOpen();
	}

	public void OnBackPressed()
	{
		// Returns at once; the controller handles the back press later, in queue order.
		mxHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				mxController.OnBackPressed();
			}
		});
	}

	public void OpenMenu()
	{
		mxHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				mxController.OpenMenu();
			}
		});
	}

	public void OpenPage(final MainMenuCategoryEnum eCategory, final MainMenuSubCategoryEnum eSubCategory)
	{
		mxHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				mxController.OpenPage(eCategory, eSubCategory);
			}
		});
	}

	public void CloseAllMenus()
	{
		mxHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				mxController.CloseAllMenus();
			}
		});
	}

	public void onConfigurationChanged(final Configuration xNewConfig)
	{
		mxHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// The configuration is captured as a final variable and passed along unchanged.
				mxController.OnConfigurationChanged(xNewConfig);
			}
		});
	}
}
