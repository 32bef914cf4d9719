/*
 * Bound service that polls for alarm pushes. requestPush on the binder stores the username and
 * token, sends one request at once and starts a MyTimer with period 60; each timeout posts message
 * -100, which sends the next request with the binder as AlertPushModel's observer. Results return
 * through handleEvent as message codes. On HTTPCLIENT_SUCCESS with a non-empty list, the main
 * window's title bar is refreshed if the app is on top; otherwise a notification is posted that
 * reopens MainActivity with "gotoalert" and "username" extras. The timer is static, so every
 * binder and service instance shares it.
 */
package com.fenvizo.monitor;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.fenvizo.monitor.dataobject.AlarmMessage;
import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.engine.WindowManager;
import com.fenvizo.monitor.functionwindow.MainWindow;
import com.fenvizo.monitor.httpEngine.HandleObserver;
import com.fenvizo.monitor.httpEngine.HttpConnectClient;
import com.fenvizo.monitor.model.AlertPushModel;
import com.fenvizo.monitor.model.ModelBase;
import com.fenvizo.monitor.util.LogUtil;
import com.fenvizo.monitor.util.MyTimer;
import com.drasalor.R;

import java.util.List;

public class MonitorService extends Service {
	private MyBinder mBinder;

	/**
	 * Static, so stoptimer in any instance stops and clears the one timer every binder uses.
	 */
	public static MyTimer timer;

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.d("onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.d("onStartCommand");

		return START_STICKY;// 被系统杀死后重新创建
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d("onDestroy");
		// Polling is stopped only if a client ever bound, since mBinder is created in onBind.
		if (mBinder != null)
			mBinder.stoptimer();
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.d("onBind");
		// One binder per service instance, returned for every bind so the credentials and timer
		// stay together.
		if (mBinder == null) {
			mBinder = new MyBinder();
		}
		return mBinder;
	}

	public class MyBinder extends Binder implements MyTimer.TimerObserver,
			HandleObserver {
		public String getUserName() {
			return username;
		}

		private String username;
		private String token;

		/**
		 * Created in onBind on the main thread, so timer ticks and HTTP results are both handled
		 * there; -100 marks a timer tick and every other what is treated as an HTTP result code.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == -100) {// 定时推送请求
					LogUtil.d("requestPushusername:" + username);
					LogUtil.d("requestPushtoken:" + token);
					AlertPushModel.getInstance().setObserver(MyBinder.this);
					AlertPushModel.getInstance()
							.requestPush(username, token);
				} else {
					ModelBase.cancelConnection(false);
					if (msg.what == HttpConnectClient.HTTPCLIENT_SUCCESS) {
						List<AlarmMessage> list = AlertPushModel.getInstance()
								.getList();
						if (list != null && list.size() > 0) {
							if (isTopActivity()) {// 应用在前台时刷新标题栏
								// 否则报警提醒由通知栏显示
								LogUtil.d("isTopActivity");
								MainWindow mw = WindowManager.getInstance()
										.getMainWindow();
								if (mw != null)
									mw.updateTitleBar();

							} else {

								showNotification();
							}
						}
					}
				}

			}
		};

		public void requestPush(String username, String token) {
			this.username = username;
			this.token = token;
			// The timer is built and configured only once; a repeat call only replaces the
			// credentials, starts it again and sends a request.
			if (timer == null) {
				timer = new MyTimer();
				timer.setPeriod(60);
				timer.setObserver(this);
			}
			timer.start();
			// The first request goes out immediately instead of waiting a full period.
			AlertPushModel.getInstance().requestPush(username, token);
		}

		public void stoptimer() {
			if (timer != null) {
				timer.stop();
				timer = null;
				
			}
		}

		@Override
		public void timeout() {

			handler.sendEmptyMessage(-100);
		}

		/**
		 * getRunningTasks(1) returns only the top task. This is true only when that task's top
		 * activity belongs to the "com.fenvizo.monitor" package.
		 */
		private boolean isTopActivity() {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
			if (tasksInfo.size() > 0) {
				// 应用程序位于堆栈的顶层
				if ("com.fenvizo.monitor".equals(tasksInfo.get(0).topActivity
						.getPackageName())) {
					return true;
				}
			}
			return false;
		}

		@Override
		public void handleEvent(int index, String text, int event) {
			// The result index becomes the message what, so HttpConnectClient codes go through the
			// same handler; text and event are dropped.
			handler.sendEmptyMessage(index);

		}
	}

	private void showNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 设置通知显示内容
		Notification notification = new Notification(R.drawable.mainlogo,
				this.getResources().getString(
						R.string.alertmessage), System.currentTimeMillis());
		notification.flags |= Notification.FLAG_ONGOING_EVENT;// 正在进行的通知
		notification.flags |= Notification.FLAG_AUTO_CANCEL;// 通知被点击清除
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;// 显示指示灯
		notification.defaults = Notification.DEFAULT_LIGHTS;// 设置默认的指示灯
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000; // 闪光时间，毫秒
		CharSequence contentTitle = this.getResources().getString(
				R.string.alertmessage);
		// The text ends with the alert count, e.g. three alerts give alertmessagenotify + "(3" +
		// mmsunit + ")".
		CharSequence contentText = this.getResources().getString(
				R.string.alertmessagenotify)
				+ "("
				+ AlertPushModel.getInstance().getList().size()
				+ AppEngine.getInstance().getResource()
						.getString(R.string.mmsunit) + ")";
		Intent notificationIntent = new Intent(this, MainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("gotoalert", true);
		bundle.putString("username", mBinder.getUserName());
		notificationIntent.putExtras(bundle);
		// Request code 0 with FLAG_UPDATE_CURRENT makes each new notification update the extras of
		// the existing pending intent instead of adding another.
		PendingIntent contentItent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// recoverBuilder turns the notification built above into a builder that keeps its icon,
		// flags and LED settings, then adds title, text and the tap intent.
		notification = Notification.Builder.recoverBuilder(this, notification)
				.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentItent).build();

		// The fixed id 0 replaces any earlier alert notification instead of stacking them.
		notificationManager.notify(0, notification);
	}
}
