/*
 * Builds screens from numeric ids and keeps them on a Vector used as a back stack, whose top is
 * set as the activity's content view. The getWindow overloads are factories that construct a new
 * window from AppEngine's context on each call, several ids wrapping a MenuWindow tagged with its
 * id inside a MainIndexSlipMenuWindow. The SwitchToWindow overloads choose between pushing,
 * replacing the top, and releasing the whole stack first; onBackEvent pops back to the previous
 * window when the current one declines the key. The lock screen is a separate full-screen Dialog
 * that pauses and restarts MainActivity's timer. AppEngine.init must have run before any window is
 * built.
 */
package com.fenvizo.monitor.engine;

import android.app.Dialog;
import android.content.DialogInterface;

import com.fenvizo.monitor.functionwindow.AboutWindow;
import com.fenvizo.monitor.functionwindow.AirCtrlWindow;
import com.fenvizo.monitor.functionwindow.AlertListWindow;
import com.fenvizo.monitor.functionwindow.AlertSearchResultWindow;
import com.fenvizo.monitor.functionwindow.AlertSearchWindow;
import com.fenvizo.monitor.functionwindow.AlertVideoListWindow;
import com.fenvizo.monitor.functionwindow.BaseWindow;
import com.fenvizo.monitor.functionwindow.CtrlWindow;
import com.fenvizo.monitor.functionwindow.DevicePlayWindow;
import com.fenvizo.monitor.functionwindow.DevicesListWindow;
import com.fenvizo.monitor.functionwindow.GuildWindow;
import com.fenvizo.monitor.functionwindow.LockWindow;
import com.fenvizo.monitor.functionwindow.LoginWindow;
import com.fenvizo.monitor.functionwindow.MainIndexSlipMenuWindow;
import com.fenvizo.monitor.functionwindow.MainWindow;
import com.fenvizo.monitor.functionwindow.MenuWindow;
import com.fenvizo.monitor.functionwindow.MutiPlayerWinodw;
import com.fenvizo.monitor.functionwindow.MyProductWindow;
import com.fenvizo.monitor.functionwindow.MySetWindow;
import com.fenvizo.monitor.functionwindow.PhotoWallWindow;
import com.fenvizo.monitor.functionwindow.PictureViewWindow;
import com.fenvizo.monitor.functionwindow.PlayWindow;
import com.fenvizo.monitor.functionwindow.ResetPasswordWindow;
import com.fenvizo.monitor.functionwindow.RoomDeviceWindow;
import com.fenvizo.monitor.functionwindow.SetPasswordWindow;
import com.fenvizo.monitor.functionwindow.SettingWindow;
import com.fenvizo.monitor.functionwindow.SplashWindow;
import com.fenvizo.monitor.functionwindow.TVCtrlWindow;
import com.fenvizo.monitor.functionwindow.UserInfoWindow;
import com.fenvizo.monitor.functionwindow.VideoPlayWindow;
import com.fenvizo.monitor.functionwindow.VideoSearchWindow;
import com.fenvizo.monitor.functionwindow.VideoSearchWindowResult;
import com.fenvizo.monitor.util.LogUtil;
import com.drasalor.MainActivity;
import com.drasalor.R;

import java.util.Vector;

/**
 * 整个app的窗口切换逻辑控制类；
 * 
 *
 */
public class WindowManager
{
	
	
	
	/**
	 * Set lazily by getInstance and nulled by release, after which getInstance builds a new, empty
	 * manager.
	 */
	public static WindowManager instance;
	
	/**
	 * Back stack: the last element is the window on screen. Splash windows are never pushed, so
	 * back navigation cannot return to them.
	 */
	private Vector<BaseWindow> window=new Vector<BaseWindow>();
	/**
	 * 获取整个app中的唯一manager的引用；
	 * @return 返回当前唯一的manager的引用；
	 */
	public static WindowManager getInstance()
	{
		if(instance==null)
		{
			instance=new WindowManager();
		}
		return instance;
		
	};
	
