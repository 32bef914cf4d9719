/*
 * Hosts the app's window system and runs an inactivity lock. onCreate resets and initialises the
 * shared AppEngine, shows the splash window and tunes the runtime. When a lock time is saved it
 * also starts a MyTimer. Every key press and touch resets that timer, pause and resume hold and
 * restart it, and its timeout is posted to the main thread to show the lock window. Lifecycle,
 * back and context-menu events go first to the WindowManager's current window, and onDestroy
 * releases the window manager and model singletons.
 */
package com.drasalor;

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
import android.view.WindowManager.LayoutParams;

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

/**
 * 主窗口
 */
public class MainActivity extends Activity implements MyTimer.TimerObserver {
	
	/**
	 * 定时器
	 */
	private MyTimer timer;
	
	private boolean canback = false;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The engine is a static singleton that can outlive this activity, so it is released
		// before init binds it to this instance.
		AppEngine.getInstance().release();
		AppEngine.getInstance().init(this);
		// requestWindowFeature must run before setContentView; Android throws if a window feature
		// is requested after content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(WindowManager.getInstance().getWindow(WindowManager.WINOWID_SPLASH));
		this.getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);

		initAppProperty();
		
		// Saved lock choice: 0, also the default when unset, means no lock timer; 2 gives 600
		// seconds, 3 gives 1800, and any other non-zero value keeps 300, so 1 locks after 5 idle
		// minutes.
		int lockindex = AppEngine.getInstance().getSharedPreferences().getInt("locktime", 0);
		
		LogUtil.d("lockindex:"+lockindex);
		
		if(lockindex!=0)
		{
			if(timer == null){
				timer = new MyTimer();

				int peroid = 300;
				if(lockindex == 2)//10分钟
				{
					peroid = 600;
				}
				if(lockindex == 3)//30分钟
				{
					peroid = 1800;
				}
				timer.setPeriod(peroid);
				timer.setObserver(this);
			}
			timer.start();
		}
		
		

		
		
	}
	
	public MyTimer getTimer()
	{
		return timer;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The current window gets the menu item first; the activity's own handling runs only when
		// there is no window or it returns false.
		if(WindowManager.getInstance().getCurrentWindow() != null)
		{
			if(WindowManager.getInstance().getCurrentWindow().onContextItemSelected(item))
			{
				return true;
			}
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * 开始轮询
	 */
	public void startTimer(int period){
		// Reuses an existing timer and only changes its period; the observer is set only when a
		// timer is made here, so after stopTimer a new one is built.
		if(timer == null){
			timer = new MyTimer();
			timer.setObserver(this);
		}
		timer.setPeriod(period);
		timer.start();
	}

	/**
	 * 停止轮询
	 */
	public void stopTimer(){
		if(timer != null){
			timer.stop();
		}
		// dropped, so onResume and the lock window's restart() do not start it again
		timer = null;
	}

	/**
	 * 初始化保持长连接属性
	 */
	public void initAppProperty(){
		
		// If any reflective step throws, the steps after it are skipped and the error is only
		// logged; the activity goes on either way.
		try {
			Method method = getClass().getMethod("setPersistent", boolean.class);
			//使用反射，设置不可垃圾回收
			method.invoke(this, true);
	        Class vmRuntimeClazz = Class.forName("dalvik.system.VMRuntime");
	        //反射获得当前运行环境
	        Object vmRuntimeInstance = vmRuntimeClazz.getMethod("getRuntime").invoke(vmRuntimeClazz);
	        //使用反射，针对当前程序设定可用空间和基准线
	        vmRuntimeClazz.getMethod("setTargetHeapUtilization", float.class).invoke(vmRuntimeInstance, 0.75f);
	        vmRuntimeClazz.getMethod("setMinimumHeapSize", long.class).invoke(vmRuntimeInstance, 8*1024*1024);
	        LogUtil.d("initAppProperty");
		} catch (Exception ec) {
			ec.printStackTrace();
			LogUtil.d(ec.getMessage());
		}

        // Outside the try, so the HTTP setting is applied even when the reflection fails.
        disableConnectionReuseIfNecessary();   		

	}
	/**
	 * 在Android2.2以下关闭HTTP连接复用。
	 */
	private void disableConnectionReuseIfNecessary() {
        // Build.VERSION.SDK is the API level as a string; below FROYO (API 8) http.keepAlive is
        // set to false for every HTTP connection in the process.
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//重置定时器。
		if(timer != null)
		{
			// Any key counts as activity and restarts the idle count before the key is handled.
			timer.resettime();
		}
		// 按下返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			//不允许返回或当前窗口已处理返回事件时拦截。
			if (!AppEngine.getInstance().canback() || WindowManager.getInstance().onBackEvent())
			{
				// Back is consumed when AppEngine forbids it; onBackEvent is asked only when back
				// is allowed, and its true result also keeps the activity from finishing.
				return true;
			}
		} 
		return super.onKeyDown(keyCode, event);
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		//重置时钟
		if(timer != null)
		{
			// Resetting before dispatch catches every touch, even one a child view consumes.
			timer.resettime();
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		LogUtil.d("onPause");
		if(timer != null)
		{
			// Keeps the idle countdown from running while the activity is not in front; onResume
			// restarts it.
			timer.pause();
		}
		if(WindowManager.getInstance().getCurrentWindow() != null)
		{
			WindowManager.getInstance().getCurrentWindow().onPause();
		}
		
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(timer != null)
		{
			timer.restart();
		}
	
		// getIntent() returns the intent that started the activity; onNewIntent does not call
		// setIntent, so extras of later intents are not read here.
		Bundle bd = this.getIntent().getExtras();
		AppEngine.getInstance().init(this);

		if(bd!=null)
		{
			// Only stores the alert flag and user; unlike onNewIntent, no window is switched here.
			boolean gotoalert = bd.getBoolean("gotoalert",false);
			LogUtil.d("gotoalert"+gotoalert);
			String name = bd.getString("username");
			AppEngine.getInstance().setGotoAlert(gotoalert);
			AppEngine.getInstance().setAlertName(name);
		}
		
		if(WindowManager.getInstance().getCurrentWindow() != null)
		{
			WindowManager.getInstance().getCurrentWindow().onResume();
		}
		
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		LogUtil.d("onNewIntent");
		Bundle bd = intent.getExtras();
		boolean gotoalert = false;
		String name = null;
		if(bd!=null)
		{
			gotoalert = bd.getBoolean("gotoalert",false);
			LogUtil.d("gotoalert"+gotoalert);
			name = bd.getString("username");
			AppEngine.getInstance().setGotoAlert(gotoalert);
			AppEngine.getInstance().setAlertName(name);
		}

		// The alert list opens only when the intent asks for it and AppEngine reports that user as
		// logged in.
		if(gotoalert && AppEngine.getInstance().haslogin(name))
		{
			WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_ALERTLIST);
		}

		
		
		
	}



	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.d("onDestroy");
		
		if(timer != null)
		{
			timer.stop();
		}
		timer = null;
		// Back is forbidden and each singleton released, so a later onCreate in the same process
		// starts from released state.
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

	/* (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void timeout() {
		// Called on the timer's thread; the handler moves the lock-window call onto the main
		// thread.
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * Created during activity construction, so the no-argument Handler uses the main looper; any
	 * message shows the lock window.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			LogUtil.d("ShowLockWindow");
			WindowManager.getInstance().ShowLockWindow(false);
		}
		
	};
	
	

}
