/*
 * Wraps one satellite, identified by its index into SatelliteInterface, as a selectable sky object
 * whose position is read from the native side on every call. SatelliteRenderer.Update sets the
 * visibility, in-front flag and screen position that Draw then reads. Draw sets up a pixel-space
 * projection and draws the sprite when the object is visible, and the label when it is in front
 * and labels are enabled. Each draw is counted in static counters that the renderer reports and
 * resets. makeDataBox fills the info panel lines, with a fixed text block and two images for the
 * mbIsBattleSchool variant, whose tap handlers open a link chosen by locale.
 */
package com.welratec.starchart.components2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLES10;

import com.welratec.android.opengl.Bliss;
import com.welratec.android.opengl.CGSize;
import com.welratec.android.opengl.Texture2D;
import com.welratec.android.opengl.Vector2D;
import com.welratec.android.opengl.Vector3DDouble;
import com.welratec.starchart.Coordinates;
import com.welratec.starchart.DataDisplay;
import com.welratec.starchart.DataDisplay.LineType;
import com.welratec.starchart.DistanceUnits;
import com.welratec.starchart.Label;
import com.welratec.starchart.R;
import com.welratec.starchart.SelectableObject;
import com.welratec.starchart.StarChartBase;
import com.welratec.starchart.ui.AndroidUIManager;
import com.welratec.starchart.ui.SelectionManager;
import com.welratec.starchart.utilities.GlobalVariables;
import com.welratec.starchart.xplat.AppDataNativeInterface;
import com.welratec.starchart.xplat.AppStateInterface;
import com.welratec.starchart.xplat.CelestialObjectInterface;
import com.welratec.starchart.xplat.SatelliteInterface;
import com.welratec.starchart.xplat.WorldScaleInterface;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

public class SatelliteRenderable extends SelectableObject
{
	@SuppressWarnings("unused")
	private static final String TAG = "SatelliteRenderable";
	
	/**
	 * Index passed to SatelliteInterface for position lookups; it can differ from the object's
	 * position in the renderer's list once an index has been skipped there.
	 */
	private int				miIndex;
	private boolean			mbSpecial;
	/**
	 * Switches the info panel, the second image and both tap handlers to the fixed-content
	 * variant; only SatelliteRenderer.Initialise ever passes true.
	 */
	public final boolean	mbIsBattleSchool;
	
	/**
	 * Per-frame counters incremented in Draw; SatelliteRenderer.Update publishes them to the debug
	 * overlay and zeroes them, so they hold counts since the previous Update.
	 */
	public static int siDrawCount = 0;
	public static int siLabelDrawCount = 0;
	
	public SatelliteRenderable(String inName, String inSubName, long hash, int inIndex, boolean inbSpecial, Texture2D inDataImage, boolean lbIsBattleSchool)
	{
		super(inName, inSubName, hash);
		miIndex = inIndex;
		mbSpecial = inbSpecial;
		dataImage = inDataImage;		
		mbIsBattleSchool = lbIsBattleSchool;
		
		if (mbIsBattleSchool)
		{
			// Loaded directly as a new Texture2D rather than through Assets, so each such object
			// creates its own texture.
			secondDataImage = new Texture2D( R.raw.endersgamedoyourpart );
		}
		
		if (mbSpecial)
		{
			// Special satellites get a label tint by setting the label's blue component to 0.3.
			GetLabel().blue = 0.3f;
		}
	}
	
	public boolean IsSpecial()
	{
		return mbSpecial;
	}
	
	@Override
	public Vector3DDouble getDoublePrecisionPosition()
	{
		// Nothing is cached: each call asks the native side afresh, and the returned array is read
		// as x, y, z.
		double[] fPosition = SatelliteInterface.GetPosition(miIndex);
		return new Vector3DDouble(fPosition[0], fPosition[1], fPosition[2]);
	}
	
	@Override
	public float GetFOVSize()
	{
		// Constant for every satellite, independent of distance or size.
		return 4.0f;
	}
	
