/*
 * Checks the main menu's night and AR mode rows, and the command queue, against the core's app
 * data and app state. Each menu test opens the menu through AndroidUIManager, clicks rows by their
 * flat position, and reads the resulting settings back through static AppDataNativeInterface
 * calls. The sensor test feeds readings through Robolectric's shadow SensorManager and draws one
 * frame after each reading so the app can react. Because settings are read and written through
 * static calls, the @After hook switches all four mode settings off after every test. The command
 * test queues commands on a fresh UICommandDispatcher and checks that nothing changes until
 * DispatchCommands runs.
 */
package com.welratec.starchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.welratec.starchart.ui.AndroidUIManager;
import com.welratec.starchart.ui.UICommandDispatcher;
import com.welratec.starchart.ui.mainmenu.MainMenuCategoryEnum;
import com.welratec.starchart.ui.mainmenu.MainMenuSubCategoryEnum;
import com.welratec.starchart.ui.mainmenu.TourCommand;
import com.welratec.starchart.ui.mainmenu.troubleshooting.ARCalibrationModelCommandAccept;
import com.welratec.starchart.ui.mainmenu.troubleshooting.ARCalibrationModelCommandRequestMode;
import com.welratec.starchart.xplat.ARCalibrationModelWrapper;
import com.welratec.starchart.xplat.AppDataNativeInterface;
import com.welratec.starchart.xplat.AppDataNativeInterface.AppDataElementEnum;
import com.welratec.starchart.xplat.AppStateInterface;
import com.welratec.starchart.xplat.CommandID;
import com.welratec.starchart.xplat.CommandStructWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The main menu's switches and the commands the menus give the core. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndCommandsTest
{
	/**
	 * Flat positions in the main menu's ExpandableListView, as passed to performItemClick; clicks
	 * on row 2 are expected to change night mode and clicks on row 3 to change AR mode.
	 */
	private static final int NIGHT_MODE_ROW = 2, AR_MODE_ROW = 3;

	/**
	 * Selects the home menu and draws one frame, then returns the first ExpandableListView found
	 * among the direct children of content_layout; deeper views are not searched, and an
	 * AssertionError fails the test when there is no such child.
	 */
	private static ExpandableListView openMenu(AppRunner run)
	{
		AndroidUIManager.GetInstance().OnOptionMenuSelected(MainMenuCategoryEnum.HOME_MENU, MainMenuSubCategoryEnum.NULL_SUBCATEGORY);
		run.frames(1);
		ViewGroup content = (ViewGroup) run.app.findViewById(R.id.content_layout);
		for (int i = 0; i < content.getChildCount(); i++)
		{
			if (content.getChildAt(i) instanceof ExpandableListView)
			{
				return (ExpandableListView) content.getChildAt(i);
			}
		}
		throw new AssertionError("no main menu");
	}

	private static boolean on(AppDataElementEnum element)
	{
		return AppDataNativeInterface.GetAppDataBool(element);
	}

	@After
	public void modesOff()
	{
		// Clears both the automatic and the manual switch for AR and night mode, so a test that
		// leaves any of them on does not change the starting state of the next test.
		for (AppDataElementEnum mode : new AppDataElementEnum[] { AppDataElementEnum.AutoAR_Setting, AppDataElementEnum.ARMode_Setting,
				AppDataElementEnum.AutoNightMode_Setting, AppDataElementEnum.NightMode_Setting })
		{
			AppDataNativeInterface.SetAppDataBool(mode, false);
		}
	}

	@Test
	public void automaticARAndNightModeFollowThePhoneAndTheLight() throws Exception
	{
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR), light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		// Both sensors are registered before the app loads, so it starts with a rotation vector
		// sensor and a light sensor; with them, one click on each row is expected to reach
		// Automatic, unlike the sensorless cycle in nightAndARModeEntriesCycleTheirSettings.
		shadowOf(sensors).addSensor(rotation);
		shadowOf(sensors).addSensor(light);
		AppRunner run = new AppRunner().load();
		ExpandableListView menu = openMenu(run);
		menu.performItemClick(null, NIGHT_MODE_ROW, 0);
		menu.performItemClick(null, AR_MODE_ROW, 0);
		assertTrue(on(AppDataElementEnum.AutoNightMode_Setting) && on(AppDataElementEnum.AutoAR_Setting));
		run.frames(1);

		// A 2 lux reading is expected to turn night mode on, and an 800 lux reading to turn it off
		// again, each after a single frame.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] { 2 }).build());
		run.frames(1);
		assertTrue(on(AppDataElementEnum.NightMode_Setting));
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] { 800 }).build());
		run.frames(1);
		assertFalse(on(AppDataElementEnum.NightMode_Setting));

		// Raised (upright towards the north), then laid flat on its back
		float half = (float) Math.toRadians(45);
		// A rotation vector of (sin 45°, 0, 0, cos 45°) encodes a 90° turn about the device's x
		// axis, which stands a phone that lay flat upright.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, new float[] { (float) Math.sin(half), 0, 0, (float) Math.cos(half) }).build());
		run.frames(1);
		assertTrue(on(AppDataElementEnum.ARMode_Setting));
		// (0, 0, 0, 1) is the identity rotation, with no turn applied, so the device reads as
		// lying flat.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, new float[] { 0, 0, 0, 1 }).build());
		// The flat reading gets 700 ms of real time before its frame, while the raised reading was
		// checked after one frame alone.
		Thread.sleep(700);
		run.frames(1);
		assertFalse(on(AppDataElementEnum.ARMode_Setting));
	}

	@Test
	public void nightAndARModeEntriesCycleTheirSettings()
	{
		AppRunner run = new AppRunner().load();
		ExpandableListView menu = openMenu(run);
		assertEquals(View.VISIBLE, menu.getVisibility());

		// Off, then On (this device has no light sensor for Automatic), then Off
		assertFalse(on(AppDataElementEnum.NightMode_Setting));
		// No sensors are added in this test, so night mode skips Automatic and the first click
		// turns it straight on.
		menu.performItemClick(null, NIGHT_MODE_ROW, 0);
		assertTrue(on(AppDataElementEnum.NightMode_Setting));
		assertFalse(on(AppDataElementEnum.AutoNightMode_Setting));
		menu.performItemClick(null, NIGHT_MODE_ROW, 0);
		assertFalse(on(AppDataElementEnum.NightMode_Setting));

		// Off, Automatic, On, Off
		menu.performItemClick(null, AR_MODE_ROW, 0);
		// AR mode still starts its cycle at Automatic without a rotation vector sensor; the second
		// click clears the automatic switch and sets the manual one, and the third clears that
		// too.
		assertTrue(on(AppDataElementEnum.AutoAR_Setting));
		menu.performItemClick(null, AR_MODE_ROW, 0);
		assertFalse(on(AppDataElementEnum.AutoAR_Setting));
		assertTrue(on(AppDataElementEnum.ARMode_Setting));
		menu.performItemClick(null, AR_MODE_ROW, 0);
		assertFalse(on(AppDataElementEnum.ARMode_Setting));
	}

	@Test
	public void queuedCommandsRunInTheCoreWhenDispatched()
	{
		UICommandDispatcher dispatcher = new UICommandDispatcher();
		ARCalibrationModelWrapper calibration = new ARCalibrationModelWrapper();
		// Queueing alone leaves the core untouched: the state stays Home until DispatchCommands
		// runs both commands in one pass.
		dispatcher.QueueCommand(new TourCommand("Planets"));
		dispatcher.QueueCommand(new ARCalibrationModelCommandRequestMode(calibration, ARCalibrationModelWrapper.ARCalibrationMode.TOOL));
		assertEquals(AppStateInterface.AppState.Home, AppStateInterface.GetAppState());

		dispatcher.DispatchCommands();
		assertEquals(AppStateInterface.AppState.TourMode, AppStateInterface.GetAppState());
		assertEquals(ARCalibrationModelWrapper.ARCalibrationMode.TOOL, calibration.GetMode());

		// In the second dispatch, accepting moves the calibration mode from TOOL to FIGURE_8, and
		// the plain GoHome command struct returns the state to Home.
		dispatcher.QueueCommand(new ARCalibrationModelCommandAccept(calibration));
		dispatcher.QueueCommand(new CommandStructWrapper(CommandID.GoHome));
		dispatcher.DispatchCommands();
		assertEquals(ARCalibrationModelWrapper.ARCalibrationMode.FIGURE_8, calibration.GetMode());
		assertEquals(AppStateInterface.AppState.Home, AppStateInterface.GetAppState());
	}
}
