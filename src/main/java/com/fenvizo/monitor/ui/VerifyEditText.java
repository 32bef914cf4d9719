/*
 * Text field with a button drawn over its right side. Each measure pass records the measured size
 * and calls initlize, which builds the paint once, creates the SelfButton once when a bitmap
 * exists, and re-centers the button. Touches go to the button first, and a click calls
 * VerifyListener.onGetVerifyClick.
 */
package com.fenvizo.monitor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.EditText;

import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.listener.ButtonClickListener;
import com.fenvizo.monitor.listener.VerifyListener;
import com.fenvizo.monitor.util.LogUtil;
import com.drasalor.R;

public class VerifyEditText extends EditText {
	private VerifyListener listener;
	private String verifyText;
	private int paddingright;
	private boolean clickable;
	private Paint paint;
	public void setListener(VerifyListener listener) {
		this.listener = listener;
	}
	public void setVerifyText(String text){
		this.verifyText=text;
	}
	private int width;
	private int height;
	private int bitmapwidth;
	private int bitmapheight;
	/**
	 * Not assigned here, so both stay 0, which keeps the button in view-local coordinates, the
	 * same space as MotionEvent.getX and getY.
	 */
	private int x;
	private int y;
	SelfButton sbt;
	private boolean select;
	private Bitmap getVerifybt;
	private Bitmap getVerifybtselect;
	public VerifyEditText(Context context) {
		super(context);
	}
	
	/**
	 * The flag reaches the button now if it exists, else when initlize creates it.
	 */
	public void setClickable(boolean bool){
		this.clickable=bool;
		if(sbt!=null) sbt.setClickable(bool);
	}
	
	public void initlize(){
		if(paint==null){
		   paint=new Paint();
		   paint.setTextSize(AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.textsize));
		   paddingright=AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.verifypadding);
		   paint.setAntiAlias(true);
		   paint.setColor(AppEngine.getInstance().getResource().getColor(R.color.defulttextcolor));
		}
		if(getVerifybt!=null){
			if(sbt==null){
				sbt=new SelfButton(this);
				sbt.setOnClickListener(new ButtonClickListener() {
					
					@Override
					public void onClick(int id) {
						if(listener!=null) listener.onGetVerifyClick();
					}
				});
				// Bitmaps are bound when the button is created; later setVerifybt calls pass them on.
				sbt.setBitmap(getVerifybt, getVerifybtselect);
				sbt.setClickable(clickable);
			}
			bitmapwidth=getVerifybt.getWidth();
			bitmapheight=getVerifybt.getHeight();
			sbt.setSize(bitmapwidth, bitmapheight);
			// Right-aligned less paddingright and vertically centered: width 600, height 80, a 120
			// by 50 bitmap and padding 16 give x 464 and y 15.
			sbt.setXY(x+width-bitmapwidth-paddingright, y+(height-bitmapheight)/2);
			if(verifyText!=null){
				sbt.setText(verifyText);
			}
		}
		postInvalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		LogUtil.d("VerifyEditText","onMeasure");
	    width=this.getMeasuredWidth();
 	    height=this.getMeasuredHeight();
 	    initlize();
	}
	/**
	 * Uses paint, which exists only after the first initlize.
	 */
	protected int getStringWidth(String text){
	       return (int)paint.measureText(text);
	}
	
	public void  setVerifybt(Bitmap bt,Bitmap btselecct){
		this.getVerifybt=bt;
		this.getVerifybtselect=btselecct;
		// The button keeps the old bitmap's size until the next initlize runs.
		if(sbt!=null) sbt.setBitmap(bt, btselecct);
	}

	@Override
	public void onDraw(Canvas canvas){
	    super.onDraw(canvas);
	    // The button is drawn after the field's own content, so it sits on top.
	    if(sbt!=null) sbt.draw(canvas, paint);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press the button consumes never reaches the EditText's own touch handling.
		if(sbt!=null&&sbt.onTouchEvent(event)){
			return true;
		}
		return super.onTouchEvent(event);
	}
}
