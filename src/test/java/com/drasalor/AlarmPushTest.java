/*
 * Exercises the alarm push path. After login, MonitorService's timer polls the server, and new
 * alarms land in the process-wide AlertPushModel list. The app then either posts a notification
 * with id 0 or, when it is the top task, shows an icon in the main title bar. The notification's
 * intent carries gotoalert and the user name. Delivering it to the activity opens AlertListWindow
 * and pauses the timer, and leaving that window releases the list and resumes polling. The tests
 * read the timer's pause flag by reflection.
 */
package com.drasalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvizo.monitor.dataobject.AlarmMessage;
import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.httpEngine.HttpConnectClient;
import com.fenvizo.monitor.model.AlertPushModel;
import com.fenvizo.monitor.ui.TitleBar;
import com.fenvizo.monitor.util.MyTimer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import monitorserver.MonitorServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class AlarmPushTest extends AppTestBase {

	/** The pushed list is process-wide and outlives the activity: start each test without one. */
	@Before
	public void forgetPushedAlarms() {
		AlertPushModel.getInstance().release();
	}

	private List<AlarmMessage> pushed() {
		return AlertPushModel.getInstance().getList();
	}

	private NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The alarm notification (id 0, which the login's update notice also takes), or null. */
	private Notification notification() {
		Notification n = shadowOf(notifications()).getNotification(0);
		return n != null && string(R.string.alertmessage).equals(
				String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))) ? n : null;
	}

	/** Logs in as alice and waits for the notification of the poll that requestPush sends. */
	private Intent loginToNotification() {
		login("alice", "alice123");
		// The first poll is made on login, so this waits for its notification instead of forcing a
		// tick.
		waitFor(() -> notification() != null);
		// The pending intent's saved intent is what the notification would deliver when tapped.
		return shadowOf(notification().contentIntent).getSavedIntent();
	}

	/** Taps the right button of the window's title bar. */
	private void tapTitleRight() {
		TitleBar tb = views(current(), TitleBar.class).get(0);
		// x is 30 px from the right edge of the screen, where the title bar's right button sits.
		float x = AppEngine.getInstance().getWidth() - 30, y = 10;
		long t = SystemClock.uptimeMillis();
		tb.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		tb.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	private ListView alarmList() {
		return views(current(), ListView.class).get(0);
	}

	private void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static boolean paused(MyTimer timer) throws ReflectiveOperationException {
		// MyTimer's private pause field is read by reflection.
		Field pause = MyTimer.class.getDeclaredField("pause");
		pause.setAccessible(true);
		return pause.getBoolean(timer);
	}

	@Test
	public void pushedAlarmsPostANotificationThatOpensTheListAndALiveView() throws Exception {
		Intent intent = loginToNotification();
		Notification n = notification();
		assertEquals(R.drawable.mainlogo, n.icon);
		// The text ends in the alarm count in brackets; the server holds two alarms for this user.
		assertEquals(string(R.string.alertmessagenotify) + "(2" + string(R.string.mmsunit) + ")",
				n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Only these three flags are checked; the mask ignores any others the notification has.
		int flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
		assertEquals(flags, n.flags & flags);
		assertTrue(intent.getBooleanExtra("gotoalert", false));
		assertEquals("alice", intent.getStringExtra("username"));

		// Delivering the saved intent does what a tap on the notification does.
		controller.newIntent(intent);
		assertEquals("AlertListWindow", Start.shown(activity));
		// The timer is paused while the list is open.
		assertTrue(paused(MonitorService.timer));
		ListView list = alarmList();
		assertEquals(2, list.getAdapter().getCount());
		TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.videoname);
		assertEquals("Garden(Door sensor)", name.getText().toString());
		shadowOf(list).performItemClick(0);
		assertEquals("DevicePlayWindow", Start.shown(activity));

		back();
		assertEquals("AlertListWindow", Start.shown(activity));
		back();
		assertEquals("MainWindow", Start.shown(activity));
		// Leaving the list releases it, so the pushed list is null again and the timer runs.
		assertNull(pushed());
		assertFalse(paused(MonitorService.timer));
	}

	@Test
	public void eachTickPollsAgainAndAnAlarmIsDeliveredOnce() {
		loginToNotification();
		// The first notification is removed so that a new one can only come from a later poll.
		notifications().cancelAll();
		// With the period at 0, the test waits for the notification of a later poll. The list
		// still holding two shows that the first poll's alarms were not added again.
		MonitorService.timer.setPeriod(0);
		waitFor(() -> notification() != null);
		assertEquals(2, pushed().size());
	}

	@Test
	public void aPollWhoseSessionIsGoneLeavesTheUserOnTheMainWindow() {
		loginToNotification();
		// The port comes from the monitor.server property, whose value is host:port. The binder's
		// timeout() then starts a poll with the lost session.
		MonitorServer.start(Integer.parseInt(System.getProperty("monitor.server").split(":")[1])); // forgets all sessions
		((MonitorService.MyBinder) service.get().onBind(null)).timeout();
		// An empty vList is taken as the sign that the poll's request has been answered.
		waitFor(() -> HttpConnectClient.getInstance().vList.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("MainWindow", Start.shown(activity));
		// The failed poll neither changes the window nor clears the alarms already pushed.
		assertEquals(2, pushed().size());
	}

	@Test
	public void withTheAppOnTopTheMainTitleShowsTheIconWhichOpensTheList() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, MainActivity.class);
		// With MainActivity as the top task the app counts as in front, so the alarms show as a
		// title-bar icon instead of a notification.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		login("alice", "alice123");
		// Tapped before the first poll, the title does nothing.
		tapTitleRight();
		assertEquals("no icon before the poll", "MainWindow", Start.shown(activity));
		// The tap is retried until the poll has set the icon and the tap opens the list.
		waitFor(() -> {
			tapTitleRight();
			return "AlertListWindow".equals(Start.shown(activity));
		});
		assertNull(notification());
		assertEquals(2, alarmList().getAdapter().getCount());
		back();
		tapTitleRight();
		// Opening the list cleared the icon, so the same tap now stays on the main window.
		assertEquals("the icon is cleared", "MainWindow", Start.shown(activity));
	}

	@Test
	public void theNotificationOpensTheListOnlyForItsUserOnceLoggedIn() {
		Intent intent = loginToNotification();
		// An intent for another user is ignored while the first user is logged in.
		controller.newIntent(new Intent(intent).putExtra("username", "bob"));
		assertEquals("MainWindow", Start.shown(activity));

		// a fresh start from the notification logs in with the remembered password
		controller.pause().stop().destroy();
		// A new activity is started with the notification's intent, as when the app was closed.
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		// Two seconds of idling let the automatic login run.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		waitFor(() -> "AlertListWindow".equals(Start.shown(activity)));
		assertEquals(2, alarmList().getAdapter().getCount());
	}

	@Test
	public void loggingOutStopsTheService() {
		loginToNotification();
		GridView grid = activity.findViewById(R.id.gridview);
		// Position 5 opens the account window, whose first button logs out.
		shadowOf(grid).performItemClick(5);
		views(current(), Button.class).get(0).performClick();
		waitFor(() -> "LoginWindow".equals(Start.shown(activity)));
		Application app = RuntimeEnvironment.getApplication();
		// Logging out both stops MonitorService and unbinds from it, and the pushed list is
		// released too.
		assertEquals(new ComponentName(app, MonitorService.class), shadowOf(app).getNextStoppedService().getComponent());
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
		assertNull(pushed());
	}
}
