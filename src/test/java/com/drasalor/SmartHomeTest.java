/*
 * Exercises the rooms feature against MonitorServer: the room list in CtrlWindow, a room's device
 * list in RoomDeviceWindow, and the dialogs and remote windows each device kind opens. Every check
 * pairs what the UI shows or toasts with the device entry the server holds, which device() finds
 * by devAddr. Helpers look views up by type under current(), so they must run after the window
 * they read is on screen. Toasts are cleared after each read, so the next wait sees only a new
 * one.
 */
package com.drasalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvizo.monitor.adapter.kaiguanListAdapter;
import com.fenvizo.monitor.functionwindow.CtrlWindow;
import com.fenvizo.monitor.ui.WiperSwitch;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import monitorserver.MonitorServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Issue 11: rooms, their devices, switches, curtains, the TV remote and the air conditioner. */
public class SmartHomeTest extends AppTestBase {

	/** Opens the rooms and waits for them; returns the room list. */
	private ListView rooms() {
		openRooms();
		// Rooms arrive by a later reply, so the wait on the child count is what ensures they have
		// loaded.
		ListView list = views(views(current(), CtrlWindow.class).get(0), ListView.class).get(0);
		waitFor(() -> list.getChildCount() > 0);
		return list;
	}

	/** Logs alice in and taps the rooms item of the main grid. */
	private void openRooms() {
		login("alice", "alice123");
		GridView grid = activity.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Matches the grid item whose string form contains the jiajucontrol label instead of
			// using a fixed position; every matching item is clicked.
			if (String.valueOf(grid.getAdapter().getItem(i)).contains(string(R.string.jiajucontrol))) {
				grid.performItemClick(null, i, i);
			}
		}
	}

	/** Opens room 0 (Living room) and waits for its devices. */
	private ListView devices() {
		return room(0, "TV and air conditioner");
	}

	/** Opens the room at this position and waits for the device to be listed. */
	private ListView room(int position, String device) {
		tap(rooms(), position);
		waitFor(() -> "RoomDeviceWindow".equals(Start.shown(activity)));
		ListView list = views(current(), ListView.class).get(0);
		// Waiting for the device name, not just the window, ensures the room's device reply has
		// been bound.
		waitFor(() -> names(list).contains(device));
		return list;
	}

	/** Switches to the bedroom with the title spinner and waits for its devices. */
	private void bedroom(ListView list) {
		((Spinner) current().findViewById(R.id.rightButton)).setSelection(1);
		// Spinner position 1 is the bedroom; the same list view is refilled, so the wait is on its
		// new contents.
		waitFor(() -> names(list).contains("Bedside socket"));
	}

	private void tap(AdapterView<?> list, int position) {
		// getChildAt takes an index among the visible rows, so the position is offset by the first
		// visible one: position 5 with first visible 3 passes child 2.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
	}

	/** Taps the device row with this remark. */
	private void tapDevice(ListView list, String remark) {
		// The index in names() is used as the adapter position; this holds while the list is
		// unscrolled and each row has one non-button text.
		tap(list, names(list).indexOf(remark));
	}

	private static List<String> names(View root) {
		List<String> names = new ArrayList<>();
		for (TextView t : views(root, TextView.class)) {
			// Button extends TextView, so row and dialog buttons are skipped, leaving only device,
			// room and way names.
			if (!(t instanceof Button)) {
				names.add(t.getText().toString());
			}
		}
		return names;
	}

	private static int art(View row) {
		// Reads which drawable resource the row's image was created from, through Robolectric's
		// drawable shadow.
		return shadowOf(((ImageView) row.findViewById(R.id.itemImage)).getDrawable()).getCreatedFromResId();
	}

	/** The dialog most recently shown, once it is showing and laid out. */
	private Dialog dialog(int viewId) {
		// Requiring the given view as well as a showing dialog keeps the test from reading a
		// dialog whose content is not yet there.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(viewId) != null);
		return ShadowDialog.getLatestDialog();
	}

	private JSONObject device(String addr) {
		// Only the first centre's devices are searched; the result is null when no device has this
		// address.
		for (Object o : MonitorServer.state().getJSONArray("centres").getJSONObject(0).getJSONArray("devices")) {
			if (addr.equals(((JSONObject) o).getString("devAddr"))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private String waitForNewToast() {
		String toast = waitForToast();
		// Clearing after the read makes the next call wait for a toast shown after this point.
		clearToasts();
		return toast;
	}

	private void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	/** Presses a view for the given time, as a finger would. */
	private void press(View v, long millis) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Idling the looper for the press time advances the clock between down and up, so 1000 ms
		// reads as a long press and 50 ms as a tap.
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
		v.dispatchTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Opens the infrared device's window, choosing TV (button 1) or AC (button 2) in its dialog. */
	private void openIr(ListView list, int choice, boolean remember) {
		tapDevice(list, "TV and air conditioner");
		Dialog d = dialog(R.id.rg);
		d.findViewById(choice).performClick();
		if (remember) {
			// Ticking cb before ok makes the choice remembered, so the device later opens its
			// remote window without the dialog.
			d.findViewById(R.id.cb).performClick();
		}
		d.findViewById(R.id.ok).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void theRoomsAreListedByName() {
		ListView list = rooms();
		assertEquals("MainIndexSlipMenuWindow", Start.shown(activity));
		// the room without a name is left out
		assertEquals(List.of("Living room", "Bedroom", "Study"), names(list));
	}

	@Test
	public void leavingTheRoomsBeforeTheirListLandsIsHarmless() throws Exception {
		openRooms();
		Handler handler = ReflectionHelpers.getField(views(current(), CtrlWindow.class).get(0), "handler");
		// Polls for up to 500 × 20 ms = 10 s on the test thread, without idling the main looper,
		// until message 0 is queued on CtrlWindow's handler (read by reflection). That message is
		// therefore still unhandled when back is pressed.
		for (int i = 0; i < 500 && !handler.hasMessages(0); i++) {
			Thread.sleep(20);
		}
		assertTrue(handler.hasMessages(0));
		back();
		assertEquals("MainWindow", Start.shown(activity));
	}

	@Test
	public void aRoomListsItsDevicesWithTheirArtAndTheSpinnerSwitchesRooms() {
		ListView list = devices();
		assertEquals(List.of("Hall lights", "Living room curtain", "TV and air conditioner"), names(list));
		// Each device kind is expected to show its own drawable: switch, curtain and infrared
		// here, and socket in the bedroom.
		assertEquals(R.drawable.kaiguan, art(list.getChildAt(0)));
		assertEquals(R.drawable.chuanlian, art(list.getChildAt(1)));
		assertEquals(R.drawable.hongwai, art(list.getChildAt(2)));
		TextView title = current().findViewById(R.id.titletext);
		assertEquals("Living room", title.getText().toString());

		bedroom(list);
		assertEquals(List.of("Bedside socket", "Bedroom curtains"), names(list));
		assertEquals(R.drawable.chazuo, art(list.getChildAt(0)));
		assertEquals("Bedroom", title.getText().toString());
	}

	@Test
	public void aRecycledRowsControlButtonOpensItsOwnDevice() {
		ListView list = room(2, "Blind 1");
		// Scrolling 20 px on each poll brings Blind 12 into a recycled row, whose control button
		// must still act on that blind's address, 0B12.
		assertFalse("the list shows fewer rows than the study has blinds", names(list).contains("Blind 12"));
		waitFor(() -> {
			list.scrollListBy(20);
			return names(list).contains("Blind 12");
		});
		View row = list.getChildAt(names(list).indexOf("Blind 12"));
		views(row, Button.class).get(0).performClick();
		dialog(R.id.kai).findViewById(R.id.kai).performClick();
		assertEquals(string(R.string.setsucc), waitForNewToast());
		assertEquals("open", device("0B12").getJSONArray("curtains").getString(0));
	}

	@Test
	public void switchesAndSocketsShowTheirWaysAndOkSetsThemOnTheServer() {
		ListView list = devices();
		tapDevice(list, "Hall lights");
		Dialog d = dialog(R.id.kaiguanlist);
		ListView ways = d.findViewById(R.id.kaiguanlist);
		waitFor(() -> ways.getChildCount() == 3);
		// state 5: ways 1 and 3 on
		assertEquals("5", ((kaiguanListAdapter) ways.getAdapter()).getStates());
		// Turning on the second way adds it to ways 1 and 3, so state 5 becomes 7 on the server
		// for 00A1.
		views(ways, WiperSwitch.class).get(1).performClick();
		d.findViewById(R.id.ok).performClick();
		assertEquals(string(R.string.setsucc), waitForNewToast());
		assertEquals(7, device("00A1").getIntValue("state"));

		// the dialog reads the kept state again
		tapDevice(list, "Hall lights");
		ListView again = dialog(R.id.kaiguanlist).findViewById(R.id.kaiguanlist);
		assertEquals("7", ((kaiguanListAdapter) again.getAdapter()).getStates());

		// a socket: one way, with the socket's art
		bedroom(list);
		tapDevice(list, "Bedside socket");
		d = dialog(R.id.kaiguanlist);
		ListView socket = d.findViewById(R.id.kaiguanlist);
		waitFor(() -> socket.getChildCount() == 1);
		assertEquals(R.drawable.chazuo, art(socket.getChildAt(0)));
		views(socket, WiperSwitch.class).get(0).performClick();
		d.findViewById(R.id.ok).performClick();
		assertEquals(string(R.string.setsucc), waitForNewToast());
		// The socket's single way turned on gives state 1 for 00A4.
		assertEquals(1, device("00A4").getIntValue("state"));
	}

	@Test
	public void aSwitchThatIsOfflineSaysSo() {
		ListView list = room(2, "Study lamp");
		tapDevice(list, "Study lamp");
		assertEquals(string(R.string.error_3), waitForNewToast());
	}

	@Test
	public void curtainButtonsOpenCloseAndStopTheCurtainOfTheirRow() {
		ListView list = devices();
		tapDevice(list, "Living room curtain");
		Dialog d = dialog(R.id.kai);
		// one curtain: the second row is hidden
		assertEquals(View.GONE, d.findViewById(R.id.chuanglianr).getVisibility());
		d.findViewById(R.id.kai).performClick();
		// The curtain button closes the dialog at once, before the reply's toast is awaited.
		assertFalse(d.isShowing());
		assertEquals(string(R.string.setsucc), waitForNewToast());
		assertEquals("open", device("00A2").getJSONArray("curtains").getString(0));

		bedroom(list);
		tapDevice(list, "Bedroom curtains");
		d = dialog(R.id.kai);
		assertEquals(View.VISIBLE, d.findViewById(R.id.chuanglianr).getVisibility());
		// Buttons ending in r act on the second curtain: stopr sets entry 1 to stopped, and guan
		// later sets entry 0 to closed, giving [closed, stopped].
		d.findViewById(R.id.stopr).performClick();
		assertEquals(string(R.string.setsucc), waitForNewToast());
		tapDevice(list, "Bedroom curtains");
		dialog(R.id.kai).findViewById(R.id.guan).performClick();
		assertEquals(string(R.string.setsucc), waitForNewToast());
		assertEquals(List.of("closed", "stopped"), device("00A5").getJSONArray("curtains").toJavaList(String.class));
	}

	@Test
	public void theTvRemoteLearnsOnALongPressAndSendsOnATap() {
		ListView list = devices();
		openIr(list, R.id.radioButton1, false);
		assertEquals("TVCtrlWindow", Start.shown(activity));
		View down = current().findViewById(R.id.down);

		press(down, 1000);
		assertEquals(string(R.string.learnsucc), waitForNewToast());
		// The long press on down teaches key "07"; the short press that follows sends that same
		// key.
		assertTrue(device("00A3").getJSONArray("learnedKeys").contains("07"));
		press(down, 50);
		assertEquals(string(R.string.sendingsucc), waitForNewToast());
		assertEquals("07", device("00A3").getString("lastSent"));

		// a key never learned is refused
		press(current().findViewById(R.id.up), 50);
		assertEquals(string(R.string.error_5), waitForNewToast());
	}

	@Test
	public void aCustomTvButtonIsRenamedAndLearnt() {
		ListView list = devices();
		openIr(list, R.id.radioButton1, false);
		Button custom = current().findViewById(R.id.button2);
		// The long click asks for a label; ok sets it as the button's text and learns key "15".
		custom.performLongClick();
		Dialog d = dialog(R.id.edit_text);
		((EditText) d.findViewById(R.id.edit_text)).setText("Netflix");
		d.findViewById(R.id.ok).performClick();
		assertEquals(string(R.string.learnsucc), waitForNewToast());
		assertEquals("Netflix", custom.getText().toString());
		assertTrue(device("00A3").getJSONArray("learnedKeys").contains("15"));
		// the next tap on a key still sends it
		press(current().findViewById(R.id.up), 50);
		assertEquals(string(R.string.error_5), waitForNewToast());

		// the choice was not remembered: the next tap asks again, and the label is kept
		back();
		assertEquals("RoomDeviceWindow", Start.shown(activity));
		openIr(list, R.id.radioButton1, false);
		assertEquals("Netflix", ((Button) current().findViewById(R.id.button2)).getText().toString());
	}

	@Test
	public void theAirConditionerSendsItsModesWithTheChosenTemperature() {
		ListView list = devices();
		openIr(list, R.id.radioButton2, true);
		assertEquals("AirCtrlWindow", Start.shown(activity));
		Button coldbt = current().findViewById(R.id.coldbt);
		// The cold temperature starts at 11°C, and cell 4 of the 9-cell picker gives 15°C, so the
		// cells run upward from 11°C by one degree.
		assertEquals("11°C", coldbt.getText().toString());

		// the picker stores the choice; a long press on the mode learns it
		coldbt.performClick();
		GridView cells = dialog(R.id.gridview).findViewById(R.id.gridview);
		waitFor(() -> cells.getChildCount() == 9);
		cells.getChildAt(4).performClick();
		assertEquals("15°C", coldbt.getText().toString());
		// Long-pressing cold opens the same picker, and choosing cell 4 there learns cold at 15°C.
		current().findViewById(R.id.cold).performLongClick();
		GridView learn = dialog(R.id.gridview).findViewById(R.id.gridview);
		waitFor(() -> learn.getChildCount() == 9);
		learn.getChildAt(4).performClick();
		assertEquals(string(R.string.learnsucc), waitForNewToast());

		current().findViewById(R.id.cold).performClick();
		assertEquals(string(R.string.sendingsucc), waitForNewToast());
		// The tap sends the code learned for cold at 15°C, "115", and marks cold as the checked
		// mode.
		assertEquals("115", device("00A3").getString("lastSent"));
		assertEquals(View.VISIBLE, current().findViewById(R.id.coldcheck).getVisibility());

		current().findViewById(R.id.dry).performLongClick();
		// Dry learns straight from its long press, with no picker; sending it moves the check mark
		// away from cold.
		assertEquals(string(R.string.learnsucc), waitForNewToast());
		current().findViewById(R.id.dry).performClick();
		assertEquals(string(R.string.sendingsucc), waitForNewToast());
		assertEquals("35", device("00A3").getString("lastSent"));
		assertEquals(View.INVISIBLE, current().findViewById(R.id.coldcheck).getVisibility());

		// the remembered choice opens the air conditioner straight away, with the stored temperature
		back();
		tapDevice(list, "TV and air conditioner");
		assertEquals("AirCtrlWindow", Start.shown(activity));
		assertEquals("15°C", ((Button) current().findViewById(R.id.coldbt)).getText().toString());

		// the grid reusing the learnt 15°C cell for 16°C renumbers, relabels and unmarks it
		current().findViewById(R.id.coldbt).performClick();
		GridView again = dialog(R.id.gridview).findViewById(R.id.gridview);
		waitFor(() -> again.getChildCount() == 9);
		// getView with position 5 and cell 4's view reuses that button, which must take the text
		// 16°C, the id 5 and the plain controlbt background.
		Button reused = (Button) again.getAdapter().getView(5, again.getChildAt(4), again);
		assertEquals("16°C", reused.getText().toString());
		assertEquals(5, reused.getId());
		assertEquals(R.drawable.controlbt, shadowOf(reused.getBackground()).getCreatedFromResId());
	}

	@Test
	public void backFromTheRemoteHandsTheRepliesToTheRoomAgain() {
		ListView list = devices();
		openIr(list, R.id.radioButton1, false);
		// A key sent on the remote makes TVCtrlWindow the receiver of replies before back hands
		// them to the room.
		current().findViewById(R.id.close).performClick();
		assertEquals(string(R.string.sendingsucc), waitForNewToast());
		back();
		tapDevice(list, "Hall lights");
		ListView ways = dialog(R.id.kaiguanlist).findViewById(R.id.kaiguanlist);
		// Reading state 5 shows the room window received the switch reply after back.
		assertEquals("5", ((kaiguanListAdapter) ways.getAdapter()).getStates());
	}
}
