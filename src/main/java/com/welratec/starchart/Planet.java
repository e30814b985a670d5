/*
 * Models one solar-system body for the star chart. It mirrors the body's position from the native
 * PlanetInterface and derives the camera distance, screen position, visibility and label state. It
 * then draws the body as a sprite, an image, a label or a 3D mesh. Draw only reads flags that
 * updateCameraRelativeAttributes sets, and that method reads the position copied in by
 * syncWithPlanetGameObject, so the three run in that order to show one frame. makeDataBox builds
 * the info-panel rows from native physical data, plus an apparent magnitude taken from the latest
 * camera distances. Static helpers turn a Names constant into localised app-indexing titles and
 * descriptions.
 */
package com.welratec.starchart;

import android.content.Context;
import android.graphics.Typeface;
import android.opengl.GLES10;
import android.util.Log;

import com.welratec.android.opengl.Bliss;
import com.welratec.android.opengl.CGRect;
import com.welratec.android.opengl.CGSize;
import com.welratec.android.opengl.Entity;
import com.welratec.android.opengl.Graphics;
import com.welratec.android.opengl.Light;
import com.welratec.android.opengl.Mesh;
import com.welratec.android.opengl.Quaternion3D;
import com.welratec.android.opengl.Texture2D;
import com.welratec.android.opengl.Vector2D;
import com.welratec.android.opengl.Vector3D;
import com.welratec.android.opengl.Vector3DDouble;
import com.welratec.starchart.components2.LabelRenderer;
import com.welratec.starchart.components2.Names;
import com.welratec.starchart.components2.Planet3D;
import com.welratec.starchart.components2.PlanetFactory;
import com.welratec.starchart.jniinterface2.CameraInterfaceSCCommon;
import com.welratec.starchart.ui.AndroidUIManager;
import com.welratec.starchart.utilities.GlobalVariables;
import com.welratec.starchart.xplat.AppStateInterface;
import com.welratec.starchart.xplat.CelestialObjectInterface;
import com.welratec.starchart.xplat.PlanetInterface;
import com.welratec.starchart.xplat.WorldScaleInterface;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * Distances come in two scales: render units taken straight from the native position, and real
 * units got by dividing by WorldScaleInterface's world scale, which the magnitude code treats as
 * one AU.
 */
public class Planet extends SelectableObject {
	public static final float EARTH_RADIUS = 6371.0f;
	public static final int PLANET_MESH_RESOLUTION = 20;

	private static final String TAG = "Planet";
	/**
	 * Astronomical units per parsec; the Sun's distance in AU is divided by it for the distance
	 * modulus.
	 */
	protected static final double PARSECS_IN_AU = 206264.8062;
	/**
	 * Scratch buffer shared by every instance; Graphics.project writes into it and screenPosition
	 * copies x and y out straight away.
	 */
	protected static float[] screenPositionArray = new float[3];
	/**
	 * Kilometres in one astronomical unit.
	 */
	public static final double kdKMinAU = 1.49597870691E8;

	/**
	 * Draw bumps one counter for each path taken: mesh, sprite or image, and label; nothing in
	 * this class resets them.
	 */
	public static int si3DDrawCount = 0;
	public static int si2DDrawCount = 0;
	public static int siLabelDrawCount = 0;

	public Names eName;
	private Planets.SpriteColors spriteColor;
	/**
	 * Double-precision copy of the native position; position holds the same values as floats.
	 * getDoublePrecisionPosition hands out this very instance.
	 */
	private Vector3DDouble planetPosition;
	public double app_diameter;
	/**
	 * realDistanceFromCamera is renderDistanceFromCamera divided by the world scale; both change
	 * only in updateCameraRelativeAttributes.
	 */
	private float realDistanceFromCamera;
	private float renderDistanceFromCamera;
	private float magnitude;
	protected Texture2D image;
	protected int miIconResId;
	protected Texture2D coronaTexture;
	protected float pixelWidth;
	/**
	 * makeDataBox sets this for every body except Earth, so getDistanceToEarth returns null until
	 * a data box has been built.
	 */
	String msDistanceFromEarth;
	private Typeface typeface;
	private Entity baryCenter;
	private Entity pivot;
	private Light light;
	/**
	 * The label opacity, mesh flag and label flag are written by updateCameraRelativeAttributes
	 * and read by Draw and DrawLabel.
	 */
	private float mfLabelOpacity = 0.0f;
	private boolean mbDrawMesh = false;
	private boolean mbDrawLabel;
	private float appDiameterAt1AU; // measured in arcseconds
	private PlanetTypes mePlanetType;
	private Planet3D mpxPlanet3DObject = null;

