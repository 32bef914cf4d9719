/*
 * Shows video from a native FFmpeg-based player on a SurfaceView and tracks playback progress.
 * initRtspVideo resets the counters, clears the pixel array and wraps it in a buffer, then sets
 * the source; prepareVideo hands that array to the player and registers a listener. After each
 * decoded image the listener calls refreshView. refreshView copies the buffer into an RGB_565
 * bitmap, advances the position, reports progress and draws through onDraw. setShowTime supplies
 * the length in seconds, which progress and seeking depend on. startVideo, reStartVideo and
 * refreshView use the player unchecked, so initialisation must come first.
 */
package DordaTo.p2p;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;

import com.fenvizo.monitor.listener.ProgressListener;
import com.fenvizo.monitor.ui.MyToast;
import com.fenvizo.monitor.util.LogUtil;
import com.fenvizo.monitor.util.StringUtils;
import com.media.ffmpeg.FFMpeg;
import com.media.ffmpeg.FFMpegException;
import com.media.ffmpeg.FFMpegPlayer;
import com.drasalor.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * P2P视频的播放
 * 
 */
public class P2P extends SurfaceView implements SurfaceHolder.Callback{ 

    /**
     * Created lazily by setKey, initRtspVideo or prepareVideo, and cleared by release; startVideo,
     * reStartVideo and refreshView dereference it without a null check.
     */
    private FFMpegPlayer mPlayer=null; 
	/*P2P*/
	static  FFMpeg ffmpeg=null;	//ffmpeg解码器
	/*播放*/
	public byte[] mPixel=new byte[4147200];// room for a 1920x1080 RGB_565 frame
	/**
	 * Wraps the same array passed to the player, so pixels in mPixel are what refreshView copies
	 * into the bitmap; initRtspVideo wraps it again after possibly reallocating the array.
	 */
	ByteBuffer buffer = ByteBuffer.wrap(mPixel);
	/**
	 * Set by reStartVideo so the next refreshView resets tempCurTime, keeping the time spent
	 * paused out of curPosition.
	 */
	boolean restart;
	private int videoType=0;
	/**
	 * Created on the first drawn frame at the player's size at that moment, then reused; release
	 * clears it.
	 */
	Bitmap VideoBit;
	private String playUrl=null;
	/**
	 * 视频播放相关参数
	 */
	private int videoWidth, videoHeight;
	/**
	 * 播放控制部分
	 */
	private MediaController mMediaController;
	/**
	 * Source covers the full video frame and destination the whole view; surfaceChanged replaces
	 * the destination with the new surface size.
	 */
	private Rect rectSrc = null, rectDst = null;
	
	private SurfaceHolder.Callback mp2pCallback;
	/**
	 * 播放控制，用于UI访问
	 */
	public static final int STATE_PLAYING = 0;
	public static final int STATE_PAUSING = 1;
	public static final int STATE_STOP = 2;
	/** 播放器当前状态 */
	private int state;

	/**
	* 返回是否已停止
	 * @return
	 */
	public boolean isStop() {
		return state == STATE_STOP;
	}
	/**
	 * 返回是否处于暂停状态
	 * @return
	 */
	public boolean isPause() {
		return state == STATE_PAUSING;
	}
	/**
	 * 播放进度监听器
	 */
	ProgressListener plistener;
	 /**
     * 设置播放进度监听器
     */
	public void setProgressListener(ProgressListener progressListener) {
		this.plistener = progressListener;
	}
	public P2P(Context context) {
		super(context);
		this.init();
	}

	public P2P(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}
	/**
	 * 主surfaceview显示holder
	 */
	private SurfaceHolder holder = null;

	/**
	 * @return the mSurfaceHolder
	 */
	public SurfaceHolder getmSurfaceHolder() {
		return holder;
	}

	/**
	 * @param mSurfaceHolder
	 *            the mSurfaceHolder to set
	 */
	public void setmSurfaceHolder(SurfaceHolder mSurfaceHolder) {
		this.holder = mSurfaceHolder;
	}

	/**
	 * @return the videoWidth
	 */
	public int getVideoWidth() {
		return videoWidth;
	}

	/**
	 * @param videoWidth
	 *            the videoWidth to set
	 */
	public void setVideoWidth(int videoWidth) {
		this.videoWidth = videoWidth;
	}

	/**
	 * @return the videoHeight
	 */
	public int getVideoHeight() {
		return videoHeight;
	}
	public void stopView(){
		LogUtil.d("stopView");
	}

	/**
	 * @param videoHeight
	 *            the videoHeight to set
	 */
	public void setVideoHeight(int videoHeight) {
		this.videoHeight = videoHeight;
	}

	/**
	 * @return the mMediaController
	 */
	public MediaController getmMediaController() {
		return mMediaController;
	}

