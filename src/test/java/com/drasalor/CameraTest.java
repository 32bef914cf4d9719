/*
 * Exercises the camera features end to end against MonitorServer: cameraList logs in and opens the
 * camera list, play taps a row and waits for a live picture. The tests then compare the app's
 * views, toasts and the window named by Start.shown with what the server records, namely its
 * cameras with their stream keys and its pan/tilt log. Helpers read the key handed to P2P's
 * decoder through reflection and build touch events by hand for swipes and title-bar taps. A few
 * tests call P2P, RTSPModel or DeviceListAdapter directly where no window reaches that path.
 */
package com.drasalor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvizo.monitor.adapter.DeviceListAdapter;
import com.fenvizo.monitor.dataobject.Frontend;
import com.fenvizo.monitor.functionwindow.DevicePlayWindow;
import com.fenvizo.monitor.model.LoginModel;
import com.fenvizo.monitor.model.RTSPModel;
import com.fenvizo.monitor.ui.MultiChoicDialog;
import com.fenvizo.monitor.ui.TitleBar;
import com.media.ffmpeg.FFMpegPlayer;

import DordaTo.p2p.P2P;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import monitorserver.MonitorServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The camera jobs: camera list, live view, pan/tilt, snapshot, full screen, two cameras at once. */
public class CameraTest extends AppTestBase {

	/** Logs in and opens the camera list from the main grid; waits for the cameras to load. */
	private ListView cameraList(String user, String password) {
		login(user, password);
		GridView grid = activity.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// The grid's items are maps; the one whose ItemText equals the lookforvideoonline
			// string is clicked, which opens the camera list window.
			if (string(R.string.lookforvideoonline).equals(((HashMap<?, ?>) grid.getAdapter().getItem(i)).get("ItemText"))) {
				grid.performItemClick(null, i, i);
			}
		}
		// The first ListView in the new current window is the camera list; its rows arrive from
		// the server asynchronously, hence the wait.
		ListView list = views(current(), ListView.class).get(0);
		waitFor(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	/** Taps the camera named name in the list and waits for its live view to play. */
	private P2P play(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every row whose name matches is clicked, so camera names are treated as unique.
			if (name.equals(((TextView) row(list, i).findViewById(R.id.itemtext)).getText().toString())) {
				list.performItemClick(row(list, i), i, i);
			}
		}
		// The click switches windows at once, so the live view must already be current here.
		assertEquals("DevicePlayWindow", Start.shown(activity));
		P2P player = views(current(), P2P.class).get(0);
		// Playing alone is not enough: the player must also have produced a picture.
		waitFor(() -> player.isPlaying() && player.getCurPicture() != null);
		return player;
	}

	private View row(ListView list, int i) {
		// Builds a fresh row view from the adapter each time instead of reading the list's
		// laid-out children.
		return list.getAdapter().getView(i, null, list);
	}

	private void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** The colour at the middle of the image a list row shows. */
	private int rowArt(ListView list, int i) {
		Bitmap art = ((BitmapDrawable) ((ImageView) row(list, i).findViewById(R.id.itemImage)).getDrawable()).getBitmap();
		// One pixel at the centre stands for the whole row image when rows are compared.
		return art.getPixel(art.getWidth() / 2, art.getHeight() / 2);
	}

	/** The stream key the player stand-in was handed. */
	private static String key(P2P player) throws Exception {
		// P2P holds its decoder in the private field mPlayer, and the decoder holds the key as
		// bytes in decryptKey; those bytes are read back as GBK text to compare with the server's
		// streamKey.
		Field f = P2P.class.getDeclaredField("mPlayer");
		f.setAccessible(true);
		Object ffmpeg = f.get(player);
		Field k = ffmpeg.getClass().getDeclaredField("decryptKey");
		k.setAccessible(true);
		return new String((byte[]) k.get(ffmpeg), "GBK");
	}

	private static String streamKey(String sipUid) {
		// Searches the server's cameras array by sipUid; returns null when no camera has that id.
		for (Object o : MonitorServer.state().getJSONArray("cameras")) {
			if (sipUid.equals(((JSONObject) o).getString("sipUid"))) {
				return ((JSONObject) o).getString("streamKey");
			}
		}
		return null;
	}

