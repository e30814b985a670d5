package com.welratec.starchart;

import android.content.Context;
import android.graphics.Paint;
import android.opengl.GLES10;
import android.util.Log;

import com.welratec.android.opengl.BinaryReader;
import com.welratec.android.opengl.Bliss;
import com.welratec.android.opengl.CGSize;
import com.welratec.android.opengl.Color;
import com.welratec.android.opengl.Graphics;
import com.welratec.android.opengl.Texture2D;
import com.welratec.android.opengl.Vector2D;
import com.welratec.android.opengl.Vector3D;
import com.welratec.starchart.ui.AndroidUIManager;
import com.welratec.starchart.xplat.StringToHashInterface;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A selectable constellation that draws its stick-figure lines, its boundary loop and its image.
 * It blends between the unselected and selected looks through animationLerp, which runs from 0 to
 * 1.
 */
public class Constellation extends SelectableObject
{
	//Important Constants
	//--------------------------------------------------------------------------------------------------------------------
	private static final int kiNameFontSize = 10;
	/**
	 * Added to animationLerp on each draw call while animating, so a full fade takes about ten
	 * calls.
	 */
	private static final float kfConstellationAnimationSpeed = 0.1f;
	private static final float kfConstellationMinZoom = 0.15f;
	private static final float kfConstellationMaxZoom = 0.4f;
	/**
	 * Must equal kfConstellationMaxZoom minus kfConstellationMinZoom (0.4 - 0.15) so the image
	 * fade spans exactly that zoom band.
	 */
	private static final float kfConstellationZoomRange = 0.25f;
	
	//Private Variables
	//--------------------------------------------------------------------------------------------------------------------
	boolean mbCentrePointSet;
	private float distanceLerp;
	private boolean needsDrawing;
	int animationDirection;
	float animationLerp;
	boolean mbAnimating;
	public int closestToCenterFrameCount;
	Line boundaryLines;
	Line lines;
	private ConstellationImage constellationImage;
	boolean inCenter;
	boolean inCenterCache;
	boolean selectedCache;
	Color lineColor_unselected;
	Color lineColor_selected;
	Color lineColor_unselectedNightMode;
	Color imageColor;
	Color boundaryColor;
	Color boundaryColor_selected;
	Color linkedImageColor;
	private Vector2D average = new Vector2D();
	private Vector2D modifiedBoundary = new Vector2D();
	private boolean lowestXSet = false;
	private float lowestX = 0.0f;//the smallest longitude (or x) value.
	private Vector3D vertex = new Vector3D();
	private Texture2D nameTextureLatin = null;
	private String msTranslatedName = null;
	private Color imageColorInterpolate;
    Color finalColor = new Color();//needed so as not to override lineColor_unselected values
	
	//Package Variables
	//--------------------------------------------------------------------------------------------------------------------
	Vector2D[] boundary;
	boolean hasThumbnail;
	boolean drawAsLink;
	ArrayList<Constellation> linkedConstellations;
	
	
	//Constructors and setup
	//--------------------------------------------------------------------------------------------------------------------
	public Constellation(String inName)
	{
		this(inName, null);
	}

	/**
	 * @param inName Name of the constellation
	 * @param constellationImage The image of the constellation (should generally be created one level up)
	 */
	public Constellation(String inName, ConstellationImage constellationImage)
	{
		super(inName,null, GenerateConstellationHash(inName));
		
		commonInit();
		mbCentrePointSet = false;
		
		this.constellationImage = constellationImage;
	}


	public Constellation(String inName, Line inLines, Vector3D centre, ConstellationImage constellationImage)
	{
		super(inName,null, GenerateConstellationHash(inName));
		
		this.lines = inLines;
		this.position = centre;
		commonInit();
		mbCentrePointSet = true;
		
		this.constellationImage = constellationImage;
	}
	/**
	 * Spaces are removed before hashing, so "Canis Major" and "CanisMajor" get the same hash. A
	 * null name throws here.
	 */
	private static long GenerateConstellationHash(String inName)
	{
		//pre-process the string (strip spaces) so it can be hashed
		String convertedName = inName.replaceAll(" ", "");
		return StringToHashInterface.GenerateConstellationHash(convertedName);
	}

