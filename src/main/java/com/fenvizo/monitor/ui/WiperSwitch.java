package com.fenvizo.monitor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn in code: a rounded track with a round knob, at the right end of the
 * view. A tap flips it and tells the OnSwitchChangedListener (status 1 on, 0 off); setStatus
 * does not.
 */
public class WiperSwitch extends View {

	public interface OnSwitchChangedListener {
		void onSwitchChanged(WiperSwitch obj, int status);
	}

	private static final int COLOR_ON = 0xFF4CD964;
	private static final int COLOR_OFF = 0xFFCCCCCC;

	private boolean status;
	private OnSwitchChangedListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public WiperSwitch(Context context) {
		super(context);
		setClickable(true);
	}

	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setStatus(boolean on) {
		if (status != on) {
			status = on;
			invalidate();
		}
	}

	public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		status = !status;
		invalidate();
		if (listener != null) {
			listener.onSwitchChanged(this, status ? 1 : 0);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		// track: twice as wide as high when room allows, at the right end
		h = Math.min(h, 30 * density);
		float tw = Math.min(w, h * 1.8f);
		float right = getWidth() - getPaddingRight();
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - h) / 2;
		rect.set(right - tw, top, right, top + h);
		paint.setColor(status ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(rect, h / 2, h / 2, paint);
		// knob
		float r = h / 2 - 2 * density;
		float cx = status ? rect.right - h / 2 : rect.left + h / 2;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, rect.centerY(), r, paint);
	}
}
