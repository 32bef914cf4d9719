/*
 * Polls the server for alert messages in the background and tells the user about new ones. A
 * client binds, gets the single MyBinder and calls requestPush with a user name and token; the
 * binder stores them, starts the shared 60-second MyTimer and sends a first request through
 * AlertPushModel. Each tick posts message -100 to the binder's handler, which repeats the request
 * there, and the model's result returns through handleEvent as a message carrying its index. On
 * success with a non-empty list, the main window's title bar is updated when the top task belongs
 * to the checked package; otherwise a notification is posted.
 */
package com.drasalor;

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
import com.fenvizo.monitor.util.LogUtil;
import com.fenvizo.monitor.util.MyTimer;

import java.util.List;

//服务类
public class MonitorService extends Service {
	//设置定时器
	public static MyTimer timer;
	
	/**
	 * 绑定时返回给Activity的Binder。
	 */
	private MyBinder mBinder;
	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.d("onBind");
		// One binder is made on first bind and returned to every later client, so all share its
		// user, token and handler.
		if( mBinder == null)
			mBinder = new MyBinder();
		//Activity 通过MyBinder获取该服务
		return mBinder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.d("onCreate");
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.d("onStartCommand");
		// START_STICKY asks the system to restart the service after it is killed; polling starts
		// only through requestPush.
		return Service.START_STICKY;
	}
	
	/**
	 * Reads the user name from mBinder, so it needs a prior bind; it is called only from that
	 * binder's handler.
	 */
	private void showNotification()
	{

		NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);  
		  
        Notification notification = new Notification(R.drawable.mainlogo, 
        		this.getResources().getString(R.string.alertmessage),
        		System.currentTimeMillis()); // 创建Notification，并设置相关参数  
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |=Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.defaults = Notification.DEFAULT_LIGHTS;  
        //Notification属性  
        notification.ledARGB = Color.BLUE;  
        notification.ledOnMS = 5000; //闪光时间，毫秒  

        CharSequence contentTitle = this.getResources().getString(R.string.alertmessage); 
        // The text ends with the alert count, e.g. a list of 3 gives the notify string then "(3"
        // plus the unit string and ")".
        CharSequence contentText = this.getResources().getString(R.string.alertmessagenotify)+"("+AlertPushModel.getInstance().getList().size()+AppEngine.getInstance().getResource().getString(R.string.mmsunit)+")"; 
  
        //Intent用于用户点击了Notification后执行动作。  
        final Intent notificationIntent = new Intent(this ,MainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("gotoalert", true);
		bundle.putString("username",mBinder.getUserName());
		notificationIntent.putExtras(bundle);
		// FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent and replaces its
		// extras, so a tap carries the latest user name.
		PendingIntent contentItent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
		notification = Notification.Builder.recoverBuilder(this, notification)
				.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentItent).build();
        // The id is fixed at 0, so each new notification replaces the previous one.
        notificationManager.notify(0,notification); // 把Notification传递给NotificationManager  

	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d("onDestroy");
		if( this.mBinder != null)
			this.mBinder.stoptimer();
	}

	public class MyBinder extends Binder implements MyTimer.TimerObserver,HandleObserver{
		//此处使用MyTime提供的定时器，也可以使用timerTask。 

		private String token;
		private String username;
		
		public String getUserName()
		{
			return this.username;
		}
		
		/**
		 * The timer is static and shared across instances; if one already runs, only start is
		 * called again and its observer stays the binder that made it. The first request goes out
		 * at once rather than after a full period.
		 */
		public void requestPush(String username,String token)
		{
			this.username = username;
			this.token = token;
			if(timer == null){
				timer = new MyTimer();
				timer.setPeriod(60);//默认1分钟
				timer.setObserver(this);
			}
			timer.start();
			AlertPushModel.getInstance().setObserver(this);
			AlertPushModel.getInstance().requestPush(username, token);
		}
		
		//停止计时动作
		public void stoptimer(){
			// Nulling lets the next requestPush build a fresh timer with this binder as observer.
			if(timer != null){
				timer.stop();
				timer = null;
			}
		}
		
		/**
		 * 由于计时器线程非UI线程，因此需要handle
		 */
		Handler handler = new Handler()
				{
					public void handleMessage(Message msg)
					{
						// -100 marks a timer tick; any other value is a result index passed on by
						// handleEvent.
						if(msg.what == -100)//请求轮询
						{
							LogUtil.d("requestPushusername:"+username);
							LogUtil.d("requestPushtoken set:"+(token != null));
							AlertPushModel.getInstance().setObserver(MyBinder.this);
							AlertPushModel.getInstance().requestPush(username, token);
						}else
						{
							if(msg.what == HttpConnectClient.HTTPCLIENT_SUCCESS)
							{
								List<AlarmMessage> list = AlertPushModel.getInstance().getList();
								if(list != null && list.size() > 0)
								{
									if(isTopActivity())
									{
										LogUtil.d("isTopActivity");
										MainWindow mw = WindowManager.getInstance().getMainWindow();
										if(mw != null)
										{
											mw.updateTitleBar();
										}
									}else
									{
										showNotification();
									}
								}
							}
						}
					}
				};
		
		//接口TimerObserver 计数时程执行动作。
		/* (non-Javadoc)
		 * @see com.fenvizo.monitor.util.MyTimer.TimerObserver#timeout()
		 */
		@Override
		public void timeout() {
			handler.sendEmptyMessage(-100);
		}

		private boolean isTopActivity()
 
    	{
			ActivityManager am = (ActivityManager) MonitorService.this
    	                .getSystemService(Context.ACTIVITY_SERVICE);
    	        // Reads only the first running task; false when the list is empty or its top
    	        // activity's package differs.
    	        List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
    	        if (tasksInfo.size() > 0) {
    	            
    	            if ("com.fenvizo.monitor".equals(tasksInfo.get(0).topActivity
    	                    .getPackageName())) {
    	                return true;
    	            }
    	        }
    	        return false;
    		
    	 	}

		@Override
		public void handleEvent(int index, String text,
				int event) {
			// Only the index is forwarded; text and event are dropped, and the handler acts only
			// on HTTPCLIENT_SUCCESS.
			handler.sendEmptyMessage(index);
		}
	}

}