	/**
	 * 获取当前的MainWindow
	 * @return 当前的MainWindow，可能为null
	 */
	public MainWindow getMainWindow()
	{
		return this.mainwindow;
	}
	
	/**
	 * Updated each time getWindow builds a WINOWID_MAIN window, even one never shown; cleared by
	 * the param-taking releasepre switch and by release.
	 */
	MainWindow mainwindow;
	/**
	 * The ids 0 to 29 are distinct. Each getWindow overload handles only its own subset, and an id
	 * missing from the chosen overload yields null.
	 */
	public static final int WINOWID_SPLASH=0;	
	public static final int WINOWID_LOGIN=1;
	public static final int WINOWID_RESETPASS=2;
	public static final int WINOWID_GUILD=3;
	public static final int WINOWID_MAIN=4;
	public static final int WINOWID_USERINFO=5;
	public static final int WINOWID_MYPRODUCT=6;
	public static final int WINOWID_MYSET=7;
	public static final int WINOWID_SNAPSHOT=8;
	public static final int WINOWID_PICTUREVIEW=9;
	public static final int WINOWID_DEVICELIST=10;
	public static final int WINOWID_ALERTSEARCH=11;
	public static final int WINOWID_VIDEOSEARCH=12;
	public static final int WINOWID_SETTING=13;
	public static final int WINOWID_ALERTLIST=14;
	public static final int WINOWID_ABOUT=15;
	public static final int WINOWID_LOCK=16;
	public static final int WINOWID_SETLOCK=17;
	public static final int WINOWID_DEVICEPALY=18;
	public static final int WINOWID_VIDEOSEARCHBYDEVICE=19;
	public static final int WINOWID_VIDEOCTRL=20;
	public static final int WINOWID_ALERTRESULT=21;
	public static final int WINOWID_ALERTVIDEO=22;
	public static final int WINOWID_VIDEOPLAY=23;
	public static final int WINOWID_ROOMDEVICE=24;
	public static final int WINOWID_PLAYFULLSCREEN=25;
	public static final int WINOWID_PLAYMUTI=26;
	public static final int WINOWID_TVCTRL=27;
	public static final int WINOWID_AIRCTRL=28;
	public static final int WINOWID_SETPASS=29;
	/**
	 * 获取窗口对象
	 * @param windowid 窗口对应的id常量，其实质为一个int类型。
	 * @return 返回windowid对应的新创建的窗口的引用；未知的windowid返回null。
	 */
	
