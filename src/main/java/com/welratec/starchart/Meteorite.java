/*
 * Models meteor showers for the star chart. A static table of showers becomes one Meteorite per
 * row, each holding its radiant position, its activity window and a shader for its shooting-star
 * streak. setupWithScreenRect must run before anything else, because it builds the shared list,
 * the icon texture, the strip mesh, the material and the camera that every static method uses.
 * Each frame, updateFromJD recomputes every window from the Julian date, projects active radiants
 * to the screen, ticks their streak timers and queues labels. drawWithDeltaTime then draws the
 * pulsing radiant icons, and drawMeteor3DWithFOV draws the streaks using the model matrix stored
 * by that update.
 */
package com.welratec.starchart;

import android.content.Context;
import android.opengl.GLES10;

import com.welratec.android.opengl.Bliss;
import com.welratec.android.opengl.CGPoint;
import com.welratec.android.opengl.CGRect;
import com.welratec.android.opengl.CGSize;
import com.welratec.android.opengl.Color3D;
import com.welratec.android.opengl.DynamicShader;
import com.welratec.android.opengl.Extensions;
import com.welratec.android.opengl.Graphics;
import com.welratec.android.opengl.Material;
import com.welratec.android.opengl.MatrixDouble;
import com.welratec.android.opengl.Mesh;
import com.welratec.android.opengl.OpenGLTexture3D;
import com.welratec.android.opengl.OpenGLTexture3DSettings;
import com.welratec.android.opengl.Texture2D;
import com.welratec.android.opengl.Vector2D;
import com.welratec.android.opengl.Vector3D;
import com.welratec.starchart.components2.LabelRenderer;
import com.welratec.starchart.ui.AndroidUIManager;
import com.welratec.starchart.utilities.ScreenDensity;
import com.welratec.starchart.xplat.StringToHashInterface;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class Meteorite extends SelectableObject {	/* Meteorites. */
	
	float	solarLongitude;
	int	month;	/* 1 = Jan, 12 = Dec */	
	float	daysIncrease;
	float	daysDecline;
	int	speedKms;		/* speed of meteors in kilometers per second */
	int	zhr;			/* 'zhr' is a measure of peak activity */
	boolean	startsInNextYear;	/* 'startsInNextYear' is for when days per year wrap to the next, such as Quadrantids */
	float activityMultiplier;	/* fraction of the rising or declining part of the shower that has passed */
	MeteorShowerIntensity
		intensity;
	/**
	 * Linked on the first updateFromJD call, in both directions, to the other entry with the same
	 * base name when this shower's window spans a year end.
	 */
	Meteorite twinInOtherYear;
	/**
	 * Set by setActivityMultiplierFromJD and true only strictly between the start and end dates.
	 * It gates projection, the streak timers and streak drawing.
	 */
	boolean isActive;

	public static ArrayList<Meteorite> getNamedObjectArray() {

		return namedObjectArray;
	}

	@Override
	public String GetSubName() {

		if (isActive) {

			return StarChartBase.getContext().getString(R.string.Active);
		}
		else {

			return getActiveDateString();
		}
	}

	public float getActivityMultiplier() {

		return activityMultiplier;
	}

	@Override
	public boolean IsActive() {

		return isActive;
	}

	public float getShootingStarRollAngle() {

		return shootingStarRollAngle;
	}

	public boolean shootingStarIsActive() {

		return shootingStarIsActive;
	}

	public DynamicShader getShader() {

		return shader;
	}

	DynamicShader 
		shader;
	/**
	 * A two-purpose countdown. While idle it is the wait until the next streak, and while a streak
	 * is showing it is that streak's remaining duration. It starts at zero, so the first active
	 * update starts a streak at once.
	 */
	double
		timeUntilNextShootingStar;
	float
		shootingStarRollAngle;
	boolean
		shootingStarIsActive;
	
	/**
	 * Matches the farthest offset drawTexture uses (14 + 34), so the visibility box in
	 * updateFromJD covers the whole pulsing icon ring.
	 */
	private static final int pixelRadiusEnd = 48;
	
	/**
	 * Running minimum and maximum ZHR over every Meteorite constructed. They start at opposite
	 * extremes so that the first instance sets both, and resetShootingStarCounter scales the wait
	 * between them.
	 */
	private static int 	
		zHRmin = 10000,
		zHRmax = 0;

	public enum MeteorShowerIntensity {
		MeteorShowerIntensity_Faint,
		MeteorShowerIntensity_Medium,
		MeteorShowerIntensity_Bright;
	};
	
	/**
	 * Stays false until the first updateFromJD has paired the year-end twins. After that the
	 * pairing never runs again.
	 */
	private static boolean activeTimeSet=false;	
	static private double jdCache;
	/**
	 * Shared scratch times, replaced by each constructor call and used only to compare the years
	 * of the current and previous Julian dates.
	 */
	private static TimePrecise time1,time2;
	
	/**
	 * Indexed by intensity.ordinal(), so its order must follow the enum's declaration order. The
	 * strings are read when the class initialises, so the app context must already exist then.
	 */
	private static String[] intensityString = {
			StarChartBase.getContext().getString(R.string.Faint),
			StarChartBase.getContext().getString(R.string.Medium),
			StarChartBase.getContext().getString(R.string.Bright)
	};
	
	double
		peakJD;

	TimePrecise
		timeStart,
		timeEnd;
	public TimePrecise
		timePeak;

	private static final String TAG = "Meteorite";
	private static final boolean
		DEBUG_METEORITE_VISUALS = false;
	private static final boolean
		DEBUG_METEORITES = false;
	private static
		ArrayList<Meteorite>
		namedObjectArray;

	// Model matrix from the last update, used to draw the shooting stars.
	private static double[] sModelMatrix = new double[16];

	/**
	 * Accumulates deltaTime in drawTexture and drives the radiant icon animation. It advances only
	 * on frames where the shower is drawn.
	 */
	float phase;
	float phaseOffset;
	
	private static SCCamera
		meteorCamera;
	
	private static Texture2D
		meteorsRadiantIcon;

	private static final float
		kfTimeUntilShootingStarMaxMultiplier=5,
		kfTimeUntilShootingStarAverage=1.5f,
		kfTimeUntilShootingStarVariationMultiplier=0.5f,
		kfShootingStarDurationMin=1.5f,
		kfShootingStarDurationMax=3;
	
	private static Mesh
		meteorStrip;
	
	private static Material
		meteorMaterial;
	
	private static CGRect
		screenRect;

	static final private int 
		touchRadiusTolerance = 10;
		
	/**
	 * Narrows the lifetime window by this many days at each end before it is handed to
	 * setLifeTime.
	 */
	static final private double
		kdJDAliveThreshold = 0.0001;
	
	/**
	 * The label is centred on the radiant with no offset. The right ascension in hours is
	 * multiplied by 15 to give degrees; for example, 15h28m is 15.467 h, which becomes 232°.
	 */
	public Meteorite(String inName, float inSolarLongitude, int inMonth, float inDaysIncrease, float inDaysDecline, Coordinates.CoordHMS inRa2, float inDec, int inSpeedKms, int inZhr, MeteorShowerIntensity inIntensity, boolean inStartsInNextYear) {
		super(inName, null, StringToHashInterface.GenerateMeteorHash(inName));

		Label label = this.GetLabel();
		label.centred = true;
		label.xOffset = 0;
		label.yOffset = 0;

		solarLongitude = inSolarLongitude;
		month = inMonth;
		daysIncrease = inDaysIncrease;
		daysDecline = inDaysDecline;
		ra = inRa2.toDecimal() * 15.0f; /* convert to range 0 to 360 */
		dec = inDec;
		speedKms = inSpeedKms;
		zhr = inZhr;
		if (zhr < zHRmin) {
			
			zHRmin = zhr;
		}
		if (zhr>zHRmax) {
			
			zHRmax = zhr;
		}
		intensity = inIntensity;
		startsInNextYear = inStartsInNextYear;
		// Places the radiant very far out along its RA/Dec direction, so that projecting it gives
		// a sky position.
		position = Vector3D.makeFromSpherical((float) ra, dec, 10000 * 1000);
		phase = 0;
		// Randomize the phase
		Random
			randomNumberGenerator = new Random();
		phaseOffset = randomNumberGenerator.nextFloat();
		timeStart = new TimePrecise();
		timePeak = new TimePrecise();
		timeEnd = new TimePrecise();
		time1 = new TimePrecise();
		time2 = new TimePrecise();

		
		// Flags array indexed by DynamicShader property constants, with three features enabled.
		// The per-instance shader scrolls UVs at (0, -2) over one texture and is compiled here, so
		// a GL context must be current when a Meteorite is built.
		short[] infoArray = new short[10];
		
		infoArray[DynamicShader.ShaderProperty_UVArray] = 1;
		infoArray[DynamicShader.ShaderProperty_ColorUniform] = 1;
		infoArray[DynamicShader.ShaderProperty_UVScrolling] = 1;
		shader = new DynamicShader(infoArray);
		
		shader.miTextures = 1;
		
		shader.setUVScrollingSpeed(0,-2);
		
		shader.compile();

		hasThumbnail = true;
	}
	
	/**
	 * Finds this year's peak from the solar longitude, using the next year when startsInNextYear
	 * is set. The window is peak minus daysIncrease to peak plus daysDecline. For the Lyrids (6
	 * days up, 3 down), a jd 3 days before the peak gives 3/6 = 0.5, and 1.5 days after gives
	 * 1.5/3 = 0.5. Outside the window the value falls below 0 or above 1.
	 */
	public void setActivityMultiplierFromJD(double jd) {

		int lj= Coordinates.dateFromJulianDate(jd).get(Calendar.YEAR);
		// The flag makes the second Quadrantids row take its peak from the following January, so a
		// late-December jd can fall inside that row's window.
		if (startsInNextYear == true) {

			lj=lj+1;
		}
		
		peakJD = Coordinates.solarLongitudeToJD(solarLongitude, (byte) month, lj);

		double
			startJD = peakJD - (double) daysIncrease,
			endJD = peakJD + (double) daysDecline;

		isActive = jd > startJD && jd < endJD;

		double
			multiplier;

		if (jd < peakJD) {

			multiplier = peakJD - startJD;
			activityMultiplier = (float)((jd-startJD)/multiplier);
		}
		else {

			multiplier = endJD - peakJD;
			activityMultiplier = (float)((jd-peakJD)/multiplier);
		}
		
		timeStart.setFromJulianDate(startJD);
		timePeak.setFromJulianDate(peakJD);
		timeEnd.setFromJulianDate(endJD);

		// The lifetime uses the same window narrowed at both ends. isActiveAtJD tests it
		// inclusively, while isActive uses strict comparisons.
		setLifeTime(startJD+kdJDAliveThreshold,endJD-kdJDAliveThreshold);
	}

	@Override
	public boolean isActiveAtJD(double jd) {

		return jd >= lifeTimeStart && jd <= lifeTimeEnd;
	}

	/**
	 * Only meaningful after setActivityMultiplierFromJD has filled timeStart and timeEnd.
	 */
	public boolean activeOverYearEnd() {

		return timeStart.getYear() != timeEnd.getYear();
	}
	
	public static void setRect(CGRect rect) {
	
		screenRect = rect;
	}

	/**
	 * Plain holder for one table row. Each field maps one-to-one to a Meteorite constructor
	 * parameter.
	 */
	private static class MeteoriteData { /* for static array of data */

		public MeteoriteData(String inN, float inEN, int inMM, float inDI, float inDD, Coordinates.CoordHMS inRA, float inDEC, int inSKM, int inZHR, MeteorShowerIntensity inMI, boolean inSIN) {
			name = inN;
			solarLongitude = inEN;
			month = inMM;
			daysIncrease = inDI;
			daysDecline = inDD;
			ra = inRA;
			dec = inDEC;
			speedKms = inSKM;
			zhr = inZHR;
			intensity = inMI;
			isInNextYear = inSIN;
		}
		public String 
			name;
		public float
			solarLongitude,
			daysIncrease,
			daysDecline,
			dec;
		public Coordinates.CoordHMS
			ra;
		public int
			month,
			speedKms,
			zhr;
		public MeteorShowerIntensity
			intensity;
		public boolean
			isInNextYear;
	}

	/**
	 * Replaces the shower list on every call. zHRmin and zHRmax are static and keep accumulating,
	 * but the same table gives the same values.
	 */
	public static void setupWithScreenRect(CGRect screenRect2, double jd) {

		screenRect = screenRect2;
		// Columns are: name, solar longitude at peak, month of peak, days before peak, days after
		// peak, radiant RA as h/m/s, declination in degrees, speed in km/s, ZHR, intensity, and
		// the next-year flag.
		MeteoriteData MeteoriteArray[] = {
		new MeteoriteData("Quadrantids",283.16f,1,8.0f,8.0f,new Coordinates.CoordHMS(15.0f,28.0f,0.0f),50.0f,41,120,MeteorShowerIntensity.MeteorShowerIntensity_Bright,false),
		new MeteoriteData("Alpha Centaurids",319.2f,2,13.0f,13.0f,new Coordinates.CoordHMS(14.0f,0.0f,0.0f),-59.0f,29,7,MeteorShowerIntensity.MeteorShowerIntensity_Bright,false),
		new MeteoriteData("Gamma Normids",353.0f,3,19.0f,8.0f,new Coordinates.CoordHMS(16.0f,0.0f,0.0f),-50.0f,56,6,MeteorShowerIntensity.MeteorShowerIntensity_Bright,false),
		new MeteoriteData("Virginids",4.0f,3,27.0f,9.0f,new Coordinates.CoordHMS(12.0f,0.0f,0.0f),10.0f,20,5,MeteorShowerIntensity.MeteorShowerIntensity_Medium,false),
		new MeteoriteData("Lyrids",32.1f,4,6.0f,3.0f,new Coordinates.CoordHMS(18.0f,8.0f,0.0f),32.0f,49,18,MeteorShowerIntensity.MeteorShowerIntensity_Bright,false),
		new MeteoriteData("Eta Aquariids",45.5f,5,17.0f,23.0f,new Coordinates.CoordHMS(23.0f,0.0f,0.0f),-1.0f,66,65,MeteorShowerIntensity.MeteorShowerIntensity_Bright,false),
		new MeteoriteData("June Bootids",95.7f,6,5.0f,5.0f,new Coordinates.CoordHMS(15.0f,0.0f,0.0f),48.0f,18,2,MeteorShowerIntensity.MeteorShowerIntensity_Bright,false),
		new MeteoriteData("July Phoenicids",111.0f,7,18.0f,6.0f,new Coordinates.CoordHMS(2.0f,0.0f,0.0f),-48.0f,48,4,MeteorShowerIntensity.MeteorShowerIntensity_Faint,false),
		new MeteoriteData("North Delta Aquariids",136.0f,8,9.0f,29.0f,new Coordinates.CoordHMS(23.0f,0.0f,0.0f),0.0f,42,4,MeteorShowerIntensity.MeteorShowerIntensity_Faint,false),
		new MeteoriteData("Perseids",139.8f,8,26.0f,12.0f,new Coordinates.CoordHMS(3.0f,4.0f,0.0f),58.0f,59,100,MeteorShowerIntensity.MeteorShowerIntensity_Bright,false),
		new MeteoriteData("Kappa Cygnids",145.0f,8,14.0f,8.0f,new Coordinates.CoordHMS(19.0f,0.0f,0.0f),59.0f,25,3,MeteorShowerIntensity.MeteorShowerIntensity_Faint,false),
		new MeteoriteData("Alpha Aurigids",158.6f,8,3.0f,5.0f,new Coordinates.CoordHMS(6.0f,0.0f,0.0f),39.0f,66,6,MeteorShowerIntensity.MeteorShowerIntensity_Faint,false),
		new MeteoriteData("Delta Aurigids",166.0f,9,1.0f,7.0f,new Coordinates.CoordHMS(6.0f,0.0f,0.0f),44.0f,64,2,MeteorShowerIntensity.MeteorShowerIntensity_Faint,false),
		new MeteoriteData("Draconids",195.4f,10,2.0f,2.0f,new Coordinates.CoordHMS(17.0f,0.0f,0.0f),54.0f,20,255,MeteorShowerIntensity.MeteorShowerIntensity_Medium,false),
		new MeteoriteData("Epsilon Geminids",205.0f,10,4.0f,9.0f,new Coordinates.CoordHMS(7.0f,0.0f,0.0f),27.0f,70,3,MeteorShowerIntensity.MeteorShowerIntensity_Faint,false),
		new MeteoriteData("Orionids",208.0f,10,19.0f,17.0f,new Coordinates.CoordHMS(6.0f,24.0f,0.0f),15.0f,66,25,MeteorShowerIntensity.MeteorShowerIntensity_Bright,false),
		new MeteoriteData("Southern Taurids",223.0f,11,30.0f,41.0f,new Coordinates.CoordHMS(2.0f,0.0f,0.0f),9.0f,27,5,MeteorShowerIntensity.MeteorShowerIntensity_Bright,false),
		new MeteoriteData("Northern Taurids",230.0f,11,23.0f,28.0f,new Coordinates.CoordHMS(4.0f,0.0f,0.0f),22.0f,29,5,MeteorShowerIntensity.MeteorShowerIntensity_Bright,false),
		new MeteoriteData("Leonids",235.27f,11,11.0f,13.0f,new Coordinates.CoordHMS(10.0f,8.0f,0.0f),22.0f,71,15,MeteorShowerIntensity.MeteorShowerIntensity_Bright,false),
		new MeteoriteData("Alpha Monocerotids",239.32f,11,6.0f,4.0f,new Coordinates.CoordHMS(8.0f,0.0f,0.0f),1.0f,65,75,MeteorShowerIntensity.MeteorShowerIntensity_Bright,false),
		new MeteoriteData("Phoenicids",254.25f,12,8.0f,3.0f,new Coordinates.CoordHMS(1.0f,0.0f,0.0f),-53.0f,18,100,MeteorShowerIntensity.MeteorShowerIntensity_Medium,false),
		new MeteoriteData("Puppid-Velids",255.0f,12,9.0f,5.0f,new Coordinates.CoordHMS(8.0f,0.0f,0.0f),-45.0f,40,10,MeteorShowerIntensity.MeteorShowerIntensity_Medium,false),
		new MeteoriteData("Monocerotids",257.0f,12,13.0f,9.0f,new Coordinates.CoordHMS(7.0f,0.0f,0.0f),8.0f,42,2,MeteorShowerIntensity.MeteorShowerIntensity_Faint,false),
		new MeteoriteData("Sigma Hydrids",260.0f,12,8.0f,4.0f,new Coordinates.CoordHMS(8.0f,0.0f,0.0f),2.0f,58,3,MeteorShowerIntensity.MeteorShowerIntensity_Faint,false),
		new MeteoriteData("Geminids",262.0f,12,6.0f,4.0f,new Coordinates.CoordHMS(7.0f,0.0f,0.0f),33.0f,35,120,MeteorShowerIntensity.MeteorShowerIntensity_Medium,false),
		new MeteoriteData("Comae Berenicids",268.0f,12,3.0f,8.0f,new Coordinates.CoordHMS(12.0f,0.0f,0.0f),18.0f,65,3,MeteorShowerIntensity.MeteorShowerIntensity_Faint,false),
		new MeteoriteData("Ursids",270.7f,12,6.0f,3.0f,new Coordinates.CoordHMS(14.0f,0.0f,0.0f),76.0f,33,10,MeteorShowerIntensity.MeteorShowerIntensity_Faint,false),
		// The Quadrantids again, this time in the next year, so a shower spanning the year end is covered
		new MeteoriteData("Quadrantids",283.16f,1,8.0f,8.0f,new Coordinates.CoordHMS(15.0f,28.0f,0.0f),50.0f,41,120,MeteorShowerIntensity.MeteorShowerIntensity_Bright,true)
	};
	int
	x=0;
	Meteorite[]
		Meteorite_Array = new Meteorite[MeteoriteArray.length];
		for( x=0; x<MeteoriteArray.length; x++) {
			Meteorite_Array[x] = new Meteorite(MeteoriteArray[x].name, MeteoriteArray[x].solarLongitude, MeteoriteArray[x].month, MeteoriteArray[x].daysIncrease, MeteoriteArray[x].daysDecline, MeteoriteArray[x].ra, MeteoriteArray[x].dec, MeteoriteArray[x].speedKms, MeteoriteArray[x].zhr, MeteoriteArray[x].intensity, MeteoriteArray[x].isInNextYear);
			// The window is computed immediately, so timeStart, timePeak and timeEnd hold real
			// dates before the first update or data box.
			Meteorite_Array[x].setActivityMultiplierFromJD(jd);
		}

		namedObjectArray = new ArrayList<Meteorite>();
		for(Meteorite lpm: Meteorite_Array) {
			(namedObjectArray).add(lpm);
		}
		
		// The icon's width is also used by the visibility box in updateFromJD.
		meteorsRadiantIcon = new Texture2D(R.raw.meteor_icon);
			meteorStrip = new Mesh(Vector3D.ZERO(), Vector3D.ZERO(), Vector3D.ONE(), 1.0f, 24, 0.02f);

			// Edge clamping with linear filtering for the streak texture.
			OpenGLTexture3DSettings
				shootingStarSettings = new OpenGLTexture3DSettings(false, GLES10.GL_CLAMP_TO_EDGE, GLES10.GL_CLAMP_TO_EDGE, GLES10.GL_LINEAR, GLES10.GL_LINEAR);

			OpenGLTexture3D tex[] = { new OpenGLTexture3D(R.raw.shootingstar, StarChartBase.getContext(), shootingStarSettings) };
		 	meteorMaterial = new Material("Meteor Shower Material", 0.0f/*shininess*/, Color3D.WHITE()/*diffuse*/, Color3D.WHITE()/*specular*/, Color3D.BLACK()/*emissive*/, tex);
			meteorStrip.applyMaterial(meteorMaterial);
		// A camera used only for the streaks, with a depth range of 0.1 to 2.
		meteorCamera = new SCCamera(screenRect);
		meteorCamera.setzNear(0.1f);
		meteorCamera.setzFar(2);
	}

	/**
	 * The ZHR is remapped from the zHRmax..zHRmin range onto 1.5..7.5 and then scaled by 1.5. The
	 * wait is drawn uniformly within ±50% of that average. For an average of 3, the wait is
	 * 1.5..4.5, and at activityMultiplier 1 it is halved to 0.75..2.25.
	 */
	public void resetShootingStarCounter() {

		this.shootingStarIsActive = false;

		float
			average = kfTimeUntilShootingStarAverage * Extensions.remapf(this.zhr, zHRmax, zHRmin, 1.5f, 7.5f);

		float
			halfVariation = average * kfTimeUntilShootingStarVariationMultiplier;

		Random
			randomNumberGenerator = new Random();
		timeUntilNextShootingStar = average - halfVariation + randomNumberGenerator.nextFloat() * 2.0f * halfVariation;

		// Take into consideration how active this meteorite's shower currently is.
		timeUntilNextShootingStar *= 1.0f - activityMultiplier * 0.5f;
	}

	/**
	 * Alternates between two states. When the countdown drops to one frame's delta or less, an
	 * idle shower starts a streak lasting 1.5 to 3 with a random roll of 0 to 360°. A showing
	 * streak instead ends and schedules the next wait. It is called only for active showers.
	 */
	void updateWithDeltaTime(double deltaTime) {
		
		timeUntilNextShootingStar -= deltaTime;
		
		if (timeUntilNextShootingStar <= deltaTime) {

			if (shootingStarIsActive) {

				resetShootingStarCounter();
			}
			else {

				shootingStarIsActive = true;

		        Random randomNumberGenerator = new Random();
				timeUntilNextShootingStar = kfShootingStarDurationMin + randomNumberGenerator.nextFloat() * (kfShootingStarDurationMax - kfShootingStarDurationMin);
				shootingStarRollAngle = randomNumberGenerator.nextFloat() * 360;
			}
		}
	}
	
/**
 * The base-class name without the year suffix that GetName may add. It is used for twin matching,
 * the URL path and the data box.
 */
public String superName(){
    return super.GetName();
}

	// Projects the active meteor radiants onto the screen, updates their shooting stars and queues their labels.
	public static void updateFromJD(double jd, double[] mModelMatrix, double[] lpProjectionMatrix, double deltaTime, float orientation, Object lpObjectSelected, boolean nightMode, boolean drawLabels) {

		// Stored for drawMeteor3DWithFOV, which runs later without its own matrix.
		MatrixDouble.copy(mModelMatrix, sModelMatrix);

		if (lpObjectSelected!=null&&activeTimeSet==true&&lpObjectSelected instanceof Meteorite) {
			Meteorite
				selectedMeteorite = ((Meteorite)lpObjectSelected);

			time1.setFromJulianDate(jd);
			time2.setFromJulianDate(jdCache);
			if(time1.getYear()!=time2.getYear()&&selectedMeteorite.activeOverYearEnd()) {
				Meteorite twinInOtherYear = selectedMeteorite.twinInOtherYear;
			}
		}
		float []	
			screenCoords = new float[3];

		// Every shower is hidden first and then re-evaluated, so one that has become inactive is
		// neither drawn nor hit-tested.
		for(Meteorite lv : namedObjectArray) {

			lv.visible = false;
			lv.setActivityMultiplierFromJD(jd);
			if (lv.isActive)
			{
				lv.isInFront = (Graphics.project(lv.position.x, lv.position.y, lv.position.z, mModelMatrix, lpProjectionMatrix, screenRect, screenCoords, false)); /* project position onto viewport */
				// The screen position is truncated to whole pixels.
				lv.screenPosition = new CGPoint((int) screenCoords[0], (int) screenCoords[1]);

				// Simple AABB test to see if we need to draw the icon.
				float
					fullPixelRadiusEnd = meteorsRadiantIcon.width / 2 + pixelRadiusEnd;

				// The radiant counts as visible when a box around it overlaps the screen, even if
				// its centre is off screen. With a 32 px icon, for example, the box reaches 16 +
				// 48 = 64 px out, making it 128 px square.
				lv.visible = lv.isInFront && screenRect.intersectsRect(new CGRect(lv.screenPosition.x - fullPixelRadiusEnd, lv.screenPosition.y - fullPixelRadiusEnd, 2.0f * fullPixelRadiusEnd, 2.0f * fullPixelRadiusEnd));

				lv.updateWithDeltaTime(deltaTime);
				// Labels depend only on being in front of the viewer, not on the box test.
				if (drawLabels==true&&lv.isInFront==true)
				{
					Label
						label = lv.GetLabel();
					label.x = lv.screenPosition.x;
					label.y = lv.screenPosition.y;
					label.nameTexture = lv.GetNameTexture();
					label.alpha = 1.0f;
					if (nightMode) {

						label.red = 0.7f;
						label.green = 0.3f;
						label.blue = 0.2f;
					}
					else {

						label.blue = 1.0f;
						label.green = 1.0f;
						label.red = 1.0f;
					}
					LabelRenderer.Add(label);
				}
			}
		}

		// On the first call only, each shower whose window spans a year end is linked with every
		// other entry of the same base name. The identity check skips the shower itself.
		if(activeTimeSet==false) {
			for(Meteorite
				lv : namedObjectArray){
				if(lv.activeOverYearEnd()) {
					for(Meteorite lvrtemp : namedObjectArray) {
						if(lv!=lvrtemp)
						if (lv.superName()!=null&&lv.superName().equals(lvrtemp.superName())) {
							lv.twinInOtherYear=lvrtemp;
							lvrtemp.twinInOtherYear=lv;
						}
					}
				}
			}
			activeTimeSet=true;
		}
		// Remembered so that the next call can compare the year of its date against this one.
		jdCache=jd;
	}

	/**
	 * Draws a streak for each shower that is both active and showing a streak. The mesh and
	 * material are shared, so each shower's own shader is applied before its draw.
	 */
	public static void drawMeteor3DWithFOV(float fovDegrees) {

		meteorCamera.setFieldOfView(fovDegrees);
		
		for (Meteorite meteorite : namedObjectArray) {

			if (meteorite.isActive && meteorite.shootingStarIsActive) {
				
				meteorMaterial.applyShader(meteorite.getShader());

				double[] rotMatrix = new double[16];
				{
					double[] ra = new double[16];
					// The rotation is built as ra × dec × roll: a Y turn of 90° + RA, an X turn of
					// 90° + Dec, and then the random Y roll. The result aims the strip at the
					// radiant and spins it around that axis.
					MatrixDouble.setYRotationUsingDegrees(ra, 90.0 + meteorite.ra);
					double[] dec = new double[16];
					MatrixDouble.setXRotationUsingDegrees(dec, 90.0 + meteorite.dec);
					double[] roll = new double[16];
					MatrixDouble.setYRotationUsingDegrees(roll, meteorite.shootingStarRollAngle);
					
					MatrixDouble.multiplyMM(rotMatrix, 0, ra, 0, dec, 0);
					MatrixDouble.multiplyMM(rotMatrix, 0, rotMatrix, 0, roll, 0);
				}

				double[] modelMatrix = new double[16];
				// The stored sky model matrix is applied last so that the streak follows the
				// current view.
				MatrixDouble.multiplyMM(modelMatrix, 0, sModelMatrix, 0, rotMatrix, 0);

				meteorStrip.setMatrix(modelMatrix);
				meteorCamera.drawEntity(meteorStrip);
			}
		}
	}

	/**
	 * Six icon copies are placed at 45° steps, skipping 0° and 180°. Each copy is offset in phase
	 * by i/8 on a cycle 2 time units long. Distance runs from 14 to 48 px over the first half of
	 * the cycle. Alpha ramps up over the first quarter and down over the last. For i = 1 at phase
	 * 0, newMu is 0.125, giving a distance of 22.5 and an alpha of 0.5.
	 */
	public void drawTexture(Texture2D mIcon, double deltaTime, int orientationAngle) {

		phase += deltaTime;
		float mu = phase/2.0f;
		int angle = 0;
	
		for(int i = 0; i < 8; i++) {

			if(i != 0 && i != 4) {
				float	newMu = i / 8.0f + mu;
				newMu = (float) (newMu % 1.0);

				float
					alpha = 1,
					power = Extensions.clamp(newMu * 2, 0, 1),
					distance = 14 + 34 * power;

				if(newMu < 0.25) {

					alpha = newMu * 4;
				}
				else if(newMu > 0.75) {

					alpha = 1 - (newMu - 0.75f) * 4;
				}

				Vector2D
					lvPositionOffset = Vector2D.makeFromAngleInDegrees(angle, distance);
				CGPoint
					lPosition = this.screenPosition.copy();

				lPosition.x += lvPositionOffset.x;
				lPosition.y += lvPositionOffset.y;

				// Under the additive blend set by drawWithDeltaTime, a grey colour fades the icon
				// by darkening it.
				Bliss.glColor4f(alpha, alpha, alpha, 1);

				mIcon.drawCentredAtPoint(lPosition, angle, Extensions.remapf(newMu, 0, 1, 0.25f, 0.4f));
			}
			angle += 45;
		}
	}

	/**
	 * Returns the first visible shower in list order whose box contains the tap, not the nearest
	 * one, or null if none match.
	 */
	public static Meteorite findClosestObjectToPoint(Vector2D screenTappedPosition) {

		Texture2D
			lpIcon;
		Meteorite
			selectedMeteorite = null;

		Vector2D
			screenEventPosition = screenTappedPosition;

		for (Meteorite meteorite : namedObjectArray) {

			if (meteorite.visible == false) {

				continue; // only detect those that are on-screen
			}

			lpIcon = meteorite.GetNameTexture();

			float
				touchRadiusPixelTolerance = ScreenDensity.ConvertDIPToPixels(touchRadiusTolerance);

			// Tap area around the name label, widened by the touch tolerance
			CGRect
				lsTapAreaBox = new CGRect(meteorite.screenPosition.x - lpIcon.width / 2 - touchRadiusPixelTolerance, meteorite.screenPosition.y - touchRadiusPixelTolerance, lpIcon.width + touchRadiusPixelTolerance * 2.0f, lpIcon.height + touchRadiusPixelTolerance * 2.0f);
				CGPoint
				screenPosition = new CGPoint(screenEventPosition.x, screenEventPosition.y);

			if (lsTapAreaBox.containsPoint(screenPosition)) {

				selectedMeteorite = meteorite;
				break;
			}
		}
		return selectedMeteorite;
	}

	public static void drawWithDeltaTime(double deltaTime)
	{					
			// Additive blending, so the grey colour from drawTexture sets each icon's brightness.
			GLES10.glBlendFunc( GLES10.GL_ONE, GLES10.GL_ONE);
			for(Meteorite
				lv : namedObjectArray){
				if(lv.visible==true)
					lv.drawTexture(meteorsRadiantIcon, deltaTime, 0);
			}
	}
	
	/**
	 * Gives the start and end as day and month only, for example "26 Dec - 11 Jan", with no year.
	 */
	public String getActiveDateString() {
		
		return new String(
			
			timeStart.getDay() + " " + 
			timeStart.monthString() + " - " +
			timeEnd.getDay()+ " " + 
			timeEnd.monthString()
		);
	}

	@Override
	public CGSize makeDataBox(ArrayList<DataDisplay> linesData, Context context, boolean displayAsParsecs, boolean displayKMAsMiles, boolean displayAUasKMorMiles)
	{
		CGSize
			returnValue;
		int
			spacePixels;
	
		spacePixels = -(int) AndroidUIManager.getActualFontSize(8);
		int
			linePixels = spacePixels;
			
		// blank line
		linesData.add(new DataDisplay(" ", null, new Vector2D(0, (linePixels += spacePixels)), spxTypeface));
		// name
		linesData.add(new DataDisplay(superName(), null, new Vector2D(0, (linePixels += spacePixels)), spxTypeface));

		// year of the shown dates
		String
		lsLocalisedDateFormat = StarChartBase.getContext().getString(R.string.Dates_For).replaceFirst("%i", "%d");

		linesData.add(new DataDisplay(String.format(lsLocalisedDateFormat, timePeak.getYear()), null, new Vector2D(0, (linePixels += spacePixels)), spxTypeface));

		linesData.add(new DataDisplay("  " + StarChartBase.getContext().getString(R.string.Active) + " ", getActiveDateString(), new Vector2D(0, (linePixels += spacePixels)),  spxTypeface));
		// peak date of the shower
		linesData.add(new DataDisplay("  " + StarChartBase.getContext().getString(R.string.Peak) + " ", String.format("%d %s", timePeak.getDay(), timePeak.monthString()), new Vector2D(0, (linePixels += spacePixels)),  spxTypeface));
		
		linesData.add(new DataDisplay(StarChartBase.getContext().getString(R.string.Speed) + " ", String.format ("%d km/s",speedKms), new Vector2D(0, (linePixels += spacePixels)), spxTypeface));
		linesData.add(new DataDisplay(StarChartBase.getContext().getString(R.string.Hourly_Rate) + " ", String.format("%d", zhr), new Vector2D(0, (linePixels += spacePixels)), spxTypeface));
		linesData.add(new DataDisplay(StarChartBase.getContext().getString(R.string.Intensity) + " ", intensityString [intensity.ordinal()], new Vector2D(0, (linePixels += spacePixels)), spxTypeface));
		linesData.add(new DataDisplay(StarChartBase.getContext().getString(R.string.Right_Ascension) + " ", Coordinates.degreesDecimalToHMS (ra), new Vector2D(0, (linePixels += spacePixels)), spxTypeface));
		linesData.add(new DataDisplay(StarChartBase.getContext().getString(R.string.Declination) + " ", Coordinates.degreesDecimalToD_arcM_arcS (dec), new Vector2D(0, (linePixels += spacePixels)),  spxTypeface));

		// The azimuth and altitude lines have no value here and are marked by their line type
		// instead.
		DataDisplay
			azimuthDataDisplay = new DataDisplay(context.getString(R.string.Azimuth), null, new Vector2D(0, (linePixels += spacePixels)), spxTypeface);

		azimuthDataDisplay.lineType = DataDisplay.LineType.AZIMUTH;
		linesData.add(azimuthDataDisplay);
		DataDisplay altitudeDataDisplay = new DataDisplay(context.getString(R.string.Altitude), null, new Vector2D(0, (linePixels += spacePixels)), spxTypeface);

		altitudeDataDisplay.lineType = DataDisplay.LineType.ALTITUDE;
		linesData.add(altitudeDataDisplay);
		
		returnValue = determineDataBoxSize(linesData, linePixels);
		return returnValue;
	}

	@Override
	public String GetName() {

		// Appends the peak year in parentheses when the window spans a year end, which tells the
		// two Quadrantids entries apart.
		if (activeOverYearEnd()) {

			return String.format("%s (%d)", superName(), timePeak.getYear());
		}
		else {

			return superName();
		}
	}
	public Texture2D getThumbnail() {
		
		return Meteorites.getThumbnail();
	}
	
	@Override
	public int getIconResId() {
		
		return R.raw.meteors_thm;
	}

	@Override
	public String GetURLPath() {		

		// Uses the base name, so both year entries of a shower share the same path.
		return "Meteor/" + superName();
	}

	@Override public String GetLocalisedAppIndexingTitle() {
	
		return GetLocalisedAppIndexingTitle(GetName());
	}

	@Override public String GetLocalisedAppIndexingDescription() {
	
		return GetLocalisedAppIndexingDescription(GetName());
	}

	public static String GetLocalisedAppIndexingTitle(String name) {

		String
			lsTitle = spxContext.getString(R.string.AppIndexing_Title_MeteorShowers);

		// The shower name fills the first MessageFormat argument of the localised pattern.
		return MessageFormat.format(lsTitle, name);
	}

	public static String GetLocalisedAppIndexingDescription(String name) {

		String
			lsDescription = spxContext.getString(R.string.AppIndexing_Description_MeteorShowers);

		return MessageFormat.format(lsDescription, name);
	}
}
