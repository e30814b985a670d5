/*
 * Decides which sky object is selected after each input update. The selection is stored as a hash
 * in SelectionInterface and mapped back to an object through SelectableObject. updateSelection
 * takes a pending search result first, then a tap hit test from getSelectionToLockOnToFromTap, and
 * moves the camera through CameraInterface. In TourMode it clears any selection instead. It writes
 * the hash only when the selection changes and reports whether it did. The last constructed
 * instance is exposed through GetInstance.
 */
package com.welratec.starchart.ui;

import android.util.Log;

import com.welratec.android.opengl.CGPoint;
import com.welratec.android.opengl.CGSize;
import com.welratec.android.opengl.Graphics;
import com.welratec.android.opengl.Vector2D;
import com.welratec.starchart.Constellations;
import com.welratec.starchart.Messier;
import com.welratec.starchart.Messiers;
import com.welratec.starchart.Meteorite;
import com.welratec.starchart.Planets;
import com.welratec.starchart.SearchableObject;
import com.welratec.starchart.SelectableObject;
import com.welratec.starchart.Star;
import com.welratec.starchart.Stars;
import com.welratec.starchart.components2.CometRenderer;
import com.welratec.starchart.components2.SatelliteRenderer;
import com.welratec.starchart.components2.ui.SearchViewController;
import com.welratec.starchart.jniinterface2.CameraInterfaceSCCommon;
import com.welratec.starchart.xplat.AppDataNativeInterface;
import com.welratec.starchart.xplat.AppStateInterface;
import com.welratec.starchart.xplat.CameraInterface;
import com.welratec.starchart.xplat.input.SelectionInterface;

public class SelectionManager
{
	private Stars						                mpStars;
  private Messiers					              mpMessiers;
	private Planets						              mpPlanets;
	/**
	 * Its pending search result is consumed by updateSelection, which clears it once taken.
	 */
	SearchViewController                mpSearchViewController;		// to get the current item found in search.
	
	private static SelectionManager	gpxInstance = null;

	/**
	 * May be set to null, in which case the tap hit test skips Messier objects.
	 */
	public void SetMessiers(final Messiers arMessiers)	{ this.mpMessiers = arMessiers; }
  
  public SelectableObject GetSelectedItem()
	{
	  // The selection is read from the shared hash on every call rather than cached here, so
	  // changes made through SelectionInterface elsewhere are seen.
	  long pxiHash = SelectionInterface.GetSelectedHash();
	  
	  return SelectableObject.GetObjectFromHash(pxiHash);
  }
  
	
	public static SelectionManager GetInstance() { return gpxInstance; }
	