	public BaseWindow getWindow(int windowid)
	{
		// Stays null for any id not matched below, including ids such as WINOWID_ROOMDEVICE or
		// WINOWID_PLAYFULLSCREEN that only the param overload builds.
		BaseWindow bw=null;
		// Set only for menu-style screens, which are then wrapped in a MainIndexSlipMenuWindow.
		MenuWindow mw=null;
		switch(windowid)
		{
			case WINOWID_SPLASH:
			{
				bw=new SplashWindow(AppEngine.getInstance().getContext());
				break;
			}
			case WINOWID_MAIN:
			{
				// Kept in the field as well, so getMainWindow returns the most recently built main
				// window.
				mainwindow=new MainWindow(AppEngine.getInstance().getContext());
				bw=mainwindow;
				break;
			}
			case WINOWID_LOCK:
			{
				// Both lock ids build a LockWindow; only the boolean differs, false here and true
				// for WINOWID_SETLOCK.
				bw=new LockWindow(AppEngine.getInstance().getContext(),false);
				break;
			}
			case WINOWID_SETLOCK:
			{
				bw=new LockWindow(AppEngine.getInstance().getContext(),true);
				break;
			}
			case WINOWID_LOGIN:
			{
				bw=new LoginWindow(AppEngine.getInstance().getContext());
				break;
			}
			case WINOWID_RESETPASS:
			{
				bw=new ResetPasswordWindow(AppEngine.getInstance().getContext());
				break;
			}
			case WINOWID_GUILD:
			{
				bw=new GuildWindow(AppEngine.getInstance().getContext());
				break;
			}
			case WINOWID_USERINFO:
			{
				// The inner screen is built first, tagged with its id through setViewId, then
				// wrapped. WINOWID_DEVICELIST, ALERTSEARCH, VIDEOSEARCH, SETTING, VIDEOCTRL and
				// ALERTRESULT follow the same pattern.
				mw=new UserInfoWindow(AppEngine.getInstance().getContext());
				mw.setViewId(windowid);
				bw=new MainIndexSlipMenuWindow(AppEngine.getInstance().getContext(),mw);
				break;
			}
			case WINOWID_MYPRODUCT:
			{
				bw=new MyProductWindow(AppEngine.getInstance().getContext());
				break;
			}
			case WINOWID_DEVICELIST:
			{
				mw=new DevicesListWindow(AppEngine.getInstance().getContext());
				mw.setViewId(windowid);
				bw=new MainIndexSlipMenuWindow(AppEngine.getInstance().getContext(),mw);
				break;
			}
			case WINOWID_ALERTSEARCH:
			{
				mw=new AlertSearchWindow(AppEngine.getInstance().getContext());
				mw.setViewId(windowid);
				bw=new MainIndexSlipMenuWindow(AppEngine.getInstance().getContext(),mw);
				break;
			}
			case WINOWID_VIDEOSEARCH:
			{
				mw=new VideoSearchWindow(AppEngine.getInstance().getContext());
				mw.setViewId(windowid);
				bw=new MainIndexSlipMenuWindow(AppEngine.getInstance().getContext(),mw);
				break;
			}
			case WINOWID_VIDEOSEARCHBYDEVICE:
			{
				bw=new VideoSearchWindowResult(AppEngine.getInstance().getContext());
				break;
			}
			case WINOWID_SETTING:
			{
				mw=new SettingWindow(AppEngine.getInstance().getContext());
				mw.setViewId(windowid);
				bw=new MainIndexSlipMenuWindow(AppEngine.getInstance().getContext(),mw);
				break;
			}
			case WINOWID_MYSET:
			{
				bw=new MySetWindow(AppEngine.getInstance().getContext());
				break;
			}
			case WINOWID_SNAPSHOT:
			{
				bw=new PhotoWallWindow(AppEngine.getInstance().getContext());
				break;
			}
			case WINOWID_ALERTLIST:
			{
				bw=new AlertListWindow(AppEngine.getInstance().getContext());
				break;
			}
			case WINOWID_ABOUT:
			{
				bw=new AboutWindow(AppEngine.getInstance().getContext());
				break;
			}
			case WINOWID_VIDEOCTRL:
			{
				mw=new CtrlWindow(AppEngine.getInstance().getContext());
				mw.setViewId(windowid);
				bw=new MainIndexSlipMenuWindow(AppEngine.getInstance().getContext(),mw);
				break;
			}
			//报警显示的界面
			case WINOWID_ALERTRESULT:
			{
				mw=new AlertSearchResultWindow(AppEngine.getInstance().getContext());
				mw.setViewId(windowid);
				bw=new MainIndexSlipMenuWindow(AppEngine.getInstance().getContext(),mw);
				break;
			}
			//播放的多个画面的界面
			case WINOWID_PLAYMUTI:
			{
				bw=new MutiPlayerWinodw(AppEngine.getInstance().getContext());
				break;
			}
			case WINOWID_SETPASS:
			{
				bw=new SetPasswordWindow(AppEngine.getInstance().getContext());
				break;
			}
			default:
			{
				
				break;
			}
		}
		return bw;
	}
	
