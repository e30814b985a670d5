/*
 * Shared constants: a visibility threshold and the label font size.
 */
package com.welratec.starchart;

public class Globals
{
    public static final float kfVisibleThreshold = 5.0f;

	public static final int kiLabelFontSize = 10;
}
