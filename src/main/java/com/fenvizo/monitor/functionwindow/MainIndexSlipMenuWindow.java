/*
 * Hosts a MenuWindow in the body of a sliding menu layout and routes the menu's entries to window
 * switches. init inflates the layout and empties the body. The constructor then inserts the hosted
 * view, registers itself as that view's menu listener and attaches click listeners to the menu
 * items. The hosted view calls onShowMenu to open or close the menu, and release tears the hosted
 * view down together with this window.
 */
package com.fenvizo.monitor.functionwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.engine.WindowManager;
import com.fenvizo.monitor.listener.MenuListener;
import com.fenvizo.monitor.ui.SlidingMenuView;
import com.drasalor.R;

public class MainIndexSlipMenuWindow extends BaseWindow implements MenuListener {
	SlidingMenuView slidingMenuView;
	
	MenuWindow view;

	/**
	 * Uses tabcontent and slidingMenuView without null checks, so both must already be set when
	 * this body runs.
	 */
	public MainIndexSlipMenuWindow(Context context, MenuWindow view) {
		super(context);
		this.view = view;
		this.view.setMenuListener(this);
		tabcontent.addView(view);
		View home = slidingMenuView.findViewById(R.id.home);
		home.setOnClickListener(this);
		
		// The entry matching the hosted view's own id gets no click listener, so tapping the
		// current screen's entry does nothing. Home is always wired.
		if(view.getViewId() != WindowManager.WINOWID_USERINFO){
			View userinfo = slidingMenuView.findViewById(R.id.userinfo);
			userinfo.setOnClickListener(this);
		}
		
		if(view.getViewId() != WindowManager.WINOWID_DEVICELIST){
			View userinfo = slidingMenuView.findViewById(R.id.device);
			userinfo.setOnClickListener(this);
		}
		
		if(view.getViewId() != WindowManager.WINOWID_VIDEOSEARCH){
			View userinfo = slidingMenuView.findViewById(R.id.videomenu);
			userinfo.setOnClickListener(this);
		}
		//alertmenu
		if(view.getViewId() != WindowManager.WINOWID_ALERTSEARCH){
			View userinfo = slidingMenuView.findViewById(R.id.alertmenu);
			userinfo.setOnClickListener(this);
		}
		
		if(view.getViewId() != WindowManager.WINOWID_SETTING){
			View userinfo = slidingMenuView.findViewById(R.id.settingmenu);
			userinfo.setOnClickListener(this);
		}
		if(view.getViewId() != WindowManager.WINOWID_VIDEOCTRL){
			View userinfo = slidingMenuView.findViewById(R.id.ctrlmenu);
			userinfo.setOnClickListener(this);
		}
	}

	private ViewGroup tabcontent;

	@Override
	public void init() {
		LayoutInflater mInflater = (LayoutInflater) AppEngine.getInstance()
				.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View manview = mInflater.inflate(R.layout.activity_main_index, null);
		slidingMenuView = (SlidingMenuView) manview
				.findViewById(R.id.sliding_menu_view);
		tabcontent = (ViewGroup) slidingMenuView
				.findViewById(R.id.sliding_body);

		// Empties the body so that the hosted view added in the constructor is its only child.
		tabcontent.removeAllViews();
		this.addView(manview);
	}

	@Override
	public boolean onBackEvent() {
		return false;
	}

	@Override
	public void onClick(View v) {
		// Each entry switches to its window with the extra argument 0; home goes back through
		// AppEngine.onBack instead.
		if(v.getId()==R.id.userinfo){
			WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_USERINFO,0);
		}else if(v.getId()==R.id.device){
			WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_DEVICELIST,0);
		}else if(v.getId()==R.id.videomenu){
			WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_VIDEOSEARCH,0);
		}else if(v.getId()==R.id.alertmenu){
			WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_ALERTRESULT,0);
		}else if(v.getId()==R.id.settingmenu){
			WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_SETTING,0);
		}else if(v.getId()==R.id.ctrlmenu){
			WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_VIDEOCTRL,0);
		}else if (v.getId() == R.id.home) {
			AppEngine.getInstance().onBack();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		return false;
	}

	@Override
	public void onShowMenu() {
		// Toggles between screens 0 and 1 of the sliding view, so one call opens the menu and the
		// next closes it.
		if (slidingMenuView.getCurrentScreen() == 0) {
			slidingMenuView.snapToScreen(1);
		} else {
			slidingMenuView.snapToScreen(0);
		}
	}

	@Override
	public void release() {
		// The hosted view is released first; then references are dropped and all children are
		// removed.
		if (view != null) {
			view.release();
			view = null;
		}
		tabcontent = null;
		slidingMenuView = null;
		super.removeAllViews();
	}
}