	/**
	 * The localised name is needed before the object exists, so it comes from the static helper
	 * through the shared spxContext, which must already be set. A dataImageID of -1 means there is
	 * no data image. imageID serves as both the thumbnail texture and the icon resource.
	 */
	public Planet(Names inEName, int imageID, Planets.SpriteColors inSpriteColor,
				  int dataImageID, long hash){
		super(GetLocalisedName(spxContext, hash), null, hash);

		eName = inEName;
		spriteColor = inSpriteColor;

		GetLabel().blue = 0.3f;
		
		if(dataImageID != -1){
			dataImage = new Texture2D(dataImageID);
			hasDataImage = true;
		}

		image = new Texture2D(imageID);
		hasThumbnail = true;

		planetPosition = new Vector3DDouble();

		miIconResId = imageID;
		// Takes atan of diameter over kilometres per AU, in degrees, then multiplies by 3600 to
		// get arcseconds. A 12742 km body gives 12742 / 1.496e8 = 8.52e-5 rad = 0.00488 deg, about
		// 17.57 arcsec.
		appDiameterAt1AU = (float) ((Math.toDegrees(Math.atan(PlanetInterface.GetEqDiameter(mlHash) / 1.49597871E8))) * 3600.0);
		// The native type code picks the PlanetTypes value, which decides which rows makeDataBox
		// shows.
		mePlanetType = planetType(mlHash);
	}

	/**
	 * Looks up a string resource named after the native English name with spaces turned into
	 * underscores, so a name "X Y" looks for resource X_Y. getIdentifier returns 0 when no such
	 * resource exists. That case and an empty resource string both fall back to the English name.
	 */
	private static String GetLocalisedName(Context context, long hash) {
		String planetName = PlanetInterface.GetName(hash);
		// Spaces won't be acceptable in the string ID, replace with underscore
		String nameKey = planetName.replace(' ', '_');
		int resID = context.getResources().getIdentifier(nameKey, "string", context.getPackageName());
		String localisedName;
		if (resID == 0) {
			// If anything has gone wrong, use the name in English
			localisedName = planetName;
		} else {
			localisedName = context.getString(resID);
		}
		if (localisedName == null || localisedName.length() <= 0) {
			localisedName = planetName;
		}
		return localisedName;
	}

	/**
	 * Builds a two-level entity tree: an unparented barycentre holding a pivot at the origin with
	 * unit scale. updateCameraRelativeAttributes moves and rotates both whenever it decides to
	 * draw the mesh, so this must run first or baryCenter is null there. Only the Sun gets the
	 * omni light, after the shared light setup, parented to its barycentre.
	 */
	public void setup3D(final Planet3D planet3DObject){
		baryCenter = new Entity(null);
		baryCenter.setName(GetName() + " baryCenter");

		pivot = new Entity(Vector3D.ZERO(),
						   Vector3D.ZERO(),
						   Vector3D.ONE(),
						   baryCenter);
		pivot.setName(GetName() + " pivot");

		if(eName == Names.Sun){
			Light.setupLights();

			light = new Light(Vector3D.ZERO(), Vector3D.ZERO(), Light.LightType.OMNI);
			light.setParent(baryCenter, false);
			light.setName("Light1");
		}

		mpxPlanet3DObject = planet3DObject;
	}

	/**
	 * Returns the phase angle at the planet between the sun and the camera
	 * 
	 * @return phase angle in radians
	 */
	private float calculateFV(Vector3DDouble camPos, boolean isOnEarth) {
		// Both vectors are normalised, so their dot product is the cosine of the angle between the
		// Sun-to-planet and camera-to-planet directions; the result is pi minus that angle. Viewed
		// from Earth, the Moon skips the geometry and gets a fixed 1.
		float result;
		if(isOnEarth && eName == Names.Moon){
			result = 1f;
		}else{
			Planet sun = Planets.getPlanetByEnum(Names.Sun);
			
			Vector3DDouble sunToPlanet = planetPosition.copy();
			sunToPlanet.subtract(sun.getDoublePrecisionPosition());
			sunToPlanet.normalize();
			
			Vector3DDouble cameraToPlanet = planetPosition.copy();
			cameraToPlanet.subtract(camPos);
			cameraToPlanet.normalize();

			result = (float)(Math.PI - Math.acos(Vector3DDouble.dotProduct(sunToPlanet, cameraToPlanet)));
		}
		return result;
	}

	/**
	 * Distance from this body to the named one, divided by the world scale; passing this body's
	 * own name gives 0. Reads both bodies' planetPosition, so both should be synced for the same
	 * frame.
	 */
	private double calculateRealDistanceToObject(Names eName) {
		double kdWorldScale = WorldScaleInterface.GetWorldScale();
		Vector3DDouble objToPlanet = planetPosition.copy();
		Planet obj = Planets.getPlanetByEnum(eName);
		Vector3DDouble objPos = obj.getDoublePrecisionPosition();
		objToPlanet.subtract(objPos);
		return(objToPlanet.length() / kdWorldScale);
	}