	/**
	 * @param mMediaController
	 *            the mMediaController to set
	 */
	public void setmMediaController(MediaController mMediaController) {
		this.mMediaController = mMediaController;
	}

	/**
	 * 静态资源加载
	 */
	static {
		// Runs once when the class loads; a link error is only logged, and if FFMpeg construction
		// fails the static ffmpeg stays null.
		try {
            System.loadLibrary("decrypt");   //加载解密库文件
			System.loadLibrary("ffmpeg_jni");  //加载ffmpeg
			System.loadLibrary("sdkclient");
			System.loadLibrary("p2p");
			System.gc();
		} catch (UnsatisfiedLinkError ule) {
			LogUtil.d("UnsatisfiedLinkError");
			ule.printStackTrace();
		}
		try {
			ffmpeg = new FFMpeg();
		} catch (FFMpegException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置解密库的解密密钥
	 * @param key
	 */
public   void setKey(String key) {
	LogUtil.d("编码key");
	// A null key does nothing. The 512-byte array is replaced by the GBK encoding and survives
	// only if that charset is unsupported. The player is created here if needed, so the key can be
	// set before initRtspVideo.
	if (key != null) {
		byte [] byBuffer = new byte[512];
		try {
			byBuffer = key.getBytes("GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		LogUtil.d("byBuffer:" + byBuffer.toString());
		try {
		    if(mPlayer==null){
                mPlayer=new FFMpegPlayer();
		    }
            mPlayer.setDecryptKeyJni(byBuffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
	}
}

	/**
	 * Implemented in native code, resolved against the libraries loaded in the static block.
	 */
	public native int StartRealStream(long handle, int channel,
			int stream);
	public native int StopRealStream(long handle);
	public native long Connect(String address);
	public native boolean Initialize(String first, String second);
	public native void Close(long handle);	
	public native int hello(int value);

	public P2P(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.init();
	}

	/**
	 * Registers this view as the holder callback so surfaceChanged keeps rectDst matched to the
	 * surface.
	 */
	private void init() {
		// 设置surfaceholder
		holder = this.getHolder();
		holder.addCallback(this);
	}
	private long startTime = 0;
	private long endTime = 0;
	private long langTime = 0;
	// 当前播放进度，用于播放暂停等控制
	private long curPosition = 0;
	// 滚动时进度
	private long tempSeek = 0;
	// 当前时刻，在前后两次刷新时需要计算时间差值
	private long tempCurTime = 0;
	// 滚动后进度需调整的标记，在刷新时需要注意
	private boolean isSeek = false;
	// 进度条刷新,保存上次的进度,保证不会倒退
	private int progress;
	// 加载提示
	private boolean loadding;
	/**
	 * 初始化点播视频
	 * 
	 * @param url
	 *            录像播放的URL
	 * @param stime
	 *            起始时间（yyyy-MM-dd HH:mm:ss）
	 * @param etime
	 *            结束时间（yyyy-MM-dd HH:mm:ss）
	 * @return 点播视频总时长，失败时为-100
	 */
	public long initRtspVideo(String url,String stime,String etime){
		// 清除参数，播放信息等
		startTime = 0;
		endTime = 0;
		langTime = 0;
		curPosition = 0;
		progress = 0;
		tempSeek = 0l;
		tempCurTime = 0;// 当前时刻，在前后两次刷新时需要计算时间差值
		videoType = 0;
		playUrl=url;
		long ret=-100;
		LogUtil.d("initRtspVideo");
		try {
			if(mPixel==null){
				mPixel = new byte[4147200];
			}	
			// Blanks leftover pixels from a previous clip before the player is given the array
			// again.
			for (int i = 0; i < mPixel.length; i++) {
				mPixel[i] = 0;
			}
			if (this.buffer != null){
				this.buffer.clear();
			}
			// Wrapped again because mPixel may have been reallocated above after release cleared
			// it.
			this.buffer = ByteBuffer.wrap(mPixel);
			LogUtil.d("FFMpegPlayer");
			if(mPlayer==null){
				mPlayer = new FFMpegPlayer();
			}
			LogUtil.d("FFMpegPlayer");
			mPlayer.setDataSource(playUrl);
			LogUtil.d("setDataSource");
			prepareVideo();
			LogUtil.d("prepareVideo");
		} catch (OutOfMemoryError oe) {
			MyToast.makeText(R.string.oom).show();
			System.gc();
			return ret;
		}catch(Exception e){
			e.printStackTrace();
			return ret;
		}
		// The length is computed only after the player is prepared. Any earlier failure, or a time
		// not in the pattern, returns -100.
		ret=this.setShowTime(stime, etime);
		return ret;
	}
	public  long initP2PVideo(String url,String ip, String username,
			String uin, int channelNum){
		// The other arguments are ignored. Null times make setShowTime return 0 and langTime stays
		// at the 0 set above, so no progress is reported and seekPosition rejects any msec above
		// 0.
		return initRtspVideo(url,null, null);
	}
	public void prepareVideo() throws Exception {
		System.out.println("prepareVideo");
		if (mPlayer ==null){
			mPlayer = new FFMpegPlayer();
		}

		if(mPixel==null){
            mPixel = new byte[4147200];
        }
			mPlayer.setDisplay(mPixel);
			// Every completed image drives one refreshView; this is the only path that draws
			// frames.
			mPlayer.setOnImageCompleteListener(new FFMpegPlayer.OnImageCompleteListener() {
				@Override
				public void onImageComplete() {
					P2P.this.refreshView();
				}
			});
		mPlayer.prepare();
	}
	//播放视频
	public void startVideo() {
		state = STATE_PLAYING;
		// Clearing stop lets onDraw draw again after an earlier stop().
		stop = false;
		mPlayer.start();
	}
	//判断视频是不是正在播放
	public boolean isPlaying() {
		if (mPlayer != null) {
			// The player can report playing while this view is paused or stopped; both conditions
			// must hold.
			return mPlayer.isPlaying() && state != STATE_PAUSING && state != STATE_STOP;
		}
		return false;
	}
public boolean hasstart(){
    // state starts at 0, which equals STATE_PLAYING, so a fresh instance, which has no player, is
    // told apart by mPlayer.
    return mPlayer!=null&&(state==STATE_PAUSING||state==STATE_PLAYING);
}   
	//重新播放视频
	public void reStartVideo() {
		LogUtil.d("reStartVideo");
		restart=true;
		state=STATE_PLAYING;
		mPlayer.reStart();
	}
	/**
     * 释放视频资源
     */
	public void release() {
		LogUtil.d("release");
		if (mPlayer != null) {
			// The player is suspended before release and then dropped. A later initRtspVideo
			// builds a new player and pixel array, so the view can be reused.
			mPlayer.suspend();
			mPlayer.release();
			mPlayer = null;
		}
		mPixel=null;
		buffer=null;
		VideoBit=null;
		rectSrc=null;
		rectDst=null;
	}

	private boolean stop;

	/**
	 * 停止播放但未释放资源
	 */
	public void stop() {
		LogUtil.d("stop");
		if (mPlayer != null) {
			mPlayer.stop();
		}
		// 播放停止
		stop = true;
		// refreshView keeps running while stopped, but the stop flag makes onDraw skip drawing.
		state = STATE_STOP;
	}
	/**
	 * 暂停播放
	 */
	public void pause() {
		state = STATE_PAUSING;
		if (mPlayer != null) {
			mPlayer.pause();
		}
	}
	/**
	 * 快进
	 * @param msec 毫秒,播放器端跳转位置
	 * @param seek 秒 视频源跳转位置
	 */
	public void seekPosition(long msec, long seek) {
		
		if (mPlayer != null) {
			LogUtil.d("langTime"+langTime);
			// msec is compared to langTime as it stands; with langTime 600, msec 601 is ignored. A
			// seek of 0 is also ignored.
			if (msec>langTime) {
				return;
			}
			if (seek == 0) {
				return;
			}
			//进度条状态开始变时，需显示加载状态
			this.loadding = true;
			this.isSeek = true;
			this.tempSeek = seek;
		
			LogUtil.d("msec" + msec + ";seek" + seek);
			mPlayer.seekPosition(msec, seek);
		}
	}
	/**
	 * 快进
	 * @param msec
	 */
	public void seekto(long msec){
		// 视频源跳转量为目标位置与当前进度（秒）之差
		this.seekPosition(msec, msec-this.curPosition/1000);
	}

	public byte[] getmPixel() {
		return mPixel;
	}

	public void setmPixel(byte[] mPixel) {
		this.mPixel = mPixel;
	}

	public void setLoadding(boolean loadding) {
		this.loadding = loadding;
	}
	
	/**
	 * 刷新显示，断续播须进行时间戳的修改
	 */
	@SuppressLint("WrongCall")
	public void refreshView() {
		// Nothing happens until the player reports a width, so early callbacks are dropped.
		if (mPlayer.getVideoWidth() > 0) {
			if (this.tempCurTime == 0) {
				this.tempCurTime = System.currentTimeMillis();
			}
			if(restart){
				this.tempCurTime = System.currentTimeMillis();
				restart=false;
			}
			// 当前位置时间差，跳转刷新时需注意
			curPosition += System.currentTimeMillis() - this.tempCurTime;
			this.tempCurTime = System.currentTimeMillis();
			
			if (!loadding) {
				try{
				try {
					if (VideoBit == null) {
						VideoBit = Bitmap.createBitmap(mPlayer
								.getVideoWidth(), mPlayer.getVideoHeight(),
								Bitmap.Config.RGB_565);
					}
					if (rectSrc == null) {
						rectSrc = new Rect();
						rectSrc.left = 0;
						rectSrc.top = 0;
						rectSrc.right = mPlayer.getVideoWidth();
						rectSrc.bottom = mPlayer.getVideoHeight();
					}
					if (rectDst == null) {
						rectDst = new Rect();
						rectDst.left = 0;
						rectDst.top = 0;
						rectDst.right = this.getWidth();
						rectDst.bottom = this.getHeight();
					}

					// Rewinding makes the copy start at index 0. The bitmap needs width×height×2
					// bytes; a 1920x1080 frame uses the whole 4147200-byte array.
					buffer.rewind();
					VideoBit.copyPixelsFromBuffer(buffer);
					// 考虑到自动播放需进度条不断更新，不能根据暂停等状态控制刷新显示
					if (isSeek) {	//如果设了跳转则特殊处理
						isSeek = false;
						// tempSeek is in seconds, so 60 adds 60000 ms; a negative jump moves back
						// and is clamped at 0 below.
						curPosition += this.tempSeek * 1000l;
						
						// curPosition is in milliseconds and langTime in seconds, so this gives a
						// percentage: 300000 ms into a 600 s clip gives 300000 / 6000 = 50. After
						// a seek the value is assigned directly, so it may move backwards. A
						// stream without a length (live) has no progress.
						if (langTime > 0) progress=(int)(curPosition /(langTime*10));
						tempSeek = 0;// 记得清零
						if (curPosition < 0) {
							curPosition = 0;
						}
					} else {
						// 自动更新进度条
						if (plistener != null && langTime > 0) {
							int tempprogress = (int)(curPosition /(langTime*10));
							// Progress only rises here. At 100 or more the method returns before
							// drawing that frame.
							if (tempprogress > progress) {
								progress = tempprogress;
								this.plistener.refreshProgress(progress);
								if(progress>=100){
									return;
								}
							}
						}
					}
					// 画完释放内存
					
					canvas = holder.lockCanvas();
					if (canvas != null) {
						this.onDraw(canvas);
						holder.unlockCanvasAndPost(canvas);
						// Only the field is cleared; buffer still wraps the array it was given.
						mPixel = null;

					}
				} catch(OutOfMemoryError ex){
				    
				}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Draws nothing before the first bitmap or while stopped.
		if (VideoBit != null && !stop) {
			//画图
			if(canvas != null){
				canvas.drawBitmap(VideoBit, rectSrc, rectDst, null);
			}	
		}
	}

	public Canvas canvas;

	/**
	 * 
	 * 获取起始时间和结束时间的秒数差
	 * */
	public long setShowTime(String stime, String etime) {
		// This local shadows the field. When either time is empty the method returns 0 and leaves
		// the field as it was. initP2PVideo always takes this path. A time not in the pattern
		// returns -100, the failure initRtspVideo reports.
		long langTime = 0;
		if (!StringUtils.isEmpty(stime) && !StringUtils.isEmpty(etime)) {
			Date startD = null;
			Date endD = null;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				startD = sdf.parse(stime);
			} catch (ParseException e) {
				e.printStackTrace();
				return -100;
			}
			startTime = startD.getTime();
			try {
				endD = sdf.parse(etime);
			} catch (ParseException e) {
				e.printStackTrace();
				return -100;
			}
			endTime = endD.getTime();
			// Milliseconds to seconds: 10:00:00 to 10:10:00 gives 600000 / 1000 = 600.
			this.langTime = (endTime - startTime) / 1000 ;
			LogUtil.d("langTime", "langTime");
			langTime = this.langTime;
		} else {
			langTime = 0;
		}

		return langTime;
	}
	/**
	 * 返回点播视频的总时长
	 * @return
	 */
	public long getTotleTime(){
		return this.langTime;
	}
	/**
	 * 获取当前视频播放的进度;毫秒单位
	 * */
	public long getCurPosition() {
		return curPosition;
	}
	
	/**
	 * 获取当前ffmpeg引擎中的显示的图片
	 * @return Bitmap
	 */ 
	public Bitmap getCurPicture(){
		// Null before the first drawn frame or after release; otherwise a bitmap built from the
		// current frame.
		if(mPlayer !=null && VideoBit!=null){
			return Bitmap.createBitmap(VideoBit);
		}
		return null;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		LogUtil.d("surfaceChanged");
		rectDst = new Rect();
		rectDst.left = 0;
		rectDst.top = 0;
		// The destination rectangle follows the surface size, so frames are scaled to fill it.
		rectDst.right = width;
		rectDst.bottom = height;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		LogUtil.d("surfaceCreated");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogUtil.d("surfaceDestroyed");
		
	}
}
