/*
 * Drives the TV remote screen for one SmartDevice: it builds the key layout, turns presses into
 * set-state requests on RoomDeviceModel and shows each result as a toast. Touch keys send on
 * release, click keys send on click, and a long press on any key sends at once. Every request
 * carries the device type and address, "7", the key from getKeyForId, and "2" for a short press or
 * "1" for a long press. The longClick flag links onLongClick to onTouch, so a released long press
 * is not sent twice. Replies arrive through handleEvent and are passed to a Handler, which shows
 * the text and closes the loading dialog.
 */
package com.fenvizo.monitor.functionwindow;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvizo.monitor.dataobject.KeyValue;
import com.fenvizo.monitor.dataobject.SmartDevice;
import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.httpEngine.HandleObserver;
import com.fenvizo.monitor.listener.TitleBarListener;
import com.fenvizo.monitor.model.LoginModel;
import com.fenvizo.monitor.model.ModelBase;
import com.fenvizo.monitor.model.RoomDeviceModel;
import com.fenvizo.monitor.ui.MyToast;
import com.fenvizo.monitor.ui.TitleBar;
import com.fenvizo.monitor.util.ImageUtils;
import com.fenvizo.monitor.util.NetUtil;
import com.fenvizo.monitor.util.StringUtils;
import com.drasalor.R;