	private void commonInit()
	{
		mbAnimating = false;
		selectedCache = false;
		inCenterCache = false;
		lineColor_unselected = new Color(0.1f, 0.2f, 0.5f);
		lineColor_selected = new Color(0.3f, 0.6f,0.95f);
		lineColor_unselectedNightMode = new Color(0.5f, 0.2f, 0.1f);
		
		boundaryColor = new Color(0.2f, 0.2f, 0.2f);
		boundaryColor_selected = new Color(0.35f, 0.35f, 0.35f);
		
		imageColor = new Color(0.2f, 0.33f, 0.43f);
		linkedImageColor = new Color(0.12f, 0.15f, 0.3f);
		linkedConstellations = new ArrayList<Constellation>();
		needsDrawing = false;
		closestToCenterFrameCount = 0;
		
		// Reads through the shared spxContext. The translated name is null when no matching string
		// resource exists, and the sub-name is then null too.
		msTranslatedName = GetTranslatedName(spxContext, GetName());
		SetSubName(msTranslatedName);
	}
	public void setLines(Line lines, Vector3D center)
	{
		this.lines = lines;
		position = center;
		mbCentrePointSet = true;
	}
	/**
	 * Reads boundaryPointCount pairs of floats from the reader, in order, and builds the closed
	 * boundary. The centre is only derived from the boundary when neither setLines nor the
	 * four-argument constructor supplied one.
	 */
	public void createBoundary(int boundaryPointCount, BinaryReader reader)
	{
		boundary = new Vector2D[boundaryPointCount];
		this.lowestXSet = false;
		this.lowestX = 0.0f;
		average.x = 0.0f;
		average.y = 0.0f;//reset the average
		
		for (int i = 0; i < boundaryPointCount; i++)
		{
			// These write the instance fields x and y, which the coordinate converters also use;
			// they are not locals.
			x = reader.readSingle();//Longitude
			y = reader.readSingle();//Latitude
			// After the next lines y is the angle from the north pole: Dec +30 becomes 180 - (30 +
			// 90) = 60, and Dec -90 becomes 180.
			boundary[i] = new Vector2D(x, y);//RA and Dec
			boundary[i].x = -boundary[i].x;//negate x to match engine coords
			//Convert Declinations:
			//Subtract from 180 to make north pole 0,  +90 to make south Pole 180 (to match the Engine)
			boundary[i].y=180-(boundary[i].y+90);
			
			if (!mbCentrePointSet)
			{
				modifiedBoundary = new Vector2D(boundary[i].x, boundary[i].y);
				if (this.lowestXSet)
				{
					// The first point fixes the reference, and lowestX starts at 0 and only falls.
					// Example: points at x = -350 then x = -5. Since -5 exceeds -350 + 270 it
					// becomes -365, and the average is -357.5 rather than -177.5.
					if (modifiedBoundary.x > lowestX + 270)
					{
						//for the average, treat any difference in x larger than 270 as wrapping around 360 to 0 again.
						//this means the average is a true average without discontinuities.
						modifiedBoundary.x -= 360;
					}
				}
				else
				{
					this.lowestXSet = true;
				}
				if (modifiedBoundary.x < lowestX)
				{
					lowestX = modifiedBoundary.x;
				}
				average.add(modifiedBoundary);
			}

			

		}

		if (!mbCentrePointSet)
		{

			// Mean of the wrap-adjusted points. It feeds only the centre; the boundary itself
			// keeps the unshifted values.
			average.scalarDivide(boundaryPointCount);
			if (position == null)
			{
				position = new Vector3D();
			}
			// Spherical to unit vector with +y at the north pole: average.y = 0 gives (0, 1, 0),
			// and the angle in average.x turns about the y axis.
			position.x = (float)(-Math.cos(Math.toRadians(average.x))*Math.sin(Math.toRadians(average.y)));
			position.y = (float)(Math.cos(Math.toRadians(average.y)));
			position.z =  (float)(Math.sin(Math.toRadians(average.x))*Math.sin(Math.toRadians(average.y)));
		}

		// GL_LINE_LOOP joins the last boundary point back to the first.
		boundaryLines = new Line(boundaryPointCount, GLES10.GL_LINE_LOOP);
		for (int i = 0; i < boundaryPointCount; i++)
		{

			vertex.x = (float)(-Math.cos(Math.toRadians(boundary[i].x))*Math.sin(Math.toRadians(boundary[i].y)));
			vertex.y = (float)(Math.cos(Math.toRadians(boundary[i].y)));
			vertex.z =  (float)(Math.sin(Math.toRadians(boundary[i].x))*Math.sin(Math.toRadians(boundary[i].y)));
			
			boundaryLines.addAsFloats(vertex.x,vertex.y,vertex.z);
		}
	}
	
	
	//Draw and Update
	//--------------------------------------------------------------------------------------------------------------------
	/**
	 * Draws the constellation lines, the boundary lines and the image
	 */
	public void draw(boolean inCenter, boolean selected, boolean nightMode, float cameraZoom, boolean drawImages, boolean drawLines, float opacityMultiplier)
	{
			
		// Whichever state changed last in this call sets the direction. When centre and selection
		// change together, the selection change wins.
		this.inCenter = inCenter;
		//Start animation front the the selected, deselected and screen centre states
		if (this.inCenterCache!=this.inCenter)
		{
			mbAnimating = true;
			if (this.inCenter)
			{
				animationDirection = 1;
			}
			else
			{
				animationDirection = -1;
			}
		}
		if (selected!=selectedCache)
		{
			mbAnimating = true;
			if (selected)
			{
				animationDirection = 1;
			}
			else
			{
				animationDirection = -1;
			}
		}
		if (mbAnimating==true)
		{
			animationLerp +=animationDirection*kfConstellationAnimationSpeed;
			// The clamp follows the direction, not which bound was crossed, and it stops the
			// animation.
			if (animationLerp<=0||animationLerp>= 1)
			{
				
				if (animationDirection==1)
				{
					animationLerp = 1;
				}
				else
				{
					animationLerp = 0;
				}
				mbAnimating = false;
				
			}
		}
		// Caching after the comparisons means each state change starts the animation only once.
		inCenterCache = this.inCenter;
		selectedCache = selected;
		if (drawLines)
		{
			// The fixed-function path turns texturing off for the untextured lines. It must turn
			// texturing back on afterwards, because the image draw expects it enabled.
			if (!Bliss.supportsShaders())
			{
				GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
				GLES10.glDisable(GLES10.GL_TEXTURE_2D);
			}
			if (nightMode)
			{
				Graphics.setColor(lineColor_unselectedNightMode, lineColor_selected, animationLerp);
			}
			else
			{
				Graphics.setColor(lineColor_unselected, lineColor_selected, animationLerp);
			}

	        // Below full opacity the blended colour is replaced by the unselected colour scaled by
	        // the multiplier, alpha included.
	        if(opacityMultiplier < 1.0f) 
	        {
		        if (nightMode)
		        {
		        	finalColor.red = (short) (lineColor_unselectedNightMode.red*opacityMultiplier);
		        	finalColor.green = (short) (lineColor_unselectedNightMode.green*opacityMultiplier);
		        	finalColor.blue = (short) (lineColor_unselectedNightMode.blue*opacityMultiplier);
		        	finalColor.alpha = (short) (lineColor_unselectedNightMode.alpha*opacityMultiplier);
		        	Graphics.setColor(finalColor);
		        }
		        else
		        {
		        	finalColor.red = (short) (lineColor_unselected.red*opacityMultiplier);
		        	finalColor.green = (short) (lineColor_unselected.green*opacityMultiplier);
		        	finalColor.blue = (short) (lineColor_unselected.blue*opacityMultiplier);
		        	finalColor.alpha = (short) (lineColor_unselected.alpha*opacityMultiplier);
		        	Graphics.setColor(finalColor);
		        }
	        }


			if (lines != null)
			{
				lines.draw();
			}
			if (!Bliss.supportsShaders())
			{
				GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
				GLES10.glEnable(GLES10.GL_TEXTURE_2D);
			}
		}

		//fade out the images only as the user zooms in
		distanceLerp = (cameraZoom - kfConstellationMinZoom)/kfConstellationZoomRange;
		// Clamped to [0, 1]: zoom 0.15 or less gives 0, 0.4 or more gives 1, and 0.275 gives 0.5.
		if (distanceLerp<0)
		{
			distanceLerp = 0;
		}
		if (distanceLerp>1)
		{
			distanceLerp = 1;

		}

		//set the color
		if (selected || (drawLines && (inCenter||mbAnimating)))
		{
			// The boundary shows when selected, or when lines are on and the constellation is
			// centred or still fading.
			if (selected)
			{
				Graphics.setColor(boundaryColor_selected);
			}
			else
			{
				// Unselected boundaries fade with the animation and the opacity multiplier;
				// selected ones are drawn at full colour.
				Graphics.setColor(boundaryColor, animationLerp*opacityMultiplier);
			}
			if (!Bliss.supportsShaders())
			{
				GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
				GLES10.glDisable(GLES10.GL_TEXTURE_2D);
			}
			//draw the boundary
			boundaryLines.draw();
			if (!Bliss.supportsShaders())
			{
				GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
				GLES10.glEnable(GLES10.GL_TEXTURE_2D);
			}
		}

		//draw images
		if (selected||inCenter||this.mbAnimating)
		{
			// A selected image keeps its full colour; otherwise it follows the animation. Its
			// alpha is then scaled by the zoom fade and the opacity.
			if (selected)
			{
				imageColorInterpolate = imageColor;
			}
			else
			{
				imageColorInterpolate = Graphics.createColor(imageColor, animationLerp*opacityMultiplier);
			}
			Graphics.setColor(imageColorInterpolate, distanceLerp*opacityMultiplier);
			// Linked constellations skip this path and are drawn in the block below with the
			// linked colour.
			if (drawAsLink == false)
			{
				//draw the image
				if (drawImages)
				{
					if (constellationImage != null)
					{
						constellationImage.draw();
					}
				}
			}
		}

		//draw linked images - only at high zooms
		if (drawAsLink)
		{
			// Drawn whatever the selected or centred state, gated only by drawImages and the zoom
			// fade.
			if(drawImages && constellationImage != null)
			{
				// This frame's colour only: the shared colour keeps its alpha
				Color linkedImageColorNow = new Color(linkedImageColor.red, linkedImageColor.green, linkedImageColor.blue, (int) (linkedImageColor.alpha * opacityMultiplier));
				Graphics.setColor(linkedImageColorNow, distanceLerp*opacityMultiplier);
				constellationImage.draw();
			}
		}

	}

	
	//Linking
	//--------------------------------------------------------------------------------------------------------------------

