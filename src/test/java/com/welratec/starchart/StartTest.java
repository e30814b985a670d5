/*
 * Drives the loaded app as a user would: drags, twists and taps on the view, sensor readings in AR
 * mode, selection with its data box, and the back button. Screen positions come from projecting an
 * object's world position through the camera matrices that StarChartXPlat copies into a JNICamera.
 * Each check therefore compares where the renderer draws an object before and after an input.
 * lookAt locks the camera on an object for two frames and then breaks the lock, giving a known
 * starting view that later drags can still move. Private controller and view fields are read by
 * reflection through field.
 */
package com.welratec.starchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import com.welratec.android.opengl.Graphics;
import com.welratec.starchart.components2.ui.DataBoxController;
import com.welratec.starchart.components2.ui.DataBoxModel;
import com.welratec.starchart.utilities.GlobalVariables;
import com.welratec.starchart.xplat.AppDataNativeInterface;
import com.welratec.starchart.xplat.AppDataNativeInterface.AppDataElementEnum;
import com.welratec.starchart.xplat.AppStateInterface;
import com.welratec.starchart.xplat.CameraInterface;
import com.welratec.starchart.xplat.JNICamera;
import com.welratec.starchart.xplat.StarChartXPlat;
import com.welratec.starchart.xplat.input.SelectionInterface;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;