	public SelectionManager(	final Stars             xStars,
									          final Planets           xPlanets,
									          final Constellations    xConstellations,
                            final Messiers          xMessiers,
									          final SearchViewController xSearchViewController)
	{	
		gpxInstance = this;
		
		this.mpStars												= xStars;
		this.mpPlanets											= xPlanets;
    this.mpMessiers                     = xMessiers;
    this.mpSearchViewController         = xSearchViewController;
	}
	
	
	public boolean updateSelection( final double pxProjectionMatrix[], 
	                                final double pxCameraRotationMatrix[], 
	                                final CGPoint pxPos,
	                                final boolean bIsClick)
	{
		SelectableObject xSelection							= null;
		boolean          bIsNewSelection  				= false;
		
	  SelectableObject xCurrentSelection = GetSelectedItem();
	  
	  if (bIsClick)
	  {
	    Log.v("SelectionManager", "Updating Selection...");
	  }

		final AppStateInterface.AppState eCurrentAppState = AppStateInterface.GetAppState();
		
		// In TourMode, search results and taps are ignored. xSelection stays null, so an existing
		// selection counts as new and the hash is reset to 0.
		if (eCurrentAppState != AppStateInterface.AppState.TourMode)
		{
			
	    final SearchableObject xSearchedForObj = this.mpSearchViewController.GetSelectedObject();
			
      // Only selectable search results are taken. Any other result is left in the search
      // controller without being cleared.
      if( ( xSearchedForObj != null ) &&
          ( xSearchedForObj.isSelectableObject() ) )
      {
        Log.v("SelectionManager", "Found object from Search.");
      	xSelection = (SelectableObject)xSearchedForObj;
      	bIsNewSelection = true;
      	
      	// Cleared once taken, so the same search result is not selected again on the next update.
      	this.mpSearchViewController.ClearSelection();
      	
        SelectableObject xCurrentlyLockedOnObj = CameraInterfaceSCCommon.GetAnchoredObject();
        
        // The camera moves only when the found object is not already anchored and AR mode is off.
        // Home zooms onto it, other states lock onto it, and both fly there.
        if ( (xSearchedForObj != xCurrentlyLockedOnObj) && 
             (!AppDataNativeInterface.GetAppDataBool(AppDataNativeInterface.AppDataElementEnum.ARMode_Setting)))
        {
          if (eCurrentAppState == AppStateInterface.AppState.Home)
          {
          	CameraInterface.ZoomOnObject(xSelection.getHash(), true);
          }
          else
          {
            CameraInterface.LockOnObject(xSelection.getHash(), true);
          }
        }
      }
		
			// check if an item has been touched...
      
      if ( (xSelection == null) && 
           (bIsClick))
      {
      	final float fOrientation = 0.0f;      	
        
        Vector2D xTapPos = new Vector2D( pxPos.x, pxPos.y );
        
        xSelection = getSelectionToLockOnToFromTap( pxProjectionMatrix, pxCameraRotationMatrix, xTapPos, fOrientation );
        
        if (xSelection != null)
        {
          Log.v("SelectionManager", "Found object.");
                    
          // Tapping the current selection toggles it off. The lock is broken and both references
          // are nulled, so the hash becomes 0 and the method returns true.
          if (xSelection == xCurrentSelection)  // deselect object
          {
            // Clicked on an existing selection.
            CameraInterface.BreakLock();
            xCurrentSelection = null;
            xSelection = null;
            bIsNewSelection = true;
          }
          else
          {
            Log.v("SelectionManager", "Selected object hash: " + xSelection.getHash());
            // The lookup only feeds the log messages below and does not change the result.
            SelectableObject xHashedObj = SelectableObject.GetObjectFromHash(xSelection.getHash());
            if (xHashedObj==null)
              Log.e("SelectionManager", "No object found in hashmap!");
            else
              Log.v("SelectionManager", "Found object object found in hashmap.");
              
            boolean bFlyThere = false;
            // Unlike the search path, a tap locks on without flying the camera there.
            CameraInterface.LockOnObject(xSelection.getHash(), bFlyThere);
            Log.v("SelectionManager", "Back in Java.");
          }
        }
      }
      
      // A click that hits nothing, or no click at all, keeps the current selection.
      // xCurrentSelection was nulled on deselect, so a toggled-off selection stays cleared here.
      if ( xSelection == null )
      {
        xSelection = xCurrentSelection;
      }
		}
		else
		{
			// no selection for tours...
			if (xCurrentSelection != null)
			{
				bIsNewSelection = true;				
			}
		}


		// This catches a tap that found a different object. For example, with star A selected,
		// tapping star B leaves bIsNewSelection false until this check sets it.
		if ((bIsNewSelection == false) &&
		    (xSelection != xCurrentSelection))
		{
			bIsNewSelection = true;
		}

		if (bIsNewSelection)
		{
		  // 0 is written to mean no selection.
		  if (xSelection!=null)
        SelectionInterface.SetSelectedHash(xSelection.getHash());
      else
        SelectionInterface.SetSelectedHash(0);
		}

		return bIsNewSelection;
	}
	
  
  /**
   * Tries meteorites, then satellites, then comets, then planets, then stars and Messier objects,
   * and the first hit wins. Only the star search uses the projection and camera matrices.
   */
  public SelectableObject getSelectionToLockOnToFromTap( final double[] pxProjectionMatrix, 
                                                         final double[] pxCameraRotationMatrix, 
                                                         final Vector2D pxTapPoint, 
                                                         final float fOrientation )
  {
    SelectableObject xNewSelectableObject = null;
    
    // Check for meteors.
    final SelectableObject xTouchedMeteorite = Meteorite.findClosestObjectToPoint(pxTapPoint);
    
    if (xTouchedMeteorite != null)
    {
      xNewSelectableObject = xTouchedMeteorite;
    }
    else
    {
      // Check for satellites.
      final SelectableObject xTouchedSatellite = SatelliteRenderer.findObjectClosestToPoint(pxTapPoint);
      
      if (xTouchedSatellite != null)
      {
        xNewSelectableObject = xTouchedSatellite;
      }
      else
      {
        SelectableObject xTouchedComet = CometRenderer.findObjectClosestToPoint(pxTapPoint);
        
          if (xTouchedComet != null)
          {
            xNewSelectableObject = xTouchedComet;
          }
          else
          {
            // Check for planets.
            SelectableObject xTouchedPlanet = this.mpPlanets.findObjectClosestToPoint(pxTapPoint);
            
            if (xTouchedPlanet!=null)
            {
              xNewSelectableObject = xTouchedPlanet;
            }
            else
            {
              Star      xTouchedStar     = this.mpStars.findObjectClosestToPoint(pxProjectionMatrix, pxCameraRotationMatrix, pxTapPoint);
              Messier   xTouchedMessier  = null;
              
              if ( this.mpMessiers != null )
              {
                xTouchedMessier = this.mpMessiers.findObjectClosestToPoint(pxTapPoint);
              }
              
              // A Messier object is preferred over a star, unless it is wider than 5% of the
              // viewport and Star.pixelsFromTouch, read after the star search, is under a quarter
              // of its size. For example, in a 1000 px viewport an 80 px Messier object yields to
              // a star 15 px from the touch, but not to one 25 px away.
              if (xTouchedStar != null)
              {
                if (xTouchedMessier != null)
                {
                  xNewSelectableObject = xTouchedMessier;
                  
                  CGSize viewSize = Graphics.getViewportSize();
                  
                  // A large Messier object yields to a star tapped well inside it.
                  if (xTouchedMessier.getPixelSize() > viewSize.width * 0.05f)
                  {
                    if (Star.pixelsFromTouch < xTouchedMessier.getPixelSize() * 0.25f)
                    {
                      xNewSelectableObject = xTouchedStar;
                    }
                  }
                }
                else
                {
                  xNewSelectableObject = xTouchedStar;
                }
              }
              else if (xTouchedMessier != null)
              {
                xNewSelectableObject = xTouchedMessier;
              }
            }
          }
      }
    }
    return xNewSelectableObject;
  }

  
  public void deselectItem()
  {
    // Clears the selection directly, without going through updateSelection, so no change is
    // reported to its callers.
    CameraInterface.BreakLock();
    SelectionInterface.SetSelectedHash(0);
  }

}