	/**
	 * Returns apparent magnitude of the planet
	 * 
	 * @return apparent magnitude
	 */
	private float calculateMagnitude(Vector3DDouble camPos, boolean isOnEarth) {
		// Distances are in multiples of the current world scale (1 AU)
		double realDistanceFromEarth = calculateRealDistanceToObject(Names.Earth);
		double realDistanceFromSun = calculateRealDistanceToObject(Names.Sun);
		float FV = calculateFV(camPos, isOnEarth); // Phase angle at the planet
		// Starts from the native absolute magnitude. Most cases add 5 log10 of camera distance
		// times Sun distance, both in world-scale units, plus a phase term in FV.
		// realDistanceFromCamera is whatever the last updateCameraRelativeAttributes call left.
		float retValue = PlanetInterface.GetAbsMag(mlHash);
		switch(eName){
			case Sun:
				// At 1 AU, d = 1 / 206264.8 = 4.85e-6 pc and log10 d is -5.31, so 5 × (-5.31 - 1)
				// = -31.57 is added to the absolute magnitude.
				float distanceInParsecs = (float)(realDistanceFromEarth / PARSECS_IN_AU);
				// Distance modulus: m = M + 5 (log10(d) - 1), with d in parsecs
				retValue = (float) (retValue + (5 * (Math.log10(distanceInParsecs) - 1)));
				break;
			case Moon:
				if (isOnEarth) {
					// From Earth, calculateFV fixes FV at 1 rad, so phase = (1 + cos 1) / 2 =
					// 0.770. The magnitude becomes -(10.4 × 0.770 + 2.5) = -10.51, which replaces
					// the absolute magnitude outright.
					float phase = (float) ((1.0 + Math.cos(FV)) / 2.0);
					retValue = (float) -(10.4 * phase + 2.5);
				} else {
					retValue += (float) (5 * Math.log10(realDistanceFromCamera * realDistanceFromSun));
				}
				break;
			case Mercury:
				retValue += (float) (5 * Math.log10(realDistanceFromCamera * realDistanceFromSun) + (0.027 * FV) + (0.000000000000220 * Math.pow(FV, 6)));
				break;
			case Venus:
				retValue += (float) (5 * Math.log10(realDistanceFromCamera * realDistanceFromSun) + (0.013 * FV) + (0.000000420 * Math.pow(FV, 3)));
				break;
			case Earth:
				retValue += (float) (5 * Math.log10(realDistanceFromCamera * realDistanceFromSun));
				break;
			case Mars:
				retValue += (float) (5 * Math.log10(realDistanceFromCamera * realDistanceFromSun) + (0.016 * FV));
				break;
			case Jupiter:
				retValue += (float) (5 * Math.log10(realDistanceFromCamera * realDistanceFromSun) + (0.014 * FV));
				break;
			case Saturn:
				double ring_magn = 0.0; // TODO: Enable saturn ring magnitude calculation
				retValue += (float) (5 * Math.log10(realDistanceFromCamera * realDistanceFromSun) + (0.044 * FV) + ring_magn);
				break;
			case Uranus:
			case Neptune:
			case Pluto:
				retValue += (float) (5 * Math.log10(realDistanceFromCamera * realDistanceFromSun) + (0.001 * FV));
				break;
			// Other moons pass through here unchanged; the block after the switch adds their
			// terms.
			default:
				break;
		}
		// The Moon's own case above has given its whole magnitude
		if (isAMoon(eName) && eName != Names.Moon) {
			retValue = (float) (retValue + ((5 * Math.log10(realDistanceFromCamera * realDistanceFromSun)) + (0.001f*FV)));
		}
		return retValue;
	}