	/** Swipes across the video from (x1, y1) to (x2, y2) within a tenth of a second. */
	private static void fling(View video, float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		// All three events share one down time; the move at 50 ms sits halfway between the ends,
		// so the whole gesture takes 100 ms at a steady pace.
		video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		video.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		video.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	/** Taps the right button of the title bar on screen. */
	private void tapTitleRight() {
		TitleBar bar = views(current(), TitleBar.class).get(0);
		long t = SystemClock.uptimeMillis();
		// 25 px in from the right edge at mid height is where the right button is expected to be;
		// onTouchEvent is called directly, bypassing touch dispatch.
		float x = bar.getWidth() - 25, y = bar.getHeight() / 2f;
		bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void theListShowsEachCameraOnlineOrOfflineAndAnOfflineOneDoesNotOpen() {
		ListView list = cameraList("alice", "alice123");
		// alice has four cameras; rows 0 and 2 share the online image while row 3, Back yard,
		// shows a different one and is the offline camera clicked below.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Back yard", ((TextView) row(list, 3).findViewById(R.id.itemtext)).getText().toString());
		assertEquals(rowArt(list, 0), rowArt(list, 2));
		assertNotEquals(rowArt(list, 0), rowArt(list, 3));
		// the offline camera's row, reused for an online one, shows its marker again
		View reused = list.getAdapter().getView(0, row(list, 3), list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.selectitem).getVisibility());

		list.performItemClick(row(list, 3), 3, 3);
		assertEquals(string(R.string.nolonline), waitForToast());
		assertEquals("MainIndexSlipMenuWindow", Start.shown(activity));
	}

	@Test
	public void theLiveViewPlaysWithTheKeyTheServerHoldsForThatCamera() throws Exception {
		clearToasts();
		P2P player = play(cameraList("alice", "alice123"), "Garden");
		assertEquals(string(R.string.playtoast), waitForToast());
		// Garden is the camera with sipUid ch02, so the player's key must match the key the server
		// holds for ch02.
		assertEquals(streamKey("34020001-ch02_1"), key(player));
	}

	@Test
	public void aFlingTurnsThePanTiltCameraAndACameraWithoutPanTiltSaysSo() {
		ListView list = cameraList("alice", "alice123");
		P2P player = play(list, "Front door");
		// From (200,100) to (50,110) moves 150 left and 10 down, which the server logs as left;
		// the second swipe, from (50,200) to (150,100), moves 100 right and 100 up and is logged
		// as upright.
		fling(player, 200, 100, 50, 110);
		// Each swipe sends its request off the main thread; waiting for each log size in turn
		// keeps the two commands in a known order.
		waitFor(() -> MonitorServer.state().getJSONArray("ptzLog").size() == 1);
		fling(player, 50, 200, 150, 100);
		waitFor(() -> MonitorServer.state().getJSONArray("ptzLog").size() == 2);
		JSONArray log = MonitorServer.state().getJSONArray("ptzLog");
		assertEquals("left", log.getJSONObject(0).getString("command"));
		assertEquals("upright", log.getJSONObject(1).getString("command"));
		assertEquals("34020001-ch01_1", log.getJSONObject(1).getString("sipUid"));

		back();
		P2P garage = play(list, "Garage");
		clearToasts();
		// Garage has no pan/tilt: a downward swipe yields the cannotcontrol toast, and the
		// server's log stays at two entries.
		fling(garage, 100, 100, 100, 200);
		assertEquals(string(R.string.cannotcontrol), waitForToast());
		assertEquals(2, MonitorServer.state().getJSONArray("ptzLog").size());
	}

	@Test
	public void theSnapButtonSavesThePictureAsAPngInTheUsersFolder() throws Exception {
		// The snapshot is only written when external storage reports mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		play(cameraList("alice", "alice123"), "Front door");
		clearToasts();
		current().findViewById(R.id.snapbt).performClick();
		// Snapshots go under Monitor/SNAPSHOT/ followed by the logged-in user name, and the toast
		// shows that folder after the snapshoted text.
		File dir = new File(Environment.getExternalStorageDirectory(), "Monitor/SNAPSHOT/alice");
		assertEquals(string(R.string.snapshoted) + dir, waitForToast());
		File[] files = dir.listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().endsWith(".png"));
		byte[] png = Files.readAllBytes(files[0].toPath());
		// The first four bytes of every PNG file are 0x89 followed by P, N, G.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png, 4));
	}