/** Start, look around, select and the data box, and the back button: the app as a user meets it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	private AppRunner run;

	@Before
	public void start()
	{
		run = new AppRunner().load();
	}

	/** Whether the object is in front of the renderer's camera, and where it is on the screen (GL coordinates). */
	private boolean project(SelectableObject object, float[] point)
	{
		// The camera variables are copied again on every call, so the projection uses whatever
		// state the core holds after the last frame.
		JNICamera camera = new JNICamera();
		StarChartXPlat.GetCameraVars(camera);
		return Graphics.project(object.position.x, object.position.y, object.position.z, camera.madWorldDynamicMatrix,
				camera.madWorldProjectionMatrix, run.screen, point, false);
	}

	/** Where the star is on the screen (GL coordinates), as the renderer's camera shows it. */
	private float[] onScreen(SelectableObject object)
	{
		// onScreen fails the test when the object is not in front of the camera, so its callers
		// only receive positions for visible objects.
		float[] point = new float[3];
		assertTrue(project(object, point));
		return point;
	}

	private float[] lookAt(SelectableObject object)
	{
		// Locking the camera and drawing two frames turn the view onto the object; breaking the
		// lock afterwards lets drags move the view again.
		CameraInterface.LockOnObject(object.getHash(), false);
		run.frames(2);
		CameraInterface.BreakLock();
		return onScreen(object);
	}

	@Test
	public void appLoadsEveryStageAndDrawsFrames()
	{
		// After loading, the renderer is no longer loading and the catalogues answer lookups by
		// name; twenty more frames must then draw without throwing.
		assertFalse(run.renderer.isLoading());
		assertNotNull(Stars.getStar("Betelgeuse"));
		assertNotNull(Constellations.getConstellation("Orion"));
		assertNotNull(Planets.getPlanet("Jupiter"));
		run.frames(20);
	}

	@Test
	public void dragMovesTheSkyWithTheFinger()
	{
		Star vega = Stars.getStar("Vega");
		float[] before = lookAt(vega);
		run.drag(100, 200, 60, 0);
		float[] after = onScreen(vega);
		// A horizontal drag of 60 must move Vega by 60 in screen x, to within 2, and leave its y
		// unchanged.
		assertEquals(60, after[0] - before[0], 2);
		assertEquals(0, after[1] - before[1], 2);

		run.drag(100, 200, 0, 60);
		// A vertical drag of 60 shows up with the opposite sign, -60, in the GL y that onScreen
		// returns.
		assertEquals(-60, onScreen(vega)[1] - after[1], 2);
	}

	@Test
	public void twistTurnsTheSkyAsFarAsTheFingersTurn()
	{
		JNICamera camera = new JNICamera();
		StarChartXPlat.GetCameraVars(camera);
		float before = camera.GetARRoll();
		run.twist(160, 240, 120);
		StarChartXPlat.GetCameraVars(camera);
		// Only the size of the roll change is checked, so a 120° twist passes in either direction,
		// to within 3°.
		assertEquals(120, Math.abs(camera.GetARRoll() - before), 3);
	}

	@Test
	public void inARModeTheViewFollowsThePhone()
	{
		SensorManager sensors = (SensorManager) run.app.getSystemService(Context.SENSOR_SERVICE);
		Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		shadowOf(sensors).addSensor(rotation);
		AppDataNativeInterface.SetAppDataBool(AppDataElementEnum.ARMode_Setting, true);
		run.frames(1);

		// Upright, facing north, tilted up by the latitude (Greenwich): Polaris, 0.74 degrees from the pole, at the centre
		float half = (float) Math.toRadians((90 + 51.48) / 2);
		// half = (90 + 51.48) / 2 = 70.74°, a turn of 141.48° about the device's x axis: 90° to
		// stand the phone upright plus the 51.48° latitude.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, new float[] { (float) Math.sin(half), 0, 0, (float) Math.cos(half) }).build());
		run.frames(1);
		Star polaris = Stars.getStar("Polaris");
		float[] point = onScreen(polaris);
		// Polaris must be within 10 pixels of the screen centre; the drag that follows must leave
		// its x within 0.5, because in AR mode the view follows the sensor rather than the finger.
		assertEquals(run.screen.size.width / 2, point[0], 10);
		assertEquals(run.screen.size.height / 2, point[1], 10);
		run.drag(100, 200, 60, 0);
		assertEquals(point[0], onScreen(polaris)[0], 0.5);
		assertEquals(0, GlobalVariables.labelOrientation, 0.5);

		// Turned 30 degrees clockwise about the view axis: the labels turn back by as much
		float roll = (float) Math.toRadians(-30 / 2.0);
		// The upright quaternion multiplied by a -30° turn about the device's z axis expands to
		// (sin h cos r, -sin h sin r, cos h sin r, cos h cos r), with h = 70.74° and r = -15°.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, new float[] { (float) (Math.sin(half) * Math.cos(roll)),
				(float) (-Math.sin(half) * Math.sin(roll)), (float) (Math.cos(half) * Math.sin(roll)), (float) (Math.cos(half) * Math.cos(roll)) }).build());
		run.frames(1);
		// The label orientation must reach 30°, to within 2°, the opposite sign of the -30° device
		// turn.
		assertEquals(30, GlobalVariables.labelOrientation, 2);

		// Upright, facing the eastern horizon: Polaris out of view
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, new float[] { 0.5f, -0.5f, -0.5f, 0.5f }).build());
		// (0.5, -0.5, -0.5, 0.5) encodes a 120° turn about the (1, -1, -1) axis; after it, project
		// must report Polaris as not in front.
		run.frames(1);
		assertFalse(project(polaris, point));
	}

	@Test
	public void withoutARotationVectorSensorTheViewFollowsGravityAndTheCompass()
	{
		SensorManager sensors = (SensorManager) run.app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), compass = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		// Only an accelerometer and a magnetometer are registered, so the orientation has to come
		// from those two sensors.
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(sensors).addSensor(compass);
		Star polaris = Stars.getStar("Polaris");
		float[] before = lookAt(polaris);
		AppDataNativeInterface.SetAppDataBool(AppDataElementEnum.ARMode_Setting, true);
		// AR mode is on but no sensor reading has arrived yet, so the drag is still expected to
		// move Polaris by 60 pixels.
		run.drag(100, 200, 60, 0);
		assertEquals(before[0] + 60, onScreen(polaris)[0], 2);

		// Upright, facing north, tilted up by the latitude, in a field 19 uT north and 45 uT down
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 6.110f, -7.675f }).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, new float[] { 0, -42.89f, 23.37f }).build());
		run.frames(1);
		float[] point = onScreen(polaris);
		// From these two sensors, the view is allowed a tenth of the screen's width and height
		// from the centre, looser than the 10 pixels allowed in the rotation vector test.
		assertEquals(run.screen.size.width / 2, point[0], run.screen.size.width / 10);
		assertEquals(run.screen.size.height / 2, point[1], run.screen.size.height / 10);

		// Upright, facing the eastern horizon: Polaris out of view
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 9.81f, 0 }).build());
		// Gravity lying entirely along y stands the phone upright, and the field's components now
		// lie in the plane of the screen.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, new float[] { -19, -45, 0 }).build());
		run.frames(1);
		assertFalse(project(polaris, point));
	}

	@Test
	public void tapSelectsAStarWithItsDataBoxAndTappingAgainDeselects() throws Exception
	{
		Star sirius = Stars.getStar("Sirius");
		float[] point = lookAt(sirius);
		run.tap(point[0], point[1]);
		// The tap at Sirius's projected point must select the star, which is identified by its
		// hash.
		assertEquals(sirius.getHash(), SelectionInterface.GetSelectedHash());

		Field model = DataBoxController.class.getDeclaredField("mpxDataBoxModel");
		model.setAccessible(true);
		// The data box model is private to DataBoxController; the selected star must give at least
		// five lines, the first of them a TITLE line.
		java.util.ArrayList<DataDisplay> lines = ((DataBoxModel) model.get(DataBoxController.GetInstance())).GetLines();
		assertTrue(lines.size() >= 5);
		assertEquals(DataDisplay.LineType.TITLE, lines.get(0).GetLineType());

		run.tap(point[0], point[1]);
		// A second tap at the same point deselects, leaving a selected hash of 0.
		assertEquals(0, SelectionInterface.GetSelectedHash());
	}

	@Test
	public void aPortraitDataImageIsDrawnNarrowerByItsShape() throws Exception
	{
		Star sirius = Stars.getStar("Sirius");
		float[] point = lookAt(sirius);
		float[] widths = new float[2];
		for (int i = 0; i < 2; i++)
		{
			// Each pass gives Sirius a new texture 64 wide: square at 64 × 64 first, then portrait
			// at 64 × 96.
			sirius.dataImage = new com.welratec.android.opengl.Texture2D(0);
			sirius.dataImage.width = 64;
			sirius.dataImage.height = i == 0 ? 64 : 96;
			// Each pass selects the star, draws ten frames before reading mImageRect, and then
			// taps again to deselect, so the next pass selects it afresh.
			run.tap(point[0], point[1]);
			run.frames(10);
			Object view = field(DataBoxController.GetInstance(), "mpxDataBoxView");
			widths[i] = ((com.welratec.android.opengl.CGRect) field(view, "mImageRect")).size.width;
			run.tap(point[0], point[1]);
		}
		// 96 / 64 = 1.5, so the portrait image must be drawn at two thirds of the square's width;
		// for example, a square width of 120 requires 80.
		assertEquals(widths[0] / 1.5f, widths[1], 0.01f);
	}

	private static Object field(Object owner, String name) throws Exception
	{
		// getDeclaredField looks only at the owner's runtime class, so a field declared in a
		// superclass throws NoSuchFieldException.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void theDataBoxZoomButtonZoomsOnTheSelectedStar() throws Exception
	{
		Star rigel = Stars.getStar("Rigel");
		float[] point = lookAt(rigel);
		run.tap(point[0], point[1]);
		run.frames(10);

		Object view = field(DataBoxController.GetInstance(), "mpxDataBoxView");
		// The zoom button is taken to be the first entry in the data box view's buttons list, and
		// it is tapped at the centre of its mxRect.
		Button zoom = (Button) ((java.util.List<?>) field(view, "buttons")).get(0);
		com.welratec.android.opengl.CGRect rect = (com.welratec.android.opengl.CGRect) field(zoom, "mxRect");
		run.tap(rect.origin.x + rect.size.width / 2, rect.origin.y + rect.size.height / 2);
		// After 60 frames, the camera's field of view must match Rigel's FOV size to within 0.5,
		// and Rigel must still be selected.
		run.frames(60);

		JNICamera camera = new JNICamera();
		StarChartXPlat.GetCameraVars(camera);
		assertEquals(rigel.GetFOVSize(), camera.GetFOV(), 0.5);
		assertEquals(rigel.getHash(), SelectionInterface.GetSelectedHash());
	}

	private View mainMenu()
	{
		// Returns the first ExpandableListView directly under content_layout, or null, in which
		// case the visibility checks below throw.
		ViewGroup content = (ViewGroup) run.app.findViewById(R.id.content_layout);
		for (int i = 0; i < content.getChildCount(); i++)
		{
			if (content.getChildAt(i) instanceof ExpandableListView)
			{
				return content.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void backClosesTheMenuThenLeavesExplore()
	{
		// A tap centred 5 pixels above the bottom edge of the screen is expected to open the main
		// menu.
		run.tap(run.screen.size.width / 2, run.screen.size.height - 5);
		assertEquals(View.VISIBLE, mainMenu().getVisibility());
		run.app.onBackPressed();
		run.frames(1);
		// With the menu open, back only hides it; the second back press, from Explore3D, returns
		// the state to Home.
		assertEquals(View.GONE, mainMenu().getVisibility());

		AppStateInterface.SetAppState(AppStateInterface.AppState.Explore3D);
		run.app.onBackPressed();
		run.frames(1);
		assertEquals(AppStateInterface.AppState.Home, AppStateInterface.GetAppState());
	}
}
