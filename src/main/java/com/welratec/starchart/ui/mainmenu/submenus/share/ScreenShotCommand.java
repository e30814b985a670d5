/*
 * Captures the current frame buffer at the given size and hands the pixel bytes and that size to
 * the listener given at construction.
 */
package com.welratec.starchart.ui.mainmenu.submenus.share;

import com.welratec.engine.render.ScreenCaptureInterface;

public class ScreenShotCommand
{
	private static final String TAG = "ScreenShotCommand";

	public abstract static class OnScreenShotCompleteListener
	{
		public abstract void OnScreenShotComplete(byte[] pixels, int screenWidth, int screenHeight);
	}

	private OnScreenShotCompleteListener mxListener;

	public ScreenShotCommand(OnScreenShotCompleteListener listener)
	{
		mxListener = listener;
	}

	public void TakeScreenShot(int screenWidth, int screenHeight)
	{
		byte[] pixels = ScreenCaptureInterface.GrabFrameBuffer(screenWidth, screenHeight);
		// The listener runs synchronously on the thread that called TakeScreenShot, with the same
		// width and height used for the capture.
		mxListener.OnScreenShotComplete(pixels, screenWidth, screenHeight);
	}
}
