/*
 * Plays one device's video stream in a window with a title bar, a video frame and a control bar,
 * and turns fling gestures on the video into pan/tilt commands. The constructor asks RTSPModel for
 * the stream, and the reply comes back through handleEvent. handleEvent turns each reply into a
 * Message for the handler, whose callbacks start the player on a worker thread and later hide the
 * waiting image. Tapping the video hands the player to the full-screen window, and onBackActive
 * puts it back. release clears the fields and stops the player under the window's lock, the same
 * lock initvideo holds.
 */
package com.fenvizo.monitor.functionwindow;

import DordaTo.p2p.P2P;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvizo.monitor.adapter.GirdAdapter;
import com.fenvizo.monitor.dataobject.Frontend;
import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.engine.WindowManager;
import com.fenvizo.monitor.httpEngine.HandleObserver;
import com.fenvizo.monitor.httpEngine.HttpConnectClient;
import com.fenvizo.monitor.listener.TitleBarListener;
import com.fenvizo.monitor.model.DeviceListModel;
import com.fenvizo.monitor.model.LoginModel;
import com.fenvizo.monitor.model.ModelBase;
import com.fenvizo.monitor.model.PTZModel;
import com.fenvizo.monitor.model.RTSPModel;
import com.fenvizo.monitor.ui.MyToast;
import com.fenvizo.monitor.ui.TitleBar;
import com.fenvizo.monitor.util.FileUtils;
import com.fenvizo.monitor.util.ImageUtils;
import com.fenvizo.monitor.util.LogUtil;
import com.fenvizo.monitor.util.NetUtil;
import com.fenvizo.monitor.util.OtherUtils;
import com.drasalor.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能描述：单击视频进入全屏，滑动手势控制云台
 */ 
public class DevicePlayWindow extends BaseWindow implements HandleObserver,GestureDetector.OnGestureListener{
	/**
	 * Message codes for the handler: the two ctrl codes carry PTZ replies, the rtsp codes carry
	 * stream-address replies, and playstart is posted once the player has connected.
	 */
	private final int ctrlindexsucc=-100;
	private final int ctrlindexfail=-101;
	private final int getrtspsucc=-102;
	private final int getrtsyfail=-103;
	private final int playstart=-104;
	LinearLayout waitll;
	/**
	 * A no-argument Handler is bound to the looper of the thread that creates the window, so these
	 * callbacks touch views on that thread even when handleEvent is called elsewhere; msg.obj
	 * carries the model's info string.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			int what = msg.what;
			String str = (String)msg.obj;
			if (msg.what == ctrlindexsucc) {
				NetUtil.closeLoaddialog();
			}else if (msg.what == ctrlindexfail) {
				MyToast.makeText(str).show();
				NetUtil.closeLoaddialog();
			}else if (msg.what == getrtspsucc) {
				ModelBase.cancelConnection(false);
				String key = RTSPModel.getInstance().getdecryptString();
				String url = RTSPModel.getInstance().getRTSPURL();
				if ((key != null) && !key.equals("") && (url != null) && !url.equals("")) {
					initvideo();
				}
			}else if (msg.what == playstart) {
				try {
					waitll.setVisibility(View.GONE);
					LogUtil.d("playstart");
					playv.startVideo();
					MyToast.makeText(R.string.playtoast).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if (msg.what == getrtsyfail) {
				MyToast.makeText(str).show();
				waitll.setVisibility(View.GONE);
	            ModelBase.cancelConnection(false);
			}
		};
	};
	/**
	 * Holds three waiting images; getRadomIndex returns 0 to 2, which stays inside this array.
	 */
	int[] waitbm;
    TitleBar tb;
	Frontend frontend;
	GirdAdapter mSimpleAdapter;
	ArrayList<HashMap<String, Object>>mArrayList;
	/**
	 * Laid out as a 3x3 grid read row by row; the centre cell, index 4, has no image, and
	 * controlptz ignores it.
	 */
	private final static int[]imageResId= {R.drawable.ctrlone,R.drawable.ctrltwo,R.drawable.ctrlthree,R.drawable.ctrlfour,0,R.drawable.ctrlsix,R.drawable.ctrlseven,R.drawable.ctrleight,R.drawable.ctrlnine};	
	/**
	 * A fling must move more than 60 pixels along its main axis and go faster than 30 along that
	 * axis; for a straight move, the other axis must move less than 60.
	 */
	private static final int FLING_X_MIN_DISTANCE = 60;
	private static final int FLING_X_MIN_VELOCITY = 30;
	/**
	 * Set while the player is lent to the full-screen window, so that onBackActive knows it must
	 * re-attach it.
	 */
	private boolean fullscreen;
	GestureDetector mGestureDetector;
	LinearLayout floatll;
	
