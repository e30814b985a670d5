/*
 * Holds the static list of SatelliteRenderable objects built from the native satellite catalogue
 * and drives their per-frame state. Initialise must run first: it creates one object per native
 * index, picks an image by index and skips one index, which is enabled and appended separately
 * only on request. Update then projects each position relative to the camera, records the in-front
 * flag and screen position, and marks as visible and tappable only sprites whose rectangle meets
 * the view. Drawing and tap lookup read those flags from the shared list, and name lookup searches
 * it. getInstance returns a fresh wrapper each time, but all state is static.
 */
package com.welratec.starchart.components2;

import com.welratec.android.opengl.CGPoint;
import com.welratec.android.opengl.CGRect;
import com.welratec.android.opengl.Graphics;
import com.welratec.android.opengl.Texture2D;
import com.welratec.android.opengl.Vector2D;
import com.welratec.android.opengl.Vector3DDouble;
import com.welratec.starchart.Assets;
import com.welratec.starchart.R;
import com.welratec.starchart.SelectableObject;
import com.welratec.starchart.debug.DebugTextRenderer;
import com.welratec.starchart.utilities.GlobalVariables;
import com.welratec.starchart.utilities.ScreenDensity;
import com.welratec.starchart.xplat.SatelliteInterface;

import java.util.ArrayList;

public class SatelliteRenderer implements ISearchableCollection
{
	/**
	 * Tap radius in density-independent pixels, converted to pixels with ScreenDensity at test
	 * time.
	 */
	private static final float TOUCH_RADIUS_TOLERANCE = 20.0f;
	
	/**
	 * Scratch output for Graphics.project, shared by every object and every Update call.
	 */
	private static float[] screenPositionArray = new float[3];
	
	/**
	 * Null until Initialise runs; every other method dereferences it.
	 */
	private static ArrayList<SatelliteRenderable> objectArray;
		
	public static SatelliteRenderer getInstance()
	{
		// Instances carry no state: each call makes a new object that exposes the same static
		// list.
		return new SatelliteRenderer();
	}
	
	private SatelliteRenderer()
	{
	}
	
	@Override
	public SelectableObject[] GetSearchableList() 
	{
		// Copies into a new array, so callers get a snapshot rather than the list itself.
		SelectableObject[] list = new SelectableObject[objectArray.size()];
		objectArray.toArray(list);
		return list;
	}
	
	@Override
	public int GetCollectionNameResID()
	{
		return R.string.Satellites;
	}
	
