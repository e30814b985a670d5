package com.welratec.starchart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the app on this machine, with Robolectric as the device: it starts StarChartBase, draws
 * frames until loading has ended and then a hundred more, and prints the app's log. Run it with
 * mvn -B test -Dtest=StarChartHost (it is not one of the tests).
 */
@RunWith(RobolectricTestRunner.class)
public class StarChartHost
{
	@Test
	public void run()
	{
		// Sends Robolectric's copy of the app's Log calls to standard output, which is how the
		// app's log gets printed.
		ShadowLog.stream = System.out;
		AppRunner run = new AppRunner().load();
		run.frames(100);
		System.out.println("Star Chart loaded and drew its frames");
	}
}