	/**
	 * 获取窗口对应的窗口对象，并传递额外的参数，这个参数可以视具体的窗口需要用于反映父窗口的信息，需要用到父窗口此参数时，需要对此参数进行强制转换；
	 * 需具体的转换方法需要参照具体的windowid
	 * @param windowid 窗口对应的id常量，其实质为一个int类型。
	 * @param param  传递给窗口的额外参数。
	 * @return 返回windowid对应的新创建的窗口的引用；未知的windowid返回null。
	 */
	public BaseWindow getWindow(int windowid,Object param)
	{
		// Same factory role, but param is passed straight to each constructor, which casts it as
		// that window needs. Ids such as WINOWID_MAIN or WINOWID_SPLASH are not handled here and
		// give null.
		BaseWindow bw=null;
		MenuWindow mw=null;
		switch(windowid)
		{
			case WINOWID_ROOMDEVICE:
			{
				bw=new RoomDeviceWindow(AppEngine.getInstance().getContext(),param);
				break;
			}
			case WINOWID_LOGIN:
			{
				bw=new LoginWindow(AppEngine.getInstance().getContext(),param);
				break;
			}
			case WINOWID_RESETPASS:
			{
				bw=new ResetPasswordWindow(AppEngine.getInstance().getContext(),param);
				break;
			}
			case WINOWID_ALERTVIDEO:
			{
				bw=new AlertVideoListWindow(AppEngine.getInstance().getContext(),param);
				break;
			}
			case WINOWID_VIDEOPLAY:
			{
				bw=new VideoPlayWindow(AppEngine.getInstance().getContext(),param);
				break;
			}
			case WINOWID_VIDEOSEARCHBYDEVICE:
			{
				bw=new VideoSearchWindowResult(AppEngine.getInstance().getContext(),param);
				break;
			}
			case WINOWID_TVCTRL:
			{
				bw=new TVCtrlWindow(AppEngine.getInstance().getContext(),param);
				break;
			}
			case WINOWID_AIRCTRL:
			{
				bw=new AirCtrlWindow(AppEngine.getInstance().getContext(),param);
				break;
			}
			case WINOWID_PICTUREVIEW:
			{
				bw=new PictureViewWindow(AppEngine.getInstance().getContext(),param);
				break;
			}
			case WINOWID_DEVICEPALY:
			{
				bw=new DevicePlayWindow(AppEngine.getInstance().getContext(),param);
				break;
			}
			case WINOWID_PLAYFULLSCREEN:
			{
				bw=new PlayWindow(AppEngine.getInstance().getContext(),param);
				break;
			}
			
			case WINOWID_ALERTRESULT:
			{
				mw=new AlertSearchResultWindow(AppEngine.getInstance().getContext(),param);
				mw.setViewId(windowid);
				bw=new MainIndexSlipMenuWindow(AppEngine.getInstance().getContext(),mw);
				break;
			}
			default:
			{
				break;
			}
	
		}
		return bw;
	}
	
	
	/**
	 * 切换窗口
	 * @param windowid 需要被切换到的window对应的id
	 */
	
	public void SwitchToWindow(int windowid)
	{
		// A new instance is built on every call, so switching twice to the same id leaves two
		// separate windows on the stack.
		BaseWindow currentwindow=this.getWindow(windowid);
		if(windowid!=WINOWID_SPLASH)
		{
			this.window.add(currentwindow);
		}
		
		// Only the content view changes; earlier windows stay on the stack unreleased so back
		// navigation can restore them.
		AppEngine.getInstance().getActivity().setContentView(currentwindow);
		LogUtil.d("onItemClick","SwitchToWindow");
	}
	
	public void logobyhaslogin()
	{
		// Goes to the login screen with a plain Object as param and releases every stacked window
		// first, using the overload that also clears mainwindow.
		this.SwitchToWindow(WINOWID_LOGIN,new Object(),true);
	}
	
	/**
	 * Null until ShowLockWindow first runs, and again after release.
	 */
	public Dialog getLockDialog()
	{
		return dl;
	}
	