	@Override
	public CGSize makeDataBox(ArrayList<DataDisplay> dataLines, Context context,
			boolean displayAsParsecs, boolean displayKMAsMiles, boolean displayAUasKMorMiles) {
		// Refreshes ra and dec from the current position before the coordinate rows are built.
		updateRaDec(0.0);
		
		boolean onEarth = AppStateInterface.GetAppState() == AppStateInterface.AppState.Home;

		SelectableObject anchorObject = CameraInterfaceSCCommon.GetAnchoredObject();

		// The font size is negated so each row steps downward from the title. The first row sits
		// lower still by the data image's height when there is one.
		int lineHeight = (int)-AndroidUIManager.getActualFontSize(8);
		int y = lineHeight;
		
		if(dataImage != null){
			y = (int) (y - dataImage.height);
		}
		
		Vector2D titlePosition = new Vector2D(0.0f, -AndroidUIManager.getActualFontSize(10));
		dataLines.add(new DataDisplay(GetName(), titlePosition, typeface));
		// The title is marked through index 0, so dataLines must be empty on entry.
		dataLines.get(0).lineType = DataDisplay.LineType.TITLE;

		// Planet type
		if(mePlanetType != PlanetTypes.Star)
		{
			y += lineHeight;
			dataLines.add(new DataDisplay(context.getString(mePlanetType.typeStringId),
					new Vector2D(0.0f, y),
					typeface));
		}

		// Determine distances
		//--------------------------------------------------------------------------
		DistanceUnits convertToUnits;
		// The Moon shows a fixed distance from Planets, in km or miles. Other bodies get a heading
		// row with no value, then indented rows for distance from Earth and from the Sun, in AU
		// or, with displayAUasKMorMiles, in km or miles. Earth skips the from-Earth row and the
		// Sun skips the from-Sun row.
		if(eName == Names.Moon){
			if (displayKMAsMiles) {
				convertToUnits = DistanceUnits.Miles;
			} else {
				convertToUnits = DistanceUnits.KM;
			}
			msDistanceFromEarth = super.distanceFormatted(Planets.kiMoonDistanceKM, DistanceUnits.KM, convertToUnits, context);
			
			y += lineHeight;
			dataLines.add(new DataDisplay(context.getString(R.string.Distance_From_Earth_),
											msDistanceFromEarth,
											new Vector2D(0.0f, y),
											typeface));
		}else{
			y += lineHeight;
			dataLines.add(new DataDisplay(context.getString(R.string.Distance_),
					null,
					new Vector2D(0.0f, y),
					typeface));

			if (displayAUasKMorMiles) {
				if (displayKMAsMiles) {
					convertToUnits = DistanceUnits.Miles;
				} else {
					convertToUnits = DistanceUnits.KM;
				}
			} else{
				convertToUnits = DistanceUnits.AU;
			}
			
			if (eName != Names.Earth) {
				msDistanceFromEarth = super.distanceFormatted((float) calculateRealDistanceToObject(Names.Earth),DistanceUnits.AU, convertToUnits, context);
				y += lineHeight;
				DataDisplay distanceFromEarth = new DataDisplay("  "+context.getString(R.string.From_Earth), msDistanceFromEarth, new Vector2D(0.0f, y), typeface);
				dataLines.add(distanceFromEarth);
			}
			//--------------------------------------------------------------------------
			if (eName != Names.Sun) {
				String sunDistance = super.distanceFormatted((float) calculateRealDistanceToObject(Names.Sun), DistanceUnits.AU, convertToUnits, context);
				y += lineHeight;
				dataLines.add(new DataDisplay("  "+context.getString(R.string.From_Sun),
						sunDistance,
						new Vector2D(0.0f, y),
						typeface));
			}
		}

		// Equator Diameter
		if (displayKMAsMiles) {
			convertToUnits = DistanceUnits.Miles;
		} else {
			convertToUnits = DistanceUnits.KM;
		}
		// The equatorial diameter arrives in km and is shown in km or miles whatever the AU
		// setting.
		String lsDiameter = super.distanceFormatted(PlanetInterface.GetEqDiameter(mlHash), DistanceUnits.KM, convertToUnits, context);
		y += lineHeight;
		dataLines.add(new DataDisplay(context.getString(R.string.Diameter),
										lsDiameter,
										new Vector2D(0.0f, y),
										typeface));

		final DecimalFormat decimal1DPFormat = new DecimalFormat("#0.0");
		final DecimalFormat decimal2DPFormat = new DecimalFormat("#0.00");
		
		// Absolute Magnitude
		if(mePlanetType == PlanetTypes.Star)
		{
			y += lineHeight;
			dataLines.add(new DataDisplay(context.getString(R.string.Absolute_Magnitude),
											decimal1DPFormat.format(PlanetInterface.GetAbsMag(mlHash)),
											new Vector2D(0.0f, y),
											typeface));
		}
		
		// Apparent Magnitude
		if(anchorObject != this)
		{
			// Skipped when the camera is anchored on this body. Uses the global camera position
			// for the phase angle and keeps the result in magnitude.
			magnitude = calculateMagnitude(StarChartRenderer.GetInstance().mxCameraPositionGlobal, onEarth);
			y += lineHeight;
			dataLines.add(new DataDisplay(context.getString(R.string.Apparent_Magnitude),
											decimal1DPFormat.format(magnitude),
											new Vector2D(0.0f, y),
											typeface));
		}

		// Orbital Period
		if(mePlanetType != PlanetTypes.Star)
		{
			y += lineHeight;
			dataLines.add(new DataDisplay(context.getString(R.string.Orbital_Period),
											decimal2DPFormat.format(PlanetInterface.GetOrbitalPeriod(mlHash)) + " " + context.getString(R.string.Days),
											new Vector2D(0.0f, y),
											typeface));
		}

		// Rotational Period
		y += lineHeight;
		dataLines.add(new DataDisplay(context.getString(R.string.Rotational_Period),
				decimal2DPFormat.format(PlanetInterface.GetRotationalPeriod(mlHash)) + " " + context.getString(R.string.Days),
				new Vector2D(0.0f, y),
				typeface));

		// Planetary Satellites, Number of
		if(mePlanetType != PlanetTypes.Star)
		{
			// The satellite row appears only for a positive count; non-stars always get the axial
			// tilt row after it.
			int satelliteCount = PlanetInterface.GetSatelliteCount(mlHash);
			if(satelliteCount > 0) {
				y += lineHeight;
				dataLines.add(new DataDisplay(context.getString(R.string.Planetary_Satellites),
						"" + satelliteCount,
						new Vector2D(0.0f, y),
						typeface));
			}

			// Planetary Axial Tilt
			y += lineHeight;
			dataLines.add(new DataDisplay(context.getString(R.string.Axial_Tilt),
					decimal2DPFormat.format(PlanetInterface.GetAxialTilt(mlHash)) + "\u00B0",
					new Vector2D(0.0f, y),
					typeface));
		}

		// Surface Gravity
		y += lineHeight;
		dataLines.add(new DataDisplay(context.getString(R.string.Surface_Gravity),
										decimal2DPFormat.format(PlanetInterface.GetSurfaceGravity(mlHash)) + " G",
										new Vector2D(0.0f, y),
										typeface));

		float dayTemp = PlanetInterface.GetTemperatureDay(mlHash);
		float nightTemp = PlanetInterface.GetTemperatureNight(mlHash);

		if(mePlanetType != PlanetTypes.Star){
			int tempHeading = R.string.Daytime_Temperature;
			// A night temperature of exactly 0 marks a body with a single value: the day figure is
			// labelled as an average and no night row is added.
			if (nightTemp == 0) {
				tempHeading = R.string.Average_Temperature;
			}
			
			// Temperatures
			y += lineHeight;
			dataLines.add(new DataDisplay(context.getString(tempHeading),
											dayTemp +"\u00B0K",
											new Vector2D(0.0f, y),
											typeface));

			if (nightTemp != 0) {
				// Nighttime temperature, if there is a difference between sides
				y += lineHeight;
				dataLines.add(new DataDisplay(context.getString(R.string.Nighttime_Temperature),
												nightTemp + "\u00B0K",
												new Vector2D(0.0f, y),
												typeface));
			}
		}else
		{
			// Core Temperature
			y += lineHeight;
			// For stars, the same two native values are read as core temperature (day slot) and
			// surface temperature (night slot).
			dataLines.add(new DataDisplay(context.getString(R.string.Core_Temperature),
											dayTemp + "\u00B0K",
											new Vector2D(0.0f, y),
											typeface));
			
			// Surface Temperature
			y += lineHeight;
			dataLines.add(new DataDisplay(context.getString(R.string.Surface_Temperature),
											nightTemp + "\u00B0K",
											new Vector2D(0.0f, y),
											typeface));
		}

		// Equatorial and horizontal coordinates when viewing from Earth
		if(onEarth)
		{
			y += lineHeight;
			dataLines.add(new DataDisplay(context.getString(R.string.Right_Ascension),
										  Coordinates.degreesDecimalToHMS(ra),
										  new Vector2D(0.0f, y),
										  typeface));

			y += lineHeight;
			dataLines.add(new DataDisplay(context.getString(R.string.Declination),
										  Coordinates.degreesDecimalToD_arcM_arcS(dec),
										  new Vector2D(0.0f, y),
										  typeface));

			y += lineHeight;
			// The azimuth and altitude rows carry no value here; only their line types set them
			// apart.
			DataDisplay azimuth = new DataDisplay(context.getString(R.string.Azimuth), null, new Vector2D(0.0f, y), typeface);
			azimuth.lineType = DataDisplay.LineType.AZIMUTH;
			dataLines.add(azimuth);

			y += lineHeight;
			DataDisplay altitude = new DataDisplay(context.getString(R.string.Altitude), null, new Vector2D(0.0f, y), typeface);
			altitude.lineType = DataDisplay.LineType.ALTITUDE;
			dataLines.add(altitude);
		}

		// The running y is dropped here. The height passed to determineDataBoxSize is recomputed
		// as row count times the negative line height.
		y = dataLines.size()*lineHeight;
		CGSize dataBoxSize = SelectableObject.determineDataBoxSize(dataLines,y);

		// Widens the box to at least the data image's width.
		if (dataImage != null && dataBoxSize.width < dataImage.width){
			dataBoxSize.width = dataImage.width;
		}
		return dataBoxSize;
	}

