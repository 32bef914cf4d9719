/*
 * Plays back recorded video segments for one channel and lets the user step through them. The
 * constructor takes the segment list, start index and channel from a map, then asks RTSPModel for
 * stream details. RTSPModel reports back through handleEvent, which forwards to the handler, and
 * message 0 there leads to initvideo. initvideo builds a playback URL for the selected Record on a
 * worker thread and posts getrtspsucc or initfail back to the handler, which starts the player and
 * hides the wait overlay. Clicks, list taps and seeks follow the same pattern: show the overlay,
 * work on a worker thread, then post a result code; the handler field is nulled in release, and
 * each background path that posts checks it first.
 */
package com.fenvizo.monitor.functionwindow;

import DordaTo.p2p.P2P;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import com.fenvizo.monitor.adapter.VideoListAdapter;
import com.fenvizo.monitor.dataobject.Record;
import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.engine.WindowManager;
import com.fenvizo.monitor.httpEngine.HandleObserver;
import com.fenvizo.monitor.listener.ProgressListener;
import com.fenvizo.monitor.listener.TitleBarListener;
import com.fenvizo.monitor.model.LoginModel;
import com.fenvizo.monitor.model.ModelBase;
import com.fenvizo.monitor.model.RTSPModel;
import com.fenvizo.monitor.ui.MyToast;
import com.fenvizo.monitor.ui.TitleBar;
import com.fenvizo.monitor.util.FileUtils;
import com.fenvizo.monitor.util.ImageUtils;
import com.fenvizo.monitor.util.LogUtil;
import com.fenvizo.monitor.util.OtherUtils;
import com.fenvizo.monitor.util.StringUtils;
import com.drasalor.R;

import java.util.HashMap;
import java.util.List;

/**
 * Seek bar callbacks drive seeking, and HandleObserver receives the RTSP request results that
 * start playback.
 */
public class VideoPlayWindow extends BaseWindow implements SeekBar.OnSeekBarChangeListener,HandleObserver{

	VideoListAdapter adapter;
	ListView lv;
	List<Record> list;
	P2P playv;
	FrameLayout fl;
	TitleBar tb;
	SeekBar sb;
	private boolean pause;
	ImageView playorpause;
	/**
	 * Stays -1 unless the map supplies a value; it indexes list and is moved by next, last and
	 * list taps.
	 */
	private int playindex = -1;
	/**
	 * Three wait drawables, picked by getRadomIndex, which yields 0 to 2.
	 */
	int[]waitbm;
	String channelsip;
	LinearLayout waitll;
	private ImageView waitimg;
	private static final int[] imageResId = new int[] {
	    R.drawable.ctrlone, R.drawable.ctrltwo,	R.drawable.ctrlthree,
	    R.drawable.ctrlfour, 0,R.drawable.ctrlsix,
	    R.drawable.ctrlseven, R.drawable.ctrleight,R.drawable.ctrlnine,
	};
	
	
	/**
	 * Each map entry is optional, and a missing key leaves the field at its default, so playindex
	 * stays -1 if none is given. tb, adapter and lv are used without a null check, so they must
	 * already exist when this body runs. The RTSP result arrives later through handleEvent. The
	 * main activity's timer, when present, is paused here and restarted in release.
	 */
	public VideoPlayWindow(Context context,Object data) {
		super(context);
		HashMap<String, Object> hm = (HashMap<String, Object>)data;
		LogUtil.d(hm.get("channelsip"));
		if(hm.get("channelsip")!=null){
			channelsip =hm.get("channelsip").toString();
		}
		
		if(hm.get("list")!=null){
			list = (List<Record>)hm.get("list");
		}
		if(hm.get("playindex")!=null){
			playindex =(Integer)hm.get("playindex");
		}
		if(hm.get("title")!=null){
			tb.setTitle(hm.get("title").toString());
		}
		adapter.setList(list);
		adapter.setSelectIndex(playindex);
		lv.setSelection(playindex);
		RTSPModel.getInstance().setObserver(this);
		RTSPModel.getInstance(). requestRTSP(LoginModel.getInstance().getUserName(), LoginModel.getInstance().getUserInfo().getValidateToken ()
				, channelsip);
	
		if( AppEngine.getInstance().getMainActivity().getTimer()!=null){
			 AppEngine.getInstance().getMainActivity().getTimer().pause();
		}
			
	}
	
