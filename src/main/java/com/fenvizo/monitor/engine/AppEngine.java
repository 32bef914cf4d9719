/*
 * Holds app-wide state in one lazily created instance: the activity context given to init, a
 * cached private preferences file, login and alert flags, and two error strings shared through
 * static fields. init must run before anything that reads the context, because preferences,
 * resources, display size, openHelpUrl, exit and onBack all go through it. The context is cast to
 * Activity or MainActivity where needed, so it is expected to be that activity. release clears
 * most fields and the instance, after which getInstance builds a fresh engine that needs init
 * again.
 */
package com.fenvizo.monitor.engine;

import DordaTo.p2p.P2P;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.fenvizo.monitor.model.LoginModel;
import com.fenvizo.monitor.ui.MyToast;
import com.fenvizo.monitor.util.LogUtil;
import com.drasalor.MainActivity;
import com.drasalor.R;

/**
 * 整个app的管理引擎，持有整个app的context等全局状态。
 */
public class AppEngine
{
	/**
	 * Null until the first getSharedPreferences call, and null again after release, which makes
	 * the next call reopen the file.
	 */
	private SharedPreferences sharedPreferences;
	private String prefsname="monitor";
	private String alertusername;
	public static final int EDITTEXT_MAXLENGTH_USERNAME=13;
	public static final int EDITTEXT_MAXLENGTH_PASSWORD=16;

	/**
	 * Returns null when construction fails, so callers must check the result. On OutOfMemoryError
	 * a toast is shown and a collection is requested; other exceptions are only printed.
	 */
	public P2P createP2P()
	{
		P2P p2p=null;
		try
		{
			p2p=new P2P(this.getContext());
		}
		catch(OutOfMemoryError ee)
		{
			MyToast.makeText(R.string.oom).show();
			System.gc();
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return p2p;
	}
	
	/**
	 * Nulling instance makes the next getInstance create a new engine whose context is unset until
	 * init is called again.
	 */
	public void release()
	{
		this.sharedPreferences=null;
		this.alertusername=null;
		hanlogin=null;
		timeoutlogin=null;
		instance=null;
	};
	
	/**
	 * Resolved through the singleton, so it reads the resources of whatever context the current
	 * instance was initialised with.
	 */
	public int getTitleHeight()
	{
		return AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.titlebarheight);
	};

	public boolean canback()
	{
		return canback;
	}
	
	public void setCanback(boolean canback)
	{
		this.canback=canback;
	}

	private String getPrefsName()
	{
		return prefsname;
	}
	
	/**
	 * Any failure, such as an unparsable string or no app able to view the URI, is swallowed and
	 * nothing is opened.
	 */
	public void openHelpUrl(String url)
	{
		try
		{
			Uri uri=Uri.parse(url);
			Intent it=new Intent(Intent.ACTION_VIEW,uri);
			context.startActivity(it);
		}
		catch(Exception e)
		{
			
		}
	};
	
	
	public String getLockPassWord()
	{
		// Falls back to a built-in default when no lock password has been saved yet.
		return getSharedPreferences().getString("lockpass", "1234");
	};
	
	public void setLockPass(final String pass)
	{
		// commit writes synchronously, so the new password is stored before this returns.
		getSharedPreferences().edit().putString("lockpass", pass).commit();
	};
	
	/**
	 * Loaded on first use and cached; MODE_PRIVATE keeps the file private to this app.
	 */
	public SharedPreferences getSharedPreferences()
	{
		if(sharedPreferences==null)
		{
			sharedPreferences=context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
		}
		return sharedPreferences;
	}
	
	/**
	 * True only when the login flag is set and the given name equals LoginModel's current user
	 * name; a null name always gives false.
	 */
	public boolean haslogin(String username)
	{
		return haslogin&&username!=null&&username.equals(LoginModel.getInstance().getUserName());
	}
	
	public void setHaslogin(boolean haslogin)
	{
		this.haslogin=haslogin;
	}
	
	public boolean gotoalert()
	{
		return this.gotoalert;
	}
	
	public void setGotoAlert(boolean gotoalert)
	{
		this.gotoalert=gotoalert;
	};
	
	public void setAlertName(String name)
	{
		this.alertusername=name;
	};
	
	public String getAlertName()
	{
		return alertusername;
	};
	
	/**
	 * Filled from string resources in init and cleared by release.
	 */
	public static String hanlogin;
	
	public static String timeoutlogin;
	
	private boolean canback;
	
	/**
	 * Created on first call with no locking; the new engine has no context until init runs.
	 */
	public static AppEngine getInstance()
	{
		if(instance==null)
		{
			instance=new AppEngine();
		}
		return instance;
		
	};
	
	/**
	 * Throws ClassCastException if init was given a context that is not a MainActivity.
	 */
	public void exit()
	{
		
		((MainActivity)context).finish();
	};
	
	public Activity getActivity()
	{
		return (Activity)context;
	}
	
	public MainActivity getMainActivity()
	{
		
		return (MainActivity)context;
	}
	private boolean haslogin;
	
	private boolean gotoalert;
	
	/**
	 * Kept at this default if the package lookup in init fails.
	 */
	public static String versionName="1.0";
	
	public void init(Context context)
	{
		// Must be assigned first: the resource reads and the getWidth and getHeihgt calls below
		// all use this context.
		this.context=context;
		hanlogin=context.getResources().getString(R.string.error_7);
		timeoutlogin=context.getResources().getString(R.string.error_2);
		try
		{
			// Looked up by a fixed package name; NameNotFoundException leaves versionName
			// unchanged.
			versionName=((Activity)context).getPackageManager().getPackageInfo("com.fenvizo.monitor", 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		LogUtil.d("width:"+getWidth());
		LogUtil.d("height"+getHeihgt());
		
	}
	
	public Context getContext()
	{
		return this.context;
	}
	private Context context;
	
	private static AppEngine instance;

	public int getHeihgt()
	{
		android.view.WindowManager wm=(android.view.WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getHeight();
	}
	
	public int getWidth()
	{
		android.view.WindowManager wm=(android.view.WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}
	
	public Resources getResource()
	{
		return context.getResources();
	}
	
	/**
	 * Hands the back key, down then up, to the activity on the main thread, after the caller
	 * returns, as a key from the system would arrive.
	 */
	public void onBack()
	{
		// Captured before posting, so the key events go to the activity current at call time even
		// if the engine is reinitialised meanwhile.
		final Activity activity=getActivity();
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				// Sending the down and then the up event lets the activity's normal back-key
				// handling run, which acts on the release after a tracked press.
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_BACK));
			}
		});
	}
	
	//透视方向
	public static final String upLeft="upLeft";
	public static final String up="up";
	public static final String upright="upright";
	public static final String left="left";
	public static final String right="right";
	public static final String downLeft="downLeft";
	public static final String down="down";
	public static final String downright="downright";
	
	public static final String helpurl="http://www.monitor-vendor.example/";
}