	@Override
	public void Draw()
	{
		// An object can be in front of the camera but outside the view; in that case only the
		// label path below can run.
		if (IsVisible() || isInFront)
		{
			// Depth testing is off and blending is additive (ONE, ONE), so the sprite colour is
			// added to what is already drawn.
			Bliss.glInvoke("glDisable", GL10.GL_DEPTH_TEST);
			Bliss.glInvoke("glBlendFunc", GL10.GL_ONE, GL10.GL_ONE);
			// Orthographic projection with the origin at the bottom-left and one unit per view
			// pixel, so screen positions from Update can be used directly.
			Bliss.glMatrixMode(GL10.GL_PROJECTION);
	        Bliss.glLoadIdentity();
	        Bliss.glOrtho(0.0f, GlobalVariables.view.size.width, 0.0f, GlobalVariables.view.size.height, -1.0f, 1.0f);
	        Bliss.glMatrixMode(GL10.GL_MODELVIEW);
	        Bliss.glLoadIdentity();

			Bliss.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			GLES10.glEnable(GL10.GL_TEXTURE_2D);

			if (IsVisible())
			{
				SatelliteRenderable.siDrawCount++;
				DrawSprite();
			}
			
			// The label needs the object in front, the satellite-labels setting on and the app
			// outside the location menu; visibility is not required, so a label can be drawn when
			// the sprite was culled.
			if (isInFront && (AppDataNativeInterface.GetAppDataBool(AppDataNativeInterface.AppDataElementEnum.SatelliteLabels_Setting) && 
					(AppStateInterface.GetAppState() != AppStateInterface.AppState.Location_Menu)))
			{
				SatelliteRenderable.siLabelDrawCount++;
				DrawLabel();
			}
		}
	}
	
	private void DrawSprite()
	{
		// modify opacity based on sky gradient visibility
		float suggestedLabelOpacity = CelestialObjectInterface.GetSuggestedLabelOpacity( getHash() );
		// Opacity is applied as a grey level with alpha 1: under the additive blend set in Draw, a
		// darker colour gives a fainter sprite.
		Bliss.glColor4f(suggestedLabelOpacity, suggestedLabelOpacity, suggestedLabelOpacity, 1.0f);
		
		// Draws one frame of the shared star sprite page, centred on the screen position from the
		// last Update.
		GlobalVariables.starSpritePage.drawFrameCentredAtPoint(this.GetScreenPosition(), 41);
	}
	
	private void DrawLabel()
	{
		SelectableObject selectedItem = SelectionManager.GetInstance().GetSelectedItem();
		// When some object is selected, this one's label is suppressed only if it is that
		// selection.
		boolean isInfoShowing = selectedItem != null;
		boolean isSelected = false;
		
		if (isInfoShowing)
		{
			isSelected = equals(selectedItem);
		}
		
		// modify opacity based on sky gradient visibility
		float suggestedLabelOpacity = CelestialObjectInterface.GetSuggestedLabelOpacity( getHash() );
		// Zero or negative opacity skips the label entirely rather than drawing it transparent.
		if (suggestedLabelOpacity > 0.0f)
		{		
			if (!isSelected)
			{
				// The shared Label is refreshed each time with opacity, name texture and the
				// latest screen position before rendering.
				Label label = GetLabel();
				label.alpha = suggestedLabelOpacity;
				label.nameTexture = GetNameTexture();
				label.x = screenPosition.x;
				label.y = screenPosition.y;
				LabelRenderer.RenderLabel( label );
			}
		}
	}
	
	@Override
	public void OnPrimaryImageTapped()
	{
		// Only this variant reacts to taps; the link depends on the default locale's country, with
		// GB getting one and every other value, including an empty country, getting the other.
		if (mbIsBattleSchool)
		{
			String loc = Locale.getDefault().getCountry();
			String url;
			if (loc.equalsIgnoreCase("GB"))
			{
				url = "http://www.youtube.com/embed/jPB81atUS5s?autoplay=1&rel=0";
			}
			else
			{
				url = "http://www.youtube.com/embed/0MOqoRSWHCs?autoplay=1&rel=0";
			}
			
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			StarChartBase.GetInstance().startActivity(browserIntent);
		}
	}
	
