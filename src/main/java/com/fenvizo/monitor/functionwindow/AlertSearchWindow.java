/*
 * Builds an alarm search screen: a title bar whose left button asks the inherited listener to show
 * the menu, a date button with start and end time spinners, and a device list filled from
 * DeviceListModel. init() runs inside BaseWindow's constructor, opens the loading dialog and asks
 * the model for the user's devices with this window as observer. The reply comes through
 * handleEvent and is posted to the handler, which refreshes the adapter and closes the dialog.
 * Tapping a device packs its channel, the chosen date and the time range into a map and switches
 * to the alarm result window.
 */
package com.fenvizo.monitor.functionwindow;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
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

/**
 *报警设置选择窗口 
 *
 */
public class AlertSearchWindow extends MenuWindow implements HandleObserver{
	/**
	 * Start-hour spinner; its position indexes OtherUtils.getTime() for both the range check and
	 * the start time. These fields have no initializers, so values set by init() during the
	 * superclass constructor survive; adding "= null" here would wipe them.
	 */
	Spinner spinner;
	Spinner endtimespinner;//结束时间
	Button datepicker;
	/**
	 * Kept in step with the adapter: the handler replaces both with the model's devices, so
	 * list.get(position) matches the tapped row.
	 */
	ArrayList<Frontend> list;
	DeviceListAdapter listadapter ;
	
	public AlertSearchWindow(Context context) {
		super(context);
	}

	@Override
	public boolean onBackEvent() {
		return false;
	}

