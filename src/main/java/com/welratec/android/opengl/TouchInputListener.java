/*
 * Declares the touch callbacks: down and release, tap and double tap, press start and stop, scroll
 * and fling with a Vector2D velocity, scale about a centre, and twist by a span.
 */
package com.welratec.android.opengl;

public interface TouchInputListener {
	public void onDown(CGPoint downPoint);
	public void onRelease();
	public void onTap(CGPoint tapPoint);
	public void onDoubleTap(CGPoint doubleTapPoint);
	public void onPressStart(CGPoint pressPoint);
	public void onPressStop();
	public void onScroll(CGPoint e1, CGPoint e2, Vector2D velocity);
	public void onFling(CGPoint e1, Vector2D velocity);
	public void onScale(CGPoint center, float span);
	public void onTwist(float span);
}