	/**
	 * Copies the native position into both the double and float fields. The camera update, RA/Dec
	 * and distance helpers read planetPosition, so this runs first for them to see this frame's
	 * position.
	 */
	public void syncWithPlanetGameObject() {
		double[] vecDouble = PlanetInterface.GetPosition(mlHash);
		planetPosition.set(vecDouble[0], vecDouble[1], vecDouble[2]);
		position.set((float)vecDouble[0], (float)vecDouble[1], (float)vecDouble[2]);
	}

	public void updateCameraRelativeAttributes(double[] projectionMatrix, double[] modelMatrix, SelectableObject selectedObject,
											   CGRect view, Vector3DDouble cameraPosition, float fieldOfView,
											   boolean drawLabel, boolean isOnEarth)
	{
		// Measures distance in render and world-scale units, projects to the screen, then sets the
		// visible, tappable, label and mesh flags that Draw reads. For example, a body of 17.57
		// arcsec at 1 AU, seen from 2 AU, gets app_diameter 17.57 / 2 = 8.79.
		double kdWorldScale = WorldScaleInterface.GetWorldScale();
		// TODO: Do not create new vector everytime algo is exeucted 
		Vector3DDouble cameraToPlanet = planetPosition.copy();
		cameraToPlanet.subtract(cameraPosition);
		renderDistanceFromCamera = (float) cameraToPlanet.length();
		realDistanceFromCamera = (float) (renderDistanceFromCamera / kdWorldScale);

		app_diameter = appDiameterAt1AU / realDistanceFromCamera;

		// Projects the camera-relative vector rather than the absolute position. isInFront is
		// project's return value, and screenPosition takes x and y from the shared buffer.
		isInFront = Graphics.project(cameraToPlanet.x, cameraToPlanet.y, cameraToPlanet.z, modelMatrix, projectionMatrix, view, screenPositionArray, false);
		screenPosition.set(screenPositionArray[0], screenPositionArray[1]);

		pixelWidth = PlanetInterface.GetPixelWidth(getHash());
		float scale = pixelWidth;
		if(eName == Names.Sun || eName == Names.Saturn){
			// special case for the sun and saturn ICON size
			scale *= 2.0f;
		}
		float halfPixWidth = scale * 0.5f;
		// A square of side scale centred on the screen point, doubled for Sun and Saturn to match
		// their doubled icons; visible requires it to overlap the view.
		CGRect boundingArea = new CGRect(screenPosition.x - halfPixWidth, screenPosition.y - halfPixWidth, scale, scale);

		// mbIsTappable is reassigned only below, so visible uses the value left by the previous
		// call.
		visible =	isInFront &&
		view.intersectsRect(boundingArea) &&
		!(isOnEarth && eName == Names.Earth) &&
		mbIsTappable;

		mfLabelOpacity = CelestialObjectInterface.GetSuggestedLabelOpacity(mlHash);
		// A body is tappable only when its native label opacity is positive, and never while it is
		// Earth viewed from Earth.
		mbIsTappable = mfLabelOpacity > 0.0f  &&
		!(isOnEarth && eName == Names.Earth);

		// No label is drawn here for the selected object.
		mbDrawLabel = isInFront && this != selectedObject && drawLabel && mbIsTappable;

		// The mesh needs a width of at least 5 px and low-memory mode off. From Earth it also
		// needs visible; elsewhere the native visibility test decides.
		mbDrawMesh = (pixelWidth >= 5.0f) && !Preferences.lowMemory;
		mbDrawMesh = (mbDrawMesh && (isOnEarth ? visible : CelestialObjectInterface.CalculateIsVisible(mlHash)));

		// Rotation is advanced natively and copied into the entity tree only when the mesh will
		// draw; each quaternion's four doubles go to Quaternion3D in array order.
		if(mbDrawMesh){
			PlanetInterface.UpdateRotation(mlHash);

			baryCenter.setPosition(position);
			double[] vecDouble = PlanetInterface.GetBaryCenterRotation(mlHash);
			baryCenter.setRotationAsQuat(new Quaternion3D((float)vecDouble[0], (float)vecDouble[1], (float)vecDouble[2], (float)vecDouble[3]));

			vecDouble = PlanetInterface.GetPivotRotation(mlHash);
			pivot.setRotationAsQuat(new Quaternion3D((float)vecDouble[0], (float)vecDouble[1], (float)vecDouble[2], (float)vecDouble[3]));
		}
	}

