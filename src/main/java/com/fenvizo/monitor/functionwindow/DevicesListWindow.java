/*
 * Shows the device list screen: a title bar above a ListView whose adapter wraps the device list
 * held by DeviceListModel. init builds both views, opens a loading dialog, registers this window
 * as the model's observer and requests the list with the logged-in user name and validate token.
 * The model's reply arrives in handleEvent, which packs it into a Message for handler;
 * handleMessage then refreshes the adapter or shows a toast, and closes the dialog. Tapping an
 * online device opens the playback window, and the right title button opens multi-video only when
 * more than one device is online.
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

import com.fenvizo.monitor.adapter.DeviceListAdapter;
import com.fenvizo.monitor.dataobject.Frontend;
import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.engine.WindowManager;
import com.fenvizo.monitor.httpEngine.HandleObserver;
import com.fenvizo.monitor.listener.TitleBarListener;
import com.fenvizo.monitor.model.DeviceListModel;
import com.fenvizo.monitor.model.LoginModel;
import com.fenvizo.monitor.ui.MyToast;
import com.fenvizo.monitor.ui.TitleBar;
import com.fenvizo.monitor.util.ImageUtils;
import com.fenvizo.monitor.util.LogUtil;
import com.fenvizo.monitor.util.NetUtil;
import com.drasalor.R;

import java.util.ArrayList;

public class DevicesListWindow extends MenuWindow implements HandleObserver {
	/**
	 * Built once in initDeviceList; handleMessage swaps a fresh list into it after each successful
	 * reply.
	 */
	DeviceListAdapter adapter;
	/**
	 * Same list the adapter shows; the item click reads online status from it by position, so it
	 * is replaced together with the adapter's list.
	 */
	ArrayList<Frontend> list;

	public DevicesListWindow(Context context) {
		super(context);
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

		// Views are built before the request so that adapter exists by the time handleMessage uses
		// it.
		initTitleBar();
		initDeviceList();

		// Closed again in handleMessage on every reply path, success or error.
		NetUtil.openLoaddialog();
		// The observer is registered before the request is sent so the reply reaches handleEvent.
		DeviceListModel.getInstance().setObserver(this);
		DeviceListModel.getInstance().requestDeviceList(
				LoginModel.getInstance().getUserName(),
				LoginModel.getInstance().getUserInfo().getValidateToken());

	}

	private void initTitleBar() {

		TitleBar title = new TitleBar(AppEngine.getInstance().getContext());
		title.setWidth(AppEngine.getInstance().getWidth());
		title.setBackColor(AppEngine.getInstance().getResource()
				.getColor(R.color.titlebackcolor));
		title.setHeight(AppEngine.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.titlebarheight));
		title.setTitle(AppEngine.getInstance().getResource()
				.getText(R.string.device).toString());
		title.setTextSize(textsize);
		title.setLeftBitmap(ImageUtils.CreatImage(R.drawable.titleleft),
				ImageUtils.CreatImage(R.drawable.titleleft));
		title.setRightBitmap(ImageUtils.CreatImage(R.drawable.mutivideo),
				ImageUtils.CreatImage(R.drawable.mutivideos));
		title.setListener(new TitleBarListener() {

			@Override
			public void onTitleClick(boolean isleftbutton) {
				// The left button forwards to the menu listener when one is set; the right one is
				// the multi-video button.
				if (isleftbutton) {
					if (listener != null) {
						listener.onShowMenu();
					}
				} else {
					ArrayList devices = getOnLineDevice();
					// multi-video needs at least two online devices
					if(devices != null && devices.size() > 1) {
						WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_PLAYMUTI);
						
					} else {
						MyToast.makeText(R.string.cannotmuti).show();
					}
				}
			}

		});
		addComponentView(title);
	}

	/**
	 * Scans the model's frontend channel array and keeps entries whose online status is 1, logging
	 * each kept SIP uid; statuses {1, 0, 1} give a list of two, enough for multi-video.
	 */
	private static ArrayList getOnLineDevice() {
		Frontend[] frontends = DeviceListModel.getInstance()
				.getFrontendResult().getFrontendChannelArr();
		ArrayList list = new ArrayList<Frontend>();
		for (int i = 0; i < frontends.length; i++) {
			if (frontends[i].getOnlineStatus() == 1) {
				list.add(frontends[i]);
				LogUtil.d(frontends[i].getSipUid());
			}
		}
		return list;
	}

	private void initDeviceList() {
		ListView view = new ListView(AppEngine.getInstance().getContext());
		view.setDivider(new ColorDrawable(AppEngine.getInstance().getResource()
				.getColor(R.color.listlinecolor)));
		view.setDividerHeight(1);
		// A cache color hint of 0 (transparent) keeps the list from painting an opaque background
		// while it scrolls.
		view.setCacheColorHint(0);
		list = DeviceListModel.getInstance().getDevices();
		adapter = new DeviceListAdapter(AppEngine.getInstance().getContext(),
				list, false);
		view.setAdapter(adapter);
		// The adapter also receives scroll events from the list.
		view.setOnScrollListener(adapter);
		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		this.addView(view, listParams);

		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Online status 1 opens the playback window with the adapter's item at that
				// position; any other value only shows a toast.
				if (list.get(position).getOnlineStatus() == 1) {
					WindowManager.getInstance().SwitchToWindow(
							WindowManager.WINOWID_DEVICEPALY, adapter.getItem(position));
				} else {
					MyToast.makeText(R.string.nolonline).show();
				}
			}
		});

	}

	@Override
	public boolean onBackEvent() {
		return false;
	}

	/**
	 * Built with no explicit Looper, so it runs handleMessage on the thread that created the
	 * window; replies reach the list through it.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			int what = msg.what;
			String mess = (String) msg.obj;
			// what 0 means the request returned, and a model result code of 0 then means success;
			// any other what shows the text carried in obj.
			if (what == 0) {
				if (DeviceListModel.getInstance().getResultCode() == 0) {

					list = DeviceListModel.getInstance().getDevices();
					adapter.setList(list);
					adapter.notifyDataSetChanged();

				} else {
					MyToast.makeText(R.string.neterror).show();
				}
			} else {
				MyToast.makeText(mess).show();
			}

			NetUtil.closeLoaddialog();

		}

	};

	@Override
	public void handleEvent(int index, String str, int event) {
		if (handler == null) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Message msg = new Message();
		msg.obj = str;
		msg.what = index;

		handler.sendMessage(msg);
	}

	@Override
	public void release() {

		if (list != null) {
			list = null;
		}

		if (adapter != null) {
			adapter = null;
		}

		DeviceListModel.getInstance().release();
		
		super.release();
	}

}
