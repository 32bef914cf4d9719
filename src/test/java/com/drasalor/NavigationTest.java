/*
 * Walks the windows reachable after login: grid items, the slide menu, title-bar and hardware
 * back, the account and package pages, and the about and help actions that start outside
 * activities. Helpers read the window on screen through Start.shown, or through a MenuWindow
 * nested in the content. settle() waits for HttpConnectClient's queue to drain before the next
 * step, so a late reply does not land in the following window. serve() rewrites the data
 * MonitorServer answers with, so tests that need other data call it before logging in.
 */
package com.drasalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.functionwindow.MenuWindow;
import com.fenvizo.monitor.httpEngine.HttpConnectClient;
import com.fenvizo.monitor.ui.SlidingMenuView;
import com.fenvizo.monitor.ui.TitleBar;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import monitorserver.MonitorServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class NavigationTest extends AppTestBase {

	/** The window on screen; for the slide-menu frame, the window inside it. */
	private String shown() {
		List<MenuWindow> menu = views(activity.findViewById(android.R.id.content), MenuWindow.class);
		// Only the first MenuWindow found is reported; with none, the activity's own window name
		// from Start.shown is used.
		return menu.isEmpty() ? Start.shown(activity) : menu.get(0).getClass().getSimpleName();
	}

	private void openFromGrid(int position) {
		GridView grid = activity.findViewById(R.id.gridview);
		// A null view with an id equal to the position is enough for the grid's listener;
		// positions 0 to 5 are the six windows listed in
		// eachGridItemOpensItsWindowAndBackReturnsToTheGrid.
		grid.performItemClick(null, position, position);
	}

	private void pressBack() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Taps the left button of the window's title bar, as a finger would. */
	private void tapTitleLeft() {
		TitleBar bar = views(current(), TitleBar.class).get(0);
		// x = 5 px and y = half the title height put the touch at the bar's left edge, vertically
		// centred; down and up share one timestamp, so it reads as a tap rather than a long press.
		float y = AppEngine.getInstance().getTitleHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
	}

	private void clickRow(int position) {
		views(current(), ListView.class).get(0).performItemClick(null, position, position);
	}

	private static List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		for (TextView tv : views(root, TextView.class)) {
			texts.add(tv.getText().toString());
		}
		return texts;
	}

	/** Waits until the request queue is empty and its last reply has reached the window. */
	private void settle() {
		waitFor(() -> HttpConnectClient.getInstance().vList.isEmpty());
		// Draining vList alone is not enough, because the reply is posted to the main looper;
		// idling it afterwards delivers the last reply before the test moves on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Restarts the server stand-in on its port with data.json as changed here. */
	private void serve(Consumer<JSONObject> change) throws IOException {
		JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
				StandardCharsets.UTF_8));
		change.accept(data);
		File file = File.createTempFile("data", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), data.toJSONString().getBytes(StandardCharsets.UTF_8));
		System.setProperty("monitor.server.data", file.getPath());
		try {
			// The port is the part after the colon of the monitor.server property, e.g.
			// "host:8080" gives 8080.
			MonitorServer.start(Integer.parseInt(System.getProperty("monitor.server").split(":")[1]));
		} finally {
			// Cleared in finally, so only this start sees the data path, even when start throws.
			System.clearProperty("monitor.server.data");
		}
	}

	/** Logs alice in and opens settings from the grid. */
	private void openSettings() {
		login("alice", "alice123");
		openFromGrid(4);
		assertEquals("SettingWindow", shown());
		settle();
	}

	@Test
	public void eachGridItemOpensItsWindowAndBackReturnsToTheGrid() {
		login("alice", "alice123");
		String[] windows = { "DevicesListWindow", "VideoSearchWindow", "AlertSearchResultWindow", "CtrlWindow",
				"SettingWindow", "UserInfoWindow" };
		for (int i = 0; i < windows.length; i++) {
			openFromGrid(i);
			assertEquals(windows[i], shown());
			settle();
			// Back after each window returns to the grid, so every position is opened from
			// MainWindow.
			pressBack();
			assertEquals("MainWindow", shown());
		}
	}

	@Test
	public void theSlideMenuSwitchesWindowsAndHomeReturnsToTheGrid() {
		login("alice", "alice123");
		openFromGrid(5);
		SlidingMenuView menu = views(current(), SlidingMenuView.class).get(0);
		// The first tap is expected to leave screen 0 current and the second to move to screen 1,
		// read through getCurrentScreen rather than from what is drawn.
		tapTitleLeft();
		assertEquals(0, menu.getCurrentScreen());
		tapTitleLeft();
		assertEquals(1, menu.getCurrentScreen());

		// the item of the window on screen does nothing
		View account = current();
		account.findViewById(R.id.userinfo).performClick();
		assertSame(account, current());

		int[] items = { R.id.device, R.id.alertmenu, R.id.videomenu, R.id.settingmenu, R.id.ctrlmenu, R.id.userinfo };
		String[] windows = { "DevicesListWindow", "AlertSearchResultWindow", "VideoSearchWindow", "SettingWindow",
				"CtrlWindow", "UserInfoWindow" };
		for (int i = 0; i < items.length; i++) {
			// current() is looked up on each pass because every click replaces the window, and
			// settle() keeps one window's request from answering into the next.
			current().findViewById(items[i]).performClick();
			assertEquals(windows[i], shown());
			settle();
		}
		current().findViewById(R.id.home).performClick();
		settle();
		assertEquals("MainWindow", shown());
	}

	@Test
	public void titleBackAndTheBackKeyPopOneWindowAndTheGridGoesToTheHomeScreen() {
		login("alice", "alice123");
		openFromGrid(5);
		clickRow(0);
		waitFor(() -> "MyProductWindow".equals(shown()));
		// Right after the tap the product window is still shown; UserInfoWindow only appears once
		// waitFor has let the posted key be handled.
		tapTitleLeft();
		assertEquals("the key comes after the tap", "MyProductWindow", shown());
		waitFor(() -> "UserInfoWindow".equals(shown()));

		pressBack();
		assertEquals("MainWindow", shown());
		// Back on the grid does not leave the activity: it starts an intent with the home
		// category, and MainWindow stays shown.
		pressBack();
		assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
		assertEquals("MainWindow", shown());
	}

	@Test
	public void theAccountShowsTheUserProductsAndPackageUsage() {
		login("alice", "alice123");
		openFromGrid(5);
		List<String> texts = texts(current());
		assertTrue(texts.contains("alice"));
		assertTrue(texts.contains("13900000001"));

		clickRow(0);
		waitFor(() -> "MyProductWindow".equals(shown()));
		ListView products = views(current(), ListView.class).get(0);
		assertEquals(4, products.getAdapter().getCount());
		Map<?, ?> first = (Map<?, ?>) products.getAdapter().getItem(0);
		assertEquals("Indoor camera", first.get("title"));
		// The number field is the buynumber string followed by the count, so a product bought 3
		// times reads as that label plus "3".
		assertEquals(string(R.string.buynumber) + "3", first.get("number"));
		pressBack();

		// the package info is loaded now, so usage opens at once
		clickRow(1);
		assertEquals("MySetWindow", shown());
		int alarms = 0;
		// Counts the server's alarms whose sipUid begins with "34020001-". The window is expected
		// to show 1000 minus that count and the second bar count / 10 by integer division, so 37
		// alarms give 963 and a progress of 3.
		for (Object a : MonitorServer.state().getJSONArray("alarmList")) {
			alarms += ((JSONObject) a).getString("sipUid").startsWith("34020001-") ? 1 : 0;
		}
		texts = texts(current());
		for (String shown : new String[] { "alice", "13900000001", "Home Guard Plus", "380",
				String.valueOf(1000 - alarms), "8.00" }) {
			assertTrue(shown, texts.contains(shown));
		}
		List<ProgressBar> bars = views(current(), ProgressBar.class);
		assertEquals(24, bars.get(0).getProgress());
		assertEquals(alarms / 10, bars.get(1).getProgress());
		assertEquals(20, bars.get(2).getProgress());
	}

	@Test
	public void aboutOffersTheUpdateOnTheServersAddressAndDialsTheServicePhone() {
		openSettings();
		current().findViewById(R.string.about).performClick();
		assertEquals("AboutWindow", shown());
		// The about window's rows are found by ids 0 and 1: 0 starts the version check, 1 the
		// dial.
		current().findViewById(0).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.needupdate), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent update = nextStarted();
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		// The download address is built from the same monitor.server value the app talks to, so it
		// follows the host and port of the run.
		assertEquals("http://" + System.getProperty("monitor.server") + "/MonitorWS/download/monitor-1.2.apk",
				update.getDataString());

		current().findViewById(1).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-800-1234", dial.getDataString());
	}

	@Test
	public void helpOpensTheHelpAddressInABrowser() {
		openSettings();
		current().findViewById(R.string.help).performClick();
		Intent help = nextStarted();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals("http://www.vendor.example/", help.getDataString());
	}

	@Test
	public void aCurrentVersionAndNoServicePhoneShowTips() throws IOException {
		// An app version equal to AppEngine.versionName means the check finds nothing newer;
		// removing servicePhone leaves the dial row without a number.
		serve(data -> {
			data.getJSONObject("app").put("version", AppEngine.versionName);
			data.remove("servicePhone");
		});
		openSettings();
		current().findViewById(R.string.about).performClick();
		current().findViewById(0).performClick();
		assertEquals(string(R.string.noneedupdate), waitForToast());
		clearToasts();
		current().findViewById(1).performClick();
		// latestToast rather than waitForToast: the missing-phone tip is expected during the click
		// itself, without a request, and no dial intent is started.
		assertEquals(string(R.string.nophone), latestToast());
		assertNull(nextStarted());
	}

	@Test
	public void withoutProductsOrServiceTheListIsEmptyAndTheBarsFull() throws IOException {
		serve(data -> {
			JSONObject packages = data.getJSONArray("users").getJSONObject(0).getJSONObject("packages");
			packages.remove("productPackageList");
			packages.remove("serviceList");
		});
		login("alice", "alice123");
		openFromGrid(5);
		clickRow(0);
		waitFor(() -> "MyProductWindow".equals(shown()));
		assertEquals(0, views(current(), ListView.class).get(0).getAdapter().getCount());
		pressBack();
		clickRow(1);
		// With nothing bought, the usage page shows 0 and all three of its bars are expected full
		// at 100.
		assertTrue(texts(current()).contains("0"));
		List<ProgressBar> bars = views(current(), ProgressBar.class);
		assertEquals(3, bars.size());
		for (ProgressBar bar : bars) {
			assertEquals(100, bar.getProgress());
		}
	}

	@Test
	public void failedRequestsShowTheErrorAndStayOnTheWindow() {
		openSettings();
		current().findViewById(R.string.about).performClick();
		// Stopping MonitorServer once the about window is open makes only the version check fail.
		MonitorServer.stop();
		current().findViewById(0).performClick();
		assertEquals(string(R.string.neterror), waitForToast());
		assertEquals("AboutWindow", shown());

		pressBack();
		pressBack();
		openFromGrid(5);
		clearToasts();
		clickRow(0);
		assertEquals(string(R.string.neterror), waitForToast());
		// A failed product request keeps the account window instead of opening MyProductWindow.
		assertEquals("UserInfoWindow", shown());
	}
}
