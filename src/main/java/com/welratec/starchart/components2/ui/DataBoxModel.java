/*
 * Holds what the data box shows for the selected object. SetSelectedItem and RefreshData rebuild
 * the text lines, box size and images when the selection changes. Update, called with time and
 * observer location, refreshes the values that move: RA/Dec, Alt/Az, screen position, visibility,
 * travel-to and auto-zoom. Constellations are treated as no selection.
 */
package com.welratec.starchart.components2.ui;

import com.welratec.android.opengl.CGPoint;
import com.welratec.android.opengl.CGSize;
import com.welratec.android.opengl.Texture2D;
import com.welratec.android.opengl.Vector2D;
import com.welratec.starchart.Constellation;
import com.welratec.starchart.Coordinates;
import com.welratec.starchart.DataDisplay;
import com.welratec.starchart.Messier;
import com.welratec.starchart.Planet;
import com.welratec.starchart.SelectableObject;
import com.welratec.starchart.StarChartBase;
import com.welratec.starchart.components2.SatelliteRenderable;
import com.welratec.starchart.jniinterface2.CameraInterfaceSCCommon;
import com.welratec.starchart.xplat.AppDataNativeInterface;
import com.welratec.starchart.xplat.CameraInterface;

import java.util.ArrayList;
import java.util.Calendar;

public class DataBoxModel
{
    /**
     * Shared by every non-thumbnail-page object and returned unchanged by GetImageUVs, so writing
     * into the returned array changes it for all later objects.
     */
    private static float[] defaultUVs = {0.0f, 1.0f, 0.0f, 1.0f};

	private float[] maxImageUVs;
	private ArrayList<DataDisplay> lines;
	private CGSize size;
	Texture2D dataImage;
	Texture2D secondDataImage;

    private CGPoint mxPosition;
	private Vector2D dataAltAz;
	private Vector2D dataRaDec;
	private String dataDistanceToEarth;
	private boolean isOnEarth;
	private boolean isPlanet;
	private boolean isTravelToEnabled;
	private boolean mbIsObjectVisible;
	private boolean mbHasDataImage;
	private boolean mbHasSecondDataImage;
	private boolean mbWillAutoZoomIn;
	private SelectableObject selectedItem;
	
	public DataBoxModel()
	{
        lines = new ArrayList<DataDisplay>();
        size = new CGSize();
		size.width = 100.0f;
		dataImage = null;
		secondDataImage = null;
        mxPosition = new CGPoint();
		dataAltAz = new Vector2D();
		dataRaDec = new Vector2D();
		// The distance stays an empty string until Update runs, which then sets it to null for
		// anything that is not a planet.
		dataDistanceToEarth = new String();
		isOnEarth = true;
		isPlanet = false;
		isTravelToEnabled = false;
		mbIsObjectVisible = false;
		mbHasDataImage = false;
		mbHasSecondDataImage = false;
	}
	
	public void PrimaryImageTapped()
	{
		// Requires a selected item; this and SecondaryImageTapped pass the tap straight to it.
		selectedItem.OnPrimaryImageTapped();
	}

    public boolean ShowPlayIcon()
    {
        // The play icon shows only when there is a data image and the item is a satellite whose
        // mbIsBattleSchool flag is set.
        if(hasDataImage())
        {
            boolean showPlay = false;
            if(selectedItem instanceof SatelliteRenderable)
            {
                showPlay = ((SatelliteRenderable)selectedItem).mbIsBattleSchool;
            }
            return showPlay;
        }

        return false;
    }

    public void SecondaryImageTapped()
    {
		selectedItem.OnSecondaryImageTapped();
    }

	public void clearLines()
	{
		lines.clear();
	}
    
    public CGSize GetSize()
	{
		return size;
	}
	
	public void SetSelectedItem(SelectableObject pxItem)
	{
		// This is a reference comparison, so re-selecting the same object does nothing; call
		// RefreshData directly to force a rebuild.
		if(pxItem != selectedItem)
			RefreshData(pxItem);
	}

