/*
 * Base for full-screen windows: a vertical LinearLayout with the app background that reads its
 * text size and color from resources, then calls the subclass's init() from the constructor.
 * Because init() runs before subclass field initializers, a subclass field given an initializer is
 * reset after init() has filled it.
 */
package com.fenvizo.monitor.functionwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvizo.monitor.ui.Component;
import com.drasalor.R;

/**
 * 所有窗口的基类，提供最基本的功能
 * 
 */
public abstract class BaseWindow extends LinearLayout implements
		View.OnClickListener, View.OnTouchListener {
	protected Object ob;
	protected int mergetop = 0;// 整个view数据区域的上偏移量
	protected int mergeleft = 0;
	protected int mergeright = 0;
	/**
	 * Left at 0 by the AttributeSet constructor, which does not read it before init().
	 */
	protected float textsize;//控件字体大小
	protected int textcolor;//默认字体颜色
	public BaseWindow(Context context) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		// Read before init() so subclasses can size title text there.
		textsize = context.getResources().getDimension(R.dimen.textsize);
		textcolor=context.getResources().getColor(R.color.defulttextcolor);
		setBackgroundColor(context.getResources().getColor(R.color.mainbackcolor));
		init();
	}

	public BaseWindow(Context context, Object ob) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		textsize = context.getResources().getDimension(R.dimen.textsize);
		textcolor=context.getResources().getColor(R.color.defulttextcolor);
		this.ob = ob;
		setBackgroundColor(context.getResources().getColor(R.color.mainbackcolor));
		init();
	}

	public BaseWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(context.getResources().getColor(R.color.mainbackcolor));
		init();
	}
    
	

	/**
	 * Lets the component build its content before it joins the layout.
	 */
	public void addComponentView(Component v) {
		v.initlize();
		addView(v);
	}

	/**
	 * 初始化
	 */
	public abstract void init();

	/**
	 * 返回事件的处理
	 * 
	 * @return返回true的话事件拦截，返回false不拦截
	 */
	public abstract boolean onBackEvent();

	/**
	 * 当窗口被激活时update回调，需要每次界面被激活时都更新的时候重载此方法即可
	 */
	public void onBackActive() {
		
	}

	/**
	 * 当activity生命周期中的OnPause
	 */
	public void onPause() {

	}

	/**
	 * 当activity生命周期中的onResume
	 */
	public void onResume() {

	}

	/**
	 * 销毁一个view
	 */
	public void release() {
		// Detaches every child; System.gc only requests a collection.
		removeAllViews();
		System.gc();
	}
	public boolean onContextItemSelected(MenuItem item) {
		return false;
	};
}
