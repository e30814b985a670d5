/*
 * Drives the star chart's GL surface: it spreads loading over frames, then each frame renders the
 * scene, handles input and updates every sky model. Loading runs one stage per onDrawFrame while a
 * splash screen shows progress; after that, the first frame does one-time setup and acts on the
 * launch URI. The camera matrices are pulled from the native layer in UpdateGame and shared with
 * RenderGame, the selection manager and GlobalVariables. One screenRect object is shared by most
 * components and resized in place. Touch callbacks are forwarded to the input processor, and a
 * static instance lets other code push search selections in.
 */
package com.welratec.starchart;

import android.app.ActivityManager;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.welratec.android.opengl.Bliss;
import com.welratec.android.opengl.CGPoint;
import com.welratec.android.opengl.CGRect;
import com.welratec.android.opengl.CustomText;
import com.welratec.android.opengl.EntityRenderer;
import com.welratec.android.opengl.Extensions;
import com.welratec.android.opengl.Frustum;
import com.welratec.android.opengl.Graphics;
import com.welratec.android.opengl.MatrixDouble;
import com.welratec.android.opengl.Performance;
import com.welratec.android.opengl.Shader;
import com.welratec.android.opengl.Texture2D;
import com.welratec.android.opengl.TouchInputListener;
import com.welratec.android.opengl.Vector2D;
import com.welratec.android.opengl.Vector3D;
import com.welratec.android.opengl.Vector3DDouble;
import com.welratec.engine.Engine;
import com.welratec.starchart.assets.AssetsLoader;
import com.welratec.starchart.components.ui.HUD;
import com.welratec.starchart.components2.CometRenderable;
import com.welratec.starchart.components2.CometRenderer;
import com.welratec.starchart.components2.HubblePhotoViewer;
import com.welratec.starchart.components2.LabelRenderer;
import com.welratec.starchart.components2.SatelliteRenderable;
import com.welratec.starchart.components2.SatelliteRenderer;
import com.welratec.starchart.components2.SplashScreen;
import com.welratec.starchart.components2.messiers.MessierFactory;
import com.welratec.starchart.components2.ui.SearchViewController;
import com.welratec.starchart.debug.DebugOverlayManager;
import com.welratec.starchart.iaps.IAPModel;
import com.welratec.starchart.input.InputProcessor;
import com.welratec.starchart.input2.SwipeObserver;
import com.welratec.starchart.jniinterface2.CameraInterfaceSCCommon;
import com.welratec.starchart.location.LocationModel;
import com.welratec.starchart.preferences.PreferenceChangeListener;
import com.welratec.starchart.ui.AndroidUIManager;
import com.welratec.starchart.ui.SelectionManager;
import com.welratec.starchart.ui.UICommandDispatcher;
import com.welratec.starchart.ui.mainmenu.MainMenuCategoryEnum;
import com.welratec.starchart.ui.mainmenu.MainMenuSubCategoryEnum;
import com.welratec.starchart.ui.mainmenu.submenus.share.ScreenShotCommand;
import com.welratec.starchart.utilities.CalendarManager;
import com.welratec.starchart.utilities.GlobalVariables;
import com.welratec.starchart.xplat.AppDataNativeInterface;
import com.welratec.starchart.xplat.AppDataNativeInterface.AppDataElementEnum;
import com.welratec.starchart.xplat.AppStateInterface;
import com.welratec.starchart.xplat.JNICamera;
import com.welratec.starchart.xplat.RendererInterface;
import com.welratec.starchart.xplat.StarChartXPlat;
import com.welratec.starchart.xplat.UINativeInterface;
import com.welratec.starchart.xplat.VoiceInterface;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Class StarChartRenderer:
 *
 * Class implements the Renderer interface of AndroidOpenGL and handles
 * the calls to the native library.
 */

public class StarChartRenderer implements GLSurfaceView.Renderer, TouchInputListener
{
	private static final String TAG = "StarChartRenderer";
	/**
	 * Set to the most recently constructed renderer; GetInstance and setSelectedObjectFromSearch
	 * reach the renderer through it, so it is null until one has been built.
	 */
	private static StarChartRenderer spxInstance;

	/**
	 * True until the final loading stage runs; while it holds, onDrawFrame calls Load and draws
	 * the splash screen instead of the scene, and isLoading reports it.
	 */
	private boolean loading = true;
	/**
	 * Stages run in declaration order, one per frame, except XPLAT, which can take many frames.
	 * Their ordinals also give the splash progress, so TOTAL_LOADING_STAGES must stay last.
	 */
	private enum LoadingStage
	{
		XPLAT,
		ASSETS,
		SKYBOX,
		PLANETS,
		STARS,
		MESSIERS,
		CONSTELLATIONS,
		TOTAL_LOADING_STAGES;
	};
	/*
	 * These are the enums that we use to work out what actual function to call in loader.
	 * They must correspond to where the case is in the loadingStage switch statement!
	 */
	private LoadingStage loadingStage;

	public static final float kfHighestMagnitude = 5.0F;
	public static final float kfLowestMagnitude = 15.0F;

	/**
	 * Copied from the native camera in every UpdateGame; the static matrix is used for the
	 * atmosphere and compass, and the dynamic one for sky objects, selection and the entity
	 * renderer.
	 */
	private double[] lStaticMatrix;
	private double[] lDynamicMatrix;

	/**
	 * Projection from the same native camera, used both for drawing and for picking taps in the
	 * selection manager.
	 */
	private double[] lProjectionMatrix;

	/**
	 * Float copies of the three double matrices, refilled in place each UpdateGame for
	 * glLoadMatrix; before the first update they hold zeros.
	 */
	private float[] lStaticMatrixF = new float[16];
	private float[] lDynamicMatrixF = new float[16];
	private float[] lProjectionMatrixF = new float[16];

	public ActivityManager activityManager;
	public ActivityManager.MemoryInfo memInfo;

	/**
	 * Refreshed in place each UpdateGame and published through GlobalVariables; since the same
	 * objects are reused, every holder of these references sees the new values.
	 */
	public Vector3DDouble mxCameraPositionGlobal = new Vector3DDouble();
	private Vector3D mxCameraForward = new Vector3D();
	private Vector3D mxCameraUp = new Vector3D();

	/**
	 * Wall-clock milliseconds; onDrawFrame measures timeBetweenFrames from the previous call, and
	 * the rest of the frame uses it scaled to seconds by 0.001.
	 */
	private long startTime;
	private long endTime;
	private long timeBetweenFrames;

	/**
	 * Cleared on the first frame after loading, which then runs the one-time routine and the
	 * launch URI; setNewLaunchUri parses at once only after that.
	 */
	private boolean firstFrame = true;

	private DebugOverlayManager mxDebugOverlay = null;
	/**
	 * Set by SetScreenShotCommand and used once by the next RenderGame, which then clears it.
	 */
	private ScreenShotCommand mxScreenShotCommand = null;

	// Rendered Objects
	private GridSphere gridSphere;
	private Constellations constellations;
	private Stars stars;
	private Texture2D starSpritePage;
	private Compass compass;
	private LensFlare lensflare;
	private Planets planets;
	private Messiers messiers = null;
	private Sky sky;
	private SkyBox skyBox;
	private InputProcessor mpxInputProcessor = null;

	/**
	 * Reassigned from the selection manager in every HandleInputs; toggleSelectedItem parks it in
	 * toggableSelectedItem and swaps it back.
	 */
	private SelectableObject selectedItem;
	private SelectableObject toggableSelectedItem = null;

	// HUD
	private HUD mpxHUD;
	private SearchViewController mpxSearchViewController;

	// Used to interface with XPlat
	private JNICamera mpxJNICamera;

	// For sorting the calendar
	private CalendarManager mpxCalendarManager;

	private SelectionManager mpxSelectionManager;

	private OrientationManager mOrientationManager;

	private CustomText text; // for text on top of OpenGL		

