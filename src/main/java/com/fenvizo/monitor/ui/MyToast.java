/*
 * Shared toast that reuses one instance: each makeText swaps in the view of a freshly built
 * platform toast, and show drops any call made within two seconds of the last one that was shown.
 */
package com.fenvizo.monitor.ui;

import android.content.Context;
import android.widget.Toast;

import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.util.LogUtil;

public class MyToast extends Toast {

	public MyToast(Context context) {
		super(context);
	}
   private long crrtime;
    /**
     * Created by the first makeText with the engine context and then kept; every factory returns
     * this same object.
     */
    public static MyToast instance;
	public static MyToast makeText(int stringid) {
		   if (instance==null){
			   instance= new MyToast(AppEngine.getInstance().getContext());
		   }
		   Toast toast=Toast.makeText(AppEngine.getInstance().getContext(), stringid, Toast.LENGTH_SHORT);
		   instance.setView(toast.getView());
		   instance.setDuration(Toast.LENGTH_SHORT);
		   return instance;
	}

	public static MyToast makeText(String string) {
		   if (instance==null){
			   instance = new MyToast(AppEngine.getInstance().getContext());
		   }
		   Toast toast=Toast.makeText(AppEngine.getInstance().getContext(), string, Toast.LENGTH_SHORT);
		   instance.setView(toast.getView());
		   instance.setDuration(Toast.LENGTH_SHORT);
		   return instance;
	}


	public static MyToast makeText(String string,boolean longshow) {
		   if (instance==null){
			   instance = new MyToast(AppEngine.getInstance().getContext());
		   }
		   Toast toast=Toast.makeText(AppEngine.getInstance().getContext(), string, Toast.LENGTH_LONG);
		   instance.setView(toast.getView());
		   instance.setDuration(Toast.LENGTH_LONG);
		   return instance;
	}
	
	@Override
	public void show() {
		LogUtil.d(crrtime);
		// crrtime lives on the shared instance, so the gap applies across messages: after a show
		// at 10000 ms, a call at 11500 is dropped and one at 12001 is shown.
		if (System.currentTimeMillis()-crrtime>2000){
			crrtime=System.currentTimeMillis();
			super.show();
		}
	}

}
