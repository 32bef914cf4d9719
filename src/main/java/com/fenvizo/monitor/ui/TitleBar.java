/*
 * Title bar view that draws a background, a centered title, optional left and right image buttons
 * and an optional right-hand text. Bitmaps, texts, size and listener are set first; initlize then
 * scales the background and builds a SelfButton for each side that has a bitmap. Every touch goes
 * to both buttons and to the right-text hit test, and any click reaches
 * TitleBarListener.onTitleClick with true for the left button and false for the right button or
 * the right text.
 */
package com.fenvizo.monitor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.fenvizo.monitor.listener.ButtonClickListener;
import com.fenvizo.monitor.listener.TitleBarListener;
import com.fenvizo.monitor.util.ImageUtils;
import com.fenvizo.monitor.util.LogUtil;

public class TitleBar extends Component implements ButtonClickListener {
  private SelfButton sbtleft;
  private SelfButton sbtright;
  private String righttext;
  private boolean rightTextselect;
  private int rightbmwidth;
  private int leftbmwidth;
  private Bitmap rightbm;
  private Bitmap rightbmselect;
  private Bitmap back;
  private Bitmap leftbmselect;
  private Bitmap leftbm;
  private String title;
  private String rightbuttontext;
  private String leftbuttontext;
  public int selecttextpaintcolor=0xffcccccc;
  private int backColor;
  private final static int LEFTBTID=0;
  private final static int RIGHTBTID=1;
  
  
  private TitleBarListener listener;
	
  public void setListener(TitleBarListener listener) {
	this.listener = listener;
}
public void setBackColor(int color){
	this.backColor=color;
}
  public void setLeftBitmap(Bitmap bm,Bitmap bmselect){
	  this.leftbm=bm;
	  this.leftbmselect=bmselect;
  }
  
  public void setRightText(String text){
	   this.righttext=text;
  }
  
  public void setRightBitmap(Bitmap bm,Bitmap bmselect){
	  this.rightbm=bm;
	  this.rightbmselect=bmselect;
  }
  
  
  public void setRightButtonText(String text){
	  this.rightbuttontext=text;
  }
  
  public void setLeftButtonText(String text){
	  this.leftbuttontext=text;
  }
  
  public void setBack(Bitmap back){
	  this.back=back;
  }

	public TitleBar(Context context) {
		super(context);
	}
	

	public  TitleBar(Context context, AttributeSet attrs) {
        super(context,  attrs);
	}

	public void initlize(){
		// Replaces back with ImageUtils.zoomImage's result for the component size; a later
		// initlize passes that result in again.
		if(back!=null) back=ImageUtils.zoomImage(back,componentWidth, componentHeight);
	      if(leftbm!=null){
	    	   leftbmwidth=leftbm.getWidth();
	    	   sbtleft=new SelfButton(this);
	    	   sbtleft.setOnClickListener(this);
	    	   sbtleft.setButtonID(LEFTBTID);
	    	   sbtleft.setBitmap(leftbm, leftbmselect);
	    	   sbtleft.setSize(leftbmwidth, componentHeight);
	    	   sbtleft.setXY(cx+leftpadding, cy);
	    	   if(leftbuttontext!=null){
	    		   sbtleft.setText(leftbuttontext);
	    	   }
	      }else{
	    	  sbtleft=null;
	      }
	      
	      if(rightbm!=null){
	    	  rightbmwidth=rightbm.getWidth();
	    	  sbtright=new SelfButton(this);
	    	  sbtright.setButtonID(RIGHTBTID);
	    	  sbtright.setOnClickListener(this);
	    	  sbtright.setBitmap(rightbm, rightbmselect);
	    	  sbtright.setSize(rightbmwidth, componentHeight);
	    	  // The right button sits flush right, less rightpadding: width 480, a 60 px bitmap
	    	  // and padding 10 give x 410.
	    	  sbtright.setXY(cx+componentWidth-rightbmwidth-rightpadding, cy);
	    	  if(rightbuttontext!=null){
	    		   sbtright.setText(rightbuttontext);
	    	   }
	      }else{
	    	  // Nulling the buttons lets onDraw and onTouchEvent skip a side that has no bitmap.
	    	  sbtright=null;
	      }
	      postInvalidate();
	}