	/**
	 * adds a fellow constellation to this constellations list of linked constellations
	 * @param linkedConstellation a fellow constellation
	 */
	public void addLink(Constellation linkedConstellation)
	{
		linkedConstellations.add(linkedConstellation);
	}

	/**
	 * Sets linked constellations as drawn
	 * This method can be called to draw a constellation even when the boundaries might suggest otherwise
	 * this is a common occurrence in the circumpolar regions
	 */
	public void checkForLinks()
	{
		// Only flags the linked constellations; this constellation's own drawAsLink is left
		// unchanged.
		int linkedConstellationsCount = linkedConstellations.size();
		if (linkedConstellationsCount>0)
		{
	
			Iterator<Constellation> linkIterator = linkedConstellations.iterator();
			Constellation linkedConstellation;
			while (linkIterator.hasNext())
			{
				linkedConstellation = linkIterator.next();	
				linkedConstellation.drawAsLink = true;
			}
		}
	}

	//Screen coordinates
	//--------------------------------------------------------------------------------------------------------------------
	/**
	 * Sets the current screen position
	 * @param x x position in pixels
	 * @param y y position in pixels
	 * @param inVisible whether the constellation is visible
	 */
	public void setScreenPosition(int x, int y, boolean inVisible)
	{
		screenPosition.x = x;
		screenPosition.y = y;
		this.visible = (inVisible)?true:false;
	}

