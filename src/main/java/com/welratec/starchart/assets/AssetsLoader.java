package com.welratec.starchart.assets;

import android.graphics.Typeface;

import com.welratec.starchart.Assets;

/**
 * Prepares the app's assets when the GL surface is made.
 */
public class AssetsLoader
{
	private final Assets mpxAssets;

	public AssetsLoader(Assets assets)
	{
		mpxAssets = assets;
	}

	public void loadAssets()
	{
		mpxAssets.load();
	}

	/** Text is drawn in the typeface from now on. */
	public void recreateText(Typeface typeface)
	{
		mpxAssets.SetTypeface(typeface);
		mpxAssets.reloadText(1.0f);
	}
}
