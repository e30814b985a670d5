package com.welratec.starchart;

import com.welratec.android.opengl.CGPoint;
import com.welratec.android.opengl.CGRect;
import com.welratec.android.opengl.Texture2D;
import com.welratec.starchart.jniinterface2.CommandInterfaceSCCommon;
import com.welratec.starchart.xplat.CommandID;

/**
 * A button drawn over the sky that gives the core a command when pressed. A two-state button
 * shows and gives the "on" image and command, or the "off" ones.
 */
public class Button
{
	private static float sfScale = 1.0f;

	private final CommandID meOnID, meOffID;
	private final Texture2D mxOnImage, mxOffImage;
	private boolean mbEnabled = true;
	private boolean mbOn = true;
	private CGRect mxRect = new CGRect(0, 0, 0, 0);

	public Button(CommandID eID, Texture2D xImage)
	{
		this(eID, xImage, eID, xImage);
	}

	public Button(CommandID eOnID, Texture2D xOnImage, CommandID eOffID, Texture2D xOffImage)
	{
		meOnID = eOnID;
		mxOnImage = xOnImage;
		meOffID = eOffID;
		mxOffImage = xOffImage;
	}

	/** Buttons are sized for the screen's density. */
	public static void SetScaleFromDPI()
	{
		sfScale = StarChartBase.getContext().getResources().getDisplayMetrics().density;
	}

	public boolean isEnabled()
	{
		return mbEnabled;
	}

	public void setEnabled(boolean bEnabled)
	{
		mbEnabled = bEnabled;
	}

	public void setOn(boolean bOn)
	{
		mbOn = bOn;
	}

	public CommandID GetCommandOnID()
	{
		return meOnID;
	}

	private Texture2D Image()
	{
		return mbOn ? mxOnImage : mxOffImage;
	}

	public float getWidth()
	{
		return Image().width * sfScale;
	}

	public float getHeight()
	{
		return Image().height * sfScale;
	}

	/** Draws the button from its bottom left corner. */
	public void draw(CGPoint xPoint, float fRotation)
	{
		mxRect = new CGRect(xPoint.x, xPoint.y, getWidth(), getHeight());
		Image().drawRotatedFromPoint(xPoint, fRotation, sfScale, sfScale);
	}

	/** Whether the tap is on the button where it was last drawn; if so its command is given. */
	public boolean checkPress(CGPoint xTapPoint)
	{
		if (!mxRect.containsPoint(xTapPoint))
		{
			return false;
		}
		CommandInterfaceSCCommon.DoCommandWithID(mbOn ? meOnID : meOffID);
		return true;
	}
}
