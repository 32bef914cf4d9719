/*
 * Shows the recorded videos found for one device channel in a time range on a chosen day, and lets
 * the user search again or open a video for playback. The constructor reads the caller's map,
 * restores the device, date and time pickers, and starts a two-step search: a device video
 * request, then the video list request. The model reports each step through handleEvent, which
 * posts it to the handler; the handler chains the second step and fills the list adapter. The
 * search button repeats the same chain with new values, and tapping a row hands the adapter's list
 * to the playback window.
 */
package com.fenvizo.monitor.functionwindow;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvizo.monitor.adapter.VideoListAdapter;
import com.fenvizo.monitor.dataobject.Frontend;
import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.engine.WindowManager;
import com.fenvizo.monitor.httpEngine.HandleObserver;
import com.fenvizo.monitor.model.DeviceListModel;
import com.fenvizo.monitor.model.LoginModel;
import com.fenvizo.monitor.model.ModelBase;
import com.fenvizo.monitor.model.VideoSearchModel;
import com.fenvizo.monitor.ui.DatePickerView;
import com.fenvizo.monitor.ui.MyToast;
import com.fenvizo.monitor.util.LogUtil;
import com.fenvizo.monitor.util.NetUtil;
import com.fenvizo.monitor.util.OtherUtils;
import com.drasalor.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class VideoSearchWindowResult extends BaseWindow implements HandleObserver {
	private ArrayAdapter<String> adapter;
	Spinner spinner;
	private String channelsip;// 设备id
	private String starttime;// 开始时间
	private String endtime;// 结束时间
	TextView title;// 标题
	Spinner endtimespinner;// 结束时间
	ListView lv;// 列表
	Spinner startspinner;// 开始时间
	/**
	 * Only read in this class, as the page number passed to every video list request.
	 */
	int page = 1;

	/**
	 * Records whether the device step of the current search failed; the handler reads it when the
	 * video list step fails.
	 */
	private boolean firstrequestfail;

	VideoListAdapter listadapter;
	/**
	 * Negative message codes that tell the handler which of the four model callbacks it received.
	 */
	private final int EVENT_VIDEO_SUCC = -1;
	private final int EVENT_VIDEO_FAIL = -2;

	private final int EVENT_DEVICEVIDEO_SUCC = -3;
	private final int EVENT_DEVICEVIDEO_FAIL = -4;
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int index = msg.what;
			// handleEvent always puts the model's message text here, so the cast to String holds
			// for every code.
			String tip = (String) msg.obj;
			switch (index) {
			// Last step of a successful search: the adapter is given the model's current videos
			// and the loading dialog, opened when the search started, is closed.
			case EVENT_VIDEO_SUCC:
				VideoSearchModel.getInstance().nextrequestnotify(false);
				listadapter.setList(VideoSearchModel.getInstance().getVideos());
				listadapter.notifyRefresh();
				NetUtil.closeLoaddialog();
				break;
			case EVENT_VIDEO_FAIL:
				// The firstrequestfail flag is set only when this search's device step failed. In
				// that case a video list failure drops the footer and shows the server text.
				// Otherwise the list is refreshed with whatever the model holds.
				if (firstrequestfail) {
					listadapter.removeFooterView();
					VideoSearchModel.getInstance().nextrequestnotify(true);
					MyToast.makeText(tip).show();
				} else {
					VideoSearchModel.getInstance().nextrequestnotify(false);
					listadapter.setList(VideoSearchModel.getInstance().getVideos());
					listadapter.notifyRefresh();
				}
				NetUtil.closeLoaddialog();
				break;
			// The device step succeeded, so the flag is cleared and the video list is requested
			// with the same channel and times; the loading dialog stays open until that reply.
			case EVENT_DEVICEVIDEO_SUCC:
				firstrequestfail = false;
				VideoSearchModel.getInstance().reaquestVideoList(LoginModel.getInstance().getUserName(), LoginModel.getInstance().getUserInfo().getValidateToken(),
						page, channelsip, starttime, endtime);
				break;
			case EVENT_DEVICEVIDEO_FAIL:
				firstrequestfail = true;
				// A message ending in either login text stops the chain here, with the dialog
				// closed and the text shown. Any other device failure still goes on to the video
				// list request, now with the flag set.
				if (tip.endsWith(AppEngine.hanlogin) || tip.endsWith(AppEngine.timeoutlogin)) {
					NetUtil.closeLoaddialog();
					MyToast.makeText(tip).show();
					return;
				} else {
					VideoSearchModel.getInstance().reaquestVideoList(LoginModel.getInstance().getUserName(), LoginModel.getInstance().getUserInfo().getValidateToken(),
							page, channelsip, starttime, endtime);
				}
				break;
			}
		}
	};

	public VideoSearchWindowResult(Context context) {
		super(context);
	}

	/**
	 * The map must hold non-null "starttime", "endtime" and "date" values and Integer
	 * "starttimeindex", "endtimeindex" and "selectindex" values, or this throws. "channelsip" is
	 * optional and leaves the field null. The picker views are used right after super(context), so
	 * they must exist by then.
	 */
	public VideoSearchWindowResult(Context context, Object param) {
		super(context);
		HashMap<String, Object> hm = (HashMap<String, Object>) param;
		LogUtil.d(hm.get("channelsip"));
		if (hm.get("channelsip") != null) {
			channelsip = hm.get("channelsip").toString();
		}
		starttime = hm.get("starttime").toString();
		endtime = hm.get("endtime").toString();
		starttimeindex = (Integer) hm.get("starttimeindex");
		endtimeindex = (Integer) hm.get("endtimeindex");
		deviceindex = (Integer) hm.get("selectindex");
		hm.get("date").toString();
		datepicker.setText(hm.get("date").toString());
		// Restores the pickers to the caller's choices, so that a later search from this window
		// starts from the same selection.
		spinner.setSelection(deviceindex);
		startspinner.setSelection(starttimeindex);
		endtimespinner.setSelection(endtimeindex);
		NetUtil.openLoaddialog();
		// The observer is set before the request, so the model's replies reach this window's
		// handleEvent.
		VideoSearchModel.getInstance().setObserver(this);
		VideoSearchModel.getInstance().reaquestDeviceVideoList(LoginModel.getInstance().getUserName(), LoginModel.getInstance().getUserInfo().getValidateToken(), channelsip, starttime,
				endtime);
		// The spinner's entries follow the frontend channel array in order, so its selected
		// position indexes that array directly.
		title.setText(DeviceListModel.getInstance().getFrontendResult().getFrontendChannelArr()[spinner.getSelectedItemPosition()].getFrontendName());
	}

	@Override
	public void init() {
		textsize = AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.titletextsize);
		initTitleBar();
		initDataPick();
		initVideoList();
	}

	private void initTitleBar() {
		LayoutInflater baseinflater = (LayoutInflater) AppEngine.getInstance().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = baseinflater.inflate(R.layout.videotitlelayout, null);
		ImageView iv = (ImageView) view.findViewById(R.id.icon_left);
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppEngine.getInstance().onBack();
			}
		});
		title = (TextView) view.findViewById(R.id.titletext);
		title.setSingleLine(true);
		title.setEllipsize(TruncateAt.valueOf("MIDDLE"));
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		title.setText(R.string.searchvideo);
		title.setTextColor(textcolor);
		spinner = (Spinner) view.findViewById(R.id.rightButton);
		// Entries come from getDevicesName, in the same order as the frontend channel array that
		// the title, search and constructor index by spinner position.
		adapter = new ArrayAdapter<String>(AppEngine.getInstance().getContext(), android.R.layout.simple_spinner_item, getDevicesName());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The selected row's text is replaced by the fixed device label, so the spinner
				// keeps that label and the chosen device's name appears in the title instead.
				parent.setVisibility(View.GONE);
				TextView v = (TextView) view;
				v.setText(R.string.device);
				v.setTextColor(textcolor);
				parent.setVisibility(View.VISIBLE);
				title.setText(DeviceListModel.getInstance().getFrontendResult().getFrontendChannelArr()[spinner.getSelectedItemPosition()].getFrontendName());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		this.addView(view);
	}

	/**
	 * Copies each frontend's name into a new array of the same length; an empty channel array
	 * gives an empty spinner.
	 */
	private String[] getDevicesName() {
		Frontend fe[] = DeviceListModel.getInstance().getFrontendResult().getFrontendChannelArr();
		String devices[] = new String[fe.length];
		for (int i = 0; i < fe.length; i++) {
			devices[i] = fe[i].getFrontendName();
		}
		return devices;
	}

	Button datepicker;// 日期选择
	private int starttimeindex;
	private int endtimeindex;
	private int deviceindex;

	private void initDataPick() {
		LayoutInflater baseinflater = (LayoutInflater) AppEngine.getInstance().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = baseinflater.inflate(R.layout.datepicklayout_result, null);
		datepicker = (Button) view.findViewById(R.id.date);
		datepicker.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				createDateDialog();
			}
		});
		// 时间
		datepicker.setText(OtherUtils.dateToString(new Date()));
		// 开始时间
		startspinner = (Spinner) view.findViewById(R.id.starttime);
		// Both time spinners are built from OtherUtils.getTime(), and the search handler indexes
		// that same array by the selected positions.
		ArrayAdapter<String> starttimeadapter = new ArrayAdapter<String>(AppEngine.getInstance().getContext(), android.R.layout.simple_spinner_item, OtherUtils.getTime());
		starttimeadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		startspinner.setAdapter(starttimeadapter);
		startspinner.setSelection(0);
		// 结束时间
		endtimespinner = (Spinner) view.findViewById(R.id.endtime);
		ArrayAdapter<String> endtimeadapter = new ArrayAdapter<String>(AppEngine.getInstance().getContext(), android.R.layout.simple_spinner_item, OtherUtils.getTime());
		endtimeadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		endtimespinner.setAdapter(endtimeadapter);

		ImageView iv = (ImageView) view.findViewById(R.id.search);
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The start position must be strictly before the end position. Equal positions,
				// for an empty range, or a later start only show the time error and send no
				// request.
				if (startspinner.getSelectedItemPosition() >= endtimespinner.getSelectedItemPosition()) {
					MyToast.makeText(R.string.timeerror).show();
				} else {
					NetUtil.openLoaddialog();
					VideoSearchModel.getInstance().setObserver(VideoSearchWindowResult.this);
					// Old rows are cleared before the new request, so results from the previous
					// search don't stay on screen while it loads.
					listadapter.setList(null);
					// Each bound is the button's date text, a space, the chosen time entry and
					// ":00". The channel is re-read from the device spinner, so all three values
					// change together for this search and for the handler's second step.
					starttime = datepicker.getText() + " " + OtherUtils.getTime()[startspinner.getSelectedItemPosition()] + ":00";
					endtime = datepicker.getText() + " " + OtherUtils.getTime()[endtimespinner.getSelectedItemPosition()] + ":00";
					channelsip = DeviceListModel.getInstance().getFrontendResult().getFrontendChannelArr()[spinner.getSelectedItemPosition()].getSipUid();
					VideoSearchModel.getInstance().reaquestDeviceVideoList(LoginModel.getInstance().getUserName(), LoginModel.getInstance().getUserInfo().getValidateToken(), channelsip, starttime,
							endtime);
				}
			}
		});
		this.addView(view);
	}

	private void initVideoList() {
		lv = new ListView(AppEngine.getInstance().getContext());
		lv.setCacheColorHint(Color.TRANSPARENT);
		lv.setDivider(new ColorDrawable(AppEngine.getInstance().getResource().getColor(R.color.listlinecolor)));
		lv.setDividerHeight(1);
		LayoutInflater layoutInflater = (LayoutInflater) AppEngine.getInstance().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View moreView = layoutInflater.inflate(R.layout.moredata, null);
		ProgressBar pg = (ProgressBar) moreView.findViewById(R.id.pg);
		// Header and footer are both inflated from the moredata layout. Their progress bars go to
		// the adapter, which also receives scroll events and so can show loading at either end.
		lv.addFooterView(moreView);
		View headView = layoutInflater.inflate(R.layout.moredata, null);
		ProgressBar headpg = (ProgressBar) headView.findViewById(R.id.pg);
		lv.addHeaderView(headView);
		listadapter = new VideoListAdapter(AppEngine.getInstance().getContext(), VideoSearchModel.getInstance().getVideos(), pg, headpg);
		lv.setAdapter(listadapter);
		lv.setOnScrollListener(listadapter);
		LinearLayout.LayoutParams listtp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		this.addView(lv, listtp);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps are ignored while the adapter is loading, and on the header and footer rows.
				if (!listadapter.isLoading() && parent.getItemAtPosition(position) != null) {
					HashMap<String, Object> hm = new HashMap<String, Object>();
					hm.put("channelsip", channelsip);
					hm.put("list", listadapter.getList());
					// The header row sits at position 0, so list positions are one ahead of
					// adapter indexes: tapping the first video, at position 1, sends playindex 0.
					hm.put("playindex", position - 1);
					// The playback window receives the channel, the adapter's full list and the
					// current title along with the index.
					hm.put("title", title.getText());
					WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_VIDEOPLAY, hm);
				}
			}
		});
	}

	// 选择日期
	private void createDateDialog() {
		// The dialog opens on the current year, month and day.
		Calendar calendar = Calendar.getInstance();
		DatePickerView dp = new DatePickerView(AppEngine.getInstance().getContext(), new OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				String curMon, curday;
				// DatePicker months count from 0, so one is added and values under 10 are
				// zero-padded: month 0 becomes "01" and month 10 becomes "11".
				curMon = (month + 1 < 10 ? "0" + (month + 1) : (month + 1)).toString();
				// Days below 10 get a leading zero: day 5 gives "05", while day 10 gives "10". The
				// result is year-month-day, the same form the search joins with the times.
				if (day + 1 <= 10) {
					curday = "0" + day;
				} else {
					curday = String.valueOf(day);
				}
				String text = String.valueOf(year) + "-" + curMon + "-" + curday;
				// When OtherUtils.DateCompare accepts the text as an error case, a toast is shown
				// and the button keeps its earlier date.
				if (OtherUtils.DateCompare(text)) {
					MyToast.makeText(R.string.dateerror).show();
				} else {
					datepicker.setText(text);
				}
			}

		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

		dp.myShow();

	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onBackEvent() {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void handleEvent(int index, String msgText, int event) {
		if (handler == null) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// index 0 means success for both events. Each reply becomes a Message carrying the text,
		// sent to the handler so the list and dialog are updated from the handler's thread. Events
		// other than these two are ignored.
		if (event == ModelBase.getvedioseach) {// 视频列表
			if (index == 0) {// 成功
				Message msg = new Message();
				msg.obj = msgText;
				msg.what = EVENT_VIDEO_SUCC;
				handler.sendMessage(msg);

			} else {// 失败
				Message msg = new Message();
				msg.obj = msgText;
				msg.what = EVENT_VIDEO_FAIL;
				handler.sendMessage(msg);
			}
		} else if (event == ModelBase.getdevicevedioseach) {// 设备视频列表
			if (index == 0) {// 成功
				Message msg = new Message();
				msg.obj = msgText;
				msg.what = EVENT_DEVICEVIDEO_SUCC;
				handler.sendMessage(msg);

			} else {// 失败
				Message msg = new Message();
				msg.obj = msgText;
				msg.what = EVENT_DEVICEVIDEO_FAIL;
				handler.sendMessage(msg);
			}
		}

	}

	@Override
	public void release() {
		// Drops the views, strings and adapters held by this window. The list adapter is released
		// only when present, and the shared search model is released before the base class's
		// release runs.
		adapter = null;
		spinner = null;
		channelsip = null;
		starttime = null;
		endtime = null;
		title = null;
		endtimespinner = null;
		lv = null;
		startspinner = null;
		if (listadapter != null) {
			listadapter.release();
			listadapter = null;
		}
		VideoSearchModel.getInstance().release();
		super.release();
	}
}
