/*
 * Builds the app's location, store, UI, orientation and rendering parts in onCreate, joins them,
 * and forwards the Activity's lifecycle, menu, intent and result events to them. spxInstance and
 * spxContext are static, so other code can reach the activity and application context; both stay
 * null until the first onCreate. The orientation manager is added as a location listener before
 * the renderer is made, the GL view is handed to the UI manager, and the cross-platform core gets
 * the orientation manager and a UI adapter over the same screen rectangle.
 */
package com.welratec.starchart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.example.notifications.AndroidNotification;
import com.welratec.android.opengl.BlissSurfaceView;
import com.welratec.android.opengl.CGRect;
import com.welratec.starchart.iaps.IAPModel;
import com.welratec.starchart.iaps.StoreType;
import com.welratec.starchart.input.InputProcessor;
import com.welratec.starchart.location.LocationModel;
import com.welratec.starchart.preferences.PreferencesLoader;
import com.welratec.starchart.ui.AndroidUIManager;
import com.welratec.starchart.ui.UICommandDispatcher;
import com.welratec.starchart.ui.UIManagerXPlatAdapter;
import com.welratec.starchart.ui.actionbar.StarChartActionBar;
import com.welratec.starchart.ui.mainmenu.MainMenuCategoryEnum;
import com.welratec.starchart.ui.mainmenu.MainMenuSubCategoryEnum;
import com.welratec.starchart.ui.mainmenu.mainmenu.MainMenuView;
import com.welratec.starchart.xplat.StarChartXPlat;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The app: it makes the parts and joins them, and passes the Activity's events on to them.
 */
public class StarChartBase extends Activity
{
	private static final String TAG = "StarChartBase";
	/**
	 * Hour of the day, on the 24-hour clock, for meteor shower notifications: 21 means 9 pm on the
	 * day of the peak.
	 */
	private static final int NOTIFICATION_HOUR = 21;

	/** Set while the text is being made again at a new size. */
	public static boolean resizingText;

	private static StarChartBase spxInstance;
	private static Context spxContext;

	private AndroidUIManager mxUIManager;
	private IAPModel mxIAPModel;
	private StarChartRenderer mxRenderer;
	private BlissSurfaceView mxGLView;
	private float mfFontScale;

	public static Context getContext()
	{
		return spxContext;
	}

	public static StarChartBase GetInstance()
	{
		return spxInstance;
	}

	public StarChartRenderer getRenderer()
	{
		return mxRenderer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set first, so the parts made below can already call GetInstance and getContext.
		spxInstance = this;
		spxContext = getApplicationContext();
		// Kept so that onConfigurationChanged can tell a change of font scale from other
		// configuration changes.
		mfFontScale = getResources().getConfiguration().fontScale;

		// Preferences are loaded before the layout is set and before any part below is made.
		PreferencesLoader.LoadPreferences();
		setContentView(R.layout.main);

		DisplayMetrics xMetrics = getResources().getDisplayMetrics();
		// The display's size in pixels at creation; the UI manager and the core's UI adapter share
		// this rectangle.
		CGRect xScreenRect = new CGRect(0, 0, xMetrics.widthPixels, xMetrics.heightPixels);

		UICommandDispatcher xCommandDispatcher = new UICommandDispatcher();
		LocationModel xLocationModel = new LocationModel(this);
		mxIAPModel = new IAPModel(this, StoreType.GOOGLE);
		mxUIManager = new AndroidUIManager(this, xCommandDispatcher, new StarChartActionBar(this), new MainMenuView(this), mxIAPModel,
				xLocationModel, xScreenRect, false);

		OrientationManager xOrientationManager = new OrientationManager((SensorManager) getSystemService(SENSOR_SERVICE));
		xLocationModel.AddListener(xOrientationManager);
		StarChartXPlat.SetOrientationManager(xOrientationManager);

		mxRenderer = new StarChartRenderer(mxUIManager, xLocationModel, mxIAPModel, xCommandDispatcher, new InputProcessor(),
				xOrientationManager, getIntent().getData());
		mxGLView = new BlissSurfaceView(this, mxRenderer, xMetrics.density, true, false, false, true);
		mxUIManager.addGLView(mxGLView);

		UIManagerXPlatAdapter xPlatformUI = new UIManagerXPlatAdapter(xScreenRect);
		xPlatformUI.SetUIManager(mxUIManager);
		StarChartXPlat.SetPlatformUIManager(xPlatformUI);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		mxIAPModel.onAppStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mxGLView.onResume();
		mxRenderer.OnAppResume();
		mxUIManager.OnAppResume();
		mxIAPModel.onAppResume();
	}

