/*
 * Starts and loads the whole app before each test, then sends view intents to the running
 * activity, fires a scheduled notification alarm by hand, pauses and reloads preferences, and
 * toggles AR mode. Assertions read the selection, posted notifications, stored preferences and
 * registered sensor listeners; tests that change a setting end by setting it again.
 */
package com.welratec.starchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.example.notifications.AndroidNotification;
import com.welratec.starchart.components.ui.HUD;
import com.welratec.starchart.xplat.AppDataNativeInterface;
import com.welratec.starchart.xplat.AppDataNativeInterface.AppDataElementEnum;
import com.welratec.starchart.xplat.input.SelectionInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;

/** Links into the app, meteor shower notifications, settings that last, and the AR sensors. */
@RunWith(RobolectricTestRunner.class)
public class LinksAndServicesTest
{
	private AppRunner run;

	@Before
	public void start()
	{
		run = new AppRunner().load();
	}

	private void link(String uri)
	{
		// newIntent hands the intent to the activity that is already running; the two frames let
		// the queued UI work and a draw run.
		run.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		run.frames(2);
	}

	@Test
	public void aLinkSelectsItsObjectOrOpensTheStoreOrShiftsTime()
	{
		link("starchart://Orion");
		// The host names the object, so Orion's constellation hash becomes the selection.
		assertEquals(Constellations.getConstellation("Orion").getHash(), SelectionInterface.GetSelectedHash());
		// A link that names nothing changes nothing
		link("starchart:///");
		assertEquals(Constellations.getConstellation("Orion").getHash(), SelectionInterface.GetSelectedHash());

		link("starchart://Satellite/ISS");
		// The satellite path opens a view holding the generic list.
		assertNotNull(run.app.findViewById(R.id.genericListView));

		AppDataNativeInterface.SetAppDataBool(AppDataElementEnum.MeteorShowers, true);
		try
		{
			Meteorite quiet = null;
			double now = Coordinates.julianDate(java.util.Calendar.getInstance());
			// Keeps the last shower not active at the current Julian date whose name equals its
			// superName().
			for (Meteorite shower : Meteorite.getNamedObjectArray())
			{
				if (!shower.isActiveAtJD(now) && shower.GetName().equals(shower.superName()))
				{
					quiet = shower;
				}
			}
			// Spaces in the name are written as underscores in the path.
			link("starchart://MeteorShower/" + quiet.GetName().replace(' ', '_'));
			assertEquals(quiet.getHash(), SelectionInterface.GetSelectedHash());
			// Selecting a shower outside its active time also turns on time shift mode.
			assertTrue(HUD.inTimeShiftMode);
		}
		finally
		{
			// In finally, so the setting is off again even when an assertion fails.
			AppDataNativeInterface.SetAppDataBool(AppDataElementEnum.MeteorShowers, false);
		}
	}

	@Test
	public void anAppStartedByALinkWithoutAPathSelectsItsObject()
	{
		// This URI has no // part and so no host or path; the start intent still selects the
		// object once loading ends.
		new AppRunner(new Intent(Intent.ACTION_VIEW, Uri.parse("starchart:Cassiopeia"))).load();
		assertEquals(Constellations.getConstellation("Cassiopeia").getHash(), SelectionInterface.GetSelectedHash());
	}

	@Test
	public void meteorShowerNotificationsAreSetAndShownWhenTheirAlarmGoesOff()
	{
		ShadowAlarmManager alarms = shadowOf((AlarmManager) run.app.getSystemService(Context.ALARM_SERVICE));
		// Loading the app has already scheduled at least one alarm.
		assertFalse(alarms.getScheduledAlarms().isEmpty());
		// The saved Intent of the alarm's PendingIntent is what the alarm would deliver.
		Intent alarm = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();

		// Delivering it by hand plays the alarm going off, which posts exactly one notification.
		new AndroidNotification().onReceive(run.app, alarm);
		android.app.NotificationManager notifications = (android.app.NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());

		// Months count from 1, as in the date the older Android versions parse
		AndroidNotification.SetNotification(run.app, 99, "Perseids", "", 2030, 8, 12, 21, 0, "ic_notification", false, "starchart://MeteorShower/Perseids");
		java.util.Calendar peak = java.util.Calendar.getInstance();
		peak.clear();
		peak.set(2030, java.util.Calendar.AUGUST, 12, 21, 0);
		// The new alarm is the latest scheduled, and its trigger equals the same wall-clock time
		// built with Calendar in the default time zone.
		assertEquals(peak.getTimeInMillis(), alarms.getScheduledAlarms().stream().mapToLong(a -> a.getTriggerAtMs()).max().getAsLong());
	}

	@Test
	public void settingsAreKeptWhenTheAppPauses()
	{
		AppDataNativeInterface.SetAppDataBool(AppDataElementEnum.GridSphere_Setting, false);
		run.controller.pause();
		// Pausing wrote the setting to the default SharedPreferences under its enum name.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(run.app).getBoolean("GridSphere_Setting", true));

		AppDataNativeInterface.SetAppDataBool(AppDataElementEnum.GridSphere_Setting, true);
		Preferences.load(PreferenceManager.getDefaultSharedPreferences(run.app));
		// Preferences.load brings back the stored false over the true set in memory.
		assertFalse(AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.GridSphere_Setting));
		// Leaves the setting on for the tests that follow.
		AppDataNativeInterface.SetAppDataBool(AppDataElementEnum.GridSphere_Setting, true);
	}

	@Test
	public void arModeRunsTheSensorsWhileItIsOnAndTheAppIsShown() throws Exception
	{
		// The orientation manager is a private field of the renderer, so reflection reads it to
		// check its registration.
		Field field = StarChartRenderer.class.getDeclaredField("mOrientationManager");
		field.setAccessible(true);
		OrientationManager orientation = (OrientationManager) field.get(run.renderer);
		SensorManager sensors = (SensorManager) run.app.getSystemService(Context.SENSOR_SERVICE);
		assertFalse(shadowOf(sensors).hasListener(orientation));

		AppDataNativeInterface.SetAppDataBool(AppDataElementEnum.ARMode_Setting, true);
		// One frame is enough for the setting to take effect and the listener to be registered.
		run.frames(1);
		assertTrue(shadowOf(sensors).hasListener(orientation));
		run.controller.pause();
		// Pausing unregisters it; resuming registers it again while AR is still on.
		assertFalse(shadowOf(sensors).hasListener(orientation));
		run.controller.resume();
		assertTrue(shadowOf(sensors).hasListener(orientation));

		AppDataNativeInterface.SetAppDataBool(AppDataElementEnum.ARMode_Setting, false);
		run.frames(1);
		// With AR off, the next frame removes the listener.
		assertFalse(shadowOf(sensors).hasListener(orientation));
	}
}
