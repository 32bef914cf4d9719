/*
 * Base custom View that takes its size from setWidth and setHeight rather than from layout, and
 * shares one anti-aliased Paint in the default text color with subclasses. Subclasses set size and
 * padding, call initlize to build their content, and place text with getStringWidth, getFontHeight
 * and getBaseLineY on that paint.
 */
package com.fenvizo.monitor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fenvizo.monitor.engine.AppEngine;
import com.drasalor.R;

public class Component  extends View{

    public  int paintcolor=0xffadff2f;

    protected int leftpadding=2;
    protected int rightpadding=10;

    /**
     * Drawing origin for subclasses, read from getLeft and getTop once in the constructor and not
     * updated by later layout.
     */
    protected int cx;
    protected int cy;

    protected Paint paint=new Paint();

    protected int componentWidth;
    protected int componentHeight;
    protected float textsize;


    public Component(Context context) {
        super(context);
        paint.setAntiAlias(true);
        paintcolor=AppEngine.getInstance().getResource().getColor(R.color.defulttextcolor);

        paint.setColor(paintcolor);
        cx=this.getLeft();
        cy=this.getTop();
    }

    public Component(Context context, AttributeSet attrs) {
        super(context,  attrs);
        paint.setAntiAlias(true);
        paintcolor=AppEngine.getInstance().getResource().getColor(R.color.defulttextcolor);

        paint.setColor(paintcolor);
        cx=this.getLeft();
        cy=this.getTop();
    }

    public void setleftpadding(int padding){
        leftpadding=padding;
    }
    public void setrightpadding(int padding){
        rightpadding=padding;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
         // Replaces the measured size with componentWidth and componentHeight, so setWidth and
         // setHeight must run before layout; if they are never called the view measures 0 by 0.
         setMeasuredDimension(componentWidth, componentHeight);
    }

    public void initlize(){

    }

    public void setTextSize(float textsize){
       this.textsize= textsize;
    }

    public void setWidth(int width){
        componentWidth=width;
    }

    public void setHeight(int height){
        componentHeight=height;
    }

    protected int getStringWidth(String text){
       return (int)paint.measureText(text);
    }

    protected float getFontHeight(){
        Paint.FontMetrics fm = paint.getFontMetrics();

        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    protected float getBaseLineY(){
        Paint.FontMetrics fm = paint.getFontMetrics();
        // With top -20, descent 5 and bottom 6, getFontHeight gives ceil(25)+2 = 27, so the
        // baseline is 13.5 - 5 + 13 = 21.5 below the top of that box.
        float textCenterVerticalBaselineY = getFontHeight() / 2
            - fm.descent + (fm.bottom - fm.top) / 2;
        return textCenterVerticalBaselineY;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
