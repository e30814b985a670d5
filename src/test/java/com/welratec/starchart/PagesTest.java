/*
 * Opens the menu's pages in a loaded app and checks what each one changes: the renderer's location
 * model, the share intent, the calibration page's title and the Hubble viewer's activity. Pages
 * are opened through AndroidUIManager or by setting the app state. Each step is followed by drawn
 * frames or an idled main looper, so posted work runs before the checks read the views.
 */
package com.welratec.starchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welratec.starchart.location.LocationModel;
import com.welratec.starchart.ui.AndroidUIManager;
import com.welratec.starchart.ui.mainmenu.MainMenuCategoryEnum;
import com.welratec.starchart.ui.mainmenu.MainMenuSubCategoryEnum;
import com.welratec.starchart.xplat.AppStateInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** The menu's pages: location, share, AR calibration and the Hubble photos. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest
{
	private AppRunner run;

	@Before
	public void start()
	{
		run = new AppRunner().load();
	}

	/**
	 * Selects a menu page and draws one frame, so the page's views exist before the test looks
	 * them up.
	 */
	private void open(MainMenuCategoryEnum category, MainMenuSubCategoryEnum subCategory)
	{
		AndroidUIManager.GetInstance().OnOptionMenuSelected(category, subCategory);
		run.frames(1);
	}

	private LocationModel locationModel() throws Exception
	{
		// The renderer keeps its location model in a private field, so it is read by reflection;
		// renaming mpxLocationModel breaks this test at run time, not at compile time.
		Field field = StarChartRenderer.class.getDeclaredField("mpxLocationModel");
		field.setAccessible(true);
		return (LocationModel) field.get(run.renderer);
	}

	@Test
	public void theLocationPageSetsThePlaceByHandOrByCity() throws Exception
	{
		// Entering Location_Menu through the app state and drawing a frame brings up the page that
		// holds the latitude and longitude fields.
		AppStateInterface.SetAppState(AppStateInterface.AppState.Location_Menu);
		run.frames(1);
		((EditText) run.app.findViewById(R.id.LatText)).setText("-33.5");
		((EditText) run.app.findViewById(R.id.LonText)).setText("18.25");
		run.app.findViewById(R.id.ConfirmLocationButton).performClick();
		// Two frames after confirming, the model is expected to hold -33.5 and 18.25, and the app
		// to be back at Home.
		run.frames(2);
		assertEquals(-33.5, locationModel().GetLatitude(), 1e-4);
		assertEquals(18.25, locationModel().GetLongitude(), 1e-4);
		assertEquals(AppStateInterface.AppState.Home, AppStateInterface.GetAppState());

		AppStateInterface.SetAppState(AppStateInterface.AppState.Location_Menu);
		run.frames(1);
		ListView cities = (ListView) run.app.findViewById(R.id.locationSearchList);
		// The loop has no break, so every row keyed Paris is clicked; the confirm then uses the
		// chosen city, checked only by its latitude of 48.8566 to within 0.001.
		for (int i = 0; i < cities.getAdapter().getCount(); i++)
		{
			if (((SearchItem) cities.getAdapter().getItem(i)).getKey().equals("Paris"))
			{
				cities.performItemClick(null, i, 0);
			}
		}
		run.app.findViewById(R.id.ConfirmLocationButton).performClick();
		run.frames(2);
		assertEquals(48.8566, locationModel().GetLatitude(), 1e-3);
	}

	@Test
	public void sharingTakesAScreenshotAndOffersIt()
	{
		open(MainMenuCategoryEnum.SETTINGS_MENU, MainMenuSubCategoryEnum.SHARE_SUBCATEGORY);
		run.frames(1);
		// getNextStartedActivity yields the chooser, which wraps the ACTION_SEND intent in
		// EXTRA_INTENT; the test only checks that a shared stream is present.
		Intent chooser = shadowOf(run.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void arCalibrationGoesFromTheFigureOfEightToTheTool()
	{
		open(MainMenuCategoryEnum.SETTINGS_MENU, MainMenuSubCategoryEnum.AR_CALIBRATION_SUBCATEGORY);
		TextView title = (TextView) run.app.findViewById(R.id.troubleshootingPageSubTitle);
		assertEquals(run.app.getString(R.string.Compass_Interference_Title), title.getText().toString());

		((Button) run.app.findViewById(R.id.troubleshootingPageButtonReject)).performClick();
		// The page change after Reject is run by idling the main looper for one second, not by
		// drawing frames.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		title = (TextView) run.app.findViewById(R.id.troubleshootingPageSubTitle);
		assertEquals(run.app.getString(R.string.Calibration_Tool_Title), title.getText().toString());
	}

	@Test
	public void theHubblePageShowsPhotosUntilBack()
	{
		open(MainMenuCategoryEnum.SETTINGS_MENU, MainMenuSubCategoryEnum.HUBBLE_SUBCATEGORY);
		assertTrue(run.renderer.mpxHubblePhotoViewer.IsActive);
		// A tap on the photo viewer comes before the back press, which is expected to make the
		// viewer inactive after one frame.
		run.tap(100, 100);
		run.app.onBackPressed();
		run.frames(1);
		assertFalse(run.renderer.mpxHubblePhotoViewer.IsActive);
	}
}
