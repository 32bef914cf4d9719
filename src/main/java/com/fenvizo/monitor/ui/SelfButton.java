/*
 * Lightweight button that is not itself a View: a host View holds it, passes its own Canvas and
 * Paint to draw and its MotionEvents to onTouchEvent, and the button calls postInvalidate on that
 * host when its pressed state changes. It draws bm normally and bmselect while pressed, either
 * stretched as nine-patches or vertically centered, with optional text centered on top. A release
 * inside its bounds is reported to the ButtonClickListener with the button's id.
 */
package com.fenvizo.monitor.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.fenvizo.monitor.listener.ButtonClickListener;
import com.fenvizo.monitor.util.LogUtil;

public class SelfButton {

    private int x;
    private int y;
    private boolean clickable=true;
    public void setButtonID(int id) {
        this.id = id;
    }

    private int id;
    private String text;
    private int width;
    private int height;
    private Bitmap bmselect;

    /**
     * True between a press inside the bounds and its release, cancel or a move outside; draw uses
     * it to pick bmselect.
     */
    private boolean select;
    private Bitmap bm;
    private boolean ninepatch;
    private ButtonClickListener listener;
    public void setNinePatch(boolean bool){
         ninepatch=bool;
    }
    
    public void setXY(int x,int y){
        this.x=x;
        this.y=y;
    }

    private View parent;

    public SelfButton(View parent)
    {
        this.parent=parent;
    }
    
    public void setClickable(boolean bool){
    	this.clickable=bool;
    }
    
    public void setText(String text){
        this.text=text;
    }

    public void setOnClickListener(ButtonClickListener listener){
        this.listener=listener;
    }
    public void setSize(int width,int height){
        this.width=width;
        this.height=height;
    }
    public void setBitmap(Bitmap bm,Bitmap bmselect){
         this.bm=bm;
         this.bmselect=bmselect;
    }
    public void draw(Canvas canvas,Paint paint){
        if(bm!=null){
        	if(ninepatch){//具有九宫格特性的图
        		if(select){//选择状态和非选择状态不同
        			 LogUtil.d(x);
        			 LogUtil.d(y);
        			LogUtil.d(width);
        			LogUtil.d(height);
        			// NinePatch reads the bitmap's chunk, so in this mode both bitmaps must be
        			// decoded from nine-patch images; the rect covers the full width and height.
        			NinePatch np = new NinePatch(bmselect, bmselect.getNinePatchChunk(),null);

        		     Rect rect = new Rect(x,y,x+width,y+height);
        		     np.draw(canvas, rect);
        		}else{
        			 NinePatch np = new NinePatch(bm, bm.getNinePatchChunk(),null);

        		     Rect rect = new Rect(x,y,x+width,y+height);
        		     np.draw(canvas, rect);
        		}
        	}else{
        		// The centering offset uses bm's height for both images, so bm and bmselect should
        		// share a height.
        		if(select) canvas.drawBitmap(bmselect, x, y+(height-bm.getHeight())/2, paint); 
        		else canvas.drawBitmap(bm, x, y+(height-bm.getHeight())/2, paint);
        	}
        }
        if(text!=null){
           canvas.drawText(text, x+(width-(int)paint.measureText(text))/2, getFonty(paint), paint);
        }
    }

    private float getFonty(Paint paint) {
        // Centers the bottom-to-top box in height: with height 40, top -20 and bottom 5 the box is
        // 25, fontTotalHeight is 32.5 and the baseline lands 27.5 below y.
        Paint.FontMetrics fontMetrics=paint.getFontMetrics();
        float fontHeight = fontMetrics.bottom - fontMetrics.top;
        float fontTotalHeight = height - (height - fontHeight) / 2;
        float textBaseY =  fontTotalHeight
                    - fontMetrics.bottom;
        return  textBaseY+y;
    }

    public boolean onTouchEvent(MotionEvent event) {
        float x=event.getX();
        float y=event.getY();
        if(event.getAction()==MotionEvent.ACTION_UP){
            // Bounds are exclusive on every side and require bm to be set; a hit on an unclickable
            // button is still consumed, but no click is reported.
            if(bm!=null&&x>this.x&&x<this.x+width&&y>this.y&&y<this.y+height){
                if(clickable){
                	// The pressed state is cleared before the listener runs, so the redraw shows
                	// the released image.
                	select = false;
                    if(listener!=null) listener.onClick(id);
                    if(parent!=null) parent.postInvalidate();
                    return true;
                }
                return true;
            }
            return false;
        }else if(event.getAction()==MotionEvent.ACTION_DOWN){
            if(bm!=null&&x>this.x&&x<this.x+width&&y>this.y&&y<this.y+height){
                if(clickable){
                    select=true;
                    if(parent!=null) parent.postInvalidate();
                    return true;
                }
                return true;
            }
            return false;
        }else if(event.getAction()==MotionEvent.ACTION_MOVE){
            if((bm!=null&&x<this.x)||x>this.x+width||y<this.y||y>this.y+height){
                if(clickable&&select){
                    select=false;
                    if(parent!=null) parent.postInvalidate();
                    return true;
                }
                // A move outside that no press of the button follows is left to the host.
                return false;
            }
            return false;
        }else if(event.getAction()==MotionEvent.ACTION_CANCEL){
            // A cancelled press is released, and the host sees the cancel too.
            select=false;
            if(parent!=null) parent.postInvalidate();
            return false;
        }
        return true;
    }
    

}
