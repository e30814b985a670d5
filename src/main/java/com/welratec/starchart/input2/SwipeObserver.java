package com.welratec.starchart.input2;

import com.welratec.android.opengl.CGPoint;
import com.welratec.android.opengl.CGRect;
import com.welratec.android.opengl.Vector2D;

/**
 * Takes over a drag that starts on it, instead of the drag turning the sky.
 */
public interface SwipeObserver
{
	void HandleSwipe(CGRect screenViewportRect, CGPoint touchDown, CGPoint current, Vector2D swipeVector);
}
