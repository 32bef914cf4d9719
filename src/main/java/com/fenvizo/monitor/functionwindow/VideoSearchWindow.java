/*
 * Builds a recorded-video search screen: a title bar, a date button with start and end time
 * spinners, and a device list filled from DeviceListModel. init builds the views, registers this
 * window as the model's observer and requests the device list. The reply arrives through
 * handleEvent, which posts a Message to the handler so the list refresh and the closing of the
 * load dialog run on the handler's thread. Tapping a device checks the chosen time range, packs
 * the channel, indices, date and formatted times into a map and switches to the per-device search
 * window. release drops the view references and releases the adapter and the model.
 */
package com.fenvizo.monitor.functionwindow;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvizo.monitor.adapter.DeviceListAdapter;
import com.fenvizo.monitor.dataobject.Frontend;
import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.engine.WindowManager;
import com.fenvizo.monitor.httpEngine.HandleObserver;
import com.fenvizo.monitor.listener.TitleBarListener;
import com.fenvizo.monitor.model.DeviceListModel;
import com.fenvizo.monitor.model.LoginModel;
import com.fenvizo.monitor.ui.DatePickerView;
import com.fenvizo.monitor.ui.MyToast;
import com.fenvizo.monitor.ui.TitleBar;
import com.fenvizo.monitor.util.ImageUtils;
import com.fenvizo.monitor.util.NetUtil;
import com.fenvizo.monitor.util.OtherUtils;
import com.drasalor.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class VideoSearchWindow extends MenuWindow implements HandleObserver {

	/**
	 * Same list object the adapter shows; the handler replaces it with the model's latest device
	 * list after a successful reply.
	 */
	ArrayList<Frontend> list;
	DeviceListAdapter listadapter;
	Spinner spinner;
	Spinner endtimespinner;
	Button datepicker;

	public VideoSearchWindow(Context context) {
		super(context);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void init() {
		initTitleBar();
		initDataPick();
		initDeviceList();
		// The load dialog opened here is closed by the handler on every reply, successful or not.
		NetUtil.openLoaddialog();
		// The observer is registered before the request so the model's reply reaches handleEvent.
		DeviceListModel.getInstance().setObserver(this);
		DeviceListModel.getInstance().requestDeviceList(
				LoginModel.getInstance().getUserName(),
				LoginModel.getInstance().getUserInfo().getValidateToken());
	}

	private void initTitleBar() {
		TitleBar tb = new TitleBar(AppEngine.getInstance().getContext());
		tb.setWidth(AppEngine.getInstance().getWidth());
		tb.setBackColor(AppEngine.getInstance().getResource()
				.getColor(R.color.titlebackcolor));
		tb.setHeight(AppEngine.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.titlebarheight));
		tb.setTitle(AppEngine.getInstance().getResource()
				.getText(R.string.searchvideotitle).toString());
		tb.setTextSize(textsize);
		tb.setLeftBitmap(ImageUtils.CreatImage(R.drawable.titleleft),
				ImageUtils.CreatImage(R.drawable.titleleft));
		tb.setListener(new TitleBarListener() {

			@Override
			public void onTitleClick(boolean isleftbutton) {
				// Only the left button reacts; the menu callback is skipped while no listener is
				// set.
				if (isleftbutton) {
					if (listener != null)
						listener.onShowMenu();
				}

			}
		});
		addComponentView(tb);
	}

	@SuppressWarnings("deprecation")
	private void initDataPick() {

		View view = ((LayoutInflater) AppEngine.getInstance().getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.datepicklayout, null);
		datepicker = (Button) view.findViewById(R.id.date);
		datepicker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createDateDialog();
			}
		});
		// The button text is the selected date, today by default, and is later joined directly
		// into the start and end time strings.
		datepicker.setText(OtherUtils.dateToString(new Date()));
		spinner = (Spinner) view.findViewById(R.id.starttime);

		ArrayAdapter<String> starttimeadapter = new ArrayAdapter<String>(
				AppEngine.getInstance().getContext(),
				android.R.layout.simple_spinner_item, OtherUtils.getTime());
		starttimeadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setSelection(0, true);
		spinner.setAdapter(starttimeadapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				((TextView) view).setGravity(Gravity.RIGHT);
				// Called for each selection; the selected item's TextView is right-aligned first.
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		endtimespinner = (Spinner) view.findViewById(R.id.endtime);

		ArrayAdapter endtimeadapter = new ArrayAdapter<String>(
				AppEngine.getInstance().getContext(),
				android.R.layout.simple_spinner_item, OtherUtils.getTime());
		endtimeadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Index 24 is selected again after setAdapter so the default end entry is chosen once the
		// spinner has items.
		endtimespinner.setSelection(24, true);
		endtimespinner.setAdapter(endtimeadapter);
		endtimespinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				((TextView) view).setGravity(Gravity.RIGHT);
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		endtimespinner.setSelection(24, true);

		addView(view);
	}

	private void initDeviceList() {
		ListView lv = new ListView(AppEngine.getInstance().getContext());
		lv.setDivider(new ColorDrawable(AppEngine.getInstance().getResource()
				.getColor(R.color.listlinecolor)));
		lv.setDividerHeight(1);
		lv.setCacheColorHint(0);
		list = DeviceListModel.getInstance().getDevices();
		listadapter = new DeviceListAdapter(AppEngine.getInstance().getContext(), list,true);
		lv.setAdapter(listadapter);
		// The adapter also serves as the list's scroll listener.
		lv.setOnScrollListener(listadapter);
		LinearLayout.LayoutParams listtp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		addView(lv, listtp);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				// Both spinners show the same OtherUtils.getTime() array, so comparing indices
				// compares times; equal indices are rejected too, e.g. start 3 and end 3 shows the
				// time error toast.
				if (spinner.getSelectedItemPosition() >= endtimespinner
						.getSelectedItemPosition()) {
					MyToast.makeText(R.string.timeerror).show();
				} else {
					// index comes from the clicked row, so it addresses the same list the adapter
					// is showing.
					Frontend frontend = list.get(index);
					HashMap<String, Object> hm = new HashMap<String, Object>();
					hm.put("channelsip", frontend.getSipUid());
					hm.put("selectindex", index);
					hm.put("starttimeindex", spinner.getSelectedItemPosition());
					hm.put("endtimeindex",
							endtimespinner.getSelectedItemPosition());
					hm.put("selectindex", index);
					// Built as date text, a space, the time entry at the selected index and ":00".
					hm.put("starttime",
							datepicker.getText()
									+ " "
									+ OtherUtils.getTime()[spinner
											.getSelectedItemPosition()] + ":00");
					hm.put("endtime",
							datepicker.getText()
									+ " "
									+ OtherUtils.getTime()[endtimespinner
											.getSelectedItemPosition()] + ":00");
					// The date is also passed on its own so the target window gets it without
					// parsing starttime.
					hm.put("date", datepicker.getText());
					// The whole map is handed to the target window as its input.
					WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_VIDEOSEARCHBYDEVICE, hm);
				}

			}
		});

	}

	@Override
	public void release() {
		spinner = null;
		endtimespinner = null;
		datepicker = null;
		// The adapter is released before the model is released below.
		if (listadapter != null) {
			listadapter.release();
			listadapter = null;
		}
		list = null;
		DeviceListModel.getInstance().release();
		super.release();
	}

	private void createDateDialog() {

		// The dialog always opens on the current date, not on the date already shown on the
		// button.
		Calendar calendar = Calendar.getInstance();
		DatePickerView datePickerView = new DatePickerView(AppEngine.getInstance()
				.getContext(), new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int month,
					int dayOfMonth) {
				// month is zero-based, so it is shifted by one and padded to two digits: 8 gives
				// "09", 10 gives "11".
				String curMon = (month + 1 < 10) ? "0" + (month + 1)
						: String.valueOf(month + 1);
				String curday;
				// dayOfMonth + 1 <= 10 holds for days 1 to 9, which get a leading zero: 9 gives
				// "09", 10 gives "10".
				if ((dayOfMonth + 1) <= 10) {
					curday = "0" + dayOfMonth;
				} else {
					curday = String.valueOf(dayOfMonth);
				}
				String text = year + "-" + curMon + "-" + curday;
				// When DateCompare returns true the error toast is shown and the button keeps its
				// previous date.
				if (OtherUtils.DateCompare(text)) {
					MyToast.makeText(R.string.dateerror).show();
				} else {
					datepicker.setText(text);
				}
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
				.get(Calendar.DAY_OF_MONTH));
		datePickerView.myShow();
	}

	@Override
	public boolean onBackEvent() {
		return false;
	}

	/**
	 * msg.what 0 means the request finished; any other value carries a message text in msg.obj to
	 * show.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			String tip = (String) msg.obj;
			if (what == 0) {
				// A result code other than 0 leaves the list unchanged and shows a network error.
				if (DeviceListModel.getInstance().getResultCode() == 0) {
					list = DeviceListModel.getInstance().getDevices();
					listadapter.setList(list);
					listadapter.notifyDataSetChanged();
				} else {
					MyToast.makeText(R.string.neterror).show();
				}
			} else {
				MyToast.makeText(tip).show();
			}
			// Runs after each branch, so every reply closes the load dialog opened in init.
			NetUtil.closeLoaddialog();
		};
	};

	@Override
	public void handleEvent(int what, String tip, int event) {
		// If the handler is not yet set, the call waits 100 ms once and then sends anyway; an
		// interrupt is only printed.
		if (handler == null) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		// The what and tip values are carried over unchanged, so the handler sees them exactly as
		// the model reported them.
		Message msg = new Message();
		msg.obj = tip;
		msg.what = what;
		handler.sendMessage(msg);
	}

}
