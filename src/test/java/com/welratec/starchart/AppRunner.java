package com.welratec.starchart;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welratec.android.opengl.CGRect;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays Robolectric's part for the app: it starts StarChartBase and, since no GL thread draws
 * under Robolectric, calls the renderer's surface and frame methods itself. Touches are motion
 * events on the GL view, at view coordinates (y down).
 */
public class AppRunner
{
	public final ActivityController<StarChartBase> controller;
	public final StarChartBase app;
	public final StarChartRenderer renderer;
	public final CGRect screen;

	public AppRunner()
	{
		// A null intent is a plain launch without a link.
		this(null);
	}

	/** Starts the app as a link with this intent does. */
	public AppRunner(android.content.Intent intent)
	{
		// setup runs create, start and resume.
		controller = Robolectric.buildActivity(StarChartBase.class, intent).setup();
		app = controller.get();
		renderer = app.getRenderer();
		// The rect onCreate made from the display metrics.
		screen = com.welratec.starchart.ui.AndroidUIManager.GetInstance().GetScreenRect();
	}

	/** Makes the surface and draws frames until loading has ended, then a few more. */
	public AppRunner load()
	{
		// Null GL objects, as Robolectric has no GL context.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, (int) screen.size.width, (int) screen.size.height);
		// This never returns if loading never ends.
		while (renderer.isLoading())
		{
			renderer.onDrawFrame(null);
		}
		return frames(3);
	}

	/** Runs what the UI thread has queued, then draws frames. */
	public AppRunner frames(int count)
	{
		for (int i = 0; i < count; i++)
		{
			// The main looper runs before each frame so work posted by the UI thread is done
			// first.
			ShadowLooper.idleMainLooper();
			renderer.onDrawFrame(null);
		}
		// Run once more so what the last frame posted is done too.
		ShadowLooper.idleMainLooper();
		return this;
	}

	public View glView()
	{
		// The GL view is the first child of content_layout.
		return ((ViewGroup) app.findViewById(R.id.content_layout)).getChildAt(0);
	}

	private void touch(int action, long downTime, float x, float y)
	{
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		glView().dispatchTouchEvent(event);
		event.recycle();
	}

	/** A tap at a point of the GL's screen (y up). */
	public AppRunner tap(float x, float y)
	{
		long down = SystemClock.uptimeMillis();
		// GL y up becomes view y down. For example, with height 480, y 100 is view y 380.
		touch(MotionEvent.ACTION_DOWN, down, x, screen.size.height - y);
		touch(MotionEvent.ACTION_UP, down, x, screen.size.height - y);
		return frames(2);
	}

	/** A drag by dx, dy pixels on the view (y down), in small moves. */
	public AppRunner drag(float x, float y, float dx, float dy)
	{
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, down, x, y);
		for (int i = 1; i <= 10; i++)
		{
			// 10 ms pass between moves, so each move carries its own time.
			ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
			touch(MotionEvent.ACTION_MOVE, down, x + dx * i / 10, y + dy * i / 10);
		}
		touch(MotionEvent.ACTION_UP, down, x + dx, y + dy);
		return frames(2);
	}

	/** Two fingers either side of x, y: they move apart, then turn together by the given degrees, in small moves. */
	public AppRunner twist(float x, float y, float degrees)
	{
		long down = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		// The first finger keeps the default id 0.
		fingers[1].id = 1;
		int steps = 24;
		for (int i = 0; i <= steps * 2 + 1; i++)
		{
			// Integer division: the radius grows in whole pixels from 40 to 100 over the first 24
			// steps (step 1 gives 42). It then holds while the angle turns.
			float radius = 40 + 60 * Math.min(i, steps) / steps;
			double angle = Math.toRadians(degrees * Math.max(0, i - steps) / steps);
			MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			at[0].x = x - radius * (float) Math.cos(angle);
			at[0].y = y - radius * (float) Math.sin(angle);
			at[1].x = x + radius * (float) Math.cos(angle);
			at[1].y = y + radius * (float) Math.sin(angle);
			// The first event puts the second finger down at pointer index 1, and the last lifts
			// it. Every other event is a move.
			int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: i == steps * 2 + 1 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			if (i == 0)
			{
				// The first finger goes down alone before the two-finger events.
				touch(MotionEvent.ACTION_DOWN, down, at[0].x, at[0].y);
			}
			ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
			MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
			glView().dispatchTouchEvent(event);
			event.recycle();
		}
		// The first finger lifts last, at the centre.
		touch(MotionEvent.ACTION_UP, down, x, y);
		return frames(2);
	}
}
