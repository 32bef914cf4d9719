/*
 * Checks the launch sequence across two activities in one test. The first run shows the splash,
 * then after two seconds of looper time the guide, whose start button leads to login. A second
 * MainActivity, built after the first is destroyed, goes from splash straight to login. So
 * something the first run saved must outlive its activity.
 */
package com.drasalor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunShowsGuideThenLoginLaterRunsGoStraightToLogin() {
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		Activity activity = first.get();
		assertEquals("SplashWindow", Start.shown(activity));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("GuildWindow", Start.shown(activity));
		activity.findViewById(R.id.start).performClick();
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals("LoginWindow", Start.shown(activity));
		// The first activity is taken through its full teardown before the second is built, so
		// only one is live.
		first.pause().stop().destroy();

		Activity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("SplashWindow", Start.shown(second));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("LoginWindow", Start.shown(second));
	}
}