	//Coordinate Converters
	//--------------------------------------------------------------------------------------------------------------------
	
	//Space Time Converters
	private double p;
	/**
	 * Scratch fields rather than locals, reused by dec() and ra(); x and y are also written by
	 * createBoundary.
	 */
	private double theta;
	private float x;
	private float y;
	private double phi;
	private float phiDegrees;
	
	//get the declination of the centre point
	public float dec()
	{
		// Theta is the angle from +y, so dec = 90 - theta: position (0, 1, 0) gives 90. A
		// zero-length position gives NaN.
		p = this.position.length();
		theta = Math.acos(this.position.y/p);
		return -(float)(Math.toDegrees(theta)-90);

	}
	//get the right ascension of the centre point
	public float ra()
	{
		// atan only covers half the circle, so a negative x adds pi. When x = 0, the sign of z
		// picks +90 or -90 degrees.
		if (this.position.x<0)
		{
			phi = Math.atan(this.position.z/this.position.x) + (Math.PI);
		}
		else if (this.position.x>0)
		{
			phi = Math.atan(this.position.z/this.position.x);
		}
		else  // check x==0 to avoid axis singularity 
		{
			if (this.position.z > 0)
			{
				phi = Math.PI/2.0f; 
			}
			else
			{ 
				phi = -Math.PI/2.0f;
			}
		}
		// The result is in (0, 360]. Position (1, 0, 0) gives 0 + 180 = 180, and (-1, 0, 0) gives
		// 180 + 180 = 360, which is not wrapped.
		phiDegrees = (float)Math.toDegrees(phi);
		if (phiDegrees<0)
		{
			phiDegrees += 360;
		}
		phiDegrees += 180;
		if (phiDegrees>360)
		{
			phiDegrees -= 360;
		}
		return phiDegrees;
	}