	@Override
	public void onClick(View v) {
		
	}
	

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}

	/**
	 * The views and adapter must exist before the request, since a reply posts to the handler that
	 * writes into listadapter; the loading dialog opened here is closed by the handler for every
	 * reply.
	 */
	@Override
	public void init() {
		initTitleBar();
		initDataPick();
		initDeviceList();

		NetUtil.openLoaddialog();
		
		DeviceListModel.getInstance().setObserver(this);
		DeviceListModel.getInstance().requestDeviceList(LoginModel.getInstance().getUserName(),
				LoginModel.getInstance().getUserInfo().getValidateToken());
		
	}
	private void initDeviceList() {
		ListView lv = new ListView(AppEngine.getInstance().getContext());
		lv.setDivider(new ColorDrawable(AppEngine.getInstance().getResource()
				.getColor(R.color.listlinecolor)));
		lv.setDividerHeight(1);
		lv.setCacheColorHint(0);
		// Starts with whatever the model already holds; the fresh list arrives later in the
		// handler.
		list = DeviceListModel.getInstance().getDevices();
		listadapter = new DeviceListAdapter(AppEngine.getInstance().getContext(), list,true);
		lv.setAdapter(listadapter);
		lv.setOnScrollListener(listadapter);
		LinearLayout.LayoutParams listtp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		addView(lv, listtp);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Equal or reversed positions are rejected: start 5 with end 5 shows the time
				// error, start 5 with end 6 goes through. The defaults 0 and 24 pass.
				if (spinner.getSelectedItemPosition()>=endtimespinner.getSelectedItemPosition()) {
					MyToast.makeText(R.string.timeerror).show();
				}else {
					Frontend frontend = list.get(position);
					HashMap<String,Object> hm = new HashMap<String, Object>();
					hm.put("channelsip", frontend.getSipUid());
					// One-based row number of the tapped device.
					hm.put("selectindex", position + 1);
					//传递开始和结束时间下角标
					hm.put("starttimeindex", spinner.getSelectedItemPosition());
					hm.put("endtimeindex", endtimespinner.getSelectedItemPosition());
					hm.put("selectindex", position + 1);
					// Each bound is the date button's text, a space, the chosen time entry and
					// ":00"; the result window also gets the raw indexes and the date alone.
					hm.put("starttime", datepicker.getText()+" "+OtherUtils.getTime()[spinner.getSelectedItemPosition()]+":00");
					hm.put("endtime", datepicker.getText()+" "+OtherUtils.getTime()[endtimespinner.getSelectedItemPosition()]+":00");
					hm.put("date", datepicker.getText());
					WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_ALERTRESULT,hm);
				}
			}
		});
	}
	

	private void initDataPick() {
		LayoutInflater inflater = (LayoutInflater) AppEngine.getInstance()
				.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.datepicklayout, null);
		datepicker = (Button)view.findViewById(R.id.date);
		datepicker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createDateDialog();

			}
		});
		// The button's text is the chosen date, read back when a device is tapped; it starts as
		// today.
		datepicker.setText(OtherUtils.dateToString(new Date()));

		spinner = (Spinner)view.findViewById(R.id.starttime);
		ArrayAdapter<String> starttimeadapter = new ArrayAdapter<String>(
				AppEngine.getInstance().getContext(),
				android.R.layout.simple_spinner_item, OtherUtils.getTime());
		starttimeadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(starttimeadapter);
		spinner.setSelection(0, true);
		// Only the start spinner right-aligns its selected view; the cast relies on
		// simple_spinner_item being a single TextView.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				((TextView) view).setGravity(android.view.Gravity.RIGHT);
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		//结束时间
		endtimespinner = (Spinner)view.findViewById(R.id.endtime);
		ArrayAdapter<String> endtimeadapter = new ArrayAdapter<String>(
				AppEngine.getInstance().getContext(),
				android.R.layout.simple_spinner_item, OtherUtils.getTime());
		endtimeadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		endtimespinner.setAdapter(endtimeadapter);
		// End defaults to position 24, so the time list is expected to hold at least 25 entries;
		// with start at 0 a fresh screen has a valid range.
		endtimespinner.setSelection(24, true);

		//将时间选择控件添加到窗口
		addView(view);
	}
	
	/**
	 * Opens a picker on today's date and writes the picked day back as year-month-day with
	 * zero-padded month and day.
	 */
	private void createDateDialog() {
		Calendar calendar = Calendar.getInstance();
		DatePickerView dpv = new DatePickerView(AppEngine.getInstance()
				.getContext(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// DatePicker months are zero-based: index 2 becomes "03", index 10 becomes "11".
				String curMon = ((monthOfYear + 1) < 10 ? "0"
						+ (monthOfYear + 1) : (monthOfYear + 1)).toString();
				// Pads days 1 to 9: day 7 gives "07", day 10 stays "10".
				String curday = ((dayOfMonth + 1) <= 10 ? ("0" + dayOfMonth) : String
						.valueOf(dayOfMonth));
				String text = new StringBuilder().append(year).append("-")
						.append(curMon).append("-").append(curday).toString();
				// When OtherUtils.DateCompare returns true the date is refused with a toast and
				// the button keeps its previous text.
				if (OtherUtils.DateCompare(text)) {
					MyToast.makeText(R.string.dateerror).show();
				} else {
					datepicker.setText(text);
				}
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dpv.myShow();
	}

	private void initTitleBar() {
		TitleBar tb = new TitleBar(AppEngine.getInstance().getContext());
		tb.setWidth(AppEngine.getInstance().getWidth());
		tb.setBackColor(AppEngine.getInstance().getResource()
				.getColor(R.color.titlebackcolor));
		tb.setHeight(AppEngine.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.titlebarheight));
		tb.setTitle(AppEngine.getInstance().getResource()
				.getText(R.string.alertsearchtitle).toString());
		tb.setTextSize(textsize);
		tb.setLeftBitmap(ImageUtils.CreatImage(R.drawable.titleleft),
				ImageUtils.CreatImage(R.drawable.titleleft));
		tb.setListener(new TitleBarListener() {
			@Override
			public void onTitleClick(boolean isleftbutton) {
				if (isleftbutton) {
					// listener is inherited and may be unset; the menu request is then skipped.
					if (listener != null) {
						listener.onShowMenu();
					}
				}
			}
		});
		addComponentView(tb);
	}

	/**
	 * 销毁一个view
	 */
	@Override
	public void release() {
		// Drops the views and list, releases the adapter and the shared DeviceListModel, then lets
		// BaseWindow remove all child views.
		spinner = null;
		endtimespinner=null;
		datepicker = null;
		list = null;
		if (listadapter != null) {
			listadapter.release();
			listadapter = null;
		}
		DeviceListModel.getInstance().release();
		super.release();
	}
	/**
	 * Runs on the thread that built the window. what is the observer index: on 0 the model's
	 * result code picks between refreshing the list and a network error toast; otherwise obj is
	 * shown as the toast text.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			String tip = (String) msg.obj;
			if (what == 0) {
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
			// Closed for every outcome, pairing with the dialog opened in init.
			NetUtil.closeLoaddialog();
		};
	};

	@Override
	public void handleEvent(int index, String str, int event) {
		// handler is set by a field initializer, which runs only after BaseWindow's constructor
		// has called init() and sent the request; a reply arriving in that gap finds it null, so
		// the call waits 100 ms first.
		if (handler == null) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Views are touched only in handleMessage, on the handler's thread, not here.
		Message msg = new Message();
		msg.obj = str;
		msg.what = index;
		handler.sendMessage(msg);
	}
}