	public void setTitle(String title){
		 this.title=title;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(back!=null) canvas.drawBitmap(back, cx, cy, paint);
		else{
			// Without a background bitmap the bar is filled with backColor, and the paint then
			// goes back to the text color for the title.
			paint.setColor(backColor);
			canvas.drawRect(cx, cy, cx+componentWidth, cy+componentHeight, paint);
			paint.setColor(paintcolor);
		}
		paint.setTextSize(textsize);
	    
		// The left button is drawn before the title and the right button after it; the title's y
		// adds half the spare height to the baseline, so its font box sits in the middle of the
		// bar.
		if(sbtleft!=null) sbtleft.draw(canvas, paint);
	    // Only the free space is halved. For example, cx 0, width 480 and a 100 px title give
	    // x 190.
	    if(title!=null) canvas.drawText(title, this.cx+((componentWidth-getStringWidth(title))>>1),
	    		cy+getBaseLineY()+(componentHeight-getFontHeight())/2.0f, paint);
	    if(sbtright!=null) sbtright.draw(canvas, paint);
	    
	    if(righttext!=null){
	    	if(rightTextselect) 
	    		paint.setColor(selecttextpaintcolor);
	    	else
	    		paint.setColor(paintcolor);
	    	// The baseline sits one font height below the centered box top, and the text is
	    	// right-aligned with rightpadding of margin.
	    	canvas.drawText(righttext, this.cx+componentWidth-getStringWidth(righttext)-rightpadding, cy+getFontHeight()+(componentHeight-getFontHeight())/2.0f, paint);
	    }
	}


	public boolean onTouchEvent(MotionEvent event) {
		if(sbtright!=null) sbtright.onTouchEvent(event);
		if(sbtleft!=null) sbtleft.onTouchEvent(event);
		if(righttext!=null){
		   float x=event.getX();
		   float y=event.getY();
		   LogUtil.d("x:"+x+"y:"+y);
		   if(event.getAction()==MotionEvent.ACTION_UP){
			// The hit area is the text width plus twice rightpadding, measured back from the right
			// edge; width 480, text 60 and padding 10 accept x from 400 to 480, exclusive.
			if(x<cx+componentWidth&&x>(cx+componentWidth)-getStringWidth(righttext)-rightpadding*2
		    &&y>cy&&y<cy+componentHeight){
				
				
				if(listener!=null) listener.onTitleClick(false);
			}
			// A release anywhere clears the highlight; only a release inside the area also clicks.
			rightTextselect=false;
			postInvalidate();
		   }else if(event.getAction()==MotionEvent.ACTION_DOWN){
	       if(x<cx+componentWidth&&x>(cx+componentWidth)-getStringWidth(righttext)-rightpadding*2
		            &&y>cy&&y<cy+componentHeight){
					rightTextselect=true;
					postInvalidate();
				}   
		   }else if(event.getAction()==MotionEvent.ACTION_MOVE){
	       if(x<cx+componentWidth&&x>(cx+componentWidth)-getStringWidth(righttext)-rightpadding*2
		            &&y>cy&&y<cy+componentHeight){
					rightTextselect=true;
					postInvalidate();
				}else{
				rightTextselect=false;
				postInvalidate();
			    }   
		   }
		}
		// Consuming every event keeps MOVE and UP events coming to this view, and each button has
		// already seen the event whatever it returned.
		return true;
	}

	@Override
	public void onClick(int buttonid) {
		if(buttonid==LEFTBTID){
			if(listener!=null){
				LogUtil.d("LEFTBTID"+buttonid);
				listener.onTitleClick(true);
			}
		}else if(buttonid==RIGHTBTID){
			if(listener!=null){
				LogUtil.d("RIGHTBTID"+buttonid);
				listener.onTitleClick(false);
			}
		}
	}
}
