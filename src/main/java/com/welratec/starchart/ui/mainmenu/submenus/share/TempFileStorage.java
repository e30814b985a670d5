package com.welratec.starchart.ui.mainmenu.submenus.share;

import android.graphics.Bitmap;
import android.util.Log;

import com.welratec.starchart.StarChartBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps images for a while in the app's external cache, where other apps can read them.
 */
public class TempFileStorage
{
	private static final int JPEG_QUALITY = 90;

	/** Saves the bitmap as a JPEG named after baseName and gives its path (null if it failed). */
	public static String SaveBitmap(Bitmap xBitmap, String sBaseName)
	{
		File xDirectory = StarChartBase.getContext().getExternalCacheDir();
		if (xDirectory == null)
		{
			// If external storage is unavailable, the internal cache is used, and other apps
			// cannot read it there.
			xDirectory = StarChartBase.getContext().getCacheDir();
		}
		// The same base name overwrites the earlier image.
		File xFile = new File(xDirectory, sBaseName + ".jpg");
		try
		{
			FileOutputStream xOut = new FileOutputStream(xFile);
			boolean lbSaved = xBitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, xOut);
			xOut.close();
			// A failed compress gives null even though the file was made.
			return lbSaved ? xFile.getAbsolutePath() : null;
		}
		catch (IOException e)
		{
			Log.e("TempFileStorage", "Could not save " + xFile + ": " + e.getMessage());
			return null;
		}
	}
}
