/*
 * Shows the recordings tied to one alarm and opens the one that is tapped. The two-argument
 * constructor takes an AlarmMessage, registers this window as VideoSearchModel's observer and
 * requests SD-card or server recordings for the alarm's time and channel. By then init(), run from
 * BaseWindow's constructor, has built the title bar and an empty list. Replies pass through
 * handleEvent to the handler, which appends the returned records and refreshes the adapter. A tap
 * opens live device play for alarms from a push, otherwise the recording player at that row.
 */
package com.fenvizo.monitor.functionwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenvizo.monitor.adapter.VideoListAdapter;
import com.fenvizo.monitor.dataobject.AlarmMessage;
import com.fenvizo.monitor.dataobject.Frontend;
import com.fenvizo.monitor.dataobject.Record;
import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.engine.WindowManager;
import com.fenvizo.monitor.httpEngine.HandleObserver;
import com.fenvizo.monitor.listener.TitleBarListener;
import com.fenvizo.monitor.model.LoginModel;
import com.fenvizo.monitor.model.ModelBase;
import com.fenvizo.monitor.model.VideoSearchModel;
import com.fenvizo.monitor.ui.MyToast;
import com.fenvizo.monitor.ui.TitleBar;
import com.fenvizo.monitor.util.ImageUtils;
import com.fenvizo.monitor.util.NetUtil;
import com.drasalor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 报警获取的视频列表
 *
 */
public class AlertVideoListWindow extends BaseWindow implements HandleObserver {
	VideoListAdapter adapter;
	List<Record> list;
	/**
	 * Set only by the two-argument constructor; the click handler and the reply handler both read
	 * it, so this window expects to be built with an alarm.
	 */
	AlarmMessage am;

	public AlertVideoListWindow(Context context) {
		super(context);
	}

	public AlertVideoListWindow(Context context, Object ob) {
		// super() has already run init(), so the title bar and empty list exist before the request
		// below; handler's initializer has also run by now.
		super(context);
		am = (AlarmMessage) ob;

		VideoSearchModel.getInstance().setObserver(this);// 借用视频查询的model
		NetUtil.openLoaddialog();
		// The getsd flag picks the request and, in the handler, marks each returned record as an
		// SD recording.
		if (am.getGetsd()) {
			// 播放sd卡上的录像
			VideoSearchModel.getInstance().requestSDVideoByAlert(
					LoginModel.getInstance().getUserName(),
					LoginModel.getInstance().getUserInfo().getValidateToken(),
					am.getAlarmTime(), am.getSipUid());
		} else {
			// 播放服务器上录像
			VideoSearchModel.getInstance().requestVideoByAlert(
					LoginModel.getInstance().getUserName(),
					LoginModel.getInstance().getUserInfo().getValidateToken(),
					am.getAlarmTime(), am.getSipUid());
		}

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void init() {
		initTitleBar();
		initAlertList();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		TitleBar tb = new TitleBar(AppEngine.getInstance().getContext());
		tb.setWidth(AppEngine.getInstance().getWidth());
		tb.setBackColor(AppEngine.getInstance().getResource()
				.getColor(R.color.titlebackcolor));
		tb.setHeight(AppEngine.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.titlebarheight));
		tb.setTitle(AppEngine.getInstance().getResource()
				.getText(R.string.alerttitle).toString());
		tb.setTextSize(textsize);
		tb.setLeftBitmap(ImageUtils.CreatImage(R.drawable.titleback),
				ImageUtils.CreatImage(R.drawable.titlebackselect));
		tb.setListener(new TitleBarListener() {
			@Override
			public void onTitleClick(boolean isleftbutton) {
				if (isleftbutton) {
					AppEngine.getInstance().onBack();
				} else {
					// The right title button goes to the alarm search window.
					WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_ALERTSEARCH);

				}

			}
		});
		addComponentView(tb);
	}

	/**
	 * 初始化列表
	 */
	private void initAlertList() {
		ListView lv = new ListView(AppEngine.getInstance().getContext());
		lv.setDivider(new ColorDrawable(AppEngine.getInstance().getResource()
				.getColor(R.color.listlinecolor)));
		lv.setDividerHeight(1);
		lv.setCacheColorHint(0);
		// list is still null here, so the adapter starts empty until the handler supplies records.
		adapter = new VideoListAdapter(AppEngine.getInstance().getContext(),
				list);
		lv.setAdapter(adapter);
		lv.setOnScrollListener(adapter);
		LinearLayout.LayoutParams listtp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		addView(lv, listtp);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Alarms from a push open the device's live view with a Frontend carrying only the
				// channel; others open the player with the whole list and the tapped position.
				if (am.isFrompush()) {
					Frontend fe = new Frontend();
					fe.setSipUid(am.getSipUid());
					WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_DEVICEPALY, fe);
				} else {
					HashMap<String, Object> hm = new HashMap<String, Object>();
					hm.put("channelsip", am.getSipUid());
					hm.put("list", adapter.getList());
					hm.put("playindex", position);
					WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_VIDEOPLAY, hm);
				}
			}
		});
	}

	@Override
	public boolean onBackEvent() {
		return false;
	}

	/**
	 * 销毁一个view
	 */
	@Override
	public void release() {
		// Releases the adapter and the shared VideoSearchModel singleton before BaseWindow removes
		// the views.
		am = null;
		list = null;
		if (adapter != null) {
			adapter.release();
			adapter = null;
		}
		VideoSearchModel.getInstance().release();
		super.release();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			String tip = (String) msg.obj;
			if (what == 0) {
				Record[] rc = VideoSearchModel.getInstance().getAlertresult()
						.getRecordArr();
				if (rc != null && rc.length > 0) {
					// Records are appended, not replaced: a second reply adds to the rows already
					// shown.
					if (list == null) {
						list = new ArrayList<Record>();
					}
					boolean issd = am.getGetsd();
					for (int i = 0; i < rc.length; i++) {
						if (issd) {
							rc[i].setSdrecord(true);
						}
						list.add(rc[i]);
					}
					adapter.setList(list);
					adapter.notifyDataSetChanged();
				}
			} else {
				MyToast.makeText(tip).show();
			}
			// Closed whether or not records came back.
			NetUtil.closeLoaddialog();
		};
	};

	@Override
	public void handleEvent(int index, String str, int event) {
		// Waits 100 ms if handler is still unset; with the two-argument constructor it is already
		// set before the request is sent.
		if (handler == null) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Only the two alarm video replies are forwarded; other events reported by the shared
		// VideoSearchModel are ignored here.
		if (event == ModelBase.getvideobyalert
				|| event == ModelBase.getsdvideobyalert) {
			Message msg = new Message();
			msg.obj = str;
			msg.what = index;
			handler.sendMessage(msg);
		}
	}

}