	//Image and name
	//--------------------------------------------------------------------------------------------------------------------
	public Texture2D nameTexture(boolean inbLatinName)
	{
		// The Latin texture is built lazily, and building it also rebuilds the translated name
		// texture. If GetName() is null it stays null, and each call rebuilds again.
		Texture2D texture;
		if (inbLatinName)
		{
			if(nameTextureLatin == null)
			{
				MakeNameTexture();
			}
			texture = nameTextureLatin;
		}
		else
		{
			texture = super.GetNameTexture();
		}
		return texture;
	}
	
	/**
	 * With useScientificNames false this returns null when no translation resource was found.
	 */
	public String name(boolean useScientificNames, Context context)
	{
		if (useScientificNames)
		{
			return GetName();
		}
		else
		{
			return msTranslatedName;
		}
	}
	
	
	/**
	 * Looks up the string resource "Con_" plus the name with spaces turned into underscores, so
	 * "Canis Major" reads "Con_Canis_Major". getIdentifier returns 0 when the resource is absent,
	 * giving null.
	 */
	private static String GetTranslatedName(Context context, String inName)
	{
		String constellationName = inName;
		if (constellationName.equals("Bo" + (char) 246 + "tes"))
		{
			constellationName = "Bo_tes"; //hard coded discarding of umlaut
		}
		constellationName = constellationName.replace(' ', '_');//resources won't exist with spaces, underscores used instead
		int resID = spxContext.getResources().getIdentifier("Con_" + constellationName, "string", spxContext.getPackageName());
		if (resID == 0)
		{
			return null;
		}
		return spxContext.getString(resID);
	}
	/**
	 * Drops the image texture so the next draw reloads it, and rebuilds both name textures now.
	 */
	public void resetTexture()
	{
		if (constellationImage != null)
		{
			constellationImage.clear();
		}
		MakeNameTexture();
	}
	
