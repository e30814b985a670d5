package com.welratec.starchart.ui.mainmenu;

import android.app.Activity;

import com.welratec.starchart.ui.AndroidUIManager;

/**
 * A menu page: it opens its view from its parent, passes back to an open child page first, and
 * on back returns to its parent.
 */
public abstract class BasicMenuPage implements IMenuPage
{
	protected Activity mpxActivity;
	protected IMenuPage mpxChildMenuOpened;
	private IMenuPage mpxParentMenu;

	public BasicMenuPage(Activity activity)
	{
		mpxActivity = activity;
	}

	@Override
	public void OnOpenFromParentMenu(IMenuPage parent)
	{
		mpxParentMenu = parent;
		OnOpenView();
	}

	@Override
	public void OnClosed()
	{
		if (mpxChildMenuOpened != null)
		{
			mpxChildMenuOpened.OnClosed();
			mpxChildMenuOpened = null;
		}
		OnCloseView();
	}

	@Override
	public void OnBackPressed()
	{
		if (mpxChildMenuOpened != null)
		{
			mpxChildMenuOpened.OnBackPressed();
		}
		else if (mpxParentMenu != null)
		{
			mpxParentMenu.OnReturnFromChildMenu(this);
		}
	}

	@Override
	public void OnReturnFromChildMenu(IMenuPage child)
	{
		mpxChildMenuOpened.OnClosed();
		mpxChildMenuOpened = null;
	}

	/** Closes every menu, once the current event is over. */
	protected void CloseAllMenus()
	{
		AndroidUIManager.GetInstance().CloseAllMenus();
	}

	protected abstract void OnOpenView();

	protected abstract void OnCloseView();
}
