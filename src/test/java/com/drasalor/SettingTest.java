/*
 * Covers the settings window's scene rows, its lock-time spinner and its PIN keypad, as well as
 * the lock dialog that WindowManager shows when the activity's idle timer fires. A scene tap sends
 * a request, and the request is taken as finished once the load dialog closes. Lock settings are
 * read back from AppEngine's shared preferences and its lock password. Tests that seed preferences
 * through prefs() commit them before launch() or login() starts the app, since the saved lock time
 * and PIN are applied on start.
 */
package com.drasalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.engine.WindowManager;
import com.fenvizo.monitor.functionwindow.LockWindow;
import com.fenvizo.monitor.functionwindow.SettingWindow;

import java.util.List;

import monitorserver.MonitorServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SettingTest extends AppTestBase {

	/**
	 * Set by openSettings(); the other helpers search only inside this window.
	 */
	private SettingWindow settings;

	/** Opens settings from the main grid and waits for the server's scene (the load dialog closes). */
	private void openSettings() {
		GridView grid = activity.findViewById(R.id.gridview);
		grid.performItemClick(null, 4, 4);
		settings = views(current(), SettingWindow.class).get(0);
		waitForLoad();
	}

	private void waitForLoad() {
		// The latest dialog is the load dialog opened by the request; the wait ends once it stops
		// showing.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Taps a scene row: 1 sleep, 2 away, 3 home (the rows' ids). */
	private void tapScene(int row) {
		settings.findViewById(row).performClick();
		waitForLoad();
	}

	/** The checked scene row, in screen order (0 away, 1 sleep, 2 home), or -1. */
	private int checked() {
		// Screen order differs from the ids, so tapping row id 3 (home) is expected to check index
		// 2.
		List<RadioButton> rows = views(settings, RadioButton.class);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).isChecked()) {
				return i;
			}
		}
		return -1;
	}

	/** Picks a lock time on the settings spinner (0 no lock, 1 five minutes). */
	private void chooseLockTime(int position) {
		clearToasts();
		views(settings, Spinner.class).get(0).setSelection(position, false);
		// A default of -1 keeps the wait going until the spinner's listener has actually written
		// locktime.
		waitFor(() -> AppEngine.getInstance().getSharedPreferences().getInt("locktime", -1) == position);
	}

	private Dialog lockDialog() {
		return WindowManager.getInstance().getLockDialog();
	}

	private boolean locked() {
		return lockDialog() != null && lockDialog().isShowing();
	}

	/** Cuts the lock timer's idle time, if a timer runs, and waits up to 4 s for the lock. */
	private boolean locksWhenIdle() {
		// With no timer (lock time 0) nothing is shortened, so the loop runs out and returns
		// false, as the no-lock test expects.
		if (activity.getTimer() != null) {
			activity.getTimer().setPeriod(0);
		}
		long end = System.currentTimeMillis() + 4000;
		// The 4 s limit is wall-clock time, spent in repeated waitFor calls whose condition is
		// already true.
		while (!locked() && System.currentTimeMillis() < end) {
			waitFor(() -> true);
		}
		return locked();
	}

	private LockWindow lockWindow() {
		return views(lockDialog().getWindow().getDecorView(), LockWindow.class).get(0);
	}

	/** Taps the digits of a PIN on the lock window's keys. */
	private void typePin(String pin) {
		clearToasts();
		GridView keys = views(lockWindow(), GridView.class).get(0);
		for (char c : pin.toCharArray()) {
			// Maps a digit to its key position: '1' to '9' give 0 to 8 and '0' gives 10, so "1234"
			// taps 0, 1, 2, 3; position 9 is never tapped.
			int position = c == '0' ? 10 : c - '1';
			keys.performItemClick(null, position, position);
		}
	}

	/** The lock window's cancel / delete button. */
	private TextView lockButton() {
		return views(lockWindow(), TextView.class).get(4);
	}

	private void openPinSetting() {
		for (Button b : views(settings, Button.class)) {
			// The PIN button is found by its label, and every button carrying the passset text is
			// clicked.
			if (b.getText().toString().equals(string(R.string.passset))) {
				b.performClick();
			}
		}
		assertTrue(locked());
		// The button reads cancel while no digit is typed; after digits it is expected to read
		// delete.
		assertEquals(string(R.string.quxiao), lockButton().getText().toString());
	}

	/** The app's preferences, to set before it starts. */
	private SharedPreferences.Editor prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("monitor", 0).edit();
	}

	@Test
	public void tappingARowSetsTheSceneOnTheServer() {
		login("alice", "alice123");
		openSettings();
		assertEquals("sleep, from the server", 1, checked());

		tapScene(3);
		// Row id 3 lands at screen index 2, and the server's first centre is expected to hold
		// scene 2.
		assertEquals(2, checked());
		assertEquals(2, MonitorServer.state().getJSONArray("centres").getJSONObject(0).getIntValue("scene"));
	}

	@Test
	public void aFailedSetShowsTheErrorAndKeepsThePreviousScene() {
		login("alice", "alice123");
		openSettings();
		MonitorServer.stop();
		clearToasts();
		tapScene(3);
		assertEquals(string(R.string.neterror), waitForToast());
		assertEquals(1, checked());

		// the scene held is sleep again, so tapping sleep asks nothing
		clearToasts();
		tapScene(1);
		assertNull(latestToast());
	}

	@Test
	public void withoutACentreDeviceTheSceneCannotBeReadOrSet() {
		login("bob", "bob2024");
		clearToasts();
		openSettings();
		assertEquals(string(R.string.error_12), waitForToast());
		clearToasts();
		tapScene(2);
		// bob has no centre device, so both the read on opening and the tap report errors, and no
		// row ends up checked.
		assertEquals(string(R.string.error_9), waitForToast());
		assertEquals(-1, checked());
	}

	@Test
	public void aLockTimeStartsTheTimerAndIsAppliedOnTheNextStart() {
		login("alice", "alice123");
		openSettings();
		chooseLockTime(1);
		assertEquals(string(R.string.passsettip), waitForToast());
		assertTrue(locksWhenIdle());
		typePin("1234");

		controller.pause().stop().destroy();
		clearToasts();
		launch();
		waitFor(() -> "MainWindow".equals(Start.shown(activity)));
		assertNotNull("the saved choice starts the timer", activity.getTimer());
		openSettings();
		assertNull("the saved choice gives no tip", latestToast());
	}

	@Test
	public void noLockStaysOffAfterAResumeAndAPinSetting() {
		login("alice", "alice123");
		openSettings();
		chooseLockTime(1);
		chooseLockTime(0);
		// Pausing and resuming must not restart the timer once lock time 0 was chosen.
		controller.pause().resume();
		openPinSetting();
		lockButton().performClick();
		assertFalse(locked());
		assertFalse(locksWhenIdle());
	}

	@Test
	public void thePinButtonSavesANewPin() {
		login("alice", "alice123");
		openSettings();
		openPinSetting();
		typePin("5678");
		assertEquals(string(R.string.save) + "5678", waitForToast());
		assertFalse(locked());
		assertEquals("5678", AppEngine.getInstance().getLockPassWord());
	}

	@Test
	public void deleteTakesBackADigitAndCancelKeepsThePin() {
		login("alice", "alice123");
		openSettings();
		openPinSetting();
		typePin("56");
		assertEquals(string(R.string.del), lockButton().getText().toString());
		lockButton().performClick();
		// "56" followed by one delete leaves "5"; typing "789" brings it to four digits, "5789",
		// which is then saved.
		typePin("789");
		assertEquals("5789", AppEngine.getInstance().getLockPassWord());

		openPinSetting();
		lockButton().performClick();
		assertFalse(locked());
		assertEquals("5789", AppEngine.getInstance().getLockPassWord());
	}

	@Test
	public void theDefaultPinUnlocksAndAWrongOneStaysLocked() {
		// Seeded before launch, lock time 1 starts the timer without any login, and the unset PIN
		// is expected to default to 1234.
		prefs().putInt("locktime", 1).commit();
		launch();
		assertTrue(locksWhenIdle());
		typePin("1111");
		assertEquals(string(R.string.passerror), waitForToast());
		assertTrue(locked());
		typePin("1234");
		assertFalse(locked());
	}

	@Test
	public void aSetPinSilencesTheTipAndReplacesTheDefault() {
		// A saved lockpass means choosing a lock time shows no tip, and 1234 no longer unlocks.
		prefs().putString("lockpass", "5678").commit();
		login("alice", "alice123");
		openSettings();
		chooseLockTime(1);
		assertNull(latestToast());
		assertTrue(locksWhenIdle());
		typePin("1234");
		assertEquals(string(R.string.passerror), waitForToast());
		typePin("5678");
		assertFalse(locked());
	}
}
