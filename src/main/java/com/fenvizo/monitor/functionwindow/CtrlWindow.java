/*
 * Shows the user's rooms as a list and opens the device window for the tapped room. init() builds
 * the title bar and an empty room list, then opens the loading dialog and asks RoomModel for rooms
 * using the user name, token and center device from LoginModel, with this window as observer.
 * Replies come through handleEvent and are posted to the handler, which either refreshes the
 * adapter from the model or shows the reply text as a toast.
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

import com.fenvizo.monitor.adapter.RoomListAdapter;
import com.fenvizo.monitor.dataobject.IrLocate;
import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.engine.WindowManager;
import com.fenvizo.monitor.httpEngine.HandleObserver;
import com.fenvizo.monitor.listener.TitleBarListener;
import com.fenvizo.monitor.model.LoginModel;
import com.fenvizo.monitor.model.RoomModel;
import com.fenvizo.monitor.ui.MyToast;
import com.fenvizo.monitor.ui.TitleBar;
import com.fenvizo.monitor.util.ImageUtils;
import com.fenvizo.monitor.util.NetUtil;
import com.drasalor.R;

import java.util.List;

/**
 * 控制主界面，一级菜单
 * 
 * 
 */
public class CtrlWindow extends MenuWindow implements HandleObserver {
	RoomListAdapter adapter;
	/**
	 * Never assigned here, so the adapter is created with null and filled later from the model.
	 */
	List<IrLocate> list;

	public CtrlWindow(Context context) {
		super(context);
	}

	@Override
	public void release() {

		// Releases the adapter before the shared RoomModel singleton, then BaseWindow removes the
		// views.
		if (adapter != null) {
			adapter.release();
			adapter = null;
		}
		list = null;

		RoomModel.getInstance().release();
		super.release();
	}

	@Override
	public void init() {
		initTitleBar();
		initRoomList();

		NetUtil.openLoaddialog();
		// The observer is set before the request so the reply reaches this window.
		RoomModel.getInstance().setObserver(this);
		RoomModel.getInstance().requestRoomList(
				LoginModel.getInstance().getUserName(),
				LoginModel.getInstance().getUserInfo().getValidateToken(),
				LoginModel.getInstance().getUserInfo().getCenterDevice());

	}

	private void initTitleBar() {
		TitleBar tb = new TitleBar(AppEngine.getInstance().getContext());
		tb.setWidth(AppEngine.getInstance().getWidth());
		tb.setBackColor(AppEngine.getInstance().getResource()
				.getColor(R.color.titlebackcolor));
		tb.setHeight(AppEngine.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.titlebarheight));
		tb.setTitle(AppEngine.getInstance().getResource()
				.getText(R.string.room).toString());
		tb.setTextSize(textsize);
		tb.setLeftBitmap(ImageUtils.CreatImage(R.drawable.titleleft),
				ImageUtils.CreatImage(R.drawable.titleleft));
		tb.setListener(new TitleBarListener() {
			@Override
			public void onTitleClick(boolean isleftbutton) {
				if (isleftbutton) {
					// listener is inherited and may be unset; the left button then does nothing.
					if (listener != null) {
						listener.onShowMenu();
					}
				}

			}
		});
		addComponentView(tb);
	}

	private void initRoomList() {
		ListView lv = new ListView(AppEngine.getInstance().getContext());
		lv.setDivider(new ColorDrawable(AppEngine.getInstance().getResource()
				.getColor(R.color.listlinecolor)));
		lv.setDividerHeight(1);
		lv.setCacheColorHint(0);
		adapter = new RoomListAdapter(AppEngine.getInstance().getContext(),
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
				// Only the row position is passed, boxed as an Integer, not the IrLocate itself.
				WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_ROOMDEVICE, Integer.valueOf(position));
			}
		});
	}

	@Override
	public boolean onBackEvent() {
		return false;
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			String tip = (String) msg.obj;
			if (what == 0) {
				// The model's list replaces the adapter's list, and the field list stays null. A
				// reply that lands after release finds no adapter.
				if (adapter != null) {
					adapter.setList(RoomModel.getInstance().getList());
					adapter.notifyDataSetChanged();
				}
			} else {
				MyToast.makeText(tip).show();
			}
			// Closed for both outcomes, pairing with the dialog opened in init.
			NetUtil.closeLoaddialog();
		};
	};

	@Override
	public void handleEvent(int index, String str, int event) {
		// handler is set by a field initializer that runs after BaseWindow's constructor has
		// called init() and sent the request, so an early reply can find it null; the call waits
		// 100 ms in that case.
		if (handler == null) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Every event is forwarded whatever its event code; index 0 selects the refresh path.
		Message msg = new Message();
		msg.obj = str;
		msg.what = index;
		handler.sendMessage(msg);
	}
}
