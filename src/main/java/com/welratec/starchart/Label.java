package com.welratec.starchart;

import com.welratec.android.opengl.Texture2D;

/**
 * The name of a sky object as LabelRenderer draws it: at x, y (pixels) moved by the offsets,
 * to the right of the point unless centred.
 */
public class Label
{
	public float x, y;
	public float xOffset = 8.0f;
	public float yOffset;
	public float alpha = 1.0f;
	public float red = 1.0f, green = 1.0f, blue = 1.0f;
	public boolean selected;
	public boolean centred;
	public Texture2D nameTexture;
}