	@Override
	protected void MakeNameTexture()
	{
		Paint textPaint = PaintFactory.GetPaint();
		textPaint.setTextSize(AndroidUIManager.getActualFontSize(kiNameFontSize));
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setStyle(Paint.Style.FILL);//set the text color
		textPaint.setARGB(255, 255, 255, 255);//this should make the constellation labels white no matter what the user color settings
	
		//draw a shadow with stroke
		Paint strokePaint = new Paint();
		strokePaint.setTypeface(spxTypeface);
		strokePaint.setTextSize(AndroidUIManager.getActualFontSize(kiNameFontSize));
		strokePaint.setAntiAlias(true);
		strokePaint.setTextAlign(Paint.Align.LEFT);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(2);
		strokePaint.setARGB(80,0,0,0);
		
		// msTranslatedName may be null here when no translation was found.
		Texture2D nameTex = new Texture2D(msTranslatedName, textPaint, strokePaint);
		SetNameTexture(nameTex);
		
		if (GetName() == null)
		{
			Log.w("Constellation", "Latin Name text is null for this constellation!");
		}
		else
		{
			nameTextureLatin = new Texture2D(GetName(), textPaint, strokePaint);
		}
	}
	
	/**
	 * Equality is by name only, so two instances with the same name are equal.
	 */
	@Override
	public boolean equals(Object inObj)
	{
		boolean ret = false;
		if (inObj != null)
		{
			if (this == inObj)
			{
				ret = true;
			}
			else if (inObj instanceof Constellation)
			{
				Constellation inConstellation = (Constellation)inObj;
				ret = this.GetName().equals(inConstellation.GetName());
			}
		}
		
		return ret;
	}
	
	/**
	 * Gets the icon resource of this constellation's image
	 * @return the image resource id, or 0 when there is no image
	 */
	@Override
	public int getIconResId()
	{
		int ret = 0;
		if (constellationImage != null)
		{
			ret = constellationImage.getResId();
		}
		return ret;
	}
	
	/**
	 * Get whether or not this constellation needs drawing
	 * @return <code>true</code> if this constellation supposed to be drawn
	 */
	public boolean needsDrawing()
	{
		return needsDrawing;
	}
	
	/**
	 * Set whether or not this constellation should be drawn
	 * @param needsDrawing <code>true</code> if this constellation supposed to be drawn
	 */
	public void setNeedsDrawing(boolean needsDrawing)
	{
		this.needsDrawing = needsDrawing;
	}
	
	@Override
	protected int GetLabelFontSize()
	{
		return kiNameFontSize;
	}

	@Override
	public CGSize makeDataBox(ArrayList<DataDisplay> dataLines, Context context,
			boolean displayAsParsecs, boolean displayKMAsMiles,
			boolean displayAUasKMorMiles)
	{
		return null; //Constellations do not need data boxes
	}
	
	@Override
	public String GetLocalisedAppIndexingTitle()
	{
		// The resource is a MessageFormat pattern with {0} for the name, so literal single quotes
		// in it must be doubled.
		String lsTitle = spxContext.getString(R.string.AppIndexing_Title_Constellations);
		return MessageFormat.format(lsTitle, GetName());
	}
	
	@Override
	public String GetLocalisedAppIndexingDescription()
	{
		String lsDescription = spxContext.getString(R.string.AppIndexing_Description_Constellations);
		return MessageFormat.format(lsDescription, GetName());
	}
}
