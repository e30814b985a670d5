/*
 * Builds the main-menu panel: an ExpandableListView added once to the content layout at a fixed
 * width and full height, and kept hidden with GONE until opened. Open makes the panel visible and
 * brings it to the front; RefreshTopMargin moves it below the bar. Initialise must run before the
 * other methods, since it creates the list view they use.
 */
package com.welratec.starchart.ui.mainmenu.mainmenu;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.welratec.starchart.R;
import com.welratec.starchart.ui.mainmenu.MainMenuViewController;

/**
 * The main menu: a list down the left of the screen, over the sky, below the action bar.
 */
public class MainMenuView implements IPlatformMenuView
{
	private static final int WIDTH_DP = 280;

	private final Activity mxActivity;
	private ExpandableListView mxListView;
	/**
	 * Volatile so IsOpen gives the latest value when called from other threads.
	 */
	private volatile boolean mbOpen;

	public MainMenuView(Activity xActivity)
	{
		mxActivity = xActivity;
	}

	@Override
	public void Initialise(MainMenuViewController xController)
	{
		mxListView = new ExpandableListView(mxActivity);
		// Black at alpha 230 of 255, about 90 percent opaque.
		mxListView.setBackgroundColor(Color.argb(230, 0, 0, 0));
		mxListView.setVisibility(View.GONE);
		// For example, 280 dp becomes 560 px at density 2.0.
		int iWidth = (int) (WIDTH_DP * mxActivity.getResources().getDisplayMetrics().density);
		ViewGroup xContent = (ViewGroup) mxActivity.findViewById(R.id.content_layout);
		// FrameLayout parameters are margin parameters, which is what lets the cast in
		// RefreshTopMargin succeed.
		xContent.addView(mxListView, new FrameLayout.LayoutParams(iWidth, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public ExpandableListView GetListView()
	{
		return mxListView;
	}

	@Override
	public void Open()
	{
		mxListView.setVisibility(View.VISIBLE);
		// Brings the panel above page views that were added to the same container after it.
		mxListView.bringToFront();
		mbOpen = true;
	}

	@Override
	public void Close()
	{
		mxListView.setVisibility(View.GONE);
		mbOpen = false;
	}

	@Override
	public boolean IsOpen()
	{
		return mbOpen;
	}

	@Override
	public void RefreshTopMargin(int iPixels)
	{
		ViewGroup.MarginLayoutParams xParams = (ViewGroup.MarginLayoutParams) mxListView.getLayoutParams();
		xParams.topMargin = iPixels;
		mxListView.setLayoutParams(xParams);
	}
}
