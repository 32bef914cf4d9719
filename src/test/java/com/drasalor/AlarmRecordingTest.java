/*
 * Walks the alarm and recording features from the main grid: alarm search by date, hours and
 * camera; paging by dragging the list; an alarm's card and cloud recordings; recording search; and
 * playback with pause, seek, previous and next. Each window is found in the current view tree by
 * its type. List rows are counted without the header and footer. Every UI step is followed by
 * idling the main looper, so posted work runs before the checks. Dates come from LocalDate.now(),
 * so the expected texts follow the day the test runs.
 */
package com.drasalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvizo.monitor.httpEngine.HttpConnectClient;
import com.fenvizo.monitor.adapter.AlertListAdapter;
import com.fenvizo.monitor.adapter.VideoListAdapter;
import com.fenvizo.monitor.dataobject.AlarmMessage;
import com.fenvizo.monitor.functionwindow.AlertSearchResultWindow;
import com.fenvizo.monitor.functionwindow.AlertSearchWindow;
import com.fenvizo.monitor.functionwindow.AlertVideoListWindow;
import com.fenvizo.monitor.functionwindow.BaseWindow;
import com.fenvizo.monitor.functionwindow.VideoPlayWindow;
import com.fenvizo.monitor.functionwindow.VideoSearchWindow;
import com.fenvizo.monitor.functionwindow.VideoSearchWindowResult;
import com.fenvizo.monitor.model.ModelBase;
import com.fenvizo.monitor.model.VideoSearchModel;
import com.fenvizo.monitor.ui.CanClickSpinner;
import com.fenvizo.monitor.ui.TitleBar;
import com.media.ffmpeg.player.PlayView;

