/*
 * Inflates a page layout into the activity's content layout, sets its top padding to the action
 * bar height, and slides it in from the right. Each opened view is recorded in sxOpenViews.
 * RefreshMenuViewPadding moves those views when the bar height changes, and MenuAnimationFactory
 * removes a view from the list as it closes.
 */
package com.welratec.starchart.ui.mainmenu.factories;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;

import com.welratec.starchart.R;
import com.welratec.starchart.ui.AndroidUIManager;

import java.util.ArrayList;

/**
 * Opens menu pages over the sky, sliding in from the right, below the action bar.
 */
public class PageViewFactory
{
	private static final long SLIDE_MILLISECONDS = 250;

	/**
	 * Package-private so MenuAnimationFactory can remove a view when its page closes.
	 */
	static final ArrayList<View> sxOpenViews = new ArrayList<View>();

	public static View OpenViewFromRight(Activity xActivity, int iLayoutResID)
	{
		ViewGroup xContent = (ViewGroup) xActivity.findViewById(R.id.content_layout);
		// Inflates with the content layout as parent but not attached, so the layout parameters
		// resolve against it before the view is added explicitly.
		View xView = LayoutInflater.from(xActivity).inflate(iLayoutResID, xContent, false);
		// Only the top padding changes, keeping content below the bar; the layout's left, right
		// and bottom padding stay as they are.
		xView.setPadding(xView.getPaddingLeft(), AndroidUIManager.GetActionBarHeight(), xView.getPaddingRight(), xView.getPaddingBottom());
		xContent.addView(xView);
		sxOpenViews.add(xView);

		// Starts one parent width to the right and ends at the view's normal position.
		TranslateAnimation xSlide = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 1, TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_PARENT, 0);
		xSlide.setDuration(SLIDE_MILLISECONDS);
		xView.startAnimation(xSlide);
		return xView;
	}

	/** Keeps the open pages below an action bar of the new height. */
	public static void RefreshMenuViewPadding(Activity xActivity, int iTopPixels)
	{
		// Only views still opening or open are padded; views already sliding out have been removed
		// from the list.
		for (View xView : sxOpenViews)
		{
			xView.setPadding(xView.getPaddingLeft(), iTopPixels, xView.getPaddingRight(), xView.getPaddingBottom());
		}
	}
}
