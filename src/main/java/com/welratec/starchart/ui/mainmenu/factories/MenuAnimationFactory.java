/*
 * Slides a page view off to the right over 250 ms, then detaches it from its parent.
 */
package com.welratec.starchart.ui.mainmenu.factories;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Closes menu pages, sliding them out to the right.
 */
public class MenuAnimationFactory
{
	private static final long SLIDE_MILLISECONDS = 250;

	public static void AnimateOutFromRight(final View xView)
	{
		if (xView == null)
		{
			return;
		}
		// Drops the view from the open list at once, so padding refreshes stop touching it while
		// it slides out.
		PageViewFactory.sxOpenViews.remove(xView);
		// Moves from offset 0 to one full parent width to the right, with no vertical movement.
		TranslateAnimation xSlide = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_PARENT, 1,
				TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_PARENT, 0);
		xSlide.setDuration(SLIDE_MILLISECONDS);
		xSlide.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Posts the removal to the view's queue, so the hierarchy changes after the
				// animation callback has returned.
				xView.post(new Runnable()
				{
					@Override
					public void run()
					{
						ViewGroup xParent = (ViewGroup) xView.getParent();
						// The parent can be null if the view has already been detached.
						if (xParent != null)
						{
							xParent.removeView(xView);
						}
					}
				});
			}
		});
		xView.startAnimation(xSlide);
	}
}
