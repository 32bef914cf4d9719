/*
 * Drives the login flow: the start button leads to the login window, typed credentials are checked
 * against MonitorServer's replies shown as toasts, and a successful login saves the user so the
 * next launch skips the window. The lockout test relies on the failure count surviving an activity
 * restart, since it checks the lock on both the typed and the automatic login.
 */
package com.drasalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.GridView;

import com.fenvizo.monitor.model.LoginModel;
import com.fenvizo.monitor.util.StringUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class LoginTest extends AppTestBase {

	private void toLoginWindow() {
		launch();
		activity.findViewById(R.id.start).performClick();
		// Idling 200 ms of main-looper time lets the click's window change run before the
		// assertion.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals("LoginWindow", Start.shown(activity));
	}

	@Test
	public void loginShowsTheGridAndARememberedPasswordLogsInOnTheNextStart() {
		login("alice", "alice123");
		GridView grid = activity.findViewById(R.id.gridview);
		assertEquals(6, grid.getAdapter().getCount());

		controller.pause().stop().destroy();
		launch();
		waitFor(() -> "MainWindow".equals(Start.shown(activity)));
	}

	@Test
	public void emptyUserNameAndWrongPasswordAreRefused() {
		toLoginWindow();
		typeLogin("", "alice123");
		assertEquals(string(R.string.usernameempty), waitForToast());

		clearToasts();
		typeLogin("alice", "wrong");
		assertTrue(waitForToast().startsWith(string(R.string.error_6)));
		// The second EditText on the login window is the password field, and a refused password is
		// expected to empty it.
		EditText password = views(current(), EditText.class).get(1);
		assertEquals("", password.getText().toString());
		assertEquals("LoginWindow", Start.shown(activity));
	}

	@Test
	public void tooManyFailuresLockTheUserOutOfTypedAndAutomaticLogin() {
		toLoginWindow();
		for (int i = 0; i < 5; i++) {
			clearToasts();
			typeLogin("alice", "wrong");
			waitForToast();
		}
		// After five wrong passwords the lock tip is expected with "2" formatted into its
		// placeholder by StringUtils.formatString.
		String locked = StringUtils.formatString(string(R.string.loginerrormaxtip), new String[] { "2" });
		clearToasts();
		typeLogin("alice", "alice123");
		assertEquals(locked, waitForToast());
		assertEquals("LoginWindow", Start.shown(activity));

		// a password remembered from an earlier login does not pass the lockout either
		activity.getSharedPreferences("monitor", 0).edit().putString("username", "alice")
				.putString("password", StringUtils.Md5("alice123")).commit();
		controller.pause().stop().destroy();
		clearToasts();
		launch();
		assertEquals(locked, waitForToast());
		assertNull("no login was sent", LoginModel.getInstance().getUserName());
		assertEquals("LoginWindow", Start.shown(activity));
	}
}
