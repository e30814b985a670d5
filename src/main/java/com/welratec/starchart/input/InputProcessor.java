package com.welratec.starchart.input;

import com.welratec.android.opengl.CGPoint;
import com.welratec.android.opengl.CGRect;
import com.welratec.android.opengl.Vector2D;
import com.welratec.starchart.input2.SwipeObserver;
import com.welratec.starchart.xplat.input.InputInterface;

/**
 * Gathers the gestures that arrive on the UI thread and hands them over once a frame on the GL
 * thread: drags turn the sky (or go to a swipe observer that the drag began on), pinches zoom,
 * twists roll, taps select. Screen points are turned from the view's (y down) into GL's (y up).
 */
public class InputProcessor
{
	// Gathered on the UI thread
	private CGPoint mxRawDownPoint;
	private CGPoint mxRawCurrentPoint;
	private CGPoint mxRawTapPoint;
	private float mfDragX, mfDragY;
	private float mfScale = 1.0f;
	private float mfTwistDegrees;
	private boolean mbStartedTouching;
	private volatile boolean mbTouching;

	// This frame's, on the GL thread
	private float mfScreenHeight;
	private CGPoint mxDownPoint;
	private CGPoint mxCurrentPoint;
	private CGPoint mxTapPoint;
	private Vector2D mxDrag = new Vector2D(0, 0);
	private boolean mbStartedTouchingThisFrame;
	private SwipeObserver mxSwipeObserver;

	public synchronized void onDown(CGPoint xDownPoint, CGRect xScreen)
	{
		mxRawDownPoint = xDownPoint;
		mxRawCurrentPoint = xDownPoint;
		mbStartedTouching = true;
		mbTouching = true;
	}

	/** A long press does no more than the touch it began with. */
	public void onPressStart(CGPoint xPoint)
	{
	}

	public void onPressStop()
	{
	}

	public synchronized void onScale(CGPoint xFocus, float fScale)
	{
		mfScale *= fScale;
	}

	/** The finger moved by distance (Android's: previous less current). */
	public synchronized void onScroll(CGPoint xDownPoint, CGPoint xCurrentPoint, Vector2D xDistance)
	{
		mxRawCurrentPoint = xCurrentPoint;
		mfDragX -= xDistance.x;
		mfDragY += xDistance.y;
	}

	public synchronized void onTap(CGPoint xTapPoint)
	{
		mxRawTapPoint = xTapPoint;
	}

	public synchronized void onRelease()
	{
		mbTouching = false;
	}

	public synchronized void onTwist(float fRadians)
	{
		mfTwistDegrees += (float) Math.toDegrees(fRadians);
	}

	/** Takes what has gathered since the last frame; pinches, twists and taps go to the core. */
	public synchronized void updateInputs(CGRect xScreen, float fOrientation, float fDeltaTime)
	{
		mfScreenHeight = xScreen.size.height;
		mxDownPoint = ToGL(mxRawDownPoint);
		mxCurrentPoint = ToGL(mxRawCurrentPoint);
		mxTapPoint = ToGL(mxRawTapPoint);
		mxDrag = new Vector2D(mfDragX, mfDragY);
		mbStartedTouchingThisFrame = mbStartedTouching;

		if (mfScale != 1.0f)
		{
			InputInterface.Scale(mfScale);
		}
		if (mfTwistDegrees != 0.0f)
		{
			InputInterface.Twist(mfTwistDegrees);
		}
		if (mxTapPoint != null)
		{
			InputInterface.Tap();
		}

		mxRawTapPoint = null;
		mfDragX = mfDragY = 0;
		mfScale = 1.0f;
		mfTwistDegrees = 0;
		mbStartedTouching = false;
	}

	private CGPoint ToGL(CGPoint xViewPoint)
	{
		return xViewPoint == null ? null : new CGPoint(xViewPoint.x, mfScreenHeight - xViewPoint.y);
	}

	public boolean ConsumeStartedTouchingThisFrame()
	{
		boolean bStarted = mbStartedTouchingThisFrame;
		mbStartedTouchingThisFrame = false;
		return bStarted;
	}

	public CGPoint GetSwipeDownPoint()
	{
		return mxDownPoint;
	}

	/** The observer takes the drags of this touch; null lets them turn the sky. */
	public void RegisterSwipeObserver(SwipeObserver xObserver)
	{
		mxSwipeObserver = xObserver;
	}

	/** This frame's drag goes to the swipe observer, or else turns the sky. */
	public void UpdateSwipeObserver(CGRect xScreen)
	{
		if (mxDrag.x == 0 && mxDrag.y == 0)
		{
			return;
		}
		if (mxSwipeObserver != null)
		{
			mxSwipeObserver.HandleSwipe(xScreen, mxDownPoint, mxCurrentPoint, mxDrag);
		}
		else
		{
			InputInterface.Drag(mxDrag.x, mxDrag.y);
		}
	}

	public boolean IsScreenTapped()
	{
		return mxTapPoint != null;
	}

	public CGPoint GetScreenTapPosition()
	{
		return mxTapPoint;
	}

	public boolean IsTouching()
	{
		return mbTouching;
	}

	/** Ends the frame's input. */
	public void ClearAll()
	{
		mxTapPoint = null;
		mxDrag = new Vector2D(0, 0);
		if (!mbTouching)
		{
			mxSwipeObserver = null;
		}
	}
}