public class TVCtrlWindow extends BaseWindow implements OnLongClickListener,
		HandleObserver {
	/**
	 * The device whose type and address go into every request; the constructor casts its object
	 * argument to it, so that argument must be a SmartDevice.
	 */
	SmartDevice sd;
	ImageView ctrlback;
	Button bt1, bt2, bt3;
	Dialog tipDialog;
	EditText edit;

	/**
	 * Set by onLongClick and read on ACTION_UP in onTouch, so a key whose long press already sent
	 * a request does not send again when released.
	 */
	private boolean longClick;

	public TVCtrlWindow(Context context, Object ob) {
		super(context, ob);
		sd = (SmartDevice) ob;
	}

	@Override
	public void release() {
		// Drops the device and view references before the base class releases the window.
		sd = null;
		bt1 = null;
		bt2 = null;
		bt3 = null;
		edit = null;
		ctrlback = null;
		super.release();
	}

	/**
	 * Maps a key view's id to its KeyValue key; an id not listed here yields the empty string,
	 * which is still passed on as the key.
	 */
	private String getKeyForId(int buttonid) {
		String key = "";
		switch (buttonid) {
		case R.id.mode:
			key = KeyValue.KEY_MODE;
			break;
		case R.id.back:
			key = KeyValue.KEY_BACK;
			break;
		case R.id.up:
			key = KeyValue.KEY_UP;
			break;
		case R.id.down:
			key = KeyValue.KEY_DOWN;
			break;
		case R.id.left:
			key = KeyValue.KEY_LEFT;
			break;
		case R.id.right:
			key = KeyValue.KEY_RIGHT;
			break;
		case R.id.voice:
			key = KeyValue.KEY_VOISE;
			break;
		case R.id.close:
			key = KeyValue.KEY_CLOSE;
			break;
		case R.id.ok:
			key = KeyValue.KEY_OK;
			break;
		case R.id.tvadd:
			key = KeyValue.KEY_ADD;
			break;
		case R.id.tvnoadd:
			key = KeyValue.KEY_NOADD;
			break;
		case R.id.tvdown:
			key = KeyValue.KEY_TVDOWN;
			break;
		case R.id.tvup:
			key = KeyValue.KEY_TVUP;
			break;
		case R.id.button1:
			key = KeyValue.KEY_BTONE;
			break;
		case R.id.button2:
			key = KeyValue.KEY_BTTWO;
			break;
		case R.id.button3:
			key = KeyValue.KEY_BTTHREE;
			break;
		default:
			break;
		}
		return key;
	}

	@Override
	public void onClick(View view) {
		// Only back, mode, close, voice and the three custom buttons have click listeners, so only
		// they reach this method.
		int id = view.getId();
		NetUtil.openLoaddialog(false);
		// The observer is set before each request so the reply comes back to this window's
		// handleEvent.
		RoomDeviceModel.getInstance().setObserver(this);
		RoomDeviceModel.getInstance().requestsetroomdevicestate(sd.getType(),
				sd.getDevAddr(), "7", getKeyForId(id), "2");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Serves the nine keys with touch listeners: the four arrows, ok, tvadd, tvnoadd, tvup and
		// tvdown.
		int id = v.getId();
		// On press, the backdrop image is swapped to show which key is held.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A long press on a key without this listener leaves the flag set, so each press
			// clears it too.
			longClick = false;
			if (id == R.id.down) {
				ctrlback.setBackgroundResource(R.drawable.tvctrlbackdown);
			} else if (id == R.id.up) {
				ctrlback.setBackgroundResource(R.drawable.tvctrlbackup);
			} else if (id == R.id.left) {
				ctrlback.setBackgroundResource(R.drawable.tvctrlbackleft);
			} else if (id == R.id.right) {
				ctrlback.setBackgroundResource(R.drawable.tvctrlbackright);
			} else if (id == R.id.ok) {
				ctrlback.setBackgroundResource(R.drawable.tvctrlbackok);
			} else if (id == R.id.tvadd) {
				// The volume and channel keys reuse the ok highlight image.
				ctrlback.setBackgroundResource(R.drawable.tvctrlbackok);
			} else if (id == R.id.tvnoadd) {
				ctrlback.setBackgroundResource(R.drawable.tvctrlbackok);
			} else if (id == R.id.tvup) {
				ctrlback.setBackgroundResource(R.drawable.tvctrlbackok);
			} else if (id == R.id.tvdown) {
				ctrlback.setBackgroundResource(R.drawable.tvctrlbackok);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// a long click has already sent its own request
			if (!longClick) {

				NetUtil.openLoaddialog(false);
				RoomDeviceModel.getInstance().setObserver(this);
				RoomDeviceModel.getInstance().requestsetroomdevicestate(
						sd.getType(), sd.getDevAddr(), "7", getKeyForId(id),
						"2");

			}
			// Every release restores the plain backdrop and clears the flag, ready for the next
			// press.
			ctrlback.setBackgroundResource(R.drawable.tvctrlback);
			longClick = false;
		}
		// Returning false lets the view keep handling the event, so its long-click detection still
		// runs and can set longClick before ACTION_UP.
		return false;
	}

	@Override
	public void init() {
		inittitlebar();
		inittvview();
	}

	private void inittvview() {
		LayoutInflater inflater = (LayoutInflater) AppEngine.getInstance()
				.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.tvlayout, null);
		ImageButton down = (ImageButton) layout.findViewById(R.id.down);
		ImageButton up = (ImageButton) layout.findViewById(R.id.up);
		ImageButton left = (ImageButton) layout.findViewById(R.id.left);
		ImageButton right = (ImageButton) layout.findViewById(R.id.right);
		// Keys wired for touch send on finger release. The others below use click listeners, and
		// all sixteen keys also get a long-click listener.
		down.setOnTouchListener(this);
		up.setOnTouchListener(this);
		left.setOnTouchListener(this);
		right.setOnTouchListener(this);

		Button back = (Button) layout.findViewById(R.id.back);
		Button mode = (Button) layout.findViewById(R.id.mode);
		TextView ok = (TextView) layout.findViewById(R.id.ok);
		ok.setOnTouchListener(this);
		ImageButton close = (ImageButton) layout.findViewById(R.id.close);
		ImageButton voice = (ImageButton) layout.findViewById(R.id.voice);

		ImageButton tvadd = (ImageButton) layout.findViewById(R.id.tvadd);
		ImageButton tvup = (ImageButton) layout.findViewById(R.id.tvup);
		ImageButton tvdown = (ImageButton) layout.findViewById(R.id.tvdown);
		ImageButton tvnoadd = (ImageButton) layout.findViewById(R.id.tvnoadd);
		tvadd.setOnTouchListener(this);
		tvup.setOnTouchListener(this);
		tvdown.setOnTouchListener(this);
		tvnoadd.setOnTouchListener(this);

		ctrlback = (ImageView) layout.findViewById(R.id.ctrlback);

		bt1 = (Button) layout.findViewById(R.id.button1);
		bt2 = (Button) layout.findViewById(R.id.button2);
		bt3 = (Button) layout.findViewById(R.id.button3);
		// A saved label is stored under user name + "tv" + the button's numeric resource id. For a
		// user "u" that is "utv" followed by the digits of the id. showselfdegineDialog writes the
		// same key, so the two must build it the same way.
		String s = AppEngine.getInstance().getSharedPreferences()
				.getString(LoginModel.getInstance().getUserName() + "tv" + R.id.button1, null);
		if (s != null)
			bt1.setText(s);
		s = AppEngine.getInstance().getSharedPreferences()
				.getString(LoginModel.getInstance().getUserName() + "tv" + R.id.button2, null);
		if (s != null)
			bt2.setText(s);
		s = AppEngine.getInstance().getSharedPreferences()
				.getString(LoginModel.getInstance().getUserName() + "tv" + R.id.button3, null);
		if (s != null)
			bt3.setText(s);

		back.setOnClickListener(this);
		mode.setOnClickListener(this);
		close.setOnClickListener(this);
		voice.setOnClickListener(this);
		bt1.setOnClickListener(this);
		bt2.setOnClickListener(this);
		bt3.setOnClickListener(this);
		down.setOnLongClickListener(this);
		up.setOnLongClickListener(this);
		left.setOnLongClickListener(this);
		right.setOnLongClickListener(this);
		back.setOnLongClickListener(this);
		mode.setOnLongClickListener(this);
		ok.setOnLongClickListener(this);
		close.setOnLongClickListener(this);
		voice.setOnLongClickListener(this);
		tvadd.setOnLongClickListener(this);
		tvup.setOnLongClickListener(this);
		tvdown.setOnLongClickListener(this);
		tvnoadd.setOnLongClickListener(this);
		bt1.setOnLongClickListener(this);
		bt2.setOnLongClickListener(this);
		bt3.setOnLongClickListener(this);
		// The title bar is added in inittitlebar before this layout, since init calls that first.
		addView(layout);
	}

	private void inittitlebar() {
		Context context = AppEngine.getInstance().getContext();
		TitleBar tb = new TitleBar(context);
		tb.setWidth(AppEngine.getInstance().getWidth());
		tb.setTextSize(AppEngine.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.textsize));
		tb.setBackColor(AppEngine.getInstance().getResource()
				.getColor(R.color.titlebackcolor));
		tb.setLeftBitmap(ImageUtils.CreatImage(R.drawable.titleback),
				ImageUtils.CreatImage(R.drawable.titlebackselect));
		tb.setHeight(AppEngine.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.titlebarheight));
		tb.setTitle(AppEngine.getInstance().getResource()
				.getText(R.string.tvtitle).toString());
		tb.setListener(new TitleBarListener() {

			@Override
			public void onTitleClick(boolean isleftbutton) {
				// Both title bar buttons lead to the engine's back action, whichever one was
				// tapped.
				AppEngine.getInstance().onBack();
			}
		});
		this.addComponentView(tb);
	}

	@Override
	public boolean onBackEvent() {
		// Returns false for the back event and leaves its handling to the caller.
		return false;
	}

	@Override
	public boolean onLongClick(View v) {
		int id = v.getId();
		// Set before the request so the ACTION_UP that follows skips its own send.
		longClick = true;
		// The three custom buttons open the rename dialog instead of sending right away. Their
		// request is sent only after a label is saved.
		if (id == R.id.button1) {
			showselfdegineDialog(id);
		} else if (id == R.id.button2) {
			showselfdegineDialog(id);
		} else if (id == R.id.button3) {
			showselfdegineDialog(id);
		} else {
			NetUtil.openLoaddialog(true);
			RoomDeviceModel.getInstance().setObserver(this);
			RoomDeviceModel
					.getInstance()
					.requestsetroomdevicestate(sd.getType(),
							sd.getDevAddr(), "7", getKeyForId(id), "1");
		}
		// Returning true consumes the long press, so no click follows it on the click-listener
		// keys.
		return true;
	}

	/**
	 * Shows replies and closes the loading dialog on the thread that created this Handler. what
	 * holds the result code and obj the message text.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int cmd = msg.what;
			String str = (String) msg.obj;
			// A success with an empty message shows no toast, which is how handleEvent keeps
			// replies to other request types quiet.
			if (cmd == 0) {
				if (!StringUtils.isEmpty(str)) {
					MyToast.makeText(str).show();
				}
			} else {
				MyToast.makeText(str).show();
			}
			// The loading dialog opened before each request is closed here whatever the result.
			NetUtil.closeLoaddialog();
		}

	};

	@Override
	public void handleEvent(int result, String reason, int businesstype) {
		if (handler == null) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Message msg = new Message();
		// On success the reply text is replaced with a local string: the learning message if the
		// model reports learning, otherwise the sent message. A failure keeps the reason it
		// received.
		if (result == 0) {
			if (businesstype == ModelBase.requestsetroomdevicestate) {
				if (RoomDeviceModel.getInstance().islearning()) {
					reason = AppEngine.getInstance().getResource()
							.getString(R.string.learnsucc);
				} else {
					reason = AppEngine.getInstance().getResource()
							.getString(R.string.sendingsucc);
				}
			} else {
				// Successful replies to other request types get an empty reason, so the handler
				// shows no toast for them.
				reason = "";
			}
		}
		msg.obj = reason;
		msg.what = result;
		handler.sendMessage(msg);
	}

	/************************* 自定义dialog ****************************/

	private void showselfdegineDialog(final int id) {
		// Any earlier dialog is dismissed and dropped, so only one rename dialog is open at a
		// time.
		if (tipDialog != null) {
			if (tipDialog.isShowing())
				tipDialog.dismiss();
			tipDialog = null;
		}
		tipDialog = new Dialog(AppEngine.getInstance().getContext());
		tipDialog.getWindow();
		tipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		tipDialog.setContentView(R.layout.selfdefineldialog);
		tipDialog.setCanceledOnTouchOutside(true);
		edit = (EditText) tipDialog.findViewById(R.id.edit_text);
		edit.setSingleLine(true);
		// The field is filled with the saved label, or with nothing if none was stored.
		String text = AppEngine.getInstance().getSharedPreferences()
				.getString(LoginModel.getInstance().getUserName() + "tv" + id, "");
		edit.setText(text);
		Button bt = (Button) tipDialog.findViewById(R.id.ok);
		bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty entry does nothing: the dialog stays open and nothing is saved or sent.
				if (StringUtils.isEmpty(edit.getText().toString()))
					return;
				// Only the three custom buttons open this dialog, so the final else handles
				// button3.
				if (id == R.id.button1) {
					bt1.setText(edit.getText());
					AppEngine
							.getInstance()
							.getSharedPreferences()
							.edit()
							.putString(
									LoginModel.getInstance().getUserName()
											+ "tv" + id,
									edit.getText().toString()).commit();
				} else if (id == R.id.button2) {
					bt2.setText(edit.getText());
					AppEngine
							.getInstance()
							.getSharedPreferences()
							.edit()
							.putString(
									LoginModel.getInstance().getUserName()
											+ "tv" + id,
									edit.getText().toString()).commit();
				} else {
					bt3.setText(edit.getText());
					AppEngine
							.getInstance()
							.getSharedPreferences()
							.edit()
							.putString(
									LoginModel.getInstance().getUserName()
											+ "tv" + id,
									edit.getText().toString()).commit();
				}
				// Once the label is saved, the key is sent with "1" like any other long press,
				// with the outer window as observer.
				tipDialog.dismiss();
				NetUtil.openLoaddialog(true);
				RoomDeviceModel.getInstance().setObserver(TVCtrlWindow.this);
				RoomDeviceModel.getInstance().requestsetroomdevicestate(
						sd.getType(), sd.getDevAddr(), "7",
						getKeyForId(id), "1");

			}
		});
		tipDialog.show();
	}
}