	@Override
	public void updateRaDec(double mst) {
		// mst is ignored; RA and Dec come straight from the position vector.
		ra = Coordinates.RaFromVector3DDouble(planetPosition);
		dec = Coordinates.DecFromVector3DDouble(planetPosition);
	}

	@Override
	public void Draw()
	{
		// If rendering on Earth then don't draw Earth
		if (eName != Names.Earth || AppStateInterface.GetAppState() != AppStateInterface.AppState.Home){
			// 2D state is set up once for both sprite and label; the mesh path runs after them.
			// Depth testing is left disabled on exit, whichever paths ran.
			if(visible || mbDrawLabel){
				PrepareFor2DRendering();
				if(visible){
					si2DDrawCount++;
					draw2D(GlobalVariables.starSpritePage, GlobalVariables.screenOrientation, GlobalVariables.frameTime);
				}
				if(mbDrawLabel){
					siLabelDrawCount++;
					DrawLabel();
				}
			}
			if(mbDrawMesh){
				si3DDrawCount++;
				Draw3D();
			}
			Bliss.glInvoke("glDisable", GLES10.GL_DEPTH_TEST);
		}
	}

	/**
	 * Sets a pixel-space orthographic projection sized to the view with the origin at the bottom
	 * left, identity modelview, opaque white colour and 2D texturing on.
	 */
	private void PrepareFor2DRendering()
	{
		Bliss.glInvoke("glDisable", GLES10.GL_DEPTH_TEST);
		Bliss.glMatrixMode(GLES10.GL_PROJECTION);
		Bliss.glLoadIdentity();
		Bliss.glOrtho(0.0f, GlobalVariables.view.size.width, 0.0f, GlobalVariables.view.size.height, -1.0f, 1.0f);
		Bliss.glMatrixMode(GLES10.GL_MODELVIEW);
		Bliss.glLoadIdentity();
		Bliss.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		GLES10.glEnable(GLES10.GL_TEXTURE_2D);
	}

	/**
	 * Does nothing in this class.
	 */
	public void DrawProminences(Mesh atmosphereMesh, Mesh stellarAtmosphere, Mesh planetMesh){}