	public static void Initialise(boolean lbEnableBattleSchool, Assets aAssets)
	{
		objectArray = new ArrayList<SatelliteRenderable>();
		
		int liSatelliteCount = SatelliteInterface.GetCount();
		final int i_ISS = 0;
		final int i_Hubble = 1;
		final int i_ENVISAT = 2;
		final int i_IRIDIUM_98 = 3;
		final int i_IRIS = 4;
		final int i_LANDSAT_7 = 5;
		final int i_NEOSSAT = 6;
		final int i_STRAND_1 = 7;
		final int i_UK_DMC_2 = 8;
		final int i_X_37B_OTV3 = 9;
		final int i_FUNCUBE = 10;
		final int i_ASTRA_2E = 11;
		final int i_AAUSAT3 = 12;
		// With no satellites this index becomes 0 and the loop does not run; otherwise it is 13,
		// the slot after the last named image.
		final int i_BATTLE_SCHOOL = (liSatelliteCount==0 ? 0 : i_AAUSAT3+1);

		// Only indices below the native count are visited, so index 13 is skipped here only when
		// the count is above 13.
		for(int i=0; i<liSatelliteCount; i++)
	    {
			Texture2D image;
			
			if (i == i_ISS)
			{
				image = aAssets.getImage(R.raw.iss);
			}
			else if (i == i_Hubble)
			{
				image = aAssets.getImage(R.raw.hubble);
			}
			else if (i == i_ENVISAT)
			{
				image = aAssets.getImage(R.raw.envisat);
			}
			else if (i == i_IRIDIUM_98)
			{
				image = aAssets.getImage(R.raw.iridium_98);
			}
			else if (i == i_IRIS)
			{
				image = aAssets.getImage(R.raw.iris);
			}	
			else if (i == i_LANDSAT_7)
			{
				image = aAssets.getImage(R.raw.landsat_7);
			}
			else if (i == i_NEOSSAT)
			{
				image = aAssets.getImage(R.raw.neossat);
			}
			else if (i == i_STRAND_1)
			{
				image = aAssets.getImage(R.raw.strand_1);
			}
			else if (i == i_UK_DMC_2)
			{
				image = aAssets.getImage(R.raw.uk_dmc_2);
			}
			else if (i == i_X_37B_OTV3)
			{
				image = aAssets.getImage(R.raw.x_37b_otv3);
			}
			else if (i == i_BATTLE_SCHOOL)
			{
				// skip adding the Battle School entry, instead add an entry for it elsewhere
				continue;
			}
			else if (i == i_FUNCUBE)
			{
				image = aAssets.getImage(R.raw.funcube);
			}
			else if (i == i_ASTRA_2E)
			{
				image = aAssets.getImage(R.raw.astra2e);
			}
			else if (i == i_AAUSAT3)
			{
				image = aAssets.getImage(R.raw.aausatcubesat2);
			}
			else
			{
				// Any index past the named ones gets the generic satellite image.
				image = aAssets.getImage(R.raw.satellite);
			}
			
	    	String lsName = SatelliteInterface.GetName(i);
	    	long lHash = SatelliteInterface.GetHash(i);
	    	boolean lSpecial = SatelliteInterface.IsSpecial(i);
	    	// Once index 13 is skipped, list positions and native indices differ, which is why
	    	// each object keeps its own index.
	    	objectArray.add(new SatelliteRenderable(lsName, null, lHash, i, lSpecial, image, false));		// we're not going to have any subnames for these
	    }

		if (lbEnableBattleSchool)
		{
			// Enabled on the native side before its name, hash and special flag are read.
			SatelliteInterface.EnableBattleSchoolSatellite();

	    	String lsName = SatelliteInterface.GetName(i_BATTLE_SCHOOL);
	    	long lHash = SatelliteInterface.GetHash(i_BATTLE_SCHOOL);
	    	boolean lSpecial = SatelliteInterface.IsSpecial(i_BATTLE_SCHOOL);
	    	// Appended last, and the only object created with mbIsBattleSchool true; when the
	    	// count is 0 it uses index 0.
	    	objectArray.add(new SatelliteRenderable(lsName, null, lHash, i_BATTLE_SCHOOL, lSpecial, aAssets.getImage(R.raw.endersgamebattleschool), lbEnableBattleSchool));		// we're not going to have any subnames for these
		}
	}
	
