/*
 * Drives the account flows through the app's windows and checks the outcome both on screen and in
 * the test server's stored state. The helpers walk to a window (reset, account, change password),
 * fill its fields in order, press its OK view and read the toast that answers. clearToasts runs
 * before each press so the toast read belongs to that press. serverCall lets a test act as a
 * second client of the same SOAP service, which is how sessions are ended or replaced behind the
 * app's back. Stored passwords are compared as MD5 digests of the plain text.
 */
package com.drasalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvizo.monitor.httpEngine.HttpConnectClient;
import com.fenvizo.monitor.model.LoginModel;
import com.fenvizo.monitor.ui.VerifyEditText;
import com.fenvizo.monitor.util.StringUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import monitorserver.MonitorServer;

import org.junit.Test;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Reset and change the password, log out, and the return to login when the session is gone. */
public class AccountTest extends AppTestBase {

	/**
	 * Sixteen characters long. It shows that the change window takes a password of that length,
	 * first as the new one and later as the old one.
	 */
	private static final String LONG = "sixteencharspass";

	/** Another client's call to the server: the reply's JSON. */
	private static JSONObject serverCall(String method, String... params) throws Exception {
		// Parameters are sent by position as in0, in1, ... in the order given.
		SoapObject sob = new SoapObject("http://main.webservice.example", method);
		for (int i = 0; i < params.length; i++) {
			sob.addProperty("in" + i, params[i]);
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.bodyOut = sob;
		new HttpTransportSE(HttpConnectClient.URL).call(method, envelope, null);
		// The reply's first property holds JSON text, which is parsed into the object returned.
		return JSON.parseObject(((SoapObject) envelope.bodyIn).getProperty(0).toString());
	}

	private static JSONObject user(String name) {
		// Looks through the server's users array by name; null when no user has that name.
		for (Object u : MonitorServer.state().getJSONArray("users")) {
			if (name.equals(((JSONObject) u).getString("username"))) {
				return (JSONObject) u;
			}
		}
		return null;
	}

	/** From the start to the reset window through the login window's lost-password link. */
	private List<EditText> toResetWindow() {
		launch();
		activity.findViewById(R.id.start).performClick();
		// The idle gives the login window time to appear before its link is looked up.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		// View id 1 of the login window is its lost-password link; in the later windows id 0 is
		// the confirm button.
		current().findViewById(1).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals("ResetPasswordWindow", Start.shown(activity));
		// The fields come back in layout order: user name, new password, confirmation, then the
		// code at index 3, a VerifyEditText.
		return views(current(), EditText.class);
	}

	/** Taps the "get code" button drawn at the right end of the code field. */
	private void tapGetCode(VerifyEditText code) {
		int pad = activity.getResources().getDimensionPixelSize(R.dimen.verifypadding);
		long now = SystemClock.uptimeMillis();
		// Only an ACTION_UP is sent, at mid height and 5 px inside the padding the field reserves
		// at its right for the button.
		code.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
				code.getWidth() - pad - 5, code.getHeight() / 2, 0));
	}

	private void type(List<EditText> edits, String... texts) {
		// Fills the first texts.length fields in order; later fields keep their text.
		for (int i = 0; i < texts.length; i++) {
			edits.get(i).setText(texts[i]);
		}
	}

	/** Opens the account window from the main grid's last item. */
	private void openAccount() {
		GridView grid = activity.findViewById(R.id.gridview);
		// Position 5 of the grid opens the account window.
		grid.performItemClick(null, 5, 5);
		assertEquals("MainIndexSlipMenuWindow", Start.shown(activity));
	}

	private void accountRow(int position) {
		views(current(), ListView.class).get(0).performItemClick(null, position, position);
	}

	/** Types old, new and confirmation into the change window, presses OK; the toast shown. */
	private String changePassword(String old, String password, String confirm) {
		assertEquals("SetPasswordWindow", Start.shown(activity));
		// Dropping earlier toasts makes waitForToast return the answer to this press.
		clearToasts();
		type(views(current(), EditText.class), old, password, confirm);
		current().findViewById(0).performClick();
		return waitForToast();
	}

	private void logOut() {
		views(current(), Button.class).get(0).performClick();
		// Log-out goes through the server, so the login window is waited for rather than checked
		// at once.
		waitFor(() -> "LoginWindow".equals(Start.shown(activity)));
	}

	@Test
	public void resetWithACodeLogsInWithTheNewPassword() {
		List<EditText> edits = toResetWindow();
		edits.get(0).setText("alice");
		// The user name is typed first, since the code is requested for it.
		tapGetCode((VerifyEditText) edits.get(3));
		assertEquals(string(R.string.getverifytip), waitForToast());

		// The code is read from the test server, which records the last code it sent to each user.
		type(edits, "alice", "fresh2024", "fresh2024", MonitorServer.lastCode("alice"));
		current().findViewById(0).performClick();
		waitFor(() -> "MainWindow".equals(Start.shown(activity)));
		// Reaching the main window alone does not prove the change; the stored digest must also
		// match the new password.
		assertEquals(StringUtils.Md5("fresh2024"), user("alice").getString("password"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aDragAcrossTheCodeFieldBesideItsButtonScrollsTheText() {
		VerifyEditText code = (VerifyEditText) toResetWindow().get(3);
		// Fifty digits are wider than the field, so there is text to scroll.
		code.setText("12345678901234567890123456789012345678901234567890");
		ShadowLooper.idleMainLooper();
		long t = SystemClock.uptimeMillis();
		float y = code.getHeight() / 2f;
		// A press at x = 120, then five moves of 20 px each down to x = 20: a 100 px drag to the
		// left, away from the button area.
		code.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 120, y, 0));
		for (int i = 1; i <= 5; i++) {
			code.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, 120 - 20 * i, y, 0));
		}
		assertTrue(code.getScrollX() > 0);
	}

	@Test
	public void resetCountsDownAndRefusesMismatchEmptyCodeAndWrongCode() {
		List<EditText> edits = toResetWindow();
		VerifyEditText code = (VerifyEditText) edits.get(3);
		edits.get(0).setText("alice");
		tapGetCode(code);
		waitForToast();
		// A second tap while the countdown runs must send nothing.
		tapGetCode(code);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals("no second code while counting down", 1, user("alice").getIntValue("smsSent"));
		// 121 s moves the clock past the countdown, so the next tap asks for a new code.
		ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
		clearToasts();
		tapGetCode(code);
		waitForToast(); // the reply has reached the window
		assertEquals(2, user("alice").getIntValue("smsSent"));

		String right = MonitorServer.lastCode("alice");
		// Each case holds the new password, confirmation, code and expected toast, with the user
		// name fixed: a mismatch, an empty code, then a wrong code. The wrong code is 111111 when
		// the right one is 000000, otherwise 000000.
		String[][] cases = { { "fresh2024", "fresh2025", right, string(R.string.passwordnotsame) },
				{ "fresh2024", "fresh2024", "", string(R.string.pinempty) },
				{ "fresh2024", "fresh2024", right.equals("000000") ? "111111" : "000000", string(R.string.error_4) } };
		for (String[] c : cases) {
			clearToasts();
			type(edits, "alice", c[0], c[1], c[2]);
			current().findViewById(0).performClick();
			assertEquals(c[3], waitForToast());
		}
		assertEquals("ResetPasswordWindow", Start.shown(activity));
		// None of the refused attempts changed the stored password.
		assertEquals(StringUtils.Md5("alice123"), user("alice").getString("password"));

		// leaving within 250 ms of touching a field
		long now = SystemClock.uptimeMillis();
		edits.get(2).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Idling 300 ms lets the 250 ms pass before the window is checked.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals("LoginWindow", Start.shown(activity));
	}

	@Test
	public void aChangeLogsInAgainSoASecondChangeAndTheNextStartTakeTheNewPassword() {
		login("alice", "alice123");
		openAccount();
		accountRow(2);
		// After a change the app logs in again with the new password, which is why the main window
		// comes back.
		assertEquals(string(R.string.modifypasswordsucc), changePassword("alice123", LONG, LONG));
		waitFor(() -> "MainWindow".equals(Start.shown(activity)));

		// the old-password field takes all 16 characters
		openAccount();
		accountRow(2);
		// The second change uses LONG as the old password, which proves all sixteen characters
		// were kept.
		assertEquals(string(R.string.modifypasswordsucc), changePassword(LONG, "alice2026", "alice2026"));
		waitFor(() -> "MainWindow".equals(Start.shown(activity)));
		assertEquals(StringUtils.Md5("alice2026"), user("alice").getString("password"));

		// the automatic login on the next start sends the new password
		controller.pause().stop().destroy();
		// The relaunch after destroying the activity lets the saved credentials drive the next
		// login.
		launch();
		waitFor(() -> "MainWindow".equals(Start.shown(activity)));
	}

	@Test
	public void mustChangeOfferLeadsToTheChangeWindowWhichRefusesAWrongOldPassword() {
		login("bob", "bob2024");
		// Logging in as bob shows an offer to change the password; its positive button opens the
		// change window.
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// The old password is wrong, so the oldpasserror toast appears and the stored digest stays
		// bob2024's.
		assertEquals(string(R.string.oldpasserror), changePassword("bob2025", "newbob99", "newbob99"));
		assertEquals(StringUtils.Md5("bob2024"), user("bob").getString("password"));
	}

	@Test
	public void logOutClearsTheStackForgetsThePasswordAndEndsTheSession() throws Exception {
		login("alice", "alice123");
		// The token is kept before logging out so the server can be asked about it afterwards.
		String token = LoginModel.getInstance().getUserInfo().getValidateToken();
		openAccount();
		logOut();
		SharedPreferences prefs = activity.getSharedPreferences("monitor", 0);
		// The defaults are the opposite of what is expected (true, null), so a missing key also
		// fails the test.
		assertFalse(prefs.getBoolean("remeberpassword", true));
		assertEquals("", prefs.getString("password", null));
		assertFalse(views(current(), CheckBox.class).get(0).isChecked());

		// Back on the login window must not return to the account window.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals("LoginWindow", Start.shown(activity));
		// The session ends asynchronously, so the old token is polled until the server answers -2
		// for it.
		waitFor(() -> {
			try {
				return serverCall("getUserPackageInfo", "alice", token).getIntValue("resultCode") == -2;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void aTokenLoggedInElsewhereOrTimedOutReturnsToLogin() throws Exception {
		login("alice", "alice123");
		openAccount();
		// A fresh login by another client replaces the app's session on the server.
		serverCall("userLoginAsJson", "alice", StringUtils.Md5("alice123"));
		// Row 0 makes a call with the replaced token; its error sends the app to login with
		// error_7.
		accountRow(0);
		waitFor(() -> "LoginWindow".equals(Start.shown(activity)));
		assertEquals(string(R.string.error_7), latestToast());

		clearToasts();
		typeLogin("alice", "alice123");
		waitFor(() -> "MainWindow".equals(Start.shown(activity)));
		openAccount();
		// Ending the current token on the server makes the next call fail with error_2.
		serverCall("userLogout", "alice", LoginModel.getInstance().getUserInfo().getValidateToken());
		accountRow(0);
		waitFor(() -> "LoginWindow".equals(Start.shown(activity)));
		assertEquals(string(R.string.error_2), latestToast());
	}
}