	private void Draw3D()
	{
		// The Sun uses the prominence and stellar-atmosphere meshes; other bodies use the shared
		// atmosphere mesh. The sphere mesh is the low-res one in low-memory mode. The Planet3D
		// object stored by setup3D must be present.
		boolean onEarth = AppStateInterface.GetAppState() == AppStateInterface.AppState.Home;
		boolean locationPickMode = AppStateInterface.GetAppState() == AppStateInterface.AppState.Location_Menu;

		Mesh lAtmosphereMesh;
		Mesh lStellarAtmosphere;

		// Set Up Sun Specific Meshes
		if(eName == Names.Sun){
			lAtmosphereMesh = PlanetFactory.prominencesMesh;
			lStellarAtmosphere = PlanetFactory.stellarAtmosphere;
		}else{
			lAtmosphereMesh = PlanetFactory.atmosphereMesh;
			lStellarAtmosphere = null;
		}

		// Render
		Mesh mesh = Preferences.lowMemory ? PlanetFactory.planetMeshLowRes : PlanetFactory.planetMesh;
		mpxPlanet3DObject.draw3D(this, mesh,  lAtmosphereMesh, lStellarAtmosphere, GlobalVariables.cameraPos, GlobalVariables.cameraForward, GlobalVariables.view, GlobalVariables.fieldOfView, onEarth, locationPickMode);
	}

	// Render without 3D
	private void draw2D(final Texture2D starPage, float angle, double deltaTime)
	{
		// Maps pixelWidth onto the texture width to get the image scale, doubled for Sun and
		// Saturn.
		float scale = pixelWidth / (image.width);

		if(eName == Names.Sun || eName == Names.Saturn){
			// special case for the sun and saturn ICON size
			scale *= 2.0f;
		}

		// At 5 px or wider in low-memory mode no mesh is drawn, so the planet image is shown
		// instead. At 5 px or wider otherwise, this method draws nothing but the bloom hook.
		if (pixelWidth >= 5.0f && Preferences.lowMemory){
			// No mesh, so display the planet image
			Bliss.glInvoke("glBlendFunc", GLES10.GL_ONE, GLES10.GL_ONE);
			image.drawCentredAtPoint(screenPosition, angle, scale);
		}else if (pixelWidth < 5.0f){
			// Use the spritesheets
			final float opacity = CelestialObjectInterface.GetSuggestedLabelOpacity(mlHash);
			// The sprite grows as the body shrinks: pixelWidth 2 gives (5 - 2) / 5 = 0.6, and 0
			// gives 1. Opacity dims the colour, and additive blending adds the sprite onto
			// whatever is behind it.
			float spriteScale = (5.0f - pixelWidth) / 5.0f;
			Bliss.glColor4f(opacity, opacity, opacity, 1.0f);
			int frame = spriteColor.ordinal() + 35;
			Bliss.glInvoke("glBlendFunc", GLES10.GL_ONE, GLES10.GL_ONE);
			starPage.drawFrameCentredAtPoint(screenPosition, frame, spriteScale);
		}
		
		DrawBloom(deltaTime, scale);
	}

	/**
	 * Does nothing in this class; takes the frame time and icon scale.
	 */
	protected void DrawBloom(double deltaTime, float scale){}

	private void DrawLabel()
	{
		Label label = GetLabel();
		label.alpha = mfLabelOpacity;
		// Places the label 8 px beyond the body's half width so the text clears the icon.
		label.xOffset = 8.0f + (pixelWidth / 2.0f);
		label.nameTexture = GetNameTexture();
		label.x = screenPosition.x;
		label.y = screenPosition.y;
		LabelRenderer.RenderLabel(label);
	}
	
	public Entity getBaryCenter(){
		return baryCenter;
	}
	
	public Entity getPivot(){
		return pivot;
	}
	
	public double getDiameterEq(){
		return PlanetInterface.GetEqDiameter(mlHash);
	}
	
	public boolean isTappable(){
		return mbIsTappable;
	}

	public float getPixelWidth() {
		return pixelWidth;
	}

	public float getDistanceFromCamera() {
		return renderDistanceFromCamera;
	}

	public String getDistanceToEarth() {
		return msDistanceFromEarth;
	}

	@Override
	public int getIconResId()
	{
		return miIconResId;
	}

	@Override
	public Vector3DDouble getDoublePrecisionPosition()
	{
		return planetPosition;
	}

	private static boolean isAMoon(Names planetName)
	{
		// Relies on enum order: every Names constant declared at or after Moon counts as a moon.
		return planetName.ordinal() >= Names.Moon.ordinal();
	}

	private static PlanetTypes planetType(long hash)
	{
		int liPlanetType = PlanetInterface.GetPlanetType(hash);
		// The native code is used as an ordinal; a value outside PlanetTypes throws
		// ArrayIndexOutOfBoundsException.
		PlanetTypes leType = PlanetTypes.values()[liPlanetType];
		return leType;
	}

	/**
	 * Equality is by display name, which may be localised, so two instances with the same name are
	 * equal.
	 */
	public boolean equals(Object object)
	{
		boolean result = false;
		if (object != null) {
			if (this == object) {
				result = true;
			} else if (object instanceof Planet) {
				Planet anotherPlanet = (Planet) object;
				result = GetName().equals(anotherPlanet.GetName());
			}
		}
		return result;
	}