	@Override
	protected void onPause()
	{
		// Settings are saved first, while the renderer and GL view are still running.
		PreferencesLoader.SavePreferences();
		mxRenderer.OnAppPause();
		mxGLView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		mxIAPModel.onAppDestroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// super is not called, so Back never finishes the activity by itself; the UI manager
		// decides what it does.
		mxUIManager.OnBackPressed();
	}

	@Override
	protected void onNewIntent(Intent xIntent)
	{
		super.onNewIntent(xIntent);
		setIntent(xIntent);
		mxRenderer.setNewLaunchUri(xIntent.getData());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu xMenu)
	{
		mxUIManager.onCreateOptionsMenu(xMenu);
		// Returning true lets the options menu be shown.
		return true;
	}

	/** The menu key opens and closes the main menu, as the action bar does. */
	@Override
	public boolean onOptionsItemSelected(MenuItem xItem)
	{
		// Whichever item is chosen, the result is the same: the home menu with no subcategory.
		mxUIManager.OnOptionMenuSelected(MainMenuCategoryEnum.HOME_MENU, MainMenuSubCategoryEnum.NULL_SUBCATEGORY);
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration xNewConfig)
	{
		super.onConfigurationChanged(xNewConfig);
		// Only a change of font scale sets resizingText; this class never clears it.
		if (xNewConfig.fontScale != mfFontScale)
		{
			mfFontScale = xNewConfig.fontScale;
			resizingText = true;
		}
		mxUIManager.onConfigurationChanged(xNewConfig);
	}

	@Override
	protected void onActivityResult(int iRequestCode, int iResultCode, Intent xData)
	{
		// The result goes to the base Activity only when the store model does not handle it.
		if (!mxIAPModel.handleActivityResult(iRequestCode, iResultCode, xData))
		{
			super.onActivityResult(iRequestCode, iResultCode, xData);
		}
	}

	/** A notification on the evening of each meteor shower's coming peak; tapping it opens the shower. */
	public void ScheduleMeteorShowerNotifications(ArrayList<Meteorite> axMeteorShowers)
	{
		AndroidNotification.init(this);
		// Showers whose peak is at or before this Julian date get no notification.
		double dNow = Coordinates.julianDate(Calendar.getInstance());
		for (int i = 0; i < axMeteorShowers.size(); i++)
		{
			Meteorite xShower = axMeteorShowers.get(i);
			if (xShower.timePeak.getJulianDate() > dNow)
			{
				String sName = xShower.superName();
				AndroidNotification.SetNotification(this, i, sName, getString(R.string.Meteor_Shower_Peaks_Tonight, sName),
						xShower.timePeak.getYear(), xShower.timePeak.getMonth(), xShower.timePeak.getDay(), NOTIFICATION_HOUR, 0,
						"ic_notification", false, "starchart://MeteorShower/" + sName.replace(' ', '_'));
			}
		}
	}

	/** Google app indexing is not part of this build: the page the app would index is logged. */
	public void callAppIndexer(String sTitle, String sDescription, String sUrlPath)
	{
		// Only logged; nothing is sent anywhere.
		Log.i(TAG, "App index: " + sTitle + " - " + sDescription + " (" + sUrlPath + ")");
	}
}