	public void release(){
		// Clearing handler first makes every background thread that checks handler != null drop
		// its late results; the messages already queued are dropped too.
		handler.removeCallbacksAndMessages(null);
		handler=null;
		
		if(tb!=null){
			tb = null;
		}
		// The player is detached from progress updates at once, then stopped and released on a
		// worker thread.
		if(playv!=null){
			playv.setProgressListener(null);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					playv.stop();
					playv.release();
					playv = null;
				}
			}).start();
			
		}

		if(playorpause!=null){
			playorpause = null;
		}

		if(list!=null){
			list =null;
		}
		
		if(waitll!=null){
			waitll =null;
		}
		
		if(channelsip!=null){
			channelsip =null;
		}
		
		if(lv!=null){
			lv =null;
		}
		
		if(adapter!=null){
			adapter.release();
			adapter =null;
		}
		if(fl!=null){
			fl.removeAllViews();
			fl = null;
		}

		// Restarts the timer that the constructor paused.
		if( AppEngine.getInstance().getMainActivity().getTimer()!=null){
			 AppEngine.getInstance().getMainActivity().getTimer().restart();
		}
		super.release();
	}
	
	/**
	 * The button image changes at once from the current flag, before the worker thread flips the
	 * player: pause true shows the pause icon because playback is about to resume. The flag itself
	 * changes only on the worker thread after the player call; if the player is neither paused nor
	 * playing, nothing changes.
	 */
	private void playorpuseevent(){
		
		if(pause){
			playorpause.setBackgroundResource(R.drawable.pausebt);
		}else{
			playorpause.setBackgroundResource(R.drawable.playbt);
		}
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(playv.isPause()){
					playv.reStartVideo();
					pause = false;
				}else {
					LogUtil.d("isPlaying"+playv.isPlaying());
					if(playv.isPlaying()){
						playv.pause();
						pause = true;
					}
				}

			}
		}).start();
	}
	/**
	 * Yields 0, 1 or 2, one slot of the three-entry waitbm array.
	 */
	private int getRadomIndex(){
		return (int)(Math.random()*3);
	}
	
	/**
	 * Ignored while the wait overlay is up. A stopped player is rebuilt from the current record.
	 * Otherwise the toggle is deferred by 300 ms through the handler, so one click pauses or
	 * resumes.
	 */
	private void playorpause(){
		if(waitll.getVisibility()!=View.VISIBLE){
			if(playv.isStop()){
				showwaitimg();
				initvideo();
			}else{
				// a second click within 300ms cancels the pending toggle
				if(handler.hasMessages(palyorpause)){
					handler.removeMessages(palyorpause);
				}else{
					handler.sendEmptyMessageDelayed(palyorpause, 300);
				}
			}
		}
	}
	
	/**
	 * Shows a random wait drawable; callers rely on a later handler message to hide the overlay
	 * again.
	 */
	private void showwaitimg(){
		waitimg.setImageResource(waitbm[getRadomIndex()]);
		waitll.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Id 999 is the player view, set in initplayview. When it is playing, the player and overlay
	 * leave fl and the player goes to the full-screen window; onBackActive puts them back. All
	 * other buttons are ignored while the overlay is visible.
	 */
	@Override
	public void onClick(View view) {
		if(view.getId()==999){
			if(playv.isPlaying()){
				fl.removeView(waitll);
				fl.removeView(playv);
				WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_PLAYFULLSCREEN, playv);
			}
		}else{
			if(waitll.getVisibility()!=View.VISIBLE){
				if(view.getId()==R.id.next){
					// Next stops at the last entry; with 5 records, playindex 4 does nothing.
					if(playindex!=(list.size()-1)){
						
						playindex++;
						adapter.setSelectIndex(playindex);
						showwaitimg();
						initvideo();
						
					}
				}else if(view.getId()==R.id.palyorpause){
					playorpause();
				}else{
					if(playindex!=0){
						playindex--;
						adapter.setSelectIndex(playindex);
						showwaitimg();
						initvideo();
					}
				}
			}
		
		}
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * waitbm must be set before initplayview, because createwaitview reads it. mergeleft is used
	 * by initControl and initVideoList. The last three parts are added with addView in call order.
	 */
	@Override
	public void init() {
		waitbm= new int[]{R.drawable.wait1,R.drawable.wait2,R.drawable.wait3};
		mergeleft = AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.usernameleftmarge);
		
		
		initTitleBar();

        initplayview();

        initControl();
		
		initVideoList();
	}

	/**
	 * list may still be null here; the constructor gives the real list to the adapter afterwards.
	 * The adapter also receives scroll events.
	 */
	private void initVideoList(){
	    lv = new ListView(AppEngine.getInstance().getContext());
	    lv.setDivider(new ColorDrawable(AppEngine.getInstance().getResource().getColor(R.color.listlinecolor)));
	    lv.setDividerHeight(1);
	    lv.setCacheColorHint(0);
	    adapter = new VideoListAdapter(AppEngine.getInstance().getContext(), list,true);
	    lv.setAdapter(adapter);
	    lv.setOnScrollListener(adapter);
	    
	    LinearLayout.LayoutParams listtp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    listtp.gravity = Gravity.CENTER_HORIZONTAL;
	    listtp.topMargin = mergeleft / 2;
	    
	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row already playing, or any row while loading, does nothing.
                if(playindex!=position){
                	if(waitll.getVisibility()!=View.VISIBLE){
                		adapter.setSelectIndex(position);
                		playindex = position;
                		showwaitimg();
                        initvideo();
                	}

                }

            }

        });
	    
	    //List container
	    LinearLayout ctrllayout = new LinearLayout(AppEngine.getInstance().getContext());
	    LinearLayout.LayoutParams ctrllayoutp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	    ctrllayoutp.gravity = Gravity.CENTER;
	    ctrllayoutp.topMargin = AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.progresspadtop);
	    ctrllayout.setOrientation(LinearLayout.HORIZONTAL);
	    this.addView(ctrllayout, ctrllayoutp);
	    

	    ctrllayout.addView(lv,listtp);
	}
	
	/**
	 * next, last and play/pause go through onClick; snap has its own listener.
	 */
	private void initControl(){
	    LinearLayout.LayoutParams ctrllayoutp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    ctrllayoutp.gravity = Gravity.CENTER;
	    LayoutInflater inflater = LayoutInflater.from(AppEngine.getInstance().getContext());
	    View layout = inflater.inflate(R.layout.playcontrollayout, null);
	    ImageView next = (ImageView)layout.findViewById(R.id.next);
	    next.setOnClickListener(this);
	    ImageView last =  (ImageView)layout.findViewById(R.id.last);
	    last.setOnClickListener(this);
	    
	    ImageView snap = (ImageView)layout.findViewById(R.id.snap);
	    snap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// Saves the current frame as a PNG named from the current time in millis, and
					// toasts the folder only when the save reports success. With no frame, nothing
					// happens.
					if(playv.getCurPicture()!=null)
						if(FileUtils.saveSnapshot(OtherUtils.dateToStringForMillis(System.currentTimeMillis())+".png", playv.getCurPicture()))
							MyToast.makeText(AppEngine.getInstance().getResource().getString(R.string.snapshoted)+FileUtils.getSnapshotDir()).show();				
			}
		});
	    
	    playorpause = (ImageView)layout.findViewById(R.id.palyorpause);
	    playorpause.setOnClickListener(this);
	    this.addView(layout,ctrllayoutp);
	    
	    //SeekBar
	    View sblayout = inflater.inflate(R.layout.seekbaritem, null);
		// The bar runs 0 to 100 as a percentage, which onStopTrackingTouch scales against the
		// total time.
		sb = (SeekBar)sblayout.findViewById(R.id.seekbar_self);
        sb.setProgress(0);
        sb.setMax(100);
        sb.setOnSeekBarChangeListener(this);
	    
        LinearLayout.LayoutParams sbp =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        sbp.leftMargin=mergeleft;
        sbp.rightMargin=mergeleft;
        this.addView(sblayout, sbp);

	}
	
	/**
	 * If no player can be created, the window backs out and builds nothing else here, so waitll
	 * and waitimg stay unset and fl is never added.
	 */
	private void  initplayview(){
		 fl = new FrameLayout(AppEngine.getInstance().getContext());
         LinearLayout.LayoutParams layoutp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.devicesplayheight));
         layoutp.gravity = Gravity.CENTER;
        
         playv = AppEngine.getInstance().createP2P();
         if(playv == null){
        	 AppEngine.getInstance().onBack();
         }else{
			playv.setProgressListener(new ProgressListener() {
	              @Override
	              public void refreshProgress(int progress) {
	            	  if(waitll!=null){
	            		  LogUtil.d("refreshProgress"+progress);
	            		  if(progress>=100){
	      					  if(handler!=null){
	    						Message msg = new Message();
	    						msg.obj = "";
	    						msg.what = progresslistener;
	    						handler.sendMessage(msg);
	    						sb.setProgress(0);
	    				      }
		            	  }else{
		            		  sb.setProgress(progress);
		            	  }
	            	  }
	              }
	          });
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.devicesplayheight));
			fl.addView(playv,p);
			waitll = new LinearLayout(AppEngine.getInstance().getContext());
			LinearLayout.LayoutParams pbp =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			pbp.gravity = Gravity.CENTER;
			waitll.setGravity(Gravity.CENTER);
			waitll.addView(createwaitview(),pbp);
			fl.addView(waitll,pbp);
			// 999 is the id onClick tests for a tap on the video.
			playv.setId(999);
			playv.setOnClickListener(this);
			this.addView(fl, layoutp);
         }
	}
	
	  /**
	   * Sets the background, while showwaitimg sets the image, so both layers can carry a wait
	   * drawable.
	   */
	  private View createwaitview(){
		  waitimg = new ImageView(AppEngine.getInstance().getContext());
		  
		  waitimg.setBackgroundResource(waitbm[getRadomIndex()]);
		  return waitimg;
	  }
	
	/**
	 * Undoes the detaching done in onClick before full screen, reusing the same player and
	 * overlay, and restores id 999 and this click listener.
	 */
	@Override
	public void onBackActive() {
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.devicesplayheight));
			fl.addView(playv,p);
		
			LinearLayout.LayoutParams pbp =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			pbp.gravity = Gravity.CENTER;
			fl.addView(waitll,pbp);
			playv.setId(999);
			playv.setOnClickListener(this);
	  }

	 private void initTitleBar(){
		  tb = new TitleBar(AppEngine.getInstance().getContext());
		  tb.setWidth(AppEngine.getInstance().getWidth());
		  tb.setBackColor(AppEngine.getInstance().getResource().getColor(R.color.titlebackcolor));
		  tb.setHeight(AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.titlebarheight));
		  tb.setTitle(AppEngine.getInstance().getResource().getString(R.string.videopaly));
		  tb.setTextSize(textsize);
		  tb.setLeftBitmap(ImageUtils.CreatImage(R.drawable.titleback), ImageUtils.CreatImage(R.drawable.titlebackselect));
		  tb.setListener(new TitleBarListener() {
			
			@Override
			public void onTitleClick(boolean isleftbutton) {
					if(waitll.getVisibility()==View.VISIBLE){
						waitll.setVisibility(View.GONE);
					}
					AppEngine.getInstance().onBack();
			}
		});
		  
		  addComponentView(tb);
	  }
	
	@Override
	public boolean onBackEvent() {
		return false;
	}

	
	

	/**
	 * Only logs; the seek waits until the touch ends.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		LogUtil.d("onProgressChanged"+playv.getCurPosition());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	/**
	 * Seeks only once the player has started. Target = total time × percent / 100; a total of 600
	 * with the bar at 25 gives 150. Integer math truncates, so 599 × 33 / 100 = 197. The pause,
	 * seek and restart run on a worker thread.
	 */
	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {
			if(playv.hasstart()){
				LogUtil.d(playv.getTotleTime());
				LogUtil.d(playv.getCurPosition());
				LogUtil.d(playv.getTotleTime()*seekBar.getProgress()/100);
				showwaitimg();
				new Thread(new Runnable() {
					@Override
					public void run() {
						playv.pause();
						playv.seekto(playv.getTotleTime()*seekBar.getProgress()/100);
						playv.reStartVideo();
						// The overlay stays up for at least this 2.5 s wait, then seektoplay hides
						// it and marks playback as running.
						try {
							Thread.currentThread().sleep(2500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						playv.setLoadding(false);
						if(handler!=null){
							Message msg = new Message();
							msg.obj = "";
							msg.what = seektoplay;
							handler.sendMessage(msg);
						}	
					}
				}).start();
			}
	}
	
	 /**
	  * Passes the RTSP event to the handler, with index as what and message as obj. If the handler
	  * is not set yet, it waits 100 ms once, then drops the event if the handler is still null.
	  */
	 @Override
		public void handleEvent(int index, String message,int event) {
			  if(handler==null){
				  try {
					Thread.currentThread().sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			  }
			  if(handler!=null){
					Message msg = new Message();
					msg.obj = message;
					msg.what = index;
					handler.sendMessage(msg);
			  }
	}
	 
	 /**
	  * Does all UI work for results posted from worker threads. Posted objects are strings or
	  * null, and null becomes an empty string.
	  */
	 public Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String str = "";
				if(msg.obj != null){
					str = (String) msg.obj;
				}
				// 0 from handleEvent means the RTSP request finished. Playback starts only if the
				// record has both times and RTSPModel gave a non-empty URL and key;
				// cancelConnection then follows.
				if(msg.what ==0){
					final Record rc = list.get(playindex);
					String start =rc.getStartTime();
					String end = rc.getEndTime();
					if(rc!=null&&start!=null&&!start.equals("")&&end!=null&&!end.equals("")){
						String url ;
						// The base is everything before the first "/live", so a URL of the form
						// X/live/Y becomes X; one without "/live" is used whole.
						int index = RTSPModel.getInstance().getRTSPURL().indexOf("/live");
						if(index!=-1){
							url = RTSPModel.getInstance().getRTSPURL().substring(0,index);
						}else{
							url =RTSPModel.getInstance().getRTSPURL();
						}
						String key = RTSPModel.getInstance().getdecryptString();
						if(url!=null&&!url.equals("")&&key!=null&&!key.equals("")){
							VideoPlayWindow.this.initvideo();
							ModelBase.cancelConnection(false);
						}
					}
				}else if(msg.what==getrtspsucc){
					try {
						VideoPlayWindow.this.playorpause.setBackgroundResource(R.drawable.pausebt);
						playv.startVideo();
						if(waitll!=null){
							waitll.setVisibility(View.GONE);
						}
						sb.setProgress(0);
						MyToast.makeText(R.string.playtoast).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				
				}else if(msg.what==seektoplay){
					if(waitll!=null){
						waitll.setVisibility(View.GONE);
					}
					VideoPlayWindow.this.playorpause.setBackgroundResource(R.drawable.pausebt);
					VideoPlayWindow.this.pause= false;
				}else if(msg.what==progresslistener){
					playv.stop();
					VideoPlayWindow.this.playorpause.setBackgroundResource(R.drawable.playbt);
				}else if(msg.what ==palyorpause){
					playorpuseevent();
				}else if(msg.what==initfail){
					MyToast.makeText(str).show();
				if(waitll!=null){
					waitll.setVisibility(View.GONE);
				}
				}else{
					if(waitll!=null){
						waitll.setVisibility(View.GONE);
					}
					ModelBase.cancelConnection(false);
					MyToast.makeText(str).show();
				}
			}
	 
	 };
	 
	 /**
	  * Its five $S markers line up with the five strings initvideo builds: type, start date, start
	  * time, end date and end time.
	  */
	 final String timepare = "/vod/type=$S/st=$SZ$ST/et=$SZ$ST";
	 
	 /**
	  * Handled in handler: getrtspsucc starts playback, seektoplay ends a seek, and
	  * progresslistener stops at the end of the stream.
	  */
	 private final int getrtspsucc =-100;
	 private final int seektoplay =-101;
	 private final int progresslistener =-102;
	 /**
	  * These negative codes stay clear of the index values that handleEvent forwards, such as 0.
	  */
	 private final int palyorpause =-103;
	 private final int initfail =-104;
		
		/**
		 * Runs on a worker thread. The old session is stopped and released first, then a URL is
		 * built for list[playindex]. Record times are split at the space into date and time, so a
		 * start of YYYY-MM-DD hh:mm:ss yields YYYYMMDD and hhmmss. Any exception, such as a time
		 * with no space, is only printed, so no message is posted and the overlay stays up.
		 */
		public void initvideo(){
			new Thread(new Runnable() {
				@Override
				public void run() {
				try {
					playv.stop();
					playv.release();
					Record rc = list.get(playindex);
					String str[] = new String[5];
					String start =rc.getStartTime();
					// Type is 3 when isSdrecord is true, else 1.
					str[0] = rc.isSdrecord()?"3":"1";
					str[1] = StringUtils.replaceString(start.split(" ")[0], "-", "");
					str[2] = StringUtils.replaceString(start.split(" ")[1], ":", "");
					String end = rc.getEndTime();
					str[3] =  StringUtils.replaceString(end.split(" ")[0], "-", "");
					str[4] = StringUtils.replaceString(end.split(" ")[1], ":", "");
					String url ;
					int index = RTSPModel.getInstance().getRTSPURL().indexOf("/live");
					if(index!=-1){
						url = RTSPModel.getInstance().getRTSPURL().substring(0,index);
					}else{
						url =RTSPModel.getInstance().getRTSPURL();
					}
					// The final URL is the base, then the filled pattern, then "?tcp".
					String playurl = url+StringUtils.formatString(timepare, str)+"?tcp";
					LogUtil.d(url);
					LogUtil.d(str[0]);
					LogUtil.d(str[1]);
					LogUtil.d(str[2]);
					LogUtil.d(str[3]);
					LogUtil.d(playurl);
					// The decrypted key is set before the session is initialised. A return of -100
					// is treated as failure, and any other value as success.
					playv.setKey(RTSPModel.getInstance().getdecryptString());
					long ret = playv. initRtspVideo(playurl,start,end);
					if(ret==-100l){
						if(handler!=null){	
							Message msg = new Message();
							msg.obj = AppEngine.getInstance().getResource().getString(R.string.initvideofail);
							msg.what = initfail;
							handler.sendMessage(msg);
						}
					}else{
						if(handler!=null){
							Message msg = new Message();
							msg.obj = "";
							msg.what = getrtspsucc;
							handler.sendMessage(msg);
						}
						// On success, PlayWindow's static handler, when not null, also gets what
						// -100 with an empty obj.
						if(PlayWindow.handler!=null){
							Message nmsg = new Message();
							nmsg.obj = "";
							nmsg.what = -100;
							PlayWindow.handler.sendMessage(nmsg);
						}
					}
					} catch (Exception e) {
						e.printStackTrace();					
					}
				}
			}).start();
		}

}