	// Manages Assets and Text textures
	private Assets assets;
	private AssetsLoader mpxAssetsLoader;
	private Typeface blairTypeface;
	private SplashScreen mpxSplashScreen;
	public HubblePhotoViewer mpxHubblePhotoViewer;

	/**
	 * One rectangle handed to most components; onSurfaceChanged changes its size in place, so all
	 * of them see the new dimensions without being told.
	 */
	private CGRect screenRect = null;
	/**
	 * Square overlay used by drawResizingText; its size is set once in the constructor and it is
	 * re-centred every time it is drawn.
	 */
	private CGRect nightModeRect;

	private SCCamera dummyCamera;

	/**
	 * Last seen unit settings; HandleInputs compares against them so the data box is rebuilt once
	 * per change.
	 */
	private boolean useMilesCache = false;
	private boolean useParsecsCache = false;

	/**
	 * 1 means no overlay is drawn; drawResizingText moves it toward 0 while text is being resized
	 * and back toward 1 afterwards.
	 */
	private float resizeTextColor = 1.0f;
	/**
	 * Last resizing flag seen while the overlay was fully dark, so recreateText runs once per
	 * request rather than on every dark frame.
	 */
	private boolean resizingTextCache = false;

	/**
	 * True only when the launch URI path contains a fixed marker string; then the first frame
	 * selects a satellite looked up by a fixed name instead of parsing the URI, and the flag also
	 * goes to SatelliteRenderer.Initialise.
	 */
	public final boolean mbEnableBattleSchool;

	private Uri mLaunchUri;

	private AndroidUIManager mpxUIManager;
	private LocationModel mpxLocationModel;
	private IAPModel mxIAPModel;
	private UICommandDispatcher mpxCommandDispatcher;

	/**
	 * Returns the last constructed renderer, or null before any exists.
	 */
	public static StarChartRenderer GetInstance()
	{
		return spxInstance;
	}

	/**
	 * Stores collaborators and sets up CPU-side state only; GL objects wait for onSurfaceCreated,
	 * and the heavy loading runs stage by stage from onDrawFrame.
	 */
	public StarChartRenderer(AndroidUIManager uiManager,
	                         LocationModel locationModel,
	                         IAPModel iapModel,
	                         UICommandDispatcher commandDispatcher,
	                         InputProcessor pxInputProcessor,
	                         OrientationManager orientationManager,
	                         Uri lLaunchUri)
	{
		Log.v(TAG, "Being created...");

		Performance.Enable(false);

		// Each null check comes before the call that needs it, so a missing URI or path leaves the
		// flag false instead of throwing.
		mbEnableBattleSchool = (lLaunchUri != null) && lLaunchUri.getPath() != null && lLaunchUri.getPath().contains("EndersGameBattleSchool");

		mLaunchUri = lLaunchUri;

		spxInstance = this;

		mpxUIManager = uiManager;
		mpxLocationModel = locationModel;
		mxIAPModel = iapModel;
		mpxCommandDispatcher = commandDispatcher;
		mpxInputProcessor = pxInputProcessor;
		mOrientationManager = orientationManager;

		Frustum.init();

		screenRect = mpxUIManager.GetScreenRect();

		// A square of twice the longer side covers the screen at any rotation once centred; for
		// example, 1080 by 1920 gives 3840, which drawResizingText later centres at origin (-1380,
		// -960).
		float dimension = Math.max(screenRect.size.width, screenRect.size.height) * 2.0f;
		nightModeRect = new CGRect(0.0f, 0.0f, dimension, dimension);

		loading = true;
		loadingStage = LoadingStage.XPLAT;

		selectedItem = null;

		// Assets is empty here; AssetsLoader fills it in onSurfaceCreated, and assets.load runs
		// later in the ASSETS stage.
		assets = new Assets();
		mpxAssetsLoader = new AssetsLoader(assets);
	}

	public boolean isLoading()
	{
		return loading;
	}

	/**
	 * Runs on the GL thread with a fresh context before any onDrawFrame. It builds everything that
	 * needs GL or the typeface, including the splash screen that the loading frames draw.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		Log.v(TAG, "onSurfaceCreated");
		Bliss.glInvoke("glClearColor", 0, 0, 0, 1);

		Texture2D.init(StarChartBase.getContext());

		// Load up a typeface from assets
		blairTypeface = Typeface.createFromAsset(StarChartBase.getContext().getAssets(), "Fonts/Roboto-Regular.ttf");

		// Text textures are built with the typeface loaded just above, so that typeface must exist
		// before this call.
		mpxAssetsLoader.loadAssets();
		mpxAssetsLoader.recreateText(blairTypeface);

		mpxSplashScreen = new SplashScreen(screenRect, blairTypeface, StarChartBase.getContext());
		mpxHubblePhotoViewer = new HubblePhotoViewer(screenRect, blairTypeface, StarChartBase.getContext());

		Graphics.setupGL(true, true);
		EntityRenderer.Initialise();

		// Set up the typeface and context for SelectableObject
		SelectableObject.SetTypeface(blairTypeface);
		SelectableObject.SetContext(StarChartBase.getContext());

		dummyCamera = new SCCamera(screenRect);
		dummyCamera.setName("DummyCamera");

		// DEBUG TEXT INITIALISATION
		Paint lTextPaint = new Paint();
		lTextPaint.setTypeface(blairTypeface);

		lTextPaint.setAntiAlias(true);
		lTextPaint.setTextAlign(Paint.Align.LEFT);
		lTextPaint.setFakeBoldText(false);
		lTextPaint.setTextSize(AndroidUIManager.getActualFontSize(8));
		text = new CustomText(lTextPaint);
	}

	/**
	 * Rebuilds every text texture after a font-size change. drawResizingText calls it only while
	 * the overlay is fully dark, and clearing the global resizing flag at the end lets the overlay
	 * fade back out.
	 */
	private void recreateText()
	{
		// Rebuild the UI text
		mpxHUD.rebuildTextures(screenRect);
		// Reload selected item text
		SelectableObject.ReloadAllNameTextures();
		// Reload largeText texture
		assets.reloadText(1.0f);
		StarChartBase.resizingText = false;
	}

	@Override
	public void onSurfaceChanged(GL10 glUnused, int width, int height)
	{
		// Mutating the shared rectangle, rather than replacing it, updates every component that
		// holds it.
		screenRect.size.width = width;
		screenRect.size.height = height;
		Bliss.glInvoke("glViewport", 0, 0, (int) screenRect.size.width, (int) screenRect.size.height);

		// On shader-capable devices, shaders are reloaded whenever the surface changes.
		if (Bliss.supportsShaders())
		{
			// Reload Shaders...
			Shader.reloadShaders();
		}
	}

	/**
	 * Touch callbacks forward to the input processor, which holds them until HandleInputs reads
	 * them and ClearAll resets them; only onDown also passes the screen rectangle.
	 */
	@Override
	public void onDown(CGPoint downPoint)
	{
		mpxInputProcessor.onDown(downPoint, screenRect);
	}

	/**
	 * Double taps and flings are ignored here.
	 */
	@Override
	public void onDoubleTap(CGPoint doubleTapPosition)
	{
	}

	@Override
	public void onFling(CGPoint swipeStartPosition, Vector2D direction)
	{
	}

	@Override
	public void onPressStart(CGPoint pushPosition)
	{
		mpxInputProcessor.onPressStart(pushPosition);
	}

	@Override
	public void onPressStop()
	{
		mpxInputProcessor.onPressStop();
	}

	@Override
	public void onScale(CGPoint focusPoint, float scale)
	{
		mpxInputProcessor.onScale(focusPoint, scale);
	}

	@Override
	public void onScroll(CGPoint downPoint, CGPoint currentPoint, Vector2D distance)
	{
		mpxInputProcessor.onScroll(downPoint, currentPoint, distance);
	}

	@Override
	public void onTap(CGPoint tapPosition)
	{
		mpxInputProcessor.onTap(tapPosition);
	}