	/**
	 * 显示解锁窗口（程序锁的窗口）
	 * @param canrelive  是否可以取消窗口显示
	 */
	public void ShowLockWindow(boolean canrelive)
	{
		// Any earlier lock dialog is dismissed and dropped, so at most one is held at a time.
		if(dl!=null)
		{
			if(dl.isShowing())
			{
				dl.dismiss();
			}
			dl=null;
		}
		dl=new Dialog(AppEngine.getInstance().getContext(),R.style.Dialog_Fullscreen);
		if(!dl.isShowing())
		{
			// The timer is paused while locked; it is restarted either by the cancel listener
			// below or by UnLockWindow.
			if(AppEngine.getInstance().getMainActivity().getTimer()!=null)
			{
				AppEngine.getInstance().getMainActivity().getTimer().pause();
			}
			if(canrelive)
			{
				// canrelive picks the set-lock variant and also decides, below, whether the dialog
				// may be cancelled.
				dl.setContentView(getWindow(WINOWID_SETLOCK));
			}
			else
			{
				dl.setContentView(getWindow(WINOWID_LOCK));
			}
			// When canrelive is false the dialog cannot be cancelled with back, so it can only
			// close through UnLockWindow.
			dl.setCancelable(canrelive);
			// Runs only on cancel, not on a plain dismiss, which is why UnLockWindow restarts the
			// timer itself.
			dl.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				
				@Override
				public void onCancel(DialogInterface dialog)
				{
					if(AppEngine.getInstance().getMainActivity().getTimer()!=null)
					{
						AppEngine.getInstance().getMainActivity().getTimer().restart();
					}
				};
			});
			dl.show();	
		}
	}

	Dialog dl;
	
	public void UnLockWindow()
	{
		// Requires a prior ShowLockWindow, since dl is used without a null check. Dismissing does
		// not fire the cancel listener, hence the explicit timer restart that follows.
		dl.setCancelable(true);
		dl.dismiss();
		if(AppEngine.getInstance().getMainActivity().getTimer()!=null)
		{
			AppEngine.getInstance().getMainActivity().getTimer().restart();
		}
	}
	
	
