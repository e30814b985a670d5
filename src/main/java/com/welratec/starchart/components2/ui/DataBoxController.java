/*
 * Coordinates the data box. It owns a view built over the shared model plus an off-screen arrow,
 * and routes taps and swipes to the view only while the view is enabled. Each frame, Update
 * refreshes both before Draw renders them. The constructor stores itself as the static instance
 * that GetInstance returns, so GetInstance gives null until one has been constructed.
 */
package com.welratec.starchart.components2.ui;

import com.welratec.android.opengl.CGPoint;
import com.welratec.android.opengl.CGRect;
import com.welratec.android.opengl.CustomText;
import com.welratec.android.opengl.Vector2D;
import com.welratec.starchart.Assets;
import com.welratec.starchart.SelectableObject;
import com.welratec.starchart.input2.SwipeObserver;
import com.welratec.starchart.ui.AndroidUIManager;

public class DataBoxController implements SwipeObserver
{
	private static DataBoxController spxInstance;

	private DataBoxModel mpxDataBoxModel;
	private DataBoxView mpxDataBoxView;
	private OffScreenArrow mpxOffScreenArrow;

	public static DataBoxController GetInstance()
	{
		return spxInstance;
	}
	
	public DataBoxController(DataBoxModel pxDataBoxModel, Assets pxAssets, AndroidUIManager pxUIManager)
	{
		mpxDataBoxModel = pxDataBoxModel;
		mpxDataBoxView = new DataBoxView(mpxDataBoxModel, pxAssets, pxUIManager);
		mpxOffScreenArrow = new OffScreenArrow(pxAssets);

        spxInstance = this;
	}

	public boolean HandleTap(CGPoint pxTapPoint)
	{
		// A tap counts as consumed only when the view is enabled and the view itself handles it.
		return mpxDataBoxView.isEnabled() ? mpxDataBoxView.HandleTap(pxTapPoint) : false;
	}
	
	public boolean WantsSwipeEvents(CGPoint pxTouchDown)
	{
		// Swipes are claimed only when they start inside the enabled view; HandleSwipe then
		// scrolls the view by the swipe vector.
		return mpxDataBoxView.isEnabled() && mpxDataBoxView.containsTouchPoint(pxTouchDown);
	}

	@Override
	public void HandleSwipe(CGRect screenViewportRect, CGPoint pxTouchDown, CGPoint pxCurrentPoint, Vector2D pxSwipeVector)
	{
		mpxDataBoxView.scroll(pxSwipeVector);
	}

	public void Update(CGRect targetRect, SelectableObject pxFocusedObject)
	{
		mpxOffScreenArrow.Update(pxFocusedObject, targetRect);
		mpxDataBoxView.Update(targetRect);
	}

	public void Draw(CGRect targetRect, float orientation, CustomText pCustomText)
	{
		// The off-screen arrow is only drawn while the data box is disabled.
		if(!mpxDataBoxView.isEnabled())
			mpxOffScreenArrow.Draw();

		mpxDataBoxView.draw(targetRect, orientation, pCustomText);
	}

    public void CloseDataBox()
    {
		// Closing refreshes the model with null, which clears the selection; the lines, size and
		// images built earlier are left in place.
		mpxDataBoxModel.RefreshData(null);
    }

    public void MinimiseDataBox()
    {
    }

    public void MaximiseDataBox()
    {
    }
}
