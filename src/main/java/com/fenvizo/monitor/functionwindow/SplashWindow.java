/*
 * Shows a full-size splash image over the splashcolor background and, after a two-second delay,
 * switches to the next window. A Handler created in init receives the delayed message and picks
 * the target from the firsttime flag in shared preferences, clearing that flag on the first run.
 * release recycles the splash bitmap.
 */
package com.fenvizo.monitor.functionwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.engine.WindowManager;
import com.fenvizo.monitor.util.ImageUtils;
import com.drasalor.R;

public class SplashWindow extends BaseWindow {
	
	private Bitmap splashbitmap;
	private Handler handle;
	
	@Override
	public boolean onBackEvent() {
		
		return true;
	}

	public SplashWindow(Context context) {
		super(context);
	}

	public SplashWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		
	}

	@Override
	public void init() {
		setBackgroundColor(AppEngine.getInstance().getResource().getColor(R.color.splashcolor));
		splashbitmap=ImageUtils.CreatImage(R.drawable.splash);
		ImageView iv=new ImageView(AppEngine.getInstance().getContext());
		// FIT_XY stretches the bitmap to fill the window without keeping its aspect ratio.
		iv.setScaleType(ScaleType.FIT_XY);
		iv.setImageBitmap(splashbitmap);
		LinearLayout.LayoutParams logop=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		logop.gravity=Gravity.CENTER;
		addView(iv,logop);
		// first launch goes to window 3, later launches to window 1
		handle=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// The flag defaults to true, so a missing key counts as a first run; it is written
				// false right after the switch so later launches take the login branch.
				boolean firsttime= AppEngine.getInstance().getSharedPreferences().getBoolean("firsttime", true);
				if(firsttime){
					WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_GUILD, true);
					AppEngine.getInstance().getSharedPreferences().edit().putBoolean("firsttime", false).commit();
				}else{
					WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_LOGIN, true);
				}
				
				
			}
			
		};
		// The handler ignores the message's what value of 0; only the 2000 ms delay matters.
		handle.sendEmptyMessageDelayed(0, 2000);
	}

	@Override
	public void onClick(View v) {
		
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		return false;
	}
	@Override
	public void release() {
		// The null check and reset keep a second release call from recycling the bitmap twice.
		if(splashbitmap!=null){
			splashbitmap.recycle();
			splashbitmap=null;
		}
		
		super.release();
	}
}
