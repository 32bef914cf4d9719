/*
 * Hosts the app's single window stack: WindowManager supplies the content view, AppEngine holds
 * shared state, and lifecycle, key, touch and context-menu events go on to whatever window is
 * current. An inactivity lock runs on a MyTimer whose period comes from the "locktime" preference.
 * Every key press and touch resets it, and pause and resume pause and restart it. On timeout the
 * lock window is shown through the handler. Intents with "gotoalert" and "username" extras are
 * copied into AppEngine, and a new alert intent switches to the alert list when that user is
 * logged in, while onDestroy releases the window manager and the model singletons.
 */
package com.fenvizo.monitor;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;

import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.engine.WindowManager;
import com.fenvizo.monitor.model.DeviceListModel;
import com.fenvizo.monitor.model.LoginModel;
import com.fenvizo.monitor.model.ResetPasswordModel;
import com.fenvizo.monitor.model.SettingModel;
import com.fenvizo.monitor.model.UserDetailModel;
import com.fenvizo.monitor.util.LogUtil;
import com.fenvizo.monitor.util.MyTimer;

import java.lang.reflect.Method;

public class MainActivity extends Activity implements MyTimer.TimerObserver {

	/***
	 * 是否处理了back事件
	 * */
	private boolean canback = false;
	private MyTimer timer;
	/**
	 * Built in a field initializer, so it is tied to the main thread's looper; timeout may be
	 * called from any thread and the lock window is still shown on the main thread. The message
	 * content is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			LogUtil.d("ShowLockWindow");
			WindowManager.getInstance().ShowLockWindow(false);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Releasing before init clears any state a previous activity instance left in the
		// singleton.
		AppEngine.getInstance().release();
		AppEngine.getInstance().init(this);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The title feature is requested first because requestWindowFeature has to run before
		// setContentView.
		this.setContentView(WindowManager.getInstance().getWindow(WindowManager.WINOWID_SPLASH));
		this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持屏幕常亮
		initAppProperty();
		int lockindex = AppEngine.getInstance().getSharedPreferences()
				.getInt("locktime", 0);
		LogUtil.d("lockindex:" + lockindex);
		if (lockindex != 0) {// 非手动解锁的情况下
			if (timer == null) {
				timer = new MyTimer();
				// Example: locktime 2 gives 10*60 = 600, locktime 3 gives 30*60 = 1800, and any
				// other non-zero value keeps 5*60 = 300.
				int peroid = 5 * 60;
				if (lockindex == 2) {
					peroid = 10 * 60;
				}
				if (lockindex == 3) {
					peroid = 30 * 60;
				}
				timer.setPeriod(peroid);
				timer.setObserver(this);
			}
			timer.start();
		}
	}

	/****
	 * 获取锁屏计时器
	 * 
	 * @return MyTimer
	 * */
	public MyTimer getTimer() {
		return timer;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (WindowManager.getInstance().getCurrentWindow() != null
				&& WindowManager.getInstance().getCurrentWindow()
						.onContextItemSelected(item)) {
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * 启动计时器
	 * 
	 * @param peroid
	 *            计时时间
	 * */
	public void startTimer(int peroid) {
		// The observer is attached only when the timer is first built; later calls only change the
		// period and start it again.
		if (timer == null) {
			timer = new MyTimer();
			timer.setObserver(this);
		}
		timer.setPeriod(peroid);
		timer.start();
	}

	/**
	 * 关闭计时器
	 * */
	public void stopTimer() {
		if (timer != null) {
			timer.stop();
		}
	}

	public void initAppProperty() {

		try {
			// Each reflective step depends on the one before it, so the first step that throws
			// skips the rest and the exception is only logged; disableConnectionReuseIfNecessary
			// still runs because it sits outside the try.
			Method method = this.getClass().getMethod("setPersistent",
					new Class[] { boolean.class });
			method.invoke(this, new Object[] { true });

			Class VMRuntimeClazz = Class.forName("dalvik.system.VMRuntime");
			Method getRuntimeMethod = VMRuntimeClazz.getMethod("getRuntime",
					new Class[] {});
			Object vmRuntimeInstance = getRuntimeMethod.invoke(VMRuntimeClazz,
					new Object[] {});
			Method tmpMethod = VMRuntimeClazz.getMethod(
					"setTargetHeapUtilization", new Class[] { Float.TYPE });
			// Asks the VM to aim for 0.75 heap utilization and then for a minimum heap of
			// 8*1024*1024 bytes, the int argument being widened to long by Method.invoke.
			tmpMethod.invoke(vmRuntimeInstance, new Object[] { .75f });
			Method vmHeapSize = VMRuntimeClazz.getMethod("setMinimumHeapSize",
					new Class[] { Long.TYPE });
			vmHeapSize.invoke(vmRuntimeInstance, new Object[] { 8 * 1024 * 1024 });

			LogUtil.d("initAppProperty");
		} catch (Exception ec) {
			ec.printStackTrace();
			LogUtil.d(ec.getMessage());
		}

		disableConnectionReuseIfNecessary();
	}

	private void disableConnectionReuseIfNecessary() {
		// Work around pre-Froyo bugs in HTTP connection reuse.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key counts as activity and restarts the lock countdown, even keys consumed below.
		if (timer != null) {
			timer.resettime();
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is swallowed when AppEngine forbids going back or the window stack handles it;
			// only otherwise does the default handling, which finishes the activity, run.
			if (!AppEngine.getInstance().canback()
					|| WindowManager.getInstance().onBackEvent()) {
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Resetting before dispatch means every touch postpones the lock, whether a view handles
		// it or not.
		if (timer != null) {
			timer.resettime();
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtil.d("onPause");
		if (timer != null) {
			// Paused here and restarted in onResume, so the countdown does not run while the
			// activity is in the background.
			timer.pause();
		}

		if (WindowManager.getInstance().getCurrentWindow() != null) {
			WindowManager.getInstance().getCurrentWindow().onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (timer != null) {
			timer.restart();

		}
		// onNewIntent never calls setIntent, so getIntent still returns the intent that started
		// the activity, and its extras are applied again on every resume.
		Bundle bd = getIntent().getExtras();
		AppEngine.getInstance().init(this);
		if (bd != null) {
			boolean gotoalert = bd.getBoolean("gotoalert", false);
			LogUtil.d("gotoalert" + gotoalert);
			String name = bd.getString("username");
			AppEngine.getInstance().setGotoAlert(gotoalert);
			AppEngine.getInstance().setAlertName(name);
		}
		if (WindowManager.getInstance().getCurrentWindow() != null) {
			WindowManager.getInstance().getCurrentWindow().onResume();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		LogUtil.d("onNewIntent");
		Bundle bd = intent.getExtras();
		boolean gotoalert = false;
		String name = null;
		if (bd != null) {
			gotoalert = bd.getBoolean("gotoalert", false);
			LogUtil.d("gotoalert" + gotoalert);
			name = bd.getString("username");
			AppEngine.getInstance().setGotoAlert(gotoalert);
			AppEngine.getInstance().setAlertName(name);
		}
		if (gotoalert) {// 如果是来自报警的消息则去报警列表中看这条报警
			// Both extras are stored even when gotoalert is false; the window switch happens only
			// for an alert intent whose user haslogin accepts.
			if (AppEngine.getInstance().haslogin(name)) {
				WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_ALERTLIST);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.d("onDestroy");
		if (timer != null)
			timer.stop();
		// Dropping the timer and releasing each singleton lets a later onCreate start from empty
		// state.
		timer = null;
		AppEngine.getInstance().setCanback(false);
		WindowManager.getInstance().release();

		LoginModel.getInstance().release();
		DeviceListModel.getInstance().release();
		ResetPasswordModel.getInstance().release();
		SettingModel.getInstance().release();
		UserDetailModel.getInstance().release();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void timeout() {
		// The what value 0 is never inspected; any message shows the lock window.
		handler.sendEmptyMessage(0);
	}
}