	public void RefreshData(SelectableObject pxItem)
	{
		// Constellations are not shown in the data box.
		if(pxItem != null && pxItem instanceof Constellation)
			pxItem = null;
		
		// With null, only the selection is cleared; the lines, size, images and their flags keep
		// their previous values.
		selectedItem = pxItem;

		if(selectedItem != null)
		{
			this.clearLines();
	    	// makeDataBox fills lines and returns the box size. The last argument is the negated
	    	// UseAU setting, so it is true when AU is off.
	    	size = selectedItem.makeDataBox(
	    		lines,
	    		StarChartBase.getContext(),
	    		AppDataNativeInterface.GetAppDataBool(AppDataNativeInterface.AppDataElementEnum.UseParsecs_Setting),
	    		AppDataNativeInterface.GetAppDataBool(AppDataNativeInterface.AppDataElementEnum.UseMiles_Setting),
	    		!AppDataNativeInterface.GetAppDataBool(AppDataNativeInterface.AppDataElementEnum.UseAU_Setting)
	    	);
			
	    	dataImage = null;
	    	secondDataImage = null;
	    	if(selectedItem instanceof Messier)
	    	{
    			// A Messier uses its thumbnail over the whole texture if it has one, otherwise its
    			// cell of the shared texture page with that cell's UVs. It never gets a second
    			// image.
    			dataImage = ((Messier)selectedItem).getThumbnail();
    			if(dataImage != null)
    					maxImageUVs = defaultUVs;
    			else
	        	{
	        		dataImage = ((Messier)selectedItem).getTexturePage();
	        		maxImageUVs = ((Messier)selectedItem).getTextureUVs();
	        	}
	    	}
	    	else
	    	{
	    		dataImage = selectedItem.dataImage;
	    		secondDataImage = selectedItem.secondDataImage;
	    		maxImageUVs = defaultUVs;
	    	}
	    	
	    	mbHasDataImage = dataImage == null ? false : true;
    		mbHasSecondDataImage = secondDataImage == null ? false : true;
	    	
		}
	}
	
	public void Update(Calendar utc, float latitude, float longitude, boolean isOnEarth)
	{
		if(selectedItem != null)
		{
			// The distance string and planet flag are set only for planets; other objects get null
			// and false.
			dataDistanceToEarth = selectedItem instanceof Planet ? ((Planet) selectedItem).getDistanceToEarth() : null;
			isPlanet = selectedItem instanceof Planet;

			this.isOnEarth = isOnEarth;
			
			mbIsObjectVisible = selectedItem.visible;
	
			// Determine whether the TravelTo button should be enabled.
			SelectableObject anchored = null;
			// The anchored object is looked up only off Earth. On Earth it stays null, so in
			// explore mode any selected planet or satellite can be travelled to.
			if(!this.isOnEarth) anchored = CameraInterfaceSCCommon.GetAnchoredObject();
			
			isTravelToEnabled = 
				   (AppDataNativeInterface.GetAppDataBool(AppDataNativeInterface.AppDataElementEnum.ExploreMode))
				&& (selectedItem != anchored)
				&& (selectedItem instanceof Planet || selectedItem instanceof SatelliteRenderable)
			;

			// The RA/Dec is refreshed before it is read below and fed into the Alt/Az conversion.
			selectedItem.updateRaDec(0.0);

	        dataRaDec.x = (float) selectedItem.getRa();
	        dataRaDec.y = (float) selectedItem.getDec();
	    	dataAltAz = Coordinates.raDec2AltAz(latitude, longitude, utc, selectedItem.getRa(), selectedItem.getDec());
	        // Keeps the item's own screenPosition object rather than a snapshot of it.
	        mxPosition = selectedItem.screenPosition;
	        
	        mbWillAutoZoomIn = CameraInterface.WillAutoZoomIn(selectedItem.getHash());
		}
		else
		{
			// With nothing selected, only visibility is reset; the other values keep the last
			// object's data.
			mbIsObjectVisible = false;
		}
	}

	public ArrayList<DataDisplay> GetLines()
	{
		return lines;
	}

	public boolean isObjectVisible()
	{
		return mbIsObjectVisible;
	}
	
	public boolean isZoomEnabled()
	{
		// Zoom is offered only when the last Update was made from Earth.
		return isOnEarth;
	}
	
	public boolean isTravelToEnabled()
	{
		return isTravelToEnabled;
	}

	public String GetObjectDistanceFromEarth()
	{
		return dataDistanceToEarth;
	}
	
	public Vector2D GetObjectAltAz()
	{
		return dataAltAz;
	}
    
    public Vector2D GetObjectRaDec()
	{
		return dataRaDec;
	}
	
	public CGPoint GetObjectScreenPosition()
	{
		return mxPosition;
	}

	public boolean isObjectPlanet()
	{
		return isPlanet;
	}
	
	public boolean hasDataImage()
	{
		return mbHasDataImage;
	}

	public boolean hasSecondDataImage()
	{
		return mbHasSecondDataImage;
	}

	public Texture2D GetImage()
	{
		return dataImage;
	}
	
	public Texture2D GetSecondImage()
	{
		return secondDataImage;
	}

	public float[] GetImageUVs()
	{
		return maxImageUVs;
	}
	
	public boolean PrefersZoomIn()
	{
    	return mbWillAutoZoomIn;
	}
}
