/*
 * Plays an RTSP stream on a SurfaceView through FFMpegPlayer. initRtspVideo resets position state,
 * gives the player the URL and the pixel array as its output, prepares it and works out the clip
 * length in seconds from two time strings; startVideo then starts decoding. Each completed image
 * calls refreshView, which copies the pixels into an RGB_565 bitmap, advances the position by
 * elapsed whole seconds or a pending seek offset, reports rising percentage progress and draws the
 * bitmap scaled to the view. An optional key can be given to the player before playback.
 */
package com.media.ffmpeg.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fenvizo.monitor.listener.ProgressListener;
import com.fenvizo.monitor.util.LogUtil;
import com.fenvizo.monitor.util.StringUtils;
import com.media.ffmpeg.FFMpeg;
import com.media.ffmpeg.FFMpegException;
import com.media.ffmpeg.FFMpegPlayer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PlayView extends SurfaceView implements SurfaceHolder.Callback {

	private FFMpegPlayer mPlayer = null;

	public byte[] mPixel = new byte[4147200]; // decoded frame pixels, up to 1920x1080 RGB_565
	/**
	 * Wraps the same array the decoder writes into, so refreshView reads each frame from it
	 * directly.
	 */
	ByteBuffer buffer = ByteBuffer.wrap(mPixel);
	public final String NAMESPACE = "http://main.webservice.example";

	private int videoType = 0;// 0 rtsp, 1 p2p

	private String playUrl = null;
	// Bitmap
	Bitmap VideoBit;
	private Rect rectSrc = null;
	private Rect rectDst = null;
	private SurfaceHolder holder = null;

	static FFMpeg ffmpeg;// constructor may throw FFMpegException
	
	/**
	 *  time
	 */
	private long startTime = 0;
	private long endTime = 0;
	private long langTime = 0;
	private long curPosition = 0;
	private long tempSeek = 0;
	private long tempCurTime = 0;
	public Canvas canvas;
	private boolean isSeek = false;
	private int progress;
	private boolean stop;

	ProgressListener plistener;

	public void setProgressListener(ProgressListener progressListener) {
		this.plistener = progressListener;
	}
	static {
		// Runs once at class load; if the constructor throws, the error is printed and ffmpeg
		// stays null.
		try {
			ffmpeg = new FFMpeg();
		} catch (FFMpegException e) {
			e.printStackTrace();
		}
	}

	public PlayView(Context context) {
		super(context);
		init();
	}

	public PlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * A null key is ignored. The player is created here if needed and initRtspVideo reuses it, so
	 * the key can be set before playback is prepared.
	 */
	public void setKey(String key) {
		LogUtil.d("key set:" + (key != null));
		if (key != null) {
			byte[] byBuffer = key.getBytes();
			LogUtil.d("byBuffer:" + byBuffer.toString());
			try {
				if (mPlayer == null) {
					mPlayer = new FFMpegPlayer();
				}
				mPlayer.setDecryptKeyJni(byBuffer);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public PlayView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init();
	}

	private void init() {
		holder = getHolder();
		holder.addCallback(this);
	}

	/**
	 * Resets all position state and zero-fills the frame array. Returns the length in seconds from
	 * setShowTime, or 0 when either time string is empty or not in its pattern.
	 */
	public long initRtspVideo(String url, String stime, String etime) {
		this.startTime = 0L;
		this.endTime = 0L;
		this.langTime = 0L;
		this.curPosition = 0L;
		this.tempSeek = 0L;
		this.tempCurTime = 0L;
		this.progress = 0;
		videoType = 0;
		playUrl = url;
		LogUtil.d("initRtspVideo");
		if (mPixel == null) {
			mPixel = new byte[4147200];
		}
		// Zero-filling clears the last frame of an earlier clip from the shared array.
		for (int kk = 0; kk < mPixel.length; kk++) {
			mPixel[kk] = 0;
		}
		if (buffer != null) {
			buffer.clear();
		}
		// Rewrapped so the buffer views the current array, which may have been allocated just
		// above.
		buffer = ByteBuffer.wrap(mPixel);
		LogUtil.d("FFMpegPlayer");
		try {
			if (mPlayer == null) {
				mPlayer = new FFMpegPlayer();
			}
			LogUtil.d("FFMpegPlayer");
			mPlayer.setDataSource(playUrl);
			LogUtil.d("setDataSource");
			prepareVideo();
			LogUtil.d("prepareVideo");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Player failures are only printed; the length is still computed and returned.
		return setShowTime(stime,etime);
	}

	public void initP2PVideo(String url) {
		videoType = 1;
	}

	public void prepareVideo() {
		System.out.println("prepareVideo");
		if (mPlayer != null) {
			try {
				if (mPixel == null) {
					mPixel = new byte[4147200];
				}
				mPlayer.setDisplay(mPixel);
				// set success callback
				mPlayer.setOnImageCompleteListener(new FFMpegPlayer.OnImageCompleteListener() {
					// Each completed image runs refreshView, which does the copy, timing and
					// drawing for that frame.
					public void onImageComplete() {
						refreshView();
					}
				});
				mPlayer.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void startVideo() {
		stop = false;
		// Needs a player made by initRtspVideo or setKey; clearing stop lets onDraw draw again.
		mPlayer.start();
	}

	public boolean isPlaying() {
		return mPlayer != null ? mPlayer.isPlaying() : false ;
	}
	
	public void reStartVideo() {
		mPlayer.reStart();
	}

	public void release() {
		if (mPlayer != null) {
			// Nulling makes the next init or setKey create a new player.
			mPlayer.suspend();
			mPlayer.release();
			mPlayer = null;
		}
	}


	public void stop() {
		if (mPlayer != null) {
			mPlayer.stop();
		}
		stop = true;
	}

	public void pause() {
		if (mPlayer != null) {
			mPlayer.pause();
		}
	}

	public void seekPosition(long msec,long seek) {
		if (mPlayer != null) {
			LogUtil.d("langTime" + langTime);
			// Seeks only when the target is within the clip length and the offset is non-zero;
			// with langTime 0 any positive target is refused.
			if (msec <= this.langTime && seek != 0) {
				this.isSeek = true;
				this.tempSeek = seek;
				LogUtil.d("msec" + msec + ";seek" + seek);
				mPlayer.seekPosition(msec, seek);
			} 
		}
	}
	
	public void seekto(long seek) {
		// At position 30, seekto(50) seeks by 20 and the next frame sets the position to 50;
		// seekto(10) seeks by -20, and a result below 0 is clamped to 0.
		seekPosition(seek,seek-curPosition);
	}

	public byte[] getmPixel() {
		return mPixel;
	}

	public void setmPixel(byte[] mPixel) {
		this.mPixel = mPixel;
	}

	public void refreshView() {
		// Bitmap and source rectangle come from the video size on the first frame and are kept;
		// the destination uses the view size unless surfaceChanged set it.
		if (VideoBit == null) {
			VideoBit = Bitmap.createBitmap(mPlayer.getVideoWidth(), mPlayer.getVideoHeight(), Bitmap.Config.RGB_565);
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
		// copyPixelsFromBuffer reads from the buffer's position and moves it, so each frame starts
		// at the front.
		buffer.rewind();
		VideoBit.copyPixelsFromBuffer(buffer);
		try {
			// The first frame starts the clock at now, so it adds nothing to the position.
			if(tempCurTime==0) tempCurTime=System.currentTimeMillis();
			long now = System.currentTimeMillis();
			if(isSeek){
				isSeek=false;
				this.curPosition  = this.curPosition+this.tempSeek;
				tempSeek=0;
				if(curPosition<0){
					curPosition=0;
				}
			}else{
				// Whole seconds are added and the rest carries to the next frame: 1500 ms adds 1
				// and leaves 500, so frames 40 ms apart still add 1 a second.
				this.curPosition = this.curPosition+(now-tempCurTime)/1000;
				//添加播放进度通知 (a video without a length has none)
				if(plistener!=null && langTime>0){
					// At 50 of 200 seconds this is 25; progress is reported only when it rises, so
					// it does not fall after a backward seek.
					int tempprogress = (int)(curPosition*100/langTime);
					if(tempprogress>progress){
						progress=tempprogress;
						plistener.refreshProgress(progress);
					}
					
				}
			}
			// Keeps the part of a second not yet added, so the next frame counts on from there.
			tempCurTime=now-(now-tempCurTime)%1000;
			// lockCanvas can return null, and onDraw then draws nothing; any exception here is
			// printed and the frame dropped.
			canvas = holder.lockCanvas();// lock canvas
			this.onDraw(canvas);// draw frame
			holder.unlockCanvasAndPost(canvas);// release canvas,display
			mPixel=null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (VideoBit != null && !stop) {
			LogUtil.d("onDraw");
			if (canvas != null) {
				canvas.drawBitmap(VideoBit, rectSrc, rectDst, null);
			}
		}
	}

	public long setShowTime(String stime,String etime) {
		// Shadows the field: empty strings return 0 while the field keeps its value, and a failed
		// end parse returns 0 after startTime was set.
		long langTime  = 0;
		if (!StringUtils.isEmpty(stime) && !StringUtils.isEmpty(etime)) {
			// Both strings must match this pattern, else the length is 0. A range ending 90
			// seconds after its start gives langTime 90.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date startD = null, endD = null;
			try {
				startD = sdf.parse(stime);
			} catch (ParseException e1) {
				e1.printStackTrace();
				return 0;
			}
			this.startTime = startD.getTime();
			try {
				endD = sdf.parse(etime);
			} catch (ParseException e1) {
				e1.printStackTrace();
				return 0;
			}
			this.endTime = endD.getTime();
			this.langTime = (endTime - startTime) / 1000;
			langTime = this.langTime;
		}
		return langTime;
	}
	

	/**
	 * Clip length in seconds from the last successful setShowTime; also the upper bound for seeks.
	 */
	public long getTotleTime(){
		return langTime;
	}
	public long getCurPosition(){
		return this.curPosition;
	}
	
	

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		LogUtil.d("surfaceChanged");
		// Later frames are stretched to fill the new surface size.
		rectDst = new Rect();
		rectDst.left = 0;
		rectDst.top = 0;
		rectDst.right = width;
		rectDst.bottom = height;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		LogUtil.d("surfaceCreated");
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		LogUtil.d("surfaceCreated");
	}

	/**
	 * Null until a player exists and the first frame has created the bitmap.
	 */
	public Bitmap getCurPicture() {
		if (mPlayer == null) {
			return null;
		}
		if (VideoBit == null) {
			return null;
		}
		return Bitmap.createBitmap(VideoBit);
	}

	
	public byte[] pPublicKey = new byte[512];
	public byte[] pPrivateKey = new byte[512];
	public byte[] pDestText = new byte[512];


	
}