	P2P playv;
	FrameLayout fl;
	/**
	 * Top margin shared by the video frame and the control bar; it is computed in initplayview, so
	 * initctrlview must run after it.
	 */
	private int mergetop;
	GridView mGridView;
    /**
     * Fills the device record with the logged-in user's name, token and module id before it is
     * used for PTZ requests.
     */
    public DevicePlayWindow(Context context,Object obj){
    	super(context);
    	frontend = (Frontend)obj;
    	frontend.setUsername(LoginModel.getInstance().getUserName());
    	frontend.setValidateToken(LoginModel.getInstance().getUserInfo().getValidateToken());
    	frontend.setCocaModuleId(LoginModel.getInstance().getUserInfo().getCocaId());
    	// The window registers as observer before sending the request, so the reply reaches
    	// handleEvent.
    	RTSPModel.getInstance().setObserver(this);
    	RTSPModel.getInstance().requestRTSP(LoginModel.getInstance().getUserName(),LoginModel.getInstance().getUserInfo().getValidateToken(), frontend.getSipUid());
    	mGestureDetector=new GestureDetector(this);
    	mSimpleAdapter = new GirdAdapter(AppEngine.getInstance().getContext(),
				mArrayList, R.layout.controlgirditem,
				new String[] { "ItemImage" },
				new int[] { R.id.numberimage }, frontend.getEnablePtz() != 0);
    	tb.setTitle(frontend.getFrontendName());
    	// The guide overlay is shown only while the "firstplay" preference is still true and the
    	// device allows PTZ.
    	boolean firstplay=AppEngine.getInstance().getSharedPreferences().getBoolean("firstplay", true);
    	if (firstplay) {
    		if (frontend.getEnablePtz() != 0) {
    			if (fl!=null) {
					LinearLayout.LayoutParams pbp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					pbp.gravity=Gravity.CENTER;
					fl.addView(createfloatview(), pbp);
				}
				// The flag is cleared only on the PTZ branch, so the guide stays pending until a
				// PTZ-capable device is first opened.
				AppEngine.getInstance().getSharedPreferences().edit().putBoolean("firstplay", false).commit();
			}
		}
    	
    };
    /**
    * 初始化标题栏、播放区域和控制栏
    */
    public void init(){
    	// The waiting images must be set before initplayview, because createwaitview indexes this
    	// array.
    	waitbm=new int[]{R.drawable.wait1,R.drawable.wait2,R.drawable.wait3};
    	initTitleBar();
    	initplayview();
    	initctrlview();
    };
    /**
     * The left button hides the waiting image and goes back; the right button opens the multi-view
     * window.
     */
    private void initTitleBar(){
    	tb=new TitleBar(AppEngine.getInstance().getContext());
    	tb.setWidth(AppEngine.getInstance().getWidth());
    	tb.setBackColor(AppEngine.getInstance().getResource().getColor(R.color.titlebackcolor));
    	tb.setHeight(AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.titlebarheight));
    	tb.setTitle(AppEngine.getInstance().getResource().getString(R.string.playtitle));
    	tb.setTextSize(textsize);
    	tb.setLeftBitmap(ImageUtils.CreatImage(R.drawable.titleback), ImageUtils.CreatImage(R.drawable.titlebackselect));
    	tb.setListener(new TitleBarListener() {
			
			@Override
			public void onTitleClick(boolean isleftbutton) {
				if (isleftbutton) {
					if (waitll.getVisibility() == View.VISIBLE) {
						waitll.setVisibility(View.GONE);
					}
					AppEngine.getInstance().onBack();
				}else{
					// Multi-view needs at least two online devices; with zero or one, a toast is
					// shown and the window does not change.
					ArrayList list = getOnLineDevice();
					if (list!=null&&list.size()>1) {
						WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_PLAYMUTI);
						;
					}else{
                     MyToast.makeText(R.string.cannotmuti).show();
					}
				}
			}
		});
    	addComponentView(tb);
		
	}
    private void initplayview() {
		fl = new FrameLayout(AppEngine.getInstance().getContext());
		int size =  AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.devicesplayheight);
		LinearLayout.LayoutParams layoutp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,size);
		layoutp.gravity=Gravity.CENTER;
		// Centres the video vertically in the space left after two title heights; for example, a
		// height of 1280 with a title of 96 and a frame of 540 gives (1280 - 192 - 540) / 2 = 274.
		mergetop=(AppEngine.getInstance().getHeihgt() - AppEngine
				.getInstance().getTitleHeight() * 2 - size) / 2;
		layoutp.setMargins(0, mergetop, 0, 0);
		playv=AppEngine.getInstance().createP2P();
		// If no player can be created, the window goes back and the frame is never added, so the
		// waiting view and its listeners do not exist.
		if (playv==null) {
			AppEngine.getInstance().onBack();
		}else{
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, AppEngine
						.getInstance().getResource()
						.getDimensionPixelSize(R.dimen.devicesplayheight));
		    fl.addView(playv, p);
		    waitll=new LinearLayout(AppEngine.getInstance().getContext());
		    LinearLayout.LayoutParams pbp = new LinearLayout.LayoutParams(
		    		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		    pbp.gravity=Gravity.CENTER;
		    waitll.setGravity(Gravity.CENTER);
		    waitll.addView(createwaitview(), pbp);
		    fl.addView(waitll, pbp);
		    // onClick looks for this id to recognise a tap on the video; onBackActive sets it
		    // again after full screen.
		    playv.setId(999);
		    // Touches go to the gesture detector for PTZ flings, and clicks go to onClick for full
		    // screen.
		    playv.setOnTouchListener(this);
		    playv.setOnClickListener(this);
		    addView(fl, layoutp);
		}	
	}
    private View createwaitview(){
		ImageView iv=new ImageView(AppEngine.getInstance().getContext());
		iv.setBackgroundResource(waitbm[getRadomIndex()]);
		return iv;
		
	}
	/**
	 * Builds the control bar from a layout; only the snapshot button does anything, and the other
	 * four buttons are disabled.
	 */
	private void initctrlview() {
		final View view = ((LayoutInflater) AppEngine.getInstance()
				.getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.playviewctrl, null);
		LinearLayout ll = new LinearLayout(AppEngine.getInstance().getContext());
		ll.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams outsidelayoutp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		outsidelayoutp.gravity=Gravity.CENTER;
		LinearLayout.LayoutParams layoutp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, AppEngine.getInstance().getTitleHeight());	
		layoutp.gravity=Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		layoutp.setMargins(0, mergetop, 0, 0);
		ll.addView(view,layoutp);
		addView(ll,outsidelayoutp);
		
		Button snapbt=(Button) view.findViewById(R.id.snapbt);
		snapbt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (playv.getCurPicture()!=null) {
					// The snapshot file is named from the current time in milliseconds plus
					// ".png"; the toast shows the snapshot directory only if the save succeeds.
					if(FileUtils.saveSnapshot(OtherUtils.dateToStringForMillis(System.currentTimeMillis())+".png", playv.getCurPicture())){
						MyToast.makeText(AppEngine.getInstance().getResource().getString(R.string.snapshoted)+FileUtils.getSnapshotDir()).show();
					}
				}
			}
		});
		Button record=(Button) view.findViewById(R.id.record);
		Button listenerbt=(Button) view.findViewById(R.id.listenerbt);
		Button talk=(Button) view.findViewById(R.id.talk);
		Button liuchangbt=(Button) view.findViewById(R.id.liuchangbt);	
		record.setEnabled(false);
		listenerbt.setEnabled(false);
		talk.setEnabled(false);
		liuchangbt.setEnabled(false);	
	}
	/**
	 * Shows the PTZ guide image over the video; one tap removes it from the frame.
	 */
	private View createfloatview() {
		floatll = new LinearLayout(
				AppEngine.getInstance().getContext());
		ImageView iv = new ImageView(AppEngine.getInstance()
				.getContext());
		iv.setImageResource(R.drawable.ctrlguid);
		floatll.setGravity(Gravity.CENTER);
		floatll.addView(iv);
		floatll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fl.removeView(floatll);
			}
		});
		return floatll;
	}
    /**
     * Clearing handler first makes late replies in handleEvent and a pending initvideo start do
     * nothing.
     */
    public void release(){
    	handler=null;
    	tb=null;
    	frontend=null;
    	mGridView=null;
    	mSimpleAdapter=null;
    	mArrayList=null;
    	floatll=null;
    	if (fl!=null) {
    		fl.removeAllViews();
    		fl=null;
    	}    	
    	waitll=null;
    	if (playv!=null) {
    		// Stopping and releasing the player run on their own thread, after the other fields
    		// have been cleared, and wait under the window's lock for a start still running.
    		new Thread(new Runnable() {
    			public void run() {
    				synchronized (DevicePlayWindow.this) {
    				playv.stop();
    				playv.release();
    				playv=null;
    				}
    			}
    		}).start();	    		
    	}    	
    	// The model singletons are released after the player thread is started, and super.release
    	// runs last.
    	RTSPModel.getInstance().release();
    	PTZModel.getInstance().release();
    	super.release();
    };
	/**
	 * Before handing the player to the full-screen window, it is detached from this frame together
	 * with the waiting view; a view can have only one parent.
	 */
	@Override
	public void onClick(View arg0) {
		Log.e("LX_DevicePlayWindow", "onClick " + "arg0.getId = " + arg0.getId());
		if (arg0.getId() == 999) {
			fl.removeView(waitll);
			fl.removeView(playv);
			WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_PLAYFULLSCREEN,playv);
			fullscreen=true;
		}
	}
