/*
 * Abstract window base that adds to BaseWindow a view id and a menu listener, both stored through
 * setters for subclasses and callers to read.
 */
package com.fenvizo.monitor.functionwindow;

import android.content.Context;

import com.fenvizo.monitor.listener.MenuListener;

public abstract class MenuWindow extends BaseWindow {
	protected int viewid;
	protected MenuListener listener;

	public MenuWindow(Context context) {
		super(context);
	}

	public void setViewId(int id) {

		this.viewid = id;
	}

	public int getViewId() {

		return this.viewid;
	}

	public void setMenuListener(MenuListener listener) {
		this.listener = listener;
	}
}
