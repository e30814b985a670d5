package com.welratec.starchart;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.welratec.android.opengl.Texture2D;
import com.welratec.starchart.ui.AndroidUIManager;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The app's images as textures, made on first use and kept: images from res/raw or res/drawable,
 * and strings drawn as text. Textures belong to one GL context, so load() starts afresh.
 */
public class Assets
{
	private static final int TEXT_SIZE = 10;

	private static Assets spxInstance;

	private final HashMap<Integer, Texture2D> mxImages = new HashMap<Integer, Texture2D>();
	private Typeface mpxTypeface;
	private float mfTextScale = 1.0f;

	public Assets()
	{
		spxInstance = this;
	}

	public static Assets GetInstance()
	{
		return spxInstance;
	}

	public void load()
	{
		mxImages.clear();
	}

	public void SetTypeface(Typeface typeface)
	{
		mpxTypeface = typeface;
	}

	/** The texture of a raw or drawable image, or of a string's text. */
	public Texture2D getImage(int resId)
	{
		Texture2D image = mxImages.get(resId);
		if (image == null)
		{
			Context context = StarChartBase.getContext();
			if ("string".equals(context.getResources().getResourceTypeName(resId)))
			{
				Paint paint = new Paint();
				paint.setTypeface(mpxTypeface);
				paint.setTextSize(AndroidUIManager.getActualFontSize(TEXT_SIZE) * mfTextScale);
				paint.setAntiAlias(true);
				paint.setARGB(255, 255, 255, 255);
				image = new Texture2D(context.getString(resId), paint);
			}
			else
			{
				image = new Texture2D(resId);
			}
			mxImages.put(resId, image);
		}
		return image;
	}

	/** Text textures are made again, at the text size times scale. */
	public void reloadText(float scale)
	{
		mfTextScale = scale;
		Context context = StarChartBase.getContext();
		for (Iterator<Integer> ids = mxImages.keySet().iterator(); ids.hasNext();)
		{
			if ("string".equals(context.getResources().getResourceTypeName(ids.next())))
			{
				ids.remove();
			}
		}
	}
}