	@Override
	public String GetLocalisedAppIndexingTitle() {
		// For AppIndexing, getting the localised planet name and title,
		return GetLocalisedAppIndexingTitle(eName, GetName());
	}

	public static String GetLocalisedAppIndexingTitle(String name)
	{
		// Go from the planet string name to the enum
		final Names lePlanetName;
		try {
			// valueOf needs the constant's exact spelling; anything else is logged and returns
			// null instead of a title.
			lePlanetName = Names.valueOf(name);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Invalid value for Names enum: " + name);
			return null;
		}
		return GetLocalisedAppIndexingTitle(lePlanetName, name);
	}

	public static String GetLocalisedAppIndexingTitle(final Names leName,  final String name)
	{
		String title;
		final String lsTitle;
		// Sun, Moon and Earth get fixed strings. Other bodies format their name into the pattern
		// chosen by the Names constant's own planetType rather than the native type code. Planets
		// and unlisted types share the default pattern.
		switch (leName) {
			case Sun:
				// The sun has its own special text
				title = spxContext.getString(R.string.AppIndexing_Title_TheSun);
				break;
			case Moon:
				// The moon has its own special text
				title = spxContext.getString(R.string.AppIndexing_Title_TheMoon);
				break;
			case Earth:
				// The earth has its own special text
				title = spxContext.getString(R.string.AppIndexing_Title_TheEarth);
				break;
			default:
				// other planets each belong to a class, so their app indexing uses that class name
				switch(leName.planetType) {
					case Moon:
						lsTitle = spxContext.getString(R.string.AppIndexing_Title_Moons);
						title = MessageFormat.format(lsTitle, name);
						break;
					case DwarfPlanet:
						lsTitle = spxContext.getString(R.string.AppIndexing_Title_DwarfPlanets);
						title = MessageFormat.format(lsTitle, name);
						break;
					case Centaur:
						lsTitle = spxContext.getString(R.string.AppIndexing_Title_Centaurs);
						title = MessageFormat.format(lsTitle, name);
						break;
					case Asteroid:
						lsTitle = spxContext.getString(R.string.AppIndexing_Title_Asteroids);
						title = MessageFormat.format(lsTitle, name);
						break;
					case KBO:
						lsTitle = spxContext.getString(R.string.AppIndexing_Title_KuiperBeltObjects);
						title = MessageFormat.format(lsTitle, name);
						break;
					default:
						lsTitle = spxContext.getString(R.string.AppIndexing_Title_Planets);
						title = MessageFormat.format(lsTitle, name);
						break;
				}
				break;
		}
		return title;

	}

	// Getting the localised planet name and description,
	@Override
	public String GetLocalisedAppIndexingDescription()
	{
		return GetLocalisedAppIndexingDescription(eName, GetName());
	}

	public static String GetLocalisedAppIndexingDescription(String name)
	{
		// Go from the planet string name to the enum
		final Names lePlanetName;
		try {
			// Same lookup as the title variant: an unknown name is logged and returns null.
			lePlanetName = Names.valueOf(name);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Invalid value for Names enum: " + name);
			return null;
		}
		return GetLocalisedAppIndexingDescription(lePlanetName, name);
	}

	public static String GetLocalisedAppIndexingDescription(final Names leName, final String name)
	{
		String description;
		final String lsDescription;
		// Mirrors the title switch with description strings; MessageFormat substitutes name for
		// the pattern's first argument.
		switch (leName) {
			case Sun:
				// The sun has its own special text
				description = spxContext.getString(R.string.AppIndexing_Description_TheSun);
				break;
			case Moon:
				// The moon has its own special text
				description = spxContext.getString(R.string.AppIndexing_Description_TheMoon);
				break;
			case Earth:
				// The earth has its own special text
				description = spxContext.getString(R.string.AppIndexing_Description_TheEarth);
				break;
			default:
				switch(leName.planetType) {
					case Moon:
						lsDescription = spxContext.getString(R.string.AppIndexing_Description_Moons);
						description = MessageFormat.format(lsDescription, name);
						break;
					case DwarfPlanet:
						lsDescription = spxContext.getString(R.string.AppIndexing_Description_DwarfPlanets);
						description = MessageFormat.format(lsDescription, name);
						break;
					case Centaur:
						lsDescription = spxContext.getString(R.string.AppIndexing_Description_Centaurs);
						description = MessageFormat.format(lsDescription, name);
						break;
					case Asteroid:
						lsDescription = spxContext.getString(R.string.AppIndexing_Description_Asteroids);
						description = MessageFormat.format(lsDescription, name);
						break;
					case KBO:
						lsDescription = spxContext.getString(R.string.AppIndexing_Description_KuiperBeltObjects);
						description = MessageFormat.format(lsDescription, name);
						break;
					default:
						lsDescription = spxContext.getString(R.string.AppIndexing_Description_Planets);
						description = MessageFormat.format(lsDescription, name);
						break;
				}
				break;
		}
		return description;
	}
}
