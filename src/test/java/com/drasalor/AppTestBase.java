/*
 * Base for Robolectric tests that drive the app from MainActivity. Before each test it starts
 * MonitorServer and publishes its host:port in the monitor.server property. After each test it
 * tears down the activity, the service and the server. launch binds MonitorService through the
 * shadow application and idles past the splash; login and typeLogin then act on whatever window
 * WindowManager reports as current. waitFor is the shared polling loop, running queued main-looper
 * work between checks so replies from request threads reach the UI, and the toast helpers read
 * TextToast.shown, which clearToasts resets.
 */
package com.drasalor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.engine.WindowManager;
import com.fenvizo.monitor.functionwindow.BaseWindow;
import com.fenvizo.monitor.ui.MyToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import monitorserver.MonitorServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the app from MainActivity against the server stand-in, started afresh on one port for
 * each test (the app reads the address once, from the system property monitor.server).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Static so it carries over between test instances: the first start asks for 0, and each later
	 * start asks for the port parsed from the previous address.
	 */
	private static int port;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;
	protected ServiceController<MonitorService> service;

	@Before
	public void startServer() {
		String address = MonitorServer.start(port);
		port = Integer.parseInt(address.split(":")[1]);
		System.setProperty("monitor.server", address);
		// a spinner's selection reaches its listener on layout, with the selected view, as on a device
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		clearToasts();
	}

	@After
	public void stopApp() {
		// Null when a test never launched the app; pause, stop and destroy run the activity
		// lifecycle back down in order.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		if (service != null) {
			service.destroy();
		}
		MonitorServer.stop();
	}

	/** Starts MainActivity and waits past the splash; the host binds MonitorService for it. */
	protected void launch() {
		// Built at most once per test, so a second launch in the same test reuses the same service
		// and binder, and bindService calls for MonitorService get this service's binder.
		if (service == null) {
			service = Robolectric.buildService(MonitorService.class).create();
			Application app = RuntimeEnvironment.getApplication();
			shadowOf(app).setComponentNameAndServiceForBindService(
					new ComponentName(app, MonitorService.class), service.get().onBind(null));
		}
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Two seconds of main-looper time lets the splash's delayed posts run before the test
		// looks at the screen.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	/** Starts the app and logs in through the login window; the main window is on screen. */
	protected void login(String user, String password) {
		launch();
		// Start.shown names the window on screen; from the guild window the start button leads on
		// to the login window, and 200 ms of looper time lets that switch complete.
		if ("GuildWindow".equals(Start.shown(activity))) {
			activity.findViewById(R.id.start).performClick();
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		}
		typeLogin(user, password);
		waitFor(() -> "MainWindow".equals(Start.shown(activity)));
	}

	/** Types the user name and password into the login window and presses OK. */
	protected void typeLogin(String user, String password) {
		// Depends on the login window placing the user name field before the password field, since
		// views returns them in layout order.
		List<EditText> edits = views(current(), EditText.class);
		edits.get(0).setText(user);
		edits.get(1).setText(password);
		current().findViewById(0).performClick();
	}

	protected BaseWindow current() {
		return WindowManager.getInstance().getCurrentWindow();
	}

	/** Idles the main looper until the condition holds, letting request threads run. */
	protected void waitFor(BooleanSupplier condition) {
		// The deadline is ten seconds of wall time; each round runs queued main-looper work,
		// checks the condition, then sleeps 20 ms so worker threads can post their results.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Once the deadline passes with the condition still false, the test fails here.
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a test failure rather than being swallowed.
				throw new AssertionError(e);
			}
		}
	}

	/** Forgets the toasts shown so far (MyToast drops a toast within 2 s of the last one). */
	protected void clearToasts() {
		TextToast.shown = null;
		MyToast.instance = null;
	}

	/** The text of the latest toast shown, or null. */
	protected String latestToast() {
		return TextToast.shown;
	}

	/** Waits for a toast and returns its text. */
	protected String waitForToast() {
		waitFor(() -> latestToast() != null);
		return latestToast();
	}

	protected String string(int id) {
		return AppEngine.getInstance().getResource().getString(id);
	}

	/** All views of a type under a view, in layout order. */
	protected static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				found.addAll(views(group.getChildAt(i), type));
			}
		}
		return found;
	}
}