	@Override
	public void onRelease()
	{
		mpxInputProcessor.onRelease();
	}

	@Override
	public void onTwist(float deltaTwistTheta)
	{
		mpxInputProcessor.onTwist(deltaTwistTheta);
	}

	/**
	 * Runs the current loading stage and moves loadingStage on. onDrawFrame calls it once per
	 * frame, so the splash redraws between stages. Later stages use earlier results:
	 * constellations need stars, and the final stage needs the planets, stars, constellations and
	 * calendar.
	 */
	private void Load()
	{
		switch (loadingStage)
		{
			case XPLAT:
			{
				// XPLAT stays the current stage while native jobs remain, doing one job per frame;
				// only once they are done are the voice and preference hooks set up.
				if (StarChartXPlat.IsLoading())
				{
					Log.d(TAG, "Loading XPlat... " + StarChartXPlat.GetLoadingProgress());
					StarChartXPlat.DoNextLoadJob();
				}
				else
				{
					Log.d(TAG, "Loading XPlat... " + StarChartXPlat.GetLoadingProgress());
					VoiceInterface.nativeInitialise();
					PreferenceChangeListener.Initialise();
					// Move onto the next stage!
					loadingStage = LoadingStage.ASSETS;
				}

				break;
			}

			case ASSETS:
			{
				Log.d(TAG, "Loading Assets");
				assets.load();

				starSpritePage = assets.getImage(R.raw.starpage);
				// The star sprite sheet is set up as a texture page with arguments 7 and 6; Stars
				// and GlobalVariables use this page later.
				starSpritePage.setAsTexturePage(7, 6);
				gridSphere = new GridSphere();
				lensflare = new LensFlare(screenRect,
				                          assets.getImage(R.raw.polyspread),
				                          assets.getImage(R.raw.chromafan));

				mpxJNICamera = new JNICamera();
				mpxCalendarManager = new CalendarManager();

				// TODO: This class shouldn't care where these textures come from...
				Texture2D[] compassPointLabels = {assets.getImage(R.string.W_abbr),
				                                  assets.getImage(R.string.North_West_abbr),
				                                  assets.getImage(R.string.N_abbr),
				                                  assets.getImage(R.string.North_East_abbr),
				                                  assets.getImage(R.string.E_abbr),
				                                  assets.getImage(R.string.South_East_abbr),
				                                  assets.getImage(R.string.S_abbr),
				                                  assets.getImage(R.string.South_West_abbr)};
				// The eight labels go clockwise from W through NW, N, NE, E, SE and S to SW.
				compass = new Compass(compassPointLabels);

				loadingStage = LoadingStage.SKYBOX;
				break;
			}
			case SKYBOX:
			{
				Log.d(TAG, "Loading Skybox");

				sky = new Sky();
				skyBox = new SkyBox(assets.getImage(R.raw.n),
				                    assets.getImage(R.raw.s),
				                    assets.getImage(R.raw.e),
				                    assets.getImage(R.raw.w),
				                    assets.getImage(R.raw.up),
				                    assets.getImage(R.raw.down));

				loadingStage = LoadingStage.PLANETS;
				break;
			}
			case PLANETS:
			{
				Log.d(TAG, "Loading Planets");

				planets = new Planets(screenRect);

				// Puts the calendar on current GMT so that the final stage's meteor setup has a
				// valid UTC time.
				mpxCalendarManager.convertToGmt();

				loadingStage = LoadingStage.STARS;
				break;
			}

			case STARS:
			{
				Log.d(TAG, "Loading Stars");

				stars = new Stars(screenRect, starSpritePage, StarChartBase.getContext());

				loadingStage = LoadingStage.MESSIERS;
				break;
			}

			case MESSIERS:
			{
				Log.d(TAG, "Loading Messiers");

				// Messiers stay null when app data does not enable them; every later use checks
				// for null, and SetMessiers can supply them afterwards.
				if(AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.Messiers) == true)
				{
					messiers = MessierFactory.CreateMessiers();
				}
				loadingStage = LoadingStage.CONSTELLATIONS;
				break;
			}

			case CONSTELLATIONS:
			{
				Log.d(TAG, "Loading Constellations");
				constellations = new Constellations(stars, screenRect, StarChartBase.getContext());
				loadingStage = LoadingStage.TOTAL_LOADING_STAGES;
				break;
			}

			// Final step: clearing loading means this case runs only once. It builds the HUD,
			// search and selection objects that HandleInputs and RenderGame rely on.
			case TOTAL_LOADING_STAGES:
			{
				Log.d(TAG, "Loading Everything else.");

				// HUD AND RELATED
				loading = false;
				mpxHUD = new HUD(StarChartBase.GetInstance(), screenRect, assets, mpxCalendarManager, mpxLocationModel, mpxUIManager);
				mpxHUD.setTypeface(blairTypeface);
				mpxHUD.rebuildTextures(screenRect);
				HUD.inTimeShiftMode = false;

				Meteorite.setupWithScreenRect(screenRect, Coordinates.julianDate(mpxCalendarManager.utc));

				mpxSearchViewController = new SearchViewController();

				// The selection manager is given the search controller, and that is how
				// setSelectedObjectFromSearch reaches the selection.
				mpxSelectionManager = new SelectionManager(stars, planets, constellations, messiers, mpxSearchViewController);

				CometRenderer.Initialise();

				SatelliteRenderer.Initialise(mbEnableBattleSchool, assets);

				// Call this method on the main activity to schedule daily meteor shower notifications
				StarChartBase.GetInstance().ScheduleMeteorShowerNotifications(Meteorite.getNamedObjectArray());

				break;
			}

			default:
			{
				break;
			}
		}
	}

	/**
	 * Handles a link to a paid item the user does not own. Comets, satellites and meteors are
	 * first indexed with a localised title and description, then the IAP menu opens at that
	 * subcategory. Other subcategories, such as planets, skip the indexing, and the log line runs
	 * for every kind.
	 */
	private void callAppIndexingOnIAPItem(String name, MainMenuSubCategoryEnum leMainMenuSubCategoryEnum)
	{
		// Switch here for the type of IAP objects
		switch (leMainMenuSubCategoryEnum)
		{
			case COMETS_SUBCATEGORY:
			{
				StarChartBase.GetInstance().callAppIndexer(CometRenderable.GetLocalisedAppIndexingTitle(name), CometRenderable.GetLocalisedAppIndexingDescription(name), name);
				break;
			}
			case SATELLITES_SUBCATEGORY:
			{
				StarChartBase.GetInstance().callAppIndexer(SatelliteRenderable.GetLocalisedAppIndexingTitle(name), SatelliteRenderable.GetLocalisedAppIndexingDescription(name), name);
				break;
			}
			case METEORS_SUBCATEGORY:
			{
				StarChartBase.GetInstance().callAppIndexer(Meteorite.GetLocalisedAppIndexingTitle(name), Meteorite.GetLocalisedAppIndexingDescription(name), name);
				break;
			}
			default:
			{
				break;
			}
		}
		Log.v("Renderer", "Calling callAppIndexer() on object that we don't own!");
		// Present relevant IAP Menu subcategory
		mpxUIManager.OnOptionMenuSelected(MainMenuCategoryEnum.IAP_MENU, leMainMenuSubCategoryEnum);
	}

	void ActOnUri(String lFeature, String lObjectNameUnderscores)
	{
		SearchableObject lObjectToSelect = null;

		// Underscores in link segments stand for spaces, so "Some_Name" is searched as "Some
		// Name".
		String lObjectName = lObjectNameUnderscores.replace('_', ' '); // Replace any underscores with spaces

		Log.v("ActOnUri", "lFeature = " + lFeature + " lObjectName = " + lObjectName);

		// If this is Bootes, fix the accent.
		if (lObjectName.equalsIgnoreCase("Bootes"))
		{
			lObjectName = "Boötes";
		}

		if (lFeature != null)
		{

			// Tour looks up planets with no ownership check. Special and unknown features select
			// nothing here and fall through to the checks below.
			if (lFeature.equalsIgnoreCase("Tour"))
			{
				lObjectToSelect = Planets.getPlanet(lObjectName);
			}
			else if (lFeature.equalsIgnoreCase("Comet"))
			{
				// Owned comets are selected directly; otherwise the link opens the comet IAP page
				// and nothing is selected.
				if (AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.Comets_IAP))
				{
					lObjectToSelect = CometRenderer.getComet(lObjectName);
				}
				else
				{
					// Comets are IAP and not owned, so show the IAP menu instead
					callAppIndexingOnIAPItem(lObjectName, MainMenuSubCategoryEnum.COMETS_SUBCATEGORY);
				}

			}
			else if (lFeature.equalsIgnoreCase("Satellite"))
			{
				if (AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.Satellites))
				{
					lObjectToSelect = SatelliteRenderer.getSatellite(lObjectName);
				}
				else
				{
					// Satellites are IAP and not owned, so show the IAP menu instead
					callAppIndexingOnIAPItem(lObjectName, MainMenuSubCategoryEnum.SATELLITES_SUBCATEGORY);
				}

			}
			else if (lFeature.equalsIgnoreCase("MeteorShower"))
			{
				if (AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.MeteorShowers))
				{
					lObjectToSelect = Meteorites.getInstance().getObjectNamed(lObjectName);
				}
				else
				{
					// Meteor showers are IAP and not owned, so show the IAP menu instead
					callAppIndexingOnIAPItem(lObjectName, MainMenuSubCategoryEnum.METEORS_SUBCATEGORY);
				}
			}
			else if (lFeature.equalsIgnoreCase("ExtendedSolarSystem"))
			{
				// The extended solar system is unlocked! Provide a tour...
				if (AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.ExtendedSolarSystem))
				{
					lObjectToSelect = Planets.getPlanet(lObjectName);
				}
				// The extended solar system isn't unlocked. Show the relevant part of the IAP menu
				else
				{
					callAppIndexingOnIAPItem(lObjectName, MainMenuSubCategoryEnum.PLANETS_SUBCATEGORY);
				}

			}
			else
				if (lFeature.equalsIgnoreCase("Special"))
			{
			}
		}
		else // If we have no feature, we may assume that this is a planet or star that just has a name!
		{
			// With no feature, catalogues are tried in a fixed order, planets, stars, Messiers,
			// then constellations, and the first match wins.
			lObjectToSelect = Planets.getPlanet(lObjectName);

			if (lObjectToSelect == null)
			{
				lObjectToSelect = Stars.getStar(lObjectName);
			}

			if (lObjectToSelect == null)
			{
				lObjectToSelect = Messiers.getMessier(lObjectName);
			}

			if (lObjectToSelect == null)
			{
				// This might be a constellation
				lObjectToSelect = Constellations.getConstellation(lObjectName);
			}
		}

		// Last ditch - the object may be a planet in the data that isn't loaded because it isn't owned
		if (lObjectToSelect == null)
		{
			// Reached for any name still unresolved. If the planet is listed in data, is not
			// loaded and the extended solar system is not owned, it is indexed and the planets IAP
			// page is shown, but only when both localised strings exist.
			if (Planets.GetPlanetExistInData(lObjectName))
			{
				if (Planets.getPlanet(lObjectName) == null)
				{
					// Is this an extended solar system object?
					if (!AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.ExtendedSolarSystem))
					{
						// We didn't get what we asked for!
						String title = Planet.GetLocalisedAppIndexingTitle(lObjectName);
						String description = Planet.GetLocalisedAppIndexingDescription(lObjectName);
						if (title != null && description != null)
						{
							StarChartBase.GetInstance()
							             .callAppIndexer(Planet.GetLocalisedAppIndexingTitle(lObjectName),
							                             Planet.GetLocalisedAppIndexingDescription(lObjectName),
							                             lObjectName);
							callAppIndexingOnIAPItem(lObjectName, MainMenuSubCategoryEnum.PLANETS_SUBCATEGORY);
						}
					}
				}
			}
		}

		// A found object goes to search selection. If it is not active at the current Julian date,
		// time shift jumps to the middle of its lifetime; for example, start 2450000 and end
		// 2450100 give 2450050.
		if (lObjectToSelect != null)
		{
			// Select the object!
			setSelectedObjectFromSearch(lObjectToSelect);

			SelectableObject lSelectableObject = (SelectableObject) lObjectToSelect; // We know it is since it is not null!

			// If the object isn't active now, shift time to the middle of its lifetime
			if (!lSelectableObject.isActiveAtJD(Coordinates.julianDate(mpxCalendarManager.utc)))
			{
				double ldPeakJD = (lSelectableObject.lifeTimeStart + lSelectableObject.lifeTimeEnd) / 2.0;
				HUD.GetInstance().activateTimeShiftAndJumpToJD(ldPeakJD);
			}
		}
	}

	/**
	 * Gets a feature and object name out of mLaunchUri in one of three ways and passes them to
	 * ActOnUri; any segments after the second are ignored.
	 */
	void ParseLaunchUri()
	{
		// Deal with this URI!
		if (mLaunchUri != null)
		{
			String lSchemeSpecificPart = mLaunchUri.getSchemeSpecificPart();

			if (mLaunchUri.getPath() != null)
			{
				// Break up this Uri into segments!
				List<String> lPathSegments = mLaunchUri.getPathSegments();
				// Two or more path segments: the first is the feature and the second the object,
				// e.g. /Comet/Some_Name.
				if (lPathSegments.size() > 1)
				{
					String lFeature = lPathSegments.get(0);
					String lObjectName = lPathSegments.get(1);

					ActOnUri(lFeature, lObjectName);

				}
				else if (lSchemeSpecificPart != null)
				{
					String lFeature    = null;
					String lObjectName = null;

					// With fewer path segments, the scheme-specific part is split by hand, and
					// empty pieces from leading or doubled slashes are skipped. For example,
					// "/Mars" splits into "" and "Mars", giving feature Mars and no object, which
					// the swap below turns into object Mars.
					String[] lasPathSegments = lSchemeSpecificPart.split("/");

					for (String lPathSegment : lasPathSegments)
					{
						if (!lPathSegment.isEmpty())
						{
							if (lFeature == null)
							{
								lFeature = lPathSegment;
							}
							else if (lObjectName == null)
							{
								lObjectName = lPathSegment;
							}
						}
					}

					if (lObjectName == null)
					{
						// Only one segment was found, so use it as the object!
						lObjectName = lFeature;
						lFeature = null;
					}

					// No segment at all names nothing
					if (lObjectName != null)
					{
						ActOnUri(lFeature, lObjectName);
					}
				}
			}
			else
			{
				// Without a path, the scheme specific part holds the object name directly
				String lObjectName = lSchemeSpecificPart;

				// Replace slashes with spaces
				lObjectName = lObjectName.replace('/', ' ');
				// Trimming drops the spaces left by leading or trailing slashes, so "Mars/"
				// becomes "Mars".
				lObjectName = lObjectName.trim();

				ActOnUri(null, lObjectName);
			}
		}
	}

	/**
	 * Stores a new launch URI. Before the first frame, it is left for onDrawFrame to parse; after
	 * it, the URI is parsed at once.
	 */
	public void setNewLaunchUri(Uri lUri)
	{
		mLaunchUri = lUri;
		Log.d(TAG, "setNewLaunchUri()");

		if (!this.firstFrame)
		{
			ParseLaunchUri();
		}
	}

	/**
	 * Each call measures the frame interval, then either advances loading and draws the splash, or
	 * runs the main loop. The main loop renders before handling input and updating, so each frame
	 * draws the state computed at the end of the previous one; the first frame does one extra
	 * input and update pass first so rendering has data.
	 */
	@Override
	public void onDrawFrame(GL10 glUnused)
	{
		endTime = System.currentTimeMillis();
		timeBetweenFrames = endTime - startTime;
		startTime = endTime;

		if (loading)
		{
			Load();

			Bliss.glColor4f(0.0f, 0.0f, 0.0f, 1.0f);
			Bliss.glInvoke("glClear", GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

			// Progress is the stage to run next divided by the stage count. TOTAL_LOADING_STAGES
			// has ordinal 7, so after ASSETS moves on to SKYBOX the bar shows 2/7, about 0.29, and
			// the final loading frame shows 1.0.
			float stageStep = 1.0f / LoadingStage.TOTAL_LOADING_STAGES.ordinal();
			float progress = loadingStage.ordinal() * stageStep;

			mpxSplashScreen.Update((timeBetweenFrames * .001f), progress, true);
			mpxSplashScreen.Draw();
		}
		else
		{
			Engine.update();

			if (firstFrame)
			{
				firstFrame = false;
				doFirstFrameRoutine();
				HandleInputs();
				UpdateGame();

				// Battle school overrides the uri stuff
				if (mbEnableBattleSchool)
				{
					SearchableObject lBattleSchool = SatelliteRenderer.getSatellite("Battle School");
					setSelectedObjectFromSearch(lBattleSchool);
				}
				else
				{
					ParseLaunchUri();
				}
			}
			RenderGame();
			HandleInputs();
			UpdateGame();
		}
	}

	/**
	 * One-time work after loading: it connects the store, reconciles the night-mode settings with
	 * the light sensor, clears the first-run flag, and notifies the UI manager before the native
	 * layer is told loading has finished.
	 */
	private void doFirstFrameRoutine()
	{
		// First we will ensure the store is connected
		mxIAPModel.SetCommandDispatcher(mpxCommandDispatcher);
		mxIAPModel.ConnectToStore();

		// If the device does not have a light sensor, turn auto night mode off
		if (!UINativeInterface.IsLightSensorAvailable() && AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.AutoNightMode_Setting))
		{
			AppDataNativeInterface.SetAppDataBool(AppDataElementEnum.AutoNightMode_Setting, false);
			// Night mode wasn't auto enabled, so we'll disable it if on
			AppDataNativeInterface.SetAppDataBool(AppDataElementEnum.NightMode_Setting, false);
		}

		// This is so that next time, we won't be on first run
		AppDataNativeInterface.SetAppDataBool(AppDataElementEnum.FirstRun_Setting, false);

		mpxUIManager.OnFirstFrame();

		// StarChartXPlat::OnFinishedLoading should run after OnFirstFrame
		StarChartXPlat.OnFinishedLoading();
	}

	/**
	 * Turns this frame's input and setting changes into selection and HUD state. A tap is offered
	 * in turn to the photo viewer, the UI manager and the HUD buttons; only if none consumes it
	 * does the selection manager treat it as a tap on the sky.
	 */
	private void HandleInputs()
	{
		// Queued UI commands run first, so the settings they change are seen by the checks below.
		mpxCommandDispatcher.DispatchCommands();

		Performance.start("Inputs");

		// Now start or stop the orientation manager
		if (AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.AutoAR_Setting)
				|| AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.ARMode_Setting))
		{
			mOrientationManager.startSensors();
		}
		else
		{
			mOrientationManager.stopSensors();
		}

		// Orientation follows the sensor, unless AR or the location menu is on,
		// in which case the sensor is ignored.
		boolean lbARMode = AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.ARMode_Setting);
		// Orientation is locked in AR mode or in the location menu, and follows the sensor
		// otherwise.
		StarChartBase.GetInstance().setRequestedOrientation((lbARMode == true || AppStateInterface.GetAppState() == AppStateInterface.AppState.Location_Menu)
				                                    ? ActivityInfo.SCREEN_ORIENTATION_NOSENSOR : ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		// See if units have changed
		boolean forceDataBoxRebuild = (AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.UseMiles_Setting) != useMilesCache
				|| AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.UseParsecs_Setting) != useParsecsCache);

		useMilesCache = AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.UseMiles_Setting);
		useParsecsCache = AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.UseParsecs_Setting);

		// In time-shift mode the calendar keeps the shifted time instead of following the clock.
		if (!HUD.inTimeShiftMode)
		{
			// Update the calendar to current time.
			mpxCalendarManager.convertToGmt();
		}

		// Update the input processor
		mpxInputProcessor.updateInputs(screenRect, 0, timeBetweenFrames * 0.001f);

		// We need to see if a swipe observer should be registered
		boolean startedTouchingThisFrame = mpxInputProcessor.ConsumeStartedTouchingThisFrame();
		// A swipe observer is chosen by the HUD from the down point only on the frame a touch
		// begins; it is then updated every frame.
		if (startedTouchingThisFrame)
		{
			SwipeObserver swipeObserver = mpxHUD.RequestSwipeObserver(mpxInputProcessor.GetSwipeDownPoint());
			mpxInputProcessor.RegisterSwipeObserver(swipeObserver);
		}

		mpxInputProcessor.UpdateSwipeObserver(screenRect);

		StarChartXPlat.ProcessInputs();
		boolean lbWasScreenTapped = StarChartXPlat.GetTapped();

		mpxInputProcessor.IsScreenTapped();

		CGPoint screenTapPos = mpxInputProcessor.GetScreenTapPosition();
		boolean consumedTap = false;

		// The location menu suppresses taps on the sky entirely.
		if (AppStateInterface.GetAppState() == AppStateInterface.AppState.Location_Menu)
		{
			lbWasScreenTapped = false;
		}

		if (lbWasScreenTapped && mpxHubblePhotoViewer.IsActive)
		{
			mpxHubblePhotoViewer.OnTap();
			lbWasScreenTapped = false;
		}

		if (lbWasScreenTapped == true)
		{
			consumedTap = mpxUIManager.OnScreenTapped(screenTapPos);
			lbWasScreenTapped = !consumedTap;
		}

		if (lbWasScreenTapped == true)
		{
			consumedTap = mpxHUD.checkForButtonPress(screenTapPos);
			lbWasScreenTapped = !consumedTap;
		}

		// Runs even when no tap is left, using the last projection and dynamic matrices and the
		// tap position; it returns whether the selection changed.
		boolean selectionChanged = mpxSelectionManager.updateSelection(
				lProjectionMatrix,
				lDynamicMatrix,
				mpxInputProcessor.GetScreenTapPosition(),
				lbWasScreenTapped);

		selectedItem = mpxSelectionManager.GetSelectedItem();

		// We will indicate that the object was Google Indexed here:
		if (selectionChanged)
		{
			// Only a change to a new object that can be indexed is reported to the app indexer.
			if (selectedItem != null && selectedItem.CanBeAppIndexed() == true)
			{
				Log.d("Renderer", "Found new object to select!");
				StarChartBase.GetInstance().callAppIndexer(selectedItem.GetLocalisedAppIndexingTitle(), selectedItem
						.GetLocalisedAppIndexingDescription(), selectedItem.GetURLPath());
			}
		}

		mpxHUD.SetSelectedItem(selectedItem);

		// The data box is rebuilt so that its distances use the new units.
		if (forceDataBoxRebuild)
		{
			mpxHUD.RefreshDatabox(selectedItem);
		}

		mOrientationManager.update();

		// Clears per-frame input so that taps and gestures are not seen twice.
		mpxInputProcessor.ClearAll();
		Performance.end("Inputs");
	}

	/**
	 * Advances every model one frame. The UI and native layer update first; then the camera
	 * matrices are pulled and shared, and each sky component is updated with them for the next
	 * RenderGame. Labels are cleared at the start so components queue fresh ones for
	 * LabelRenderer.Draw.
	 */
	private void UpdateGame()
	{
		Performance.start("UpdateJava1");

		// Make sure we delete textures before we try and draw...
		if (Texture2D.deleteTextures)
		{
			Texture2D.DeleteAllTextures();
		}

		float frameTime = timeBetweenFrames * 0.001f;

		// After loading, the splash is updated with full progress and the flag false, unlike the
		// true passed during the loading frames.
		mpxSplashScreen.Update(frameTime, 1.0f, false);
		mpxHubblePhotoViewer.Update(frameTime);

		LabelRenderer.Clear();
		mpxUIManager.Update(frameTime);
		Performance.end("UpdateJava1");

		Performance.start("UpdateXPlat");
		/* Update the XPlat */
		StarChartXPlat.update();
		Performance.end("UpdateXPlat");

		Performance.start("UpdateGlobals");
		planets.syncWithPlanetGameObjects();

		// The native camera fills mpxJNICamera; the fields below refer to its arrays, which are
		// then converted to floats for GL.
		StarChartXPlat.GetCameraVars(mpxJNICamera);
		lStaticMatrix = mpxJNICamera.madWorldStaticMatrix;
		lDynamicMatrix = mpxJNICamera.madWorldDynamicMatrix;
		lProjectionMatrix = mpxJNICamera.madWorldProjectionMatrix;

		double[] lCameraPosition = mpxJNICamera.mxCameraGlobalPosition;
		float[] lCameraForward = mpxJNICamera.mxCameraForward;

		MatrixDouble.toFloatMatrix(lStaticMatrix, lStaticMatrixF);
		MatrixDouble.toFloatMatrix(lDynamicMatrix, lDynamicMatrixF);
		MatrixDouble.toFloatMatrix(lProjectionMatrix, lProjectionMatrixF);

		mxCameraPositionGlobal.set(lCameraPosition[0], lCameraPosition[1], lCameraPosition[2]);

		// Calc a nice up direction in cameraspace
		mxCameraForward.set(lCameraForward[0], lCameraForward[1], lCameraForward[2]);
		// Up is taken from elements 1, 5 and 9 of the dynamic float matrix, the second row of its
		// rotation part in the column-major layout that glLoadMatrix uses.
		mxCameraUp.set(lDynamicMatrixF[1], lDynamicMatrixF[5], lDynamicMatrixF[9]);

		/* Set the camera matrix for the entity renderer */
		EntityRenderer.SetCameraModelMatrix(lDynamicMatrix);

		boolean lbNightMode = AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.NightMode_Setting);
		boolean lbARMode = AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.ARMode_Setting);

		GlobalVariables.view = screenRect;
		GlobalVariables.starSpritePage = starSpritePage;
		GlobalVariables.cameraPos = mxCameraPositionGlobal;
		GlobalVariables.cameraForward = mxCameraForward;
		GlobalVariables.cameraUp = mxCameraUp;
		// In AR mode, labels are rotated by the negated AR roll; otherwise they get no rotation.
		GlobalVariables.labelOrientation = lbARMode ? -mpxJNICamera.GetARRoll() : 0.0f;
		GlobalVariables.screenOrientation = 0.0f;
		GlobalVariables.frameTime = timeBetweenFrames * 0.001f;
		GlobalVariables.fieldOfView = mpxJNICamera.GetFOV();

		LabelRenderer.SetGlobalLabelOrientation(screenRect, GlobalVariables.labelOrientation);
		Performance.end("UpdateGlobals");

		Performance.start("UpdateCompass");
		// Constellations are reset before this frame's drawing, and the compass is updated only on
		// the Home screen.
		constellations.resetForDrawing();

		if (AppStateInterface.GetAppState() == AppStateInterface.AppState.Home)
		{
			compass.update(lStaticMatrix, lProjectionMatrix, screenRect);
		}
		Performance.end("UpdateCompass");

		Performance.start("UpdateStars");
		stars.updateStarCellVisibility(lProjectionMatrix,
		                               lDynamicMatrix,
		                               mpxJNICamera.GetFOV(),
		                               mpxJNICamera.GetZoom());
		Performance.end("UpdateStars");

		Performance.start("UpdatePlanets");
		// Planet labels need the label setting and must be outside the location menu; the last
		// flag tells the planets whether the Home screen is showing.
		planets.update3D(lProjectionMatrix,
		                 lDynamicMatrix,
		                 mxCameraPositionGlobal,
		                 selectedItem,
		                 screenRect,
		                 mpxJNICamera.GetFOV(),
		                 (AppStateInterface.GetAppState() != AppStateInterface.AppState.Location_Menu && AppDataNativeInterface
				                  .GetAppDataBool(AppDataElementEnum.PlanetLabels_Setting)),
		                 AppStateInterface.GetAppState() == AppStateInterface.AppState.Home);
		Performance.end("UpdatePlanets");

		Performance.start("UpdateMessiers");
		if (messiers != null)
		{
			messiers.update(lDynamicMatrix,
			                lProjectionMatrix,
			                selectedItem,
			                screenRect,
			                mpxJNICamera.GetFOV(),
			                (AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.MessierLabels_Setting) &&
					                AppStateInterface.GetAppState() != AppStateInterface.AppState.Location_Menu));
		}

		Performance.end("UpdateMessiers");

		Performance.start("UpdateSats");
		SatelliteRenderer.Update(lProjectionMatrix, lDynamicMatrix, screenRect, mxCameraPositionGlobal);
		Performance.end("UpdateSats");

		Performance.start("UpdateComets");
		CometRenderer.Update(lProjectionMatrix, lDynamicMatrix, screenRect, mxCameraPositionGlobal);
		Performance.end("UpdateComets");

		Performance.start("UpdateMeteorites");
		// Meteor showers update only when owned and on Home; their labels also need the label
		// setting.
		if (AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.MeteorShowers) &&
				AppStateInterface.GetAppState() == AppStateInterface.AppState.Home)
		{
			Meteorite.updateFromJD(Coordinates.julianDate(mpxCalendarManager.utc),
			                       lDynamicMatrix,
			                       lProjectionMatrix,
			                       (timeBetweenFrames * .001f),
			                       0.0f,
			                       selectedItem,
			                       lbNightMode,
			                       (AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.MeteorLabels_Setting) &&
					                       AppStateInterface.GetAppState() == AppStateInterface.AppState.Home));
		}
		Performance.end("UpdateMeteorites");

		Performance.start("UpdateHUD");
		// HUD models take UTC and the current location, narrowed to float, before the views are
		// refreshed with the selection.
		mpxHUD.UpdateModels(mpxCalendarManager.utc,
		                    (float) mpxLocationModel.GetLatitude(),
		                    (float) mpxLocationModel.GetLongitude(),
		                    AppStateInterface.GetAppState() == AppStateInterface.AppState.Home);
		mpxHUD.UpdateViews(screenRect, selectedItem);
		Performance.end("UpdateHUD");
	}

	/**
	 * Draws one frame in layers using the matrices from the last UpdateGame: sky objects with the
	 * dynamic matrix, the atmosphere with the static one, then screen-space labels, 3D objects,
	 * lens flare, HUD, UI and overlays. Blend mode, texturing and matrices are set before each
	 * layer, because each layer leaves GL state changed for the next.
	 */
	private void RenderGame()
	{
		/*************************************************************************************
		 * RENDERING STARCHART
		 *************************************************************************************/

		/****************************************
		 * CLEAR SCREEN
		 ****************************************/
		Performance.start("ClrScrn");

		Bliss.glColor4f(0.0f, 0.0f, 0.0f, 1.0f);
		Bliss.glInvoke("glClearColor", 0f, 0f, 0f, 1f);
		Bliss.glInvoke("glClear", GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		// Additive blending is used for the background layers, so overlapping light adds up.
		Bliss.glInvoke("glBlendFunc", GL10.GL_ONE, GL10.GL_ONE);
		// Only the fixed-function path has this state to switch off.
		if (!Bliss.supportsShaders())
		{
			GLES10.glDisable(GL10.GL_LIGHTING);
			GLES10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			GLES10.glDisable(GL10.GL_TEXTURE);
		}
		Bliss.glInvoke("glViewport", 0, 0, (int) screenRect.size.width, (int) screenRect.size.height);

		Bliss.glMatrixMode(GL10.GL_PROJECTION);
		Bliss.glLoadIdentity();
		Bliss.glLoadMatrix(lProjectionMatrixF);

		Bliss.glMatrixMode(GL10.GL_MODELVIEW);
		Bliss.glLoadIdentity();
		Bliss.glLoadMatrix(lDynamicMatrixF);

		Performance.end("ClrScrn");

		/****************************************
		 * SKYBOX
		 ****************************************/
		Performance.start("Skybox");
		skyBox.draw(mpxJNICamera.GetZoom());
		Performance.end("Skybox");

		/****************************************
		 * GRID SPHERE
		 ****************************************/
		Performance.start("Grid");
		boolean lbNightMode = AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.NightMode_Setting);

		if (AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.GridSphere_Setting))
		{
			gridSphere.draw(lbNightMode);
		}
		Performance.end("Grid");

		/****************************************
		 * DRAW CONSTELLATIONS
		 ****************************************/
		Performance.start("Constellations");
		{
			boolean isLocationMenu = AppStateInterface.GetAppState() == AppStateInterface.AppState.Location_Menu;
			boolean imagesBought = AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.BasicConstellationImages);
			boolean useLatinNames = AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.LatinNames_Setting);

			boolean showImages = !isLocationMenu && imagesBought &&
					AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.ConstellationImages_Setting);
			boolean showLines = !isLocationMenu &&
					AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.Constellations_Setting);

			boolean drawLabels = !isLocationMenu && AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.ConstellationLabels_Setting);

			// With both lines and images off, a selected constellation is still drawn on its own.
			if (showLines || showImages)
			{
				// Draw all constellations linework
				constellations.draw(lDynamicMatrix,
				                    lProjectionMatrix,
				                    lbNightMode,
				                    selectedItem,
				                    mpxJNICamera.GetZoom(),
				                    showImages,
				                    showLines,
				                    useLatinNames,
				                    1.0f,
				                    drawLabels);
			}
			else if (selectedItem instanceof Constellation)
			{
				// Draw just the selected item
				constellations.drawJustSelected(lDynamicMatrix,
				                                lProjectionMatrix,
				                                lbNightMode,
				                                (Constellation) selectedItem,
				                                mpxJNICamera.GetZoom(),
				                                useLatinNames,
				                                1.0f);
			}
		}

		/****************************************
		 * DRAW MESSIERS
		 ****************************************/
		Performance.start("Messiers", 100, 255, 100, 255);
		{
			if (messiers != null)
			{
				messiers.draw(screenRect, 0.0f, 10.0f, 1.0f);
			}
		}
		Performance.end("Messiers");

		/****************************************
		 * DRAW STARS
		 ****************************************/
		Performance.start("Stars", 255, 180, 160, 255);

		// White colour and additive blend are reset before the stars, since earlier layers may
		// have changed them.
		Bliss.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		Bliss.glInvoke("glBlendFunc", GL10.GL_ONE, GL10.GL_ONE);

		{
			boolean drawStarLabels = (AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.StarLabels_Setting) &&
					AppStateInterface.GetAppState() != AppStateInterface.AppState.Location_Menu);
			// Draw the stars
			stars.updateStarsAndDrawPoints(lDynamicMatrix,
			                               lProjectionMatrix,
			                               mpxJNICamera.GetZoom(),
			                               selectedItem,
			                               drawStarLabels);
		}

		if (AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.MeteorShowers) &&
				AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.MeteorLabels_Setting) &&
				AppStateInterface.GetAppState() == AppStateInterface.AppState.Home)
		{
			// Draw the meteorite trails
			Meteorite.drawMeteor3DWithFOV(mpxJNICamera.GetFOV());
		}

		// Star sprites are drawn in screen projection with textures on, after the point pass.
		Graphics.setToScreenProjection(screenRect, 0);
		GLES10.glEnable(GL10.GL_TEXTURE_2D); // Enable Textures

		stars.drawSprites();
		Performance.end("Stars");

		/****************************************
		 * DRAW SKY
		 ****************************************/
		// Draw sky if appropriate
		Performance.start("Sky");

		// The atmosphere uses the static matrix, unlike the sky objects drawn before it.
		Bliss.glMatrixMode(GL10.GL_PROJECTION);
		Bliss.glLoadMatrix(lProjectionMatrixF);

		Bliss.glMatrixMode(GL10.GL_MODELVIEW);
		Bliss.glLoadMatrix(lStaticMatrixF);

		Bliss.glInvoke("glBlendFunc", GL10.GL_ONE, GL10.GL_ONE);

		// The atmosphere needs the setting and the Home screen; the sun's altitude and azimuth
		// come from the current location and UTC.
		if (AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.Atmosphere_Setting) &&
				AppStateInterface.GetAppState() == AppStateInterface.AppState.Home)
		{
			sky.update(planets.getSunAltAz((float) mpxLocationModel.GetLatitude(), (float) mpxLocationModel.GetLongitude(),
			                               mpxCalendarManager.utc), mpxJNICamera.GetFOV());
			sky.draw();
		}

		// Texturing off and alpha blending back on before the compass line.
		GLES10.glDisable(GL10.GL_TEXTURE_2D); // Disable Textures... VERY IMPORTANT!

		Bliss.glInvoke("glBlendFunc", GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		Performance.end("Sky");

		/****************************************
		 * DRAW COMPASS LINE
		 ****************************************/
		Performance.start("Compass");
		if (AppStateInterface.GetAppState() == AppStateInterface.AppState.Home)
		{
			compass.drawLine();
		}
		Performance.end("Compass");

		/****************************************
		 * DRAW TEXT QUEUE/ROTATING TEXT
		 ****************************************/
		Performance.start("Labels");
		// Labels use a pixel orthographic projection with its origin at the bottom left, so a
		// label at (0, 0) sits in the lower-left corner.
		Bliss.glMatrixMode(GL10.GL_PROJECTION);
		Bliss.glLoadIdentity();
		Bliss.glOrtho(0.0f, screenRect.size.width, 0.0f, screenRect.size.height, -1.0f, 1.0f);
		Bliss.glMatrixMode(GL10.GL_MODELVIEW);
		Bliss.glLoadIdentity();
		GLES10.glEnable(GL10.GL_TEXTURE_2D); // Enable Textures... VERY IMPORTANT!
		LabelRenderer.Draw();
		Performance.end("Labels");

		/****************************************
		 * DRAW MESSIER DIAMONDS
		 ****************************************/
		Performance.start("Diamonds");
		if (messiers != null && AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.MessierLabels_Setting))
		{
			messiers.drawDiamonds();
		}
		Performance.end("Diamonds");

		Performance.start("Meteorites");
		if (AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.MeteorShowers) &&
				AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.MeteorLabels_Setting) &&
				AppStateInterface.GetAppState() == AppStateInterface.AppState.Home)
		{
			// A fixed time step is passed here, not the measured frame time.
			double dt = 0.0168;
			Meteorite.drawWithDeltaTime(dt);
		}
		Performance.end("Meteorites");

		/****************************************
		 * DRAW SATELLITES/COMETS (3D)
		 ****************************************/
		Performance.start("3DDraw");
		// Satellites and comets are drawn through the native renderer in this pass.
		RendererInterface.Draw();
		Performance.end("3DDraw");

		/****************************************
		 * DRAW SUN FLARE
		 ****************************************/
		Performance.start("LensFlare");
		Bliss.glMatrixMode(GL10.GL_PROJECTION);
		Bliss.glLoadIdentity();
		Bliss.glOrtho(0.0f, screenRect.size.width, 0.0f, screenRect.size.height, -1.0f, 1.0f);
		Bliss.glMatrixMode(GL10.GL_MODELVIEW);
		Bliss.glLoadIdentity();

		// The lens flare is a flat screen-space overlay: no culling or depth test, additive blend,
		// and it is drawn only while the sun is visible.
		Bliss.glInvoke("glCullFace", GL10.GL_BACK);
		Bliss.glInvoke("glDisable", GL10.GL_CULL_FACE); // Disable cull face
		Bliss.glInvoke("glDisable", GL10.GL_DEPTH_TEST); // Disable Z-Buffer
		GLES10.glEnable(GL10.GL_TEXTURE_2D); // Enable Textures... VERY IMPORTANT!
		Bliss.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		Bliss.glInvoke("glBlendFunc", GL10.GL_ONE, GL10.GL_ONE);

		if (planets.sunVisible)
		{
			lensflare.draw(planets.sunPosition);
		}

		Bliss.glInvoke("glBlendFunc", GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		Performance.end("LensFlare");

		/****************************************
		 * RENDER THE HUD
		 ****************************************/
		Performance.start("HUD");
		// A pending screenshot is taken after the scene and before the HUD and UI are drawn, then
		// cleared so it happens only once.
		if (mxScreenShotCommand != null)
		{
			mxScreenShotCommand.TakeScreenShot((int) screenRect.size.width, (int) screenRect.size.height);
			mxScreenShotCommand = null;
		}

		Bliss.glColor4f(1, 1, 1, 1);

		Texture2D planetNameTexture = null;

		// Outside Home, the name of an anchored planet or satellite is passed to the HUD; other
		// anchored kinds give no name.
		if (AppStateInterface.GetAppState() != AppStateInterface.AppState.Home)
		{
			SelectableObject anchoredObj = CameraInterfaceSCCommon.GetAnchoredObject();
			if (anchoredObj != null)
			{
				if (anchoredObj instanceof Planet)
				{
					Planet anchor = (Planet) anchoredObj;
					planetNameTexture = anchor.GetNameTexture();
				}
				else if (anchoredObj instanceof SatelliteRenderable)
				{
					SatelliteRenderable anchor = (SatelliteRenderable) anchoredObj;
					planetNameTexture = anchor.GetNameTexture();
				}
			}
		}

		// The HUD appears only on Home or Explore3D; with both auto AR and AR on, DrawHUD is
		// skipped but mpxHUD.Draw still runs.
		boolean appStatePermitsHUD = (AppStateInterface.GetAppState() == AppStateInterface.AppState.Home ||
				AppStateInterface.GetAppState() == AppStateInterface.AppState.Explore3D);

		boolean ARModePermitsHUD = !(AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.AutoAR_Setting) &&
				AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.ARMode_Setting));

		if (appStatePermitsHUD == true)
		{
			if (ARModePermitsHUD == true)
			{
				mpxHUD.DrawHUD(planetNameTexture, screenRect,
				               mOrientationManager.getRoll(),
				               (float) mpxLocationModel.GetLatitude(),
				               (float) mpxLocationModel.GetLongitude(),
				               false, HUD.inTimeShiftMode, mpxInputProcessor.IsTouching(),
				               AppStateInterface.GetAppState() == AppStateInterface.AppState.Home);
			}
			mpxHUD.Draw(screenRect, mOrientationManager.getRoll(), text);
		}

		// The UI manager draws in every app state.
		mpxUIManager.Draw(screenRect.size.width, screenRect.size.height);

		Performance.end("HUD");

		/****************************************
		 * RENDER THE SPLASH SCREEN AND POST FX
		 ****************************************/
		Performance.start("Post");

		// The resize overlay is drawn above the HUD and UI, and the splash screen, photo viewer
		// and post effects are drawn above that.
		drawResizingText();

		mpxSplashScreen.Draw();
		mpxHubblePhotoViewer.Draw();
		RendererInterface.DrawPostFX();

		Performance.end("Post");

		/****************************************
		 * DEBUG: RENDER THE DEBUG OVERLAY
		 ****************************************/
		long performanceBefore = System.currentTimeMillis();

		if (mxDebugOverlay != null)
		{
			mxDebugOverlay.DrawText(screenRect, text);
		}

		// The time spent drawing the debug overlay is recorded as the profiler's own cost.
		Performance.setManual("PerformanceItself", System.currentTimeMillis() - performanceBefore);
	}

	/**
	 * Fades a dark full-screen square in while StarChartBase.resizingText is set, and out
	 * afterwards. The colour moves toward 0 or 1 with factor 0.1 and is drawn with alpha of 1
	 * minus the colour, so colour 0.3 gives grey 0.3 at alpha 0.7; at 0.99 or above nothing is
	 * drawn.
	 */
	private void drawResizingText()
	{
		// Fade out current text
		resizeTextColor = Extensions.lerp2D(0.1f, resizeTextColor, StarChartBase.resizingText ? 0f : 1f);
		if (resizeTextColor < 0.99f)
		{
			if (!Bliss.supportsShaders())
			{
				GLES10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			}
			Bliss.glColor4f(resizeTextColor, resizeTextColor, resizeTextColor, 1f - resizeTextColor);
			if (!Bliss.supportsShaders())
			{
				GLES10.glDisable(GL10.GL_LIGHTING);
			}
			Bliss.glInvoke("glDisable", GL10.GL_DEPTH_TEST); // Disable Z-Buffer

			// The square is centred on the viewport, so its origin is negative whenever it is
			// larger than the screen.
			nightModeRect.origin.x = (Graphics.getViewportSize().width - nightModeRect.size.width) / 2;
			nightModeRect.origin.y = (Graphics.getViewportSize().height - nightModeRect.size.height) / 2;
			Graphics.drawRect(nightModeRect, true);
		}
		// Text is rebuilt only while the screen is almost fully dark, and only on a new request:
		// the cache stops repeated rebuilds while the flag stays set.
		if (resizeTextColor < 0.01f)
		{
			// Invoke reloading text (it's a big nasty process, hence not 'lerp' flip-flopping a lot)
			if (StarChartBase.resizingText && !resizingTextCache)
			{
				recreateText();
			}
			resizingTextCache = StarChartBase.resizingText;
		}
	}

	/**
	 * Hands a searched object to the search controller and ignores objects that are not
	 * selectable. It goes through the static instance, so it works only after loading has built
	 * the controller.
	 */
	public static void setSelectedObjectFromSearch(SearchableObject selectedItemFromSearch)
	{
		// Check the object actually is a selectable object!
		if (selectedItemFromSearch.isSelectableObject())
		{
			spxInstance.mpxSearchViewController.SetSearchedObject(selectedItemFromSearch);
		}
	}

	public void zoomIn()
	{
	}

	public void zoomOut()
	{
	}

	/**
	 * Swaps the selection with the parked value; a second call restores what the first one
	 * cleared.
	 */
	public void toggleSelectedItem()
	{
		if (selectedItem != null)
		{
			toggableSelectedItem = selectedItem;
			selectedItem = null;
		}
		else
		{
			selectedItem = toggableSelectedItem;
			toggableSelectedItem = null;
		}
	}

	/**
	 * Restarts the sensors on resume when AR or auto AR is on; OnAppPause always stops them.
	 */
	public void OnAppResume()
	{
		if (AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.AutoAR_Setting)
				|| AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.ARMode_Setting))
		{
			mOrientationManager.startSensors();
		}
	}

	public void OnAppPause()
	{
		mOrientationManager.stopSensors();
	}

	/**
	 * The command runs during the next RenderGame, on the GL thread.
	 */
	public void SetScreenShotCommand(ScreenShotCommand command)
	{
		mxScreenShotCommand = command;
	}

	/**
	 * Replaces the Messier set and passes it to the selection manager; this needs loading to be
	 * finished, since the manager is built in the final stage.
	 */
	public void SetMessiers(Messiers inMessiers)
	{
		messiers = inMessiers;
		mpxSelectionManager.SetMessiers(messiers);
	}
}