	public static void Update(double[] inpProjection, double[] inpView, CGRect aView, Vector3DDouble aCameraPosition)
	{		
		// Reports the Draw counts since the previous Update, then resets them for the next frame.
		DebugTextRenderer.UpdateSettingInt("Satellites Draw Count: ", SatelliteRenderable.siDrawCount);
		DebugTextRenderer.UpdateSettingInt("Satellites Label Draw Count: ", SatelliteRenderable.siLabelDrawCount);
		// reset draw count
		SatelliteRenderable.siDrawCount = 0;
		SatelliteRenderable.siLabelDrawCount = 0;
		
		// One sprite-sized rectangle reused for every object; only its origin moves.
		final CGRect spriteRect = new CGRect(0.0f, 0.0f, GlobalVariables.starSpritePage.width, GlobalVariables.starSpritePage.height);
		
		// go through the entire list
		for (int i=0; i<objectArray.size(); i++)
		{
			SatelliteRenderable thing = objectArray.get(i);

			// assume the object is off screen
			thing.SetVisible(false);

			// Get the positon of the object, by its own satellite index
			Vector3DDouble fPosition = thing.getDoublePrecisionPosition();
			
			// work out the screen position for this object
			boolean isInFront = Graphics.project(fPosition.x-aCameraPosition.x, fPosition.y-aCameraPosition.y, fPosition.z-aCameraPosition.z, inpView, inpProjection, aView, screenPositionArray, false);
			// Projection is done on camera-relative coordinates; screenPositionArray now holds
			// screen x and y, copied into a new CGPoint so each object keeps its own position.
			CGPoint screenPosition = new CGPoint(screenPositionArray[0], screenPositionArray[1]);

			thing.SetInFront(isInFront);
			thing.SetScreenPosition(screenPosition);
			// Cleared for every object and set again only when visible, so objects leaving the
			// view stop receiving taps.
			thing.SetTappable(false);

			if (isInFront)
			{
				// check if the object's bounding box is within the view region
				spriteRect.origin.set(screenPosition.x - GlobalVariables.starSpritePage.width*0.5f, screenPosition.y - GlobalVariables.starSpritePage.height*0.5f);
				// The rectangle is centred on the point; e.g. a 32x32 sprite at (10, 10) spans
				// (-6, -6) to (26, 26), so a partly visible sprite still counts.
				if (aView.intersectsRect(spriteRect))
				{
					// we can see that object
					thing.SetVisible(true);
					// this object is clickable
					thing.SetTappable(true);
				}
			}
		}
	}
	
	public static void DrawAllDebug()
	{
		// for each object in the list, render it
		for (int i=0; i<objectArray.size(); i++)
		{
			SatelliteRenderable thing = objectArray.get(i);
			
			// Only visible objects are drawn here, so in-front objects outside the view get no
			// label from this loop.
			if (thing.IsVisible())
			{
				thing.Draw();
			}
		}
	}

	public static SelectableObject findObjectClosestToPoint(Vector2D aPos)
	{
		SelectableObject lClosest = null;
		float lfClosestDistance = Float.MAX_VALUE;
		// for each object in the list, test to see if it's in the area
		for (int i=0; i<objectArray.size(); i++)
		{
			SelectableObject thing = objectArray.get(i);
			
			if (thing.IsTappable())
			{
				// Squared distance from the tap to the screen position set by the last Update.
				float liDistanceFromTapTemp = (aPos.x - thing.screenPosition.x)*(aPos.x - thing.screenPosition.x) + (aPos.y - thing.screenPosition.y)*(aPos.y - thing.screenPosition.y);
				
				// use sqrt from the math lib
				liDistanceFromTapTemp = (float) Math.sqrt(liDistanceFromTapTemp);
				
				// Converted on every tappable object, giving the same value each time.
				float touchRadiusPixelTolerance = ScreenDensity.ConvertDIPToPixels( TOUCH_RADIUS_TOLERANCE );
				// Strict comparisons: a tap exactly at the tolerance misses, and on equal
				// distances the earlier object in the list wins.
				if (liDistanceFromTapTemp < touchRadiusPixelTolerance && liDistanceFromTapTemp < lfClosestDistance)
				{
					lfClosestDistance = liDistanceFromTapTemp;
					lClosest = thing;
				}
		    }
		}
		
		// Null when no tappable object lies within tolerance, including before any Update has
		// marked objects tappable.
		return lClosest;
	}
	
	public static SelectableObject getSatellite(String satelliteName)
	{
	    SelectableObject satellite = null;
	    
	    // for each object in the list, test to see if it's the object we're looking for
		for (SatelliteRenderable object:objectArray)
		{
			// Case-insensitive full-name match; the first match in list order is returned, or null
			// when none matches.
			if (object.GetName().compareToIgnoreCase(satelliteName) == 0)
			{
			    satellite = object;
			    break;
			}
		}

	    return satellite;
	}
}