@Override
	public boolean onTouch(View v, MotionEvent event) {
		LogUtil.d("onTouch");
		return mGestureDetector.onTouchEvent(event);
	}
	/**
	 * 随机获得等待图片的下标
	 * @return
	 */
	private int getRadomIndex() {
		// Math.random is in [0, 1), so multiplying by 3 and truncating gives 0, 1 or 2.
		return (int) (Math.random() * 3);
	}
	/**
	 * Returning from full screen re-adds the player first and then the waiting view, so the
	 * waiting view lies on top, as in initplayview.
	 */
	@Override
	public void onBackActive() {
		if (fullscreen) {
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, AppEngine
							.getInstance().getResource()
							.getDimensionPixelSize(R.dimen.devicesplayheight));
			fl.addView(playv, p);
			LinearLayout.LayoutParams pbp = new LinearLayout.LayoutParams(
		    		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			pbp.gravity=Gravity.CENTER;
		    fl.addView(waitll, pbp);
		    playv.setId(999);
		    playv.setOnClickListener(this);
			fullscreen=false;
		}
	}
	/**
	 * Collects the devices whose online status is 1 from the device list model; an empty array
	 * gives an empty list.
	 */
	private static ArrayList getOnLineDevice(){
		Frontend [] fe=DeviceListModel.getInstance().getFrontendResult().getFrontendChannelArr();
		ArrayList list=new ArrayList();
		for (int i = 0; i < fe.length; i++) {
			if (fe[i].getOnlineStatus()==1) {
				list.add(fe[i]);
				LogUtil.d(fe[i].getSipUid());
			}
		}
		return list;
	}
	@Override
	public boolean onBackEvent() {
		if (waitll!=null&&waitll.getVisibility() == View.VISIBLE) {
		}
		return false;
	}
	/**
	 * modelcmd picks the reply type: requestptz is a PTZ reply and any other value is a stream
	 * reply; an id of 0 means success in both cases.
	 */
	@Override
	public void handleEvent(int id, String info, int modelcmd) {
		// If the handler is not set yet, the call waits once for 100 ms and then reads it again.
		if (handler==null) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// A reply that arrives after release finds no handler and is dropped.
		Handler handler = this.handler;
		if (handler == null) {
			return;
		}
		if (modelcmd == ModelBase.requestptz) {
			if (id == 0) {
				Message msg=new Message();
				msg.obj=info;
				msg.what=ctrlindexsucc;
				handler.sendMessage(msg);
			}else {
				Message msg=new Message();
				msg.obj=info;
				msg.what=ctrlindexfail;
				handler.sendMessage(msg);			
			}			
		}else{
			if (id == 0) {
				Message msg = new Message();
				msg.obj = info;
				msg.what = getrtspsucc;
				handler.sendMessage(msg);
			}else{
				Message msg = new Message();
				msg.obj = info;
				msg.what = getrtsyfail;
				handler.sendMessage(msg);
			}
		}		
    }
	/**
	 * Connects the player on a worker thread, then posts playstart here and also notifies
	 * PlayWindow's handler if that exists.
	 */
	private void initvideo() {
		// release() clears frontend and, under the window's lock, the player: the start keeps
		// frontend, holds the lock, and starts nothing once the window is released.
		final Frontend frontend = this.frontend;
		new Thread(new Runnable() {	
			@Override
			public void run() {
				synchronized (DevicePlayWindow.this) {
				Handler handler = DevicePlayWindow.this.handler;
				if (playv!=null && handler!=null) {
					playv.setKey(RTSPModel.getInstance()	.getdecryptString());
					// "?tcp" is appended to the stream URL the model returns.
					String url=RTSPModel.getInstance()	.getRTSPURL()+"?tcp";
					
				    // The host passed to the player is the part of ipandport before the first
				    // colon, so "host:port" gives "host".
				    long index = playv.initP2PVideo(url, HttpConnectClient.ipandport.split(":")[0],LoginModel.getInstance().getUserName(),frontend.getSipUid(), frontend.getChannelNum());
					// A negative index means the connection failed: nothing is posted, and the
					// waiting image stays.
					if (index >= 0) {
						LogUtil.d("handler==null" + (handler == null));
						if (DevicePlayWindow.this.handler != null) {
							Message msg = new Message();
							msg.obj = "";
							msg.what = playstart;
							handler.sendMessage(msg);
						}
						if (PlayWindow.handler != null) {
							Message msg = new Message();
							msg.obj = "";
							msg.what = ctrlindexsucc;
							PlayWindow.handler.sendMessage(msg);
						}
					}
				}
				}
			}
		}).start();
	}
	/**
	 * Returning true for the down event lets the gesture detector receive the rest of the gesture,
	 * so onFling can fire.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}
	/**
	 * Takes a grid index from 0 to 8, sets the matching direction name on the device record and
	 * sends a PTZ request, whose reply comes back as requestptz.
	 */
	private void controlptz(int imageid) {
		// No command is sent while the video is still loading or for the centre index 4.
		if (waitll.getVisibility() == View.VISIBLE || imageid==4) {
			
		}else {
			LogUtil.d("getEnablePtz"+frontend.getEnablePtz());
			if (frontend.getEnablePtz() == 0) {			
				MyToast.makeText(R.string.cannotcontrol).show();		
			}else{
				switch (imageid) {
				case 0:
					frontend.setPtzname("upLeft");
					break;
				case 1:
					frontend.setPtzname("up");
					break;
				case 2:
					frontend.setPtzname("upright");
					break;
				case 3:
					frontend.setPtzname("left");
					break;
				case 5:
					frontend.setPtzname("right");
					break;
				case 6:
					frontend.setPtzname("downLeft");
					break;
				case 7:
					frontend.setPtzname("down");
					break;
				case 8:
					frontend.setPtzname("downright");
					break;
				default:
					break;
				}	
				// Registering as observer here sends the PTZ reply to handleEvent, which posts a
				// ctrl code.
				PTZModel.getInstance().setObserver(this);
				PTZModel.getInstance().requestPZT(frontend);	
			}	
		}		
	}
	/**
	 * Maps a fling to a grid index: for example, a start x of 300 and an end x of 200 with a y
	 * change under 60 and an x speed over 30 is a left swipe and sends index 3.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e1.getX() - e2.getX()> FLING_X_MIN_DISTANCE && Math.abs(velocityX) > FLING_X_MIN_VELOCITY && Math.abs(e1.getY()-e2.getY())<FLING_X_MIN_DISTANCE) {
			System.err.println("PTZ 功能    手势识别："+"左侧滑动");	
			controlptz(3);
		} else if (e2.getX() - e1.getX() > FLING_X_MIN_DISTANCE  && Math.abs(velocityX) > FLING_X_MIN_VELOCITY &&Math.abs( e1.getY() -e2.getY())<FLING_X_MIN_DISTANCE) {  
			System.err.println("PTZ 功能    手势识别："+"右侧滑动"); 	
			controlptz(5);
		} else if (e2.getY()-e1.getY() > FLING_X_MIN_DISTANCE  && Math.abs(velocityY) > FLING_X_MIN_VELOCITY&&Math.abs( e1.getX() -e2.getX())<FLING_X_MIN_DISTANCE) {			
			System.err.println("PTZ 功能    手势识别："+"向下滑动");
			controlptz(7);

		} else if (e1.getY()-e2.getY() > FLING_X_MIN_DISTANCE  && Math.abs(velocityY) > FLING_X_MIN_VELOCITY&& Math.abs( e1.getX() -e2.getX())<FLING_X_MIN_DISTANCE) {			
			System.err.println("PTZ 功能    手势识别："+"向上滑动");		
			controlptz(1);

		}else if (e1.getY()-e2.getY() > FLING_X_MIN_DISTANCE  && Math.abs(velocityY) > FLING_X_MIN_VELOCITY && Math.abs(velocityX) > FLING_X_MIN_VELOCITY && e2.getX() - e1.getX() > FLING_X_MIN_DISTANCE) {			
			System.err.println("PTZ 功能    手势识别："+"右上滑动");		
			controlptz(2);

		}else if (e2.getY()-e1.getY() > FLING_X_MIN_DISTANCE  && Math.abs(velocityY) > FLING_X_MIN_VELOCITY && Math.abs(velocityX) > FLING_X_MIN_VELOCITY && e1.getX() - e2.getX() > FLING_X_MIN_DISTANCE) {			
			System.err.println("PTZ 功能    手势识别："+"左下滑动");		
			controlptz(6);

		}else if (e1.getY()-e2.getY() > FLING_X_MIN_DISTANCE  && Math.abs(velocityY) > FLING_X_MIN_VELOCITY && Math.abs(velocityX) > FLING_X_MIN_VELOCITY && e1.getX() - e2.getX() > FLING_X_MIN_DISTANCE) {			
			System.err.println("PTZ 功能    手势识别："+"左上滑动");		
			controlptz(0);

		}else if (e2.getY()-e1.getY() > FLING_X_MIN_DISTANCE  && Math.abs(velocityY) > FLING_X_MIN_VELOCITY && Math.abs(velocityX) > FLING_X_MIN_VELOCITY && e2.getX() - e1.getX() > FLING_X_MIN_DISTANCE) {			
			System.err.println("PTZ 功能    手势识别："+"右下滑动");		
			controlptz(8);

		}
		return false;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent e) {

	}
	
	/**
	 * A single tap is turned into a click on the player, so it reaches onClick and opens full
	 * screen.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		LogUtil.d("onSingleTapUp");
		playv.performClick();
		return false;
	}
	
}
