/*
 * Draws numbers with CustomText and compares widths, drives a BlissSurfaceView's touch and sensor
 * listening through pause and resume, draws profiling before any timing, and calls GL by name. The
 * default locale and profiling are shared state, so finally blocks put them back for later tests.
 */
package com.welratec.android.opengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** Numbers drawn from digit textures, the GL view's touches and device turns, profiling and GL calls by name. */
@RunWith(RobolectricTestRunner.class)
public class ViewAndTextTest
{
	@Test
	public void numbersAreDrawnWithOneDecimalPointAndOneSign()
	{
		Paint paint = new Paint();
		paint.setTextSize(20);
		CustomText text = new CustomText(paint);
		// Each draw returns a width; the sums below are built from them.
		int dot = text.drawDecimalPoint(new CGPoint(), CustomText.Alignment.LEFT);
		int minus = text.drawMinusSign(new CGPoint(), CustomText.Alignment.LEFT);
		assertTrue(dot > 0 && minus > 0);

		Locale locale = Locale.getDefault();
		// German formatting writes decimals with a comma, so the width check shows the decimal
		// point is still drawn once.
		Locale.setDefault(Locale.GERMANY);
		try
		{
			// "1.5" with one decimal is exactly as wide as "15" with none plus one decimal point.
			assertEquals(text.drawNumberAsFloat(15f, 0, new CGPoint()) + dot, text.drawNumberAsFloat(1.5f, 1, new CGPoint()));
		}
		finally
		{
			Locale.setDefault(locale);
		}

		CGPoint positive = new CGPoint(), negative = new CGPoint();
		text.drawNumberAsDMS(1.5, positive);
		text.drawNumberAsDMS(-1.5, negative);
		// The point is moved along by what is drawn, and the negative value ends exactly one minus
		// sign further.
		assertEquals(positive.x + minus, negative.x, 0);
	}

	@Test
	public void viewWithoutTouchInputTakesTouchesAndFollowsTurnsAgainAfterAPause()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// Gives the view an accelerometer to listen to.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		BlissSurfaceView view = new BlissSurfaceView(activity, new GLSurfaceView.Renderer()
		{
			public void onSurfaceCreated(GL10 gl, EGLConfig config) { }
			public void onSurfaceChanged(GL10 gl, int width, int height) { }
			public void onDrawFrame(GL10 gl) { }
		}, 1f, false, false, false, false);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));

		// A listener is in place once the view is built and touched.
		assertFalse(shadowOf(sensors).getListeners().isEmpty());
		view.onPause();
		// onPause removes every listener; onResume adds one back.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		view.onResume();
		assertFalse(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void profilingBeforeAnyTimerHasStarted()
	{
		Performance.add("frame");
		Performance.Enable(true);
		try
		{
			Paint paint = new Paint();
			Performance.draw(320, new CustomText(paint));
			// Passes if neither draw throws while the "frame" timer has never been started.
			Performance.updateAndDrawFPS(new CustomText(paint), 0, 0);
		}
		finally
		{
			Performance.Enable(false);
		}
	}

	@Test
	public void glCallsByNameReachEveryOverload()
	{
		ShadowLog.clear();
		// One call per overload: an int array with an offset, then an IntBuffer.
		Bliss.glInvoke("glGetIntegerv", GLES20.GL_VIEWPORT, new int[4], 0);
		Bliss.glInvoke("glGetIntegerv", GLES20.GL_VIEWPORT, java.nio.IntBuffer.allocate(4));
		// An empty log under this tag is what the test takes as both calls having reached a
		// method.
		assertTrue(ShadowLog.getLogsForTag("Android OpenGL").isEmpty());
	}
}
