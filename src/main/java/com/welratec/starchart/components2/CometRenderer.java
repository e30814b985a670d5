/*
 * Keeps a static list with one CometRenderable per comet the core reports, and rebuilds it
 * whenever the core's count changes. Update projects each comet relative to the camera and stores
 * its screen position and its in-front, visible and tappable flags. DrawAll then draws the comets,
 * and findObjectClosestToPoint tests touches against the stored positions, so Update must run
 * first each frame.
 */
package com.welratec.starchart.components2;

import com.welratec.android.opengl.CGPoint;
import com.welratec.android.opengl.CGRect;
import com.welratec.android.opengl.Graphics;
import com.welratec.android.opengl.Vector2D;
import com.welratec.android.opengl.Vector3DDouble;
import com.welratec.starchart.SelectableObject;
import com.welratec.starchart.utilities.GlobalVariables;
import com.welratec.starchart.utilities.ScreenDensity;
import com.welratec.starchart.xplat.CometInterface;

import java.util.ArrayList;

/**
 * The comets, once bought, as the core places them: beside the satellites.
 */
public class CometRenderer
{
	private static final float TOUCH_RADIUS_TOLERANCE = 20.0f;

	/**
	 * Scratch output for Graphics.project, shared by every comet in Update.
	 */
	private static float[] screenPositionArray = new float[3];

	private static ArrayList<CometRenderable> objectArray = new ArrayList<CometRenderable>();

	public static void Initialise()
	{
		ArrayList<CometRenderable> comets = new ArrayList<CometRenderable>();
		for (int i = 0; i < CometInterface.GetCount(); i++)
		{
			comets.add(new CometRenderable(CometInterface.GetName(i), CometInterface.GetHash(i), i));
		}
		// The list is built aside and swapped in whole, so the field never refers to a half-filled
		// list.
		objectArray = comets;
	}

	public static void Update(double[] inpProjection, double[] inpView, CGRect aView, Vector3DDouble aCameraPosition)
	{
		// comets bought since the last frame show at once
		if (objectArray.size() != CometInterface.GetCount())
		{
			Initialise();
		}

		final CGRect spriteRect = new CGRect(0.0f, 0.0f, GlobalVariables.starSpritePage.width, GlobalVariables.starSpritePage.height);

		for (CometRenderable thing : objectArray)
		{
			Vector3DDouble position = thing.getDoublePrecisionPosition();
			boolean isInFront = Graphics.project(position.x - aCameraPosition.x, position.y - aCameraPosition.y, position.z - aCameraPosition.z, inpView, inpProjection, aView, screenPositionArray, false);
			CGPoint screenPosition = new CGPoint(screenPositionArray[0], screenPositionArray[1]);
			spriteRect.origin.set(screenPosition.x - spriteRect.size.width * 0.5f, screenPosition.y - spriteRect.size.height * 0.5f);

			thing.SetInFront(isInFront);
			thing.SetScreenPosition(screenPosition);
			// Visible only when in front and the sprite-sized box around the point overlaps the
			// view, so a comet off screen by less than half a sprite still counts.
			thing.SetVisible(isInFront && aView.intersectsRect(spriteRect));
			thing.SetTappable(thing.IsVisible());
		}
	}

	public static void DrawAll()
	{
		for (CometRenderable thing : objectArray)
		{
			thing.Draw();
		}
	}

	public static SelectableObject findObjectClosestToPoint(Vector2D aPos)
	{
		SelectableObject lClosest = null;
		// Starting at the tolerance means only comets within it can win: at density 2, 20 dip is
		// 40 px, and of comets 30 px and 25 px away, the 25 px one is chosen; on a tie, the
		// earlier comet stays.
		float closestDistance = ScreenDensity.ConvertDIPToPixels(TOUCH_RADIUS_TOLERANCE);
		for (CometRenderable thing : objectArray)
		{
			float distance = (float) Math.hypot(aPos.x - thing.screenPosition.x, aPos.y - thing.screenPosition.y);
			if (thing.IsTappable() && distance < closestDistance)
			{
				lClosest = thing;
				closestDistance = distance;
			}
		}
		return lClosest;
	}

	public static SelectableObject getComet(String cometName)
	{
		for (CometRenderable object : objectArray)
		{
			// Matching ignores case; the first match wins, and null means no comet has that name.
			if (object.GetName().equalsIgnoreCase(cometName))
			{
				return object;
			}
		}
		return null;
	}
}
