/*
 * Shows the alert messages held by AlertPushModel in a full-window list, under a title bar that
 * goes back or opens alert search. The MonitorService timer is paused while the window exists: the
 * constructor pauses it and release restarts it. Release also frees the model, clears the main
 * window's title bar and resets the goto-alert flag. Tapping an alert that has a SIP uid opens the
 * device play window for it. Otherwise a toast says there is no video.
 */
package com.fenvizo.monitor.functionwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenvizo.monitor.adapter.AlertListAdapter;
import com.fenvizo.monitor.dataobject.AlarmMessage;
import com.fenvizo.monitor.dataobject.Frontend;
import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.engine.WindowManager;
import com.fenvizo.monitor.listener.TitleBarListener;
import com.fenvizo.monitor.model.AlertPushModel;
import com.fenvizo.monitor.ui.MyToast;
import com.fenvizo.monitor.ui.TitleBar;
import com.fenvizo.monitor.util.ImageUtils;
import com.fenvizo.monitor.util.LogUtil;
import com.drasalor.MonitorService;
import com.drasalor.R;

import java.util.List;

public class AlertListWindow extends BaseWindow
{
	
	public AlertListWindow(Context context) {
		super(context);
		// Clears the goto-alert flag and the alert name on entry. The timer is paused only if the
		// service has created it.
		AppEngine.getInstance().setGotoAlert(false);
		AppEngine.getInstance().setAlertName(null);
		if(MonitorService.timer != null)
		{
			MonitorService.timer.pause();
		}
	}
	@Override
	public void onClick(View v) {
	}
	@Override
	public void release() {
		AlertPushModel.getInstance().release();
		MainWindow mw = WindowManager.getInstance().getMainWindow();
		if(mw != null)
		{
			mw.clearTitleBar();
		}
		if(MonitorService.timer != null)
		{
			MonitorService.timer.restart();
		}
		AppEngine.getInstance().setGotoAlert(false);
		super.release();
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

	private void initTitleBar()
	{

		TitleBar tb = new TitleBar(AppEngine.getInstance().getContext());
		tb.setWidth(AppEngine.getInstance().getWidth());
		tb.setBackColor(AppEngine.getInstance().getResource().getColor(R.color.titlebackcolor));
		tb.setHeight(AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.titlebarheight));
		tb.setTitle(AppEngine.getInstance().getResource().getText(R.string.newalerttitle).toString());
		tb.setTextSize(textsize);
		tb.setLeftBitmap(ImageUtils.CreatImage(R.drawable.titleback),ImageUtils.CreatImage(R.drawable.timebacks));
		tb.setRightBitmap(ImageUtils.CreatImage(R.drawable.alertsearch),ImageUtils.CreatImage(R.drawable.alertsearchs));
		tb.setListener(new TitleBarListener() {
			
			@Override
			public void onTitleClick(boolean isleftbutton) {
				// The left button goes back, and the right one opens the alert search window.
				if(isleftbutton)
				{
					AppEngine.getInstance().onBack();
				}
				else
				{
					WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_ALERTSEARCH);
				}
			}
		});
		addComponentView(tb);
	}

	private void initAlertList()
	{
		ListView lv = new ListView(AppEngine.getInstance().getContext());
		lv.setDivider(new ColorDrawable(AppEngine.getInstance().getResource().getColor(R.color.listlinecolor)));
		lv.setDividerHeight(1);
		lv.setCacheColorHint(0);
		// The adapter receives the model's list directly and also serves as the scroll listener.
		List<AlarmMessage> list = AlertPushModel.getInstance().getList();
		AlertListAdapter adapter = new AlertListAdapter(AppEngine.getInstance().getContext(), list,true);
		lv.setAdapter(adapter);
		lv.setOnScrollListener(adapter);
		// The list fills the window in both directions.
		LinearLayout.LayoutParams listtp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		addView(lv, listtp);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row is read again from the model by position, so the model's list must still
				// match the adapter's order.
				AlarmMessage am = AlertPushModel.getInstance().getList().get(position);
				LogUtil.d(am.getHasRecord());
				// Only a non-null SIP uid is copied into a new Frontend for the play window.
				if(am != null && am.getSipUid() != null)
				{
					Frontend fe = new Frontend();
					fe.setSipUid(am.getSipUid());
					WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_DEVICEPALY,fe);
				}
				else
				{
					MyToast.makeText(R.string.alerthasnovideo).show();
				}
			}
			
			
		});
	}

	@Override
	public boolean onBackEvent() {
		return false;
	}
}
