/*
 * Looping loading animation: a foreground image is drawn over a centered background and stepped
 * through seven horizontal slots by a self-rescheduling Handler message every 200 ms until stop is
 * called. initlize must run after the size is set and before drawing, since draw uses the loaded
 * bitmaps and backx.
 */
package com.fenvizo.monitor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.fenvizo.monitor.util.ImageUtils;
import com.drasalor.R;

public class ProgressBar extends Component{


    private Bitmap back;//背景
    private Bitmap qian;//前景
    private int backwidth;
    private int qianwidth;
    private int backx;

	private int widthi;//前景位置宽度
	
	private int paddingleft=10;
	private int paddingtop=4;
	private int time=200;
	private boolean stop=false;
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			// Cycles 0 to 6 and wraps; with qianwidth 10 and paddingleft 10, slot 3 is drawn 40 px
			// right of backx.
			if(widthi==6){
				widthi=0;
			}else{
				widthi++;
			}
	        if(!stop){
	        	postInvalidate();
	        	if(!stop){
	        	    handler.sendEmptyMessageDelayed(0, time);
	        	}
	        }
		};
	};

	public ProgressBar(Context context, AttributeSet attrs) {
		super(context,attrs);
	}
	
	public void initlize(){
		if(back==null){
			back=ImageUtils.CreatImage(R.drawable.loading1);
		}
		if(qian==null){
			qian=ImageUtils.CreatImage(R.drawable.loading2);
		}
        // The left inset is tuned for heights 51 and 31; any other height keeps 10.
        if(componentHeight==51){
        	paddingleft=25;
        }else if(componentHeight==31){
        	paddingleft=10+8;
        }
		backwidth=back.getWidth();
		qianwidth=qian.getWidth();
		backx=cx+(componentWidth-backwidth)/2;
	}
	
	

 
	public void start(){
		handler.sendEmptyMessageDelayed(0, time);
		stop=false;
	}
	
	public void stop(){
		handler.removeMessages(0);
		stop=true;
	}
	
	public void draw(Canvas canvas) {
		canvas.drawBitmap(back, backx, cy, paint);
		canvas.drawBitmap(qian, backx+paddingleft+qianwidth*widthi, cy+paddingtop, paint);
	}
	
}