import DordaTo.p2p.P2P;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Alarm search with paging, an alarm's recordings, recording search and playback, from the main
 * grid through the windows, against the server stand-in and the player stand-in.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmRecordingTest extends AppTestBase {

	/** Items of the main grid. */
	private static final int ALARMS = 2, RECORDINGS = 1;
	/**
	 * The ISO form yyyy-MM-dd, which the tests expect as the date button's text.
	 */
	private static final String TODAY = LocalDate.now().toString();

	// ---- alarm search ----

	@Test
	public void alarmSearchFindsOneCameraOnADateBetweenTwoHours() {
		AlertSearchResultWindow w = open(ALARMS, AlertSearchResultWindow.class);
		ListView lv = list(w);
		// The window searches on opening; a full first page is 20 alarms, all from today.
		waitFor(() -> rows(lv) == 20);
		assertEquals(TODAY, button(w).getText().toString());
		assertTrue(alarms(lv).stream().allMatch(a -> a.getAlarmTime().startsWith(TODAY)));

		String day = LocalDate.now().minusDays(3).toString();
		pickDate(w, LocalDate.now().minusDays(3));
		// Position 13 is the 13:00 entry of the hour list.
		spinner(w, R.id.starttime).setSelection(13);
		CanClickSpinner cameras = (CanClickSpinner) w.findViewById(R.id.rightButton);
		// The camera spinner is opened by a real tap, so its dropdown popup appears.
		tap(cameras);
		PopupWindow dropdown = waitForDropdown();
		ListView choices = (ListView) dropdown.getContentView();
		// Entry 0 is the all-cameras choice and entry 1 the first camera, whose name the title
		// shows once it is picked.
		assertEquals(string(R.string.alldevice), choices.getAdapter().getItem(0));
		choices.performItemClick(null, 1, 1);
		idle();
		assertEquals("Front door", ((TextView) w.findViewById(R.id.titletext)).getText().toString());

		w.findViewById(R.id.search).performClick();
		// Results come newest first: the 14:00 alarm is row 0 and the 13:00 one row 1, both at or
		// after the 13:00 start.
		waitFor(() -> rows(lv) == 2);
		View row = row(lv, 0);
		assertEquals("Front door(Motion detection)", text(row, R.id.videoname));
		assertEquals(day + " 14:00:00", text(row, R.id.videotime));
		assertEquals(day + " 13:00:00", alarms(lv).get(1).getAlarmTime());
	}

	@Test
	public void theAlarmListsSearchOpensTheResultsOnTheChosenCamera() {
		login("alice", "alice123");
		AlertSearchWindow search = openAlarmListSearch();
		String yesterday = LocalDate.now().minusDays(1).toString();
		pickDate(search, LocalDate.now().minusDays(1));
		// 18 is 18:00; the row click opens the results for camera 1 with the chosen date and
		// hours.
		spinner(search, R.id.starttime).setSelection(18);
		list(search).performItemClick(null, 1, 1);

		AlertSearchResultWindow w = window(AlertSearchResultWindow.class);
		ListView lv = list(w);
		waitFor(() -> rows(lv) > 0);
		assertEquals("Garden", ((Spinner) w.findViewById(R.id.rightButton)).getSelectedItem());
		assertEquals("Garden", ((TextView) w.findViewById(R.id.titletext)).getText().toString());
		assertEquals(yesterday, button(w).getText().toString());
		assertEquals(18, spinner(w, R.id.starttime).getSelectedItemPosition());
		// The last row is the earliest alarm, 19:30, after the 18:00 start.
		assertEquals(yesterday + " 19:30:00", alarms(lv).get(rows(lv) - 1).getAlarmTime());

		// searching again asks for the camera the spinner shows
		w.findViewById(R.id.search).performClick();
		waitFor(() -> rows(lv) > 0);
		assertTrue(alarms(lv).stream().allMatch(a -> "Garden".equals(a.getNickname())));
	}

	@Test
	public void aDateAfterTodayOrAStartNotBeforeTheEndIsRefused() {
		AlertSearchResultWindow w = open(ALARMS, AlertSearchResultWindow.class);
		ListView lv = list(w);
		waitFor(() -> rows(lv) == 20);
		clearToasts();
		// Tomorrow is refused by the date check, and the button keeps today.
		pickDate(w, LocalDate.now().plusDays(1));
		assertEquals(string(R.string.dateerror), latestToast());
		assertEquals(TODAY, button(w).getText().toString());

		clearToasts();
		// Equal start and end hours are refused before any request, so the list keeps its 20 rows.
		spinner(w, R.id.starttime).setSelection(10);
		spinner(w, R.id.endtime).setSelection(10);
		w.findViewById(R.id.search).performClick();
		assertEquals(string(R.string.timeerror), latestToast());
		assertEquals(20, rows(lv));

		// the alarm list's search window refuses the same hours before opening the results
		sendBack();
		AlertSearchWindow search = openAlarmListSearch();
		// A start at 23:59 is refused, so the list click does not open the results.
		spinner(search, R.id.starttime).setSelection(24);
		clearToasts();
		list(search).performItemClick(null, 0, 0);
		assertEquals(string(R.string.timeerror), latestToast());
		assertEquals(search, window(AlertSearchWindow.class));
	}

	// ---- paging ----

	@Test
	public void pullingPastTheBottomFetchesTheNextPageAndAtTheTopRefreshesPageOne() {
		AlertSearchResultWindow w = open(ALARMS, AlertSearchResultWindow.class);
		ListView lv = list(w);
		waitFor(() -> rows(lv) == 20);
		// Dragging up past the bottom asks for page two; more than 24 alarms shows it was
		// appended.
		dragUntil(lv, -300, () -> rows(lv) > 20);
		assertTrue(alarms(lv).size() > 24);
		int count = rows(lv);

		// a drag that stops midway with a row at the top edge does not refresh
		row(lv, 5);
		// Row 5 was scrolled into view first, so the list is away from its top. The drag covers
		// one touch slop plus child 2's top, so the list stops with a row's top exactly at the
		// edge, a case that must not be taken for a pull at the top.
		drag(lv, -(lv.getChildAt(2).getTop() + ViewConfiguration.get(activity).getScaledTouchSlop()));
		assertEquals(0, lv.getChildAt(0).getTop());
		// The adapter finishing its loading with the count unchanged shows no refresh was made.
		waitFor(() -> !((AlertListAdapter) rowsOf(lv)).isLoading());
		assertEquals(count, rows(lv));

		clearToasts();
		// Past the last page, pulling up brings the pagetip toast and adds nothing.
		dragUntil(lv, -300, () -> latestToast() != null);
		assertEquals(string(R.string.pagetip), latestToast());
		assertEquals(count, rows(lv));

		// Pulling down at the top reloads page one, leaving 20 rows from the start.
		dragUntil(lv, 300, () -> rows(lv) == 20);
		assertEquals(0, lv.getFirstVisiblePosition());
	}

	@Test
	public void aPageThatLandsAsTheAlarmsCloseIsDropped() {
		AlertSearchResultWindow w = open(ALARMS, AlertSearchResultWindow.class);
		waitFor(() -> rows(list(w)) == 20);
		// handleEvent is called directly with a page reply, right before the window is closed.
		w.handleEvent(0, "", ModelBase.getalertseacher);
		sendBack();
		assertEquals("MainWindow", Start.shown(activity));
	}

	// ---- an alarm's recordings, playback ----

	@Test
	public void anAlarmsRecordingsComeFromTheCardOrTheCloudAndNoneIsReported() {
		AlertSearchResultWindow w = searchTodaysAlarmsFrom8To10();
		ListView lv = list(w);
		// The 08:00 front-door alarm has both a card and a cloud recording.
		int both = alarmAt(lv, "08:00:00");
		// Tapping the row opens its card recordings, one hour long.
		tapRow(lv, both, AlertVideoListWindow.class);
		ListView recordings = list(window(AlertVideoListWindow.class));
		waitFor(() -> rows(recordings) == 1);
		assertEquals("08:00:00-09:00:00", text(row(recordings, 0), R.id.videotime));

		sendBack();
		// The row's both button opens the cloud recordings instead, ten minutes long.
		row(lv, both).findViewById(R.id.selectitemboth).performClick();
		ListView cloud = list(window(AlertVideoListWindow.class));
		waitFor(() -> rows(cloud) == 1);
		assertEquals("08:00:00-08:10:00", text(row(cloud, 0), R.id.videotime));

		sendBack();
		clearToasts();
		// The 09:20 alarm has none: the alerthasnovideo toast appears and the results stay.
		tapRow(lv, alarmAt(lv, "09:20:00"), AlertSearchResultWindow.class);
		assertEquals(string(R.string.alerthasnovideo), latestToast());

		// the header row above the alarms opens nothing
		clearToasts();
		lv.setSelection(0);
		idle();
		// Position 0 is the header row; it opens nothing and shows no toast.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertEquals(null, latestToast());
		assertEquals(w, window(AlertSearchResultWindow.class));
	}

	@Test
	public void aRecordingPlaysFromItsVodAddressPausesAndSeeks() {
		AlertSearchResultWindow w = searchTodaysAlarmsFrom8To10();
		ListView lv = list(w);
		tapRow(lv, alarmAt(lv, "08:00:00"), AlertVideoListWindow.class);
		ListView recordings = list(window(AlertVideoListWindow.class));
		waitFor(() -> rows(recordings) == 1);
		tapRow(recordings, 0, VideoPlayWindow.class);

		VideoPlayWindow play = window(VideoPlayWindow.class);
		P2P player = views(play, P2P.class).get(0);
		waitFor(player::isPlaying);
		String day = TODAY.replace("-", "");
		// The address holds the day without dashes, and the recording's start and end as hhmmss
		// between Z and T, here 080000 and 090000.
		assertEquals("rtsp://127.0.0.1:554/vod/type=3/st=" + day + "Z080000T/et=" + day + "Z090000T?tcp",
				ReflectionHelpers.getField(player, "playUrl"));
		assertEquals(string(R.string.playtoast), latestToast());

		View pause = play.findViewById(R.id.palyorpause);
		pause.performClick();
		idle();
		waitFor(player::isPause);
		pause.performClick();
		idle();
		waitFor(player::isPlaying);

		SeekBar bar = (SeekBar) play.findViewById(R.id.seekbar_self);
		// x is the middle of the track between the paddings, so the seek goes to 50 %.
		touch(bar, bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f,
				bar.getHeight() / 2f);
		// The player's parent's second child is the waiting view shown during the seek.
		View wait = ((ViewGroup) player.getParent()).getChildAt(1);
		assertEquals(View.VISIBLE, wait.getVisibility());
		waitFor(() -> wait.getVisibility() == View.GONE);
		// Half of the 08:00 to 09:00 hour is 30 minutes, 1,800,000 ms; the position must land
		// between that and 1,900,000 ms.
		waitFor(() -> player.getCurPosition() >= 1800000);
		assertTrue(player.getCurPosition() < 1900000);
		assertTrue(player.isPlaying());
		assertEquals(50, bar.getProgress());

		// back right after a tap on pause leaves cleanly
		pause.performClick();
		sendBack();
		assertFalse(views(current(), AlertVideoListWindow.class).isEmpty());
	}

	@Test
	public void nextAndLastStopAtTheEndsAndARecordingStopsAtItsEnd() {
		// Three days ago the first camera has three recordings, starting at 12:00, 13:00 and
		// 14:00.
		VideoSearchWindowResult found = searchRecordings(LocalDate.now().minusDays(3), 0);
		ListView lv = list(found);
		waitFor(() -> rows(lv) == 3);
		// the header row above the recordings plays nothing
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		idle();
		assertEquals(found, window(VideoSearchWindowResult.class));
		tapRow(lv, 0, VideoPlayWindow.class);
		VideoPlayWindow play = window(VideoPlayWindow.class);
		P2P player = views(play, P2P.class).get(0);
		waitForPlaying(player, "120000");

		// last on the first and next on the last recording do nothing
		View wait = ((ViewGroup) player.getParent()).getChildAt(1);
		int[] steps = { R.id.last, R.id.next, R.id.next, R.id.next, R.id.last };
		// The start each step should play, or null where the step must do nothing. The sequence
		// is: last on the first recording, next to 13:00, next to 14:00, next on the last
		// recording, then last back to 13:00.
		String[] starts = { null, "130000", "140000", null, "130000" };
		for (int i = 0; i < steps.length; i++) {
			play.findViewById(steps[i]).performClick();
			if (starts[i] == null) {
				// A step that does nothing shows no waiting view.
				assertEquals(View.GONE, wait.getVisibility());
			} else {
				waitForPlaying(player, starts[i]);
			}
		}

		SeekBar bar = (SeekBar) play.findViewById(R.id.seekbar_self);
		// A seek 2 px short of the track's end gives at least 98 %, and the recording then runs
		// out.
		touch(bar, bar.getWidth() - bar.getPaddingRight() - 2, bar.getHeight() / 2f);
		assertTrue(bar.getProgress() >= 98);
		waitFor(player::isStop);
		// A stopped recording resets the bar to 0.
		assertEquals(0, bar.getProgress());

		// play starts the stopped recording again
		play.findViewById(R.id.palyorpause).performClick();
		idle();
		// Play restarts the stopped 13:00 recording.
		waitForPlaying(player, "130000");
	}

	// ---- the rtsp view ----

	@Test
	public void theRtspViewsProgressRunsWithItsFramesAndStartsAgainForTheNextVideo() {
		PlayView view = new PlayView(RuntimeEnvironment.getApplication());
		AtomicInteger last = new AtomicInteger();
		// The listener keeps the last progress value the view reports.
		view.setProgressListener(last::set);
		// A two-second recording, 08:00:00 to 08:00:02, so progress reaches 100 quickly.
		view.initRtspVideo("rtsp://127.0.0.1:554/vod/a", TODAY + " 08:00:00", TODAY + " 08:00:02");
		view.startVideo();
		waitFor(() -> last.get() >= 100);
		view.stop();
		// The next recording lasts 100 s, 09:00:00 to 09:01:40, so progress starts again below
		// 100.
		view.initRtspVideo("rtsp://127.0.0.1:554/vod/b", TODAY + " 09:00:00", TODAY + " 09:01:40");
		view.startVideo();
		waitFor(() -> last.get() < 100);
		view.release();
	}

	@Test
	public void theRtspViewDrawsAVideoWhoseTimesAreNotInThePattern() {
		AtomicInteger drawn = new AtomicInteger();
		// onDraw is overridden only to count frames.
		PlayView view = new PlayView(RuntimeEnvironment.getApplication()) {
			@Override
			protected synchronized void onDraw(Canvas canvas) {
				drawn.incrementAndGet();
			}
		};
		view.setProgressListener(progress -> { });
		// Times without a date do not fit the pattern, yet the call returns 0 and frames are still
		// drawn.
		assertEquals(0, view.initRtspVideo("rtsp://127.0.0.1:554/vod/a", "08:00:00", "09:00:00"));
		view.startVideo();
		waitFor(() -> drawn.get() > 0);
		view.release();
	}

	// ---- recording search ----

	@Test
	public void recordingSearchListsCardThenCloudRecordingsPagesAndSearchesAgainInPlace() {
		VideoSearchWindowResult found = searchRecordings(LocalDate.now(), 0);
		ListView lv = list(found);
		// Today the first camera has 32 rows on page one: card recordings hourly from 00:00, then
		// cloud recordings from row 12.
		waitFor(() -> rows(lv) == 32);
		assertEquals("Front door", ((TextView) found.findViewById(R.id.titletext)).getText().toString());
		assertEquals("00:00:00-01:00:00", text(row(lv, 0), R.id.videotime));
		assertEquals("08:00:00-08:10:00", text(row(lv, 12), R.id.videotime));
		// Page two adds 2 rows for 34; a further pull then shows pagetip.
		dragUntil(lv, -300, () -> rows(lv) == 34);
		clearToasts();
		dragUntil(lv, -300, () -> latestToast() != null);
		assertEquals(string(R.string.pagetip), latestToast());

		Spinner cameras = spinner(found, R.id.rightButton);
		// performClick opens the spinner's dropdown; entry 1 is Garden.
		cameras.performClick();
		((ListView) waitForDropdown().getContentView()).performItemClick(null, 1, 1);
		idle();
		assertEquals("Garden", ((TextView) found.findViewById(R.id.titletext)).getText().toString());
		found.findViewById(R.id.search).performClick();
		waitFor(() -> rows(lv) > 0);
		assertEquals("06:40:00-07:00:00", text(row(lv, 0), R.id.videotime));
		// a short list shows its top and bottom at once: pulling it reloads page one
		int count = rows(lv);
		// Pulling down on a list that fits the screen counts as a pull at the top, so page one
		// reloads: the page stays 1 and the row count is unchanged.
		drag(lv, 300);
		waitFor(() -> !((VideoListAdapter) rowsOf(lv)).isLoading());
		assertEquals(1, VideoSearchModel.getInstance().getCurrPage());
		assertEquals(count, rows(lv));
		tapRow(lv, 0, VideoPlayWindow.class);
		P2P player = views(window(VideoPlayWindow.class), P2P.class).get(0);
		waitFor(player::isPlaying);
		String day = TODAY.replace("-", "");
		// The Garden recording from 06:40 to 07:00 gives 064000 and 070000 in the address.
		assertEquals("rtsp://127.0.0.1:554/vod/type=3/st=" + day + "Z064000T/et=" + day + "Z070000T?tcp",
				ReflectionHelpers.getField(player, "playUrl"));
	}

	@Test
	public void anOfflineCameraListsItsCloudRecordingsButCannotPlayThem() {
		VideoSearchWindow search = open(RECORDINGS, VideoSearchWindow.class);
		ListView devices = list(search);
		// Four cameras are listed; position 3 is the offline one.
		waitFor(() -> devices.getAdapter().getCount() == 4);
		// A start at 23:59 is refused before any results window opens.
		spinner(search, R.id.starttime).setSelection(24);
		clearToasts();
		devices.performItemClick(null, 3, 3);
		assertEquals(string(R.string.timeerror), latestToast());
		assertEquals(search, window(VideoSearchWindow.class));

		spinner(search, R.id.starttime).setSelection(0);
		// Two days ago the offline camera has one cloud recording, 02:10 to 02:20.
		pickDate(search, LocalDate.now().minusDays(2));
		devices.performItemClick(null, 3, 3);
		VideoSearchWindowResult found = window(VideoSearchWindowResult.class);
		ListView lv = list(found);
		waitFor(() -> rows(lv) == 1);
		assertEquals("02:10:00-02:20:00", text(row(lv, 0), R.id.videotime));

		clearToasts();
		tapRow(lv, 0, VideoPlayWindow.class);
		// Playing it fails with error_3, with no waiting view and no playback.
		assertEquals(string(R.string.error_3), waitForToast());
		P2P player = views(window(VideoPlayWindow.class), P2P.class).get(0);
		assertEquals(View.GONE, ((ViewGroup) player.getParent()).getChildAt(1).getVisibility());
		assertFalse(player.isPlaying());
	}

	// ---- helpers ----

	/** Opens the recording search from the grid and searches a camera's whole day. */
	private VideoSearchWindowResult searchRecordings(LocalDate day, int camera) {
		VideoSearchWindow search = open(RECORDINGS, VideoSearchWindow.class);
		ListView devices = list(search);
		waitFor(() -> devices.getAdapter().getCount() == 4);
		pickDate(search, day);
		devices.performItemClick(null, camera, camera);
		return window(VideoSearchWindowResult.class);
	}

	/** Waits until the player plays the recording that starts at the time (hhmmss). */
	private void waitForPlaying(P2P player, String start) {
		// Matching Z, start, T/et= checks only the st part of the address, never its end time.
		waitFor(() -> player.isPlaying()
				&& ReflectionHelpers.<String>getField(player, "playUrl").contains("Z" + start + "T/et="));
	}

	private AlertSearchResultWindow searchTodaysAlarmsFrom8To10() {
		AlertSearchResultWindow w = open(ALARMS, AlertSearchResultWindow.class);
		ListView lv = list(w);
		waitFor(() -> rows(lv) == 20);
		// Positions 8 and 10 are 08:00 and 10:00.
		spinner(w, R.id.starttime).setSelection(8);
		spinner(w, R.id.endtime).setSelection(10);
		w.findViewById(R.id.search).performClick();
		waitFor(() -> rows(lv) > 0);
		return w;
	}

	/** The row of today's front-door alarm at the time. */
	private static int alarmAt(ListView lv, String time) {
		List<AlarmMessage> all = alarms(lv);
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i).getAlarmTime().equals(TODAY + " " + time) && "Front door".equals(all.get(i).getNickname())) {
				return i;
			}
		}
		throw new AssertionError("no alarm at " + time);
	}

	/** Taps row i of the list and waits for the window that opens. */
	private void tapRow(ListView lv, int i, Class<? extends BaseWindow> opens) {
		View row = row(lv, i);
		// performItemClick counts header rows, so the position is shifted by their number.
		int at = i + lv.getHeaderViewsCount();
		lv.performItemClick(row, at, lv.getItemIdAtPosition(at));
		idle();
		assertFalse(views(current(), opens).isEmpty());
	}

	/** Opens the alarm list as the alarm notification does, then its search window (11) from the title bar. */
	private AlertSearchWindow openAlarmListSearch() {
		waitFor(() -> HttpConnectClient.getInstance().vList.isEmpty()); // the first push poll has landed
		// The same extras the alarm notification carries, so the alarm list opens.
		controller.newIntent(new Intent().putExtra("gotoalert", true).putExtra("username", "alice"));
		idle();
		TitleBar bar = views(current(), TitleBar.class).get(0);
		// 30 px from the title bar's right edge hits its right button, which opens the search
		// window.
		touch(bar, bar.getWidth() - 30, bar.getHeight() / 2);
		AlertSearchWindow search = window(AlertSearchWindow.class);
		// The search window is ready once its four cameras are listed.
		waitFor(() -> list(search).getAdapter().getCount() == 4);
		return search;
	}

	private void idle() {
		// 500 ms of looper time lets delayed main-thread work run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private void sendBack() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** Logs in as alice and opens a window from the main grid. */
	private <T extends BaseWindow> T open(int gridItem, Class<T> type) {
		login("alice", "alice123");
		GridView grid = activity.findViewById(R.id.gridview);
		grid.performItemClick(null, gridItem, gridItem);
		return window(type);
	}

	private <T extends View> T window(Class<T> type) {
		return views(current(), type).get(0);
	}

	private static ListView list(View w) {
		return views(w, ListView.class).get(0);
	}

	private static Button button(View w) {
		return (Button) w.findViewById(R.id.date);
	}

	private static Spinner spinner(View w, int id) {
		return (Spinner) w.findViewById(id);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The adapter behind a list's header and footer. */
	private static ListAdapter rowsOf(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// Unwraps the header-and-footer wrapper, so counts and items refer to data rows only.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static int rows(ListView lv) {
		return rowsOf(lv).getCount();
	}

	private static List<AlarmMessage> alarms(ListView lv) {
		List<AlarmMessage> out = new ArrayList<>();
		// Every item is cast to AlarmMessage, so this only works on alarm lists.
		for (int i = 0; i < rows(lv); i++) {
			out.add((AlarmMessage) rowsOf(lv).getItem(i));
		}
		return out;
	}

	/** Row i as the list shows it, scrolled into view. */
	private View row(ListView lv, int i) {
		int at = i + lv.getHeaderViewsCount();
		// Selecting the row scrolls it into view; its child index is its position minus the first
		// visible one.
		lv.setSelection(at);
		idle();
		return lv.getChildAt(at - lv.getFirstVisiblePosition());
	}

	private void pickDate(View w, LocalDate date) {
		button(w).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months run from 0 to 11 and LocalDate's from 1 to 12, hence the minus one.
		dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private PopupWindow waitForDropdown() {
		// The dropdown popup is shown asynchronously, so it is waited for.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** A finger put down and lifted at (x, y) of the view. */
	private void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up comes 50 ms after the down: a short tap rather than a long press.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	private void tap(View v) {
		touch(v, v.getWidth() / 2f, v.getHeight() / 2f);
	}

	/** Drags the list until the condition holds, ten times at most. */
	private void dragUntil(ListView lv, int dy, BooleanSupplier condition) {
		// Stops as soon as the condition holds; after ten drags, waitFor decides.
		for (int i = 0; i < 10 && !condition.getAsBoolean(); i++) {
			drag(lv, dy);
		}
		waitFor(condition);
	}

	/** A slow finger drag by dy over the list, held still before it lifts, so the list does not fling. */
	private void drag(ListView lv, int dy) {
		long t0 = SystemClock.uptimeMillis(), t = t0;
		// Upward drags start 5 px above the bottom and downward ones 5 px below the top, so the
		// finger stays inside the list.
		float x = lv.getWidth() / 2f, y = dy < 0 ? lv.getHeight() - 5 : 5;
		lv.dispatchTouchEvent(MotionEvent.obtain(t0, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 14; i++) {
			t += 50;
			// The first ten moves each add a tenth of dy, and the last four repeat the end point,
			// so the release velocity is near zero and no fling follows. Example: dy = -300 moves
			// 30 px per step.
			lv.dispatchTouchEvent(MotionEvent.obtain(t0, t, MotionEvent.ACTION_MOVE, x, y + dy * Math.min(i, 10) / 10f, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t0, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
		// A second of idling lets the list settle and any page request be answered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