	@Override
	public void OnSecondaryImageTapped()
	{
		// Same locale rule as the primary image, with a different pair of links.
		if (mbIsBattleSchool)
		{
			String loc = Locale.getDefault().getCountry();
			String url;
			if (loc.equalsIgnoreCase("GB"))
			{
				url = "http://www.promo-uk.example";
			}
			else
			{
				url = "http://www.promo-site.example";
			}
			
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			StarChartBase.GetInstance().startActivity(browserIntent);
		}
	}
	
	@Override
	public void updateRaDec(double mstMinutesNow)
	{
		// Right ascension and declination come straight from the current position vector;
		// mstMinutesNow is not used.
		Vector3DDouble position = getDoublePrecisionPosition();
		ra = Coordinates.RaFromVector3DDouble(position);
		dec = Coordinates.DecFromVector3DDouble(position);
	}
	
	@Override
	public CGSize makeDataBox(ArrayList<DataDisplay> displayData, Context context, boolean isParsecs, boolean isMiles, boolean displayAUasKMorMiles)
	{		
		// Makes ra and dec current before they are formatted below.
		updateRaDec(0);
		
		// Negative line height, so each step moves the offset downward; e.g. an 8pt font that maps
		// to 20 px gives -20 per line.
		int lineHeight = (int) -AndroidUIManager.getActualFontSize(8);
		int i = lineHeight;
		
		// i starts one line down and each image height pushes it further down, so the text lines
		// start below the images.
		final boolean bHasImage = dataImage != null;
		if (bHasImage)
		{
			// leave room for the image
			i -= dataImage.height;
		}
		
		boolean bHasSecondaryImage = secondDataImage != null;
		if (bHasSecondaryImage)
		{
			// leave room for the second image
			i -= secondDataImage.height;
		}
		
		// add the title
		Vector2D titleOffset = new Vector2D( 0.0f, -AndroidUIManager.getActualFontSize(10) );
		displayData.add( new DataDisplay( GetName(), titleOffset, spxTypeface ) );
		// The title must be entry 0 for this to tag it, so displayData is expected to arrive
		// empty.
		displayData.get( 0 ).lineType = LineType.TITLE;
		
		if (mbIsBattleSchool)
		{
			i += lineHeight;
			// Fixed text and values for this variant, one line step each; entries holding a single
			// space act as spacers.
			displayData.add( new DataDisplay( "International Fleet Space Station", new Vector2D( 0.0f, i ), spxTypeface ) );
			i += lineHeight;
			displayData.add( new DataDisplay( "Created by the I.F. to train the brightest", null, new Vector2D( 0.0f, i ), spxTypeface ) );
			i += lineHeight;
			displayData.add( new DataDisplay( "of Earth's youth to fight against the", null, new Vector2D( 0.0f, i ), spxTypeface ) );
			i += lineHeight;
			displayData.add( new DataDisplay( "Formic threat, the Battle School is a", null, new Vector2D( 0.0f, i ), spxTypeface ) );
			i += lineHeight;
			displayData.add( new DataDisplay( "training ground for the future leaders of ", null, new Vector2D( 0.0f, i ), spxTypeface ) );
			i += lineHeight;
			displayData.add( new DataDisplay( "Earth's war effort.", null, new Vector2D( 0.0f, i ), spxTypeface ) );
			i += lineHeight;
			displayData.add( new DataDisplay( " ", null, new Vector2D( 0.0f, i ), spxTypeface ) );
			i += lineHeight;
			displayData.add( new DataDisplay( "Crew Complement", "124", new Vector2D( 0.0f, i ), spxTypeface ) );
			i += lineHeight;
			displayData.add( new DataDisplay( "Student Complement", "861", new Vector2D( 0.0f, i ), spxTypeface ) );
			i += lineHeight;
			displayData.add( new DataDisplay( "Length", "845", new Vector2D( 0.0f, i ), spxTypeface ) );
			i += lineHeight;
			displayData.add( new DataDisplay( "Width", "229", new Vector2D( 0.0f, i ), spxTypeface ) );
			i += lineHeight;
			displayData.add( new DataDisplay( "Commision Date", "Oct 17 2074", new Vector2D( 0.0f, i ), spxTypeface ) );
			i += lineHeight;
			displayData.add( new DataDisplay( " ", null, new Vector2D( 0.0f, i ), spxTypeface ) );
		}
		
		if (!mbIsBattleSchool)
		{
			// distance from earth
			DistanceUnits distanceUnits = (isMiles) ? DistanceUnits.Miles : DistanceUnits.KM;
			
			Vector3DDouble distanceVector = getDoublePrecisionPosition();
			double worldScale = WorldScaleInterface.GetWorldScale();
			// Position length divided by world scale gives the distance in AU, which
			// distanceFormatted converts to miles or km; e.g. length 2 at world scale 1000 gives
			// 0.002 AU.
			float distance =  (float) (distanceVector.length() / worldScale);

			String distanceFrom = super.distanceFormatted(distance, DistanceUnits.AU, distanceUnits, context);
			i += lineHeight;
			displayData.add( new DataDisplay( context.getString(R.string.Distance_From_Earth_), distanceFrom, new Vector2D( 0.0f, i ), spxTypeface ) );
			
			i += lineHeight;
			displayData.add( new DataDisplay( context.getString(R.string.Right_Ascension), Coordinates.degreesDecimalToHMS(ra), new Vector2D( 0.0f, i ), spxTypeface ) );
			i += lineHeight;
			displayData.add( new DataDisplay( context.getString(R.string.Declination), Coordinates.degreesDecimalToD_arcM_arcS(dec), new Vector2D( 0.0f, i ), spxTypeface ) );
		}

		i += lineHeight;
		// Azimuth and altitude are added with no value and tagged by LineType so they can be told
		// apart from plain lines.
		DataDisplay dataDisplay = new DataDisplay(context.getString(R.string.Azimuth), null, new Vector2D( 0.0f, i ), spxTypeface);
		dataDisplay.lineType = LineType.AZIMUTH;
		displayData.add(dataDisplay);

		i += lineHeight;
		dataDisplay = new DataDisplay(context.getString(R.string.Altitude), null, new Vector2D( 0.0f, i ), spxTypeface);
		dataDisplay.lineType = LineType.ALTITUDE;
		displayData.add(dataDisplay);
		
		if (mbIsBattleSchool)
		{
			i += lineHeight;
			displayData.add( new DataDisplay( " ", null, new Vector2D( 0.0f, i ), spxTypeface ) );
			// This last line is placed one step below the spacer without advancing i.
			displayData.add( new DataDisplay( "© Northwind Media Co. All rights reserved.", null, new Vector2D( 0.0f, i+lineHeight ), spxTypeface ) );
		}

		// total height from the number of lines
		i = displayData.size() * lineHeight;

		// determine box size
		CGSize boxSize = determineDataBoxSize(displayData, i); 

		// make sure data box is large enough for image
		if( dataImage != null && boxSize.width < dataImage.width )
		{
			// Widens the box to the image width when the text is narrower.
			boxSize.width = dataImage.width;
		}

		// The height given to determineDataBoxSize was the entry count times lineHeight, so the
		// image offsets accumulated in i do not enter it.
		return boxSize;
	}
	
	@Override
	public int getIconResId()
	{
		return R.raw.satellite_search;
	}
	
	@Override
	public String GetLocalisedAppIndexingTitle()
	{
		// The instance forms delegate to the static ones so the same text can be built from a name
		// alone.
		return GetLocalisedAppIndexingTitle(GetName());
	}
	
	@Override
	public String GetLocalisedAppIndexingDescription()
	{
		return GetLocalisedAppIndexingDescription(GetName());
	}
	
	public static String GetLocalisedAppIndexingTitle(String aName)
	{
		String lsTitle = spxContext.getString(R.string.AppIndexing_Title_Satellites);
		// MessageFormat substitutes the name into the localised pattern; MessageFormat treats
		// single quotes in the pattern as escapes.
		return MessageFormat.format(lsTitle, aName);
	}
	
	public static String GetLocalisedAppIndexingDescription(String aName)
	{
		String lsDescription = spxContext.getString(R.string.AppIndexing_Description_Satellites);
		return MessageFormat.format(lsDescription, aName);
	}
}
