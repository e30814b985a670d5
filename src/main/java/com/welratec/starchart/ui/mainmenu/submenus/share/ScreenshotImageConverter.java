package com.welratec.starchart.ui.mainmenu.submenus.share;

import android.graphics.Bitmap;

public class ScreenshotImageConverter
{
	/**
	 * Expects at least width*height*4 bytes of RGBA with the bottom row first. The bitmap is
	 * filled top row first in ARGB.
	 */
	public static Bitmap CreateBitmap(byte[] pixels, int screenWidth, int screenHeight)
	{
		// Create bitmap of the snapshot
		Bitmap scrnShotBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);

		// Fill in the bitmap with the screenshot pixel data
		int srcRow;
		int srcColumn;
		int pos;
		int pixelColour;
		for(int mnY = 0; mnY < screenHeight; mnY++)
		{
			// Work from the bottom up
			srcRow = screenHeight - 1 - mnY;

			for(int mnX = 0; mnX < screenWidth; mnX++)
			{
				// Work from the left to the right
				srcColumn = mnX;

				// Each pixel is 4 bytes (RGBA) in the snapshot
				pos = ((srcRow * screenWidth) + srcColumn) * 4;

				// Convert block of 4 bytes into a 32-bit int for ARGB

				// Alpha
				pixelColour = 0;
				// The 0xFF mask stops a signed byte spreading its sign bits into the other
				// channels.
				pixelColour += ((pixels[pos + 3] & 0xFF) << 24);

				// Red
				pixelColour += ((pixels[pos + 0] & 0xFF) << 16);

				// Green
				pixelColour += ((pixels[pos + 1] & 0xFF) << 8);

				// Blue
				pixelColour += ((pixels[pos + 2] & 0xFF) << 0);

				scrnShotBitmap.setPixel(mnX, mnY, pixelColour);
			}
		}
		return scrnShotBitmap;
	}

}