/**
	 * 切换窗口，切换前向窗口传递额外的参数；
	 * @param windowid 需要被切换到的window对应的id
	 * @param param 向需要打开的窗口传递的额外信息；
	 */
	
	public void SwitchToWindow(int windowid,Object param)
	{
		// Pushes and shows like the single-argument version, but builds the window with param.
		BaseWindow currentwindow=this.getWindow(windowid,param);
		if(windowid!=WINOWID_SPLASH)
		{
			this.window.add(currentwindow);
		}
		AppEngine.getInstance().getActivity().setContentView(currentwindow);
		LogUtil.d("onItemClick","SwitchToWindow");
	}
	
	
	/**
	 * 切换窗口，可选择在切换前释放之前所有的window；
	 * @param windowid 需要被切换到的window对应的id
	 * @param releasepre 是否需要释放之前所有的window
	 */
	public void SwitchToWindow(int windowid,boolean releasepre)
	{
		// Releases from the top down, popping each entry. The loop count is taken from the size
		// before the loop, so a stack [A, B, C] releases C, then B, then A and ends empty before
		// the new window is pushed.
		if(releasepre&&window.size()>0)
		{
			int size=window.size();
			for(int i=0;i<size;i++)
			{
				if(window.size()==0)
				{
					continue;
				}
				BaseWindow lastwindow=window.elementAt(window.size()-1);
				if(lastwindow!=null)
				{
					lastwindow.release();
					window.remove(window.size()-1);
				}
			}
			
		}
		BaseWindow currentwindow=this.getWindow(windowid);
		if(windowid!=WINOWID_SPLASH)
		{
			this.window.add(currentwindow);
		}
		
		AppEngine.getInstance().getActivity().setContentView(currentwindow);
	}
	
	
	/**
	 * 切换窗口，切换前释放当前窗口；
	 * @param windowid 需要被切换到的window对应的id
	 * @param releasecurr 仅用于区分重载，当前窗口总会被释放；
	 */
	public void SwitchToWindow(int windowid,int releasecurr)
	{
		// Replaces the top: the current window is released and popped, then the new one pushed. On
		// an empty stack nothing is released and the new window is simply pushed.
		BaseWindow lastwindow=this.getCurrentWindow();
		if(lastwindow!=null)
		{
			lastwindow.release();
			window.remove(window.size()-1);
		}
		BaseWindow currentwindow=this.getWindow(windowid);
		if(windowid!=WINOWID_SPLASH)
		{
			this.window.add(currentwindow);
		}
		
		AppEngine.getInstance().getActivity().setContentView(currentwindow);
		
	}
	
	/**
	 * 切换窗口，切换前向窗口传递额外的参数；
	 * @param windowid 需要被切换到的window对应的id
	 * @param param 向需要打开的参数传递的额外信息；
	 * @param releasepre 是否需要释放之前所有的window
	 */
	public void SwitchToWindow(int windowid,Object param,boolean releasepre)
	{
		// Same top-down release as the boolean-only overload, but this one also forgets
		// mainwindow.
		if(releasepre)
		{
			if(window.size()>0)
			{
				int size=window.size();
				for(int i=0;i<size;i++)
				{
					if(window.size()==0)
					{
						continue;
					}
					BaseWindow lastwindow=window.elementAt(window.size()-1);
					if(lastwindow!=null)
					{
						lastwindow.release();
						window.remove(window.size()-1);
					}
				}
				
			}
			
			mainwindow=null;
		}
		BaseWindow currentwindow=this.getWindow(windowid,param);
		if(windowid!=WINOWID_SPLASH)
		{
			this.window.add(currentwindow);
		}
		
		AppEngine.getInstance().getActivity().setContentView(currentwindow);
	}
	
	/**
	 * Returns the top of the stack, or null when it is empty.
	 */
	public BaseWindow getCurrentWindow()
	{
		BaseWindow current=null;
		if(this.window.size()>0)
		{
			current=this.window.elementAt(window.size()-1);
		}
	
		return current;
	}
	
	/**
	 * 释放所有窗口的资源，并清空单例引用。
	 */
	
	public void release()
	{
		// Releases and pops the top window, then recurses while entries remain. The innermost
		// call, reached once the stack is empty, nulls the fields; outer calls then null them
		// again. After this the manager must not be used, and getInstance will create a new one.
		BaseWindow lastwindow=this.getCurrentWindow();
		if(lastwindow!=null)
		{
			lastwindow.release();
			window.remove(window.size()-1);
			
			if(window.size()>0)
			{
				this.release();
			}
		}
		this.mainwindow=null;
		this.window=null;
		this.dl=null;
		this.instance=null;
	}

	/**
	 * 处理返回键事件
	 * @return 是否自行处理返回键事件，若不处理，方法返回false,若自行处理完毕，请返回true
	 */
	public boolean onBackEvent()
	{
		// The top window is offered the key first, and true is returned if it consumes it.
		// Otherwise, with more than one window, it is popped and released and the one below is
		// shown again. Example: with [Main, Settings], Settings declines, gets popped and
		// released, and Main becomes the content view. With a single window, false lets the
		// activity handle back itself.
		BaseWindow currentwindow=this.getCurrentWindow();
		boolean flag=false;
		if(currentwindow!=null)
		{
			if(currentwindow.onBackEvent())
			{
				flag= true;
			}
			else
			{
				if(window.size()>1)
				{
					// Popped before being released, so the window below is already the top when it
					// is read and shown.
					window.remove(window.size()-1);
					BaseWindow v=window.get(window.size()-1);
					currentwindow.release();
					((MainActivity) AppEngine.getInstance().getContext()).setContentView(v);
					// Focus is requested so later key events reach the restored window, and
					// onBackActive tells it that it is visible again.
					v.requestFocus();
					v.onBackActive();
					flag= true;
				}				
			}
		}
		
		return flag;
	}
}
