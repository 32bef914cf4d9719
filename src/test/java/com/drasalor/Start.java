/*
 * A JUnit test used as a launcher. It sets monitor.server to the address returned by
 * MonitorServer.start, builds MainActivity, then advances the main looper in 50 steps of 100 ms,
 * about five seconds of simulated time, printing the window name whenever it changes. The static
 * shown helper is shared by the other tests to name the current window.
 */
package com.drasalor;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import monitorserver.MonitorServer;

/**
 * The start command (see README): starts the server stand-in on loopback, launches MainActivity in
 * Robolectric and prints each window that comes on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** The class name of the window on screen. */
	static String shown(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Returns the empty string while the content view has no child, so the first poll never
		// fails.
		return content.getChildCount() == 0 ? "" : content.getChildAt(0).getClass().getSimpleName();
	}

	@Test
	public void run() {
		System.setProperty("monitor.server", MonitorServer.start());
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		String last = null;
		for (int i = 0; i < 50; i++) {
			String now = shown(activity);
			if (!now.equals(last)) {
				System.out.println("window: " + now);
				last = now;
			}
			// idleMainLooper advances Robolectric's clock and runs tasks that fall due, so timed
			// window changes happen without real waiting.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}
}