	/** Plays a live stream on the player, on a surface that counts the frames posted, until one is. */
	private void showsFrames(P2P player) {
		AtomicInteger posted = new AtomicInteger();
		// Frames are drawn into a 352x288 RGB_565 bitmap that plays the part of the screen.
		Bitmap screen = Bitmap.createBitmap(352, 288, Bitmap.Config.RGB_565);
		// A dynamic proxy implements SurfaceHolder: lockCanvas returns a canvas over that bitmap,
		// unlockCanvasAndPost bumps the counter, and every other method returns null.
		player.setmSurfaceHolder((SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[] { SurfaceHolder.class }, (proxy, method, args) -> {
					if (method.getName().equals("unlockCanvasAndPost")) {
						posted.incrementAndGet();
					}
					return method.getName().equals("lockCanvas") ? new Canvas(screen) : null;
				}));
		player.initP2PVideo("rtsp://127.0.0.1:554/live", "127.0.0.1", "alice", "34020001-ch01_1", 1);
		player.startVideo();
		waitFor(() -> posted.get() > 0);
		player.release();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aLiveViewWithAProgressListenerShowsItsFrames() {
		P2P player = new P2P(RuntimeEnvironment.getApplication());
		player.setProgressListener(progress -> { });
		showsFrames(player);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aLiveViewShowsFullHdFrames() {
		P2P player = new P2P(RuntimeEnvironment.getApplication());
		// The decoder replaced through reflection reports 1920x1080, so the frames it describes
		// are far larger than the 352x288 screen.
		ReflectionHelpers.setField(player, "mPlayer", new FFMpegPlayer() { // a decoder of 1920x1080 frames
			public int getVideoWidth() {
				return 1920;
			}

			public int getVideoHeight() {
				return 1080;
			}
		});
		showsFrames(player);
	}

	@Test
	public void tappingTheVideoShowsItFullScreenAndBackBringsItHomeStillPlaying() {
		P2P player = play(cameraList("alice", "alice123"), "Front door");
		View home = current();
		// The click moves the same player view into PlayWindow, so the player's grandparent
		// becomes the current window.
		player.performClick();
		assertEquals("PlayWindow", Start.shown(activity));
		assertSame(current(), player.getParent().getParent());

		// Back restores the very same DevicePlayWindow object, with the player put back inside it
		// and still playing.
		back();
		assertSame(home, current());
		assertEquals("DevicePlayWindow", Start.shown(activity));
		assertTrue(views(home, P2P.class).contains(player));
		assertTrue(player.isPlaying());
	}

	@Test
	public void aLiveViewAskedJustBeforeATwoCameraStreamKeepsItsOwnKey() {
		login("alice", "alice123");
		RTSPModel rtsp = RTSPModel.getInstance();
		rtsp.setObserver(null); // no window takes these replies
		String user = LoginModel.getInstance().getUserName(), token = LoginModel.getInstance().getUserInfo().getValidateToken();
		// Two requests go out back to back, a single view for ch02 and a two-camera slot for ch01;
		// each reply must land in its own fields, so neither key overwrites the other.
		rtsp.requestRTSP(user, token, "34020001-ch02_1");
		rtsp.requestMutiOneRTSP(user, token, "34020001-ch01_1");
		waitFor(() -> rtsp.getRTSPURL() != null && rtsp.getRTSPURLmuti1() != null);
		assertEquals(streamKey("34020001-ch02_1"), rtsp.getdecryptString());
		assertEquals(streamKey("34020001-ch01_1"), rtsp.getdecryptStringmuti1());
	}

	@Test
	public void aTapOnTheWaitImageFullScreenHidesIt() {
		ListView list = cameraList("alice", "alice123");
		// The row is clicked without waiting for a picture, so the wait image is still up when the
		// view goes full screen.
		list.performItemClick(row(list, 0), 0, 0);
		P2P player = views(current(), P2P.class).get(0);
		player.performClick();
		assertEquals("PlayWindow", Start.shown(activity));
		// In the full-screen layout the wait image is the first child of the second child of the
		// player's parent.
		View wait = ((ViewGroup) ((ViewGroup) player.getParent()).getChildAt(1)).getChildAt(0);
		assertTrue(wait.isShown());
		wait.performClick();
		assertFalse(wait.isShown());
	}

	@Test
	public void aReplyThatReachesAClosedLiveViewIsDropped() {
		play(cameraList("alice", "alice123"), "Front door");
		DevicePlayWindow live = (DevicePlayWindow) current();
		back();
		// A reply handed to the live view after it closed must not reopen it; the main menu stays
		// current.
		live.handleEvent(0, "", 16);
		assertEquals("MainIndexSlipMenuWindow", Start.shown(activity));
	}

	@Test
	public void twoChosenCamerasPlayTogether() throws Exception {
		cameraList("alice", "alice123");
		// The title bar's right button opens the two-camera window, and its choice dialog appears
		// within 100 ms of looper time.
		tapTitleRight();
		assertEquals("MutiPlayerWinodw", Start.shown(activity));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		MultiChoicDialog dialog = (MultiChoicDialog) ShadowDialog.getLatestDialog();
		ListView choices = views(dialog.getWindow().getDecorView(), ListView.class).get(0);
		// Three choices for alice's four cameras; picking the first and third closes the dialog,
		// and the two players get the keys of ch01 and ch03.
		assertEquals(3, choices.getAdapter().getCount());
		choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
		choices.performItemClick(choices.getAdapter().getView(2, null, choices), 2, 2);
		assertFalse(dialog.isShowing());
		List<P2P> players = views(current(), P2P.class);
		waitFor(() -> players.get(0).isPlaying() && players.get(1).isPlaying());
		assertEquals(streamKey("34020001-ch01_1"), key(players.get(0)));
		assertEquals(streamKey("34020001-ch03_1"), key(players.get(1)));
	}

	@Test
	public void closingTheChoiceWithOneCameraLetsBackLeave() {
		cameraList("alice", "alice123");
		tapTitleRight();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		MultiChoicDialog dialog = (MultiChoicDialog) ShadowDialog.getLatestDialog();
		ListView choices = views(dialog.getWindow().getDecorView(), ListView.class).get(0);
		choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
		// Cancelling with only one camera chosen, then pressing Back, leaves the two-camera window
		// for the main menu.
		dialog.cancel();
		ShadowLooper.idleMainLooper();
		back();
		ShadowLooper.idleMainLooper();
		assertEquals("MainIndexSlipMenuWindow", Start.shown(activity));
	}

	/** No window builds the list with a progress bar, so this drives its paging directly. */
	@Test
	public void pagedRowsAreAddedOnTheListsThreadAndNotAfterRelease() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// One Frontend row and a progress bar; onScroll with first 0, 1 visible and 1 in total
		// reports the list scrolled to its end, which starts paging on a worker thread.
		DeviceListAdapter adapter = new DeviceListAdapter(app, new ArrayList<>(List.of(new Frontend())), new ProgressBar(app));
		adapter.onScroll(null, 0, 1, 1);
		// Sleeps in 20 ms steps, up to 250 times or 5 s in all, until the worker has posted
		// something to the main looper.
		for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(20);
		}
		// Until the main looper runs the posted work, the count stays at the single starting row.
		assertEquals("the worker leaves the shown list alone", 1, adapter.getCount());
		adapter.release();
		shadowOf(Looper.getMainLooper()).idle();
		// After release and the queued work has run, the count is 0: the posted page added no rows
		// to the released adapter.
		assertEquals(0, adapter.getCount());
	}

	@Test
	public void twoCamerasNeedTwoOnline() {
		// bob's list has fewer than two online cameras, so the two-camera view refuses with the
		// cannotmuti toast and the main menu stays current.
		cameraList("bob", "bob2024");
		clearToasts();
		tapTitleRight();
		assertEquals(string(R.string.cannotmuti), waitForToast());
		assertEquals("MainIndexSlipMenuWindow", Start.shown(activity));
	}
}
