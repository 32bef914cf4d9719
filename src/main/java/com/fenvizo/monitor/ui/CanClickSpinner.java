package com.fenvizo.monitor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Spinner;

/**
 * A Spinner whose taps go to an OnClickMyListener instead of opening the list. performClick()
 * called from code still opens the list, so the listener can open it when it is ready (it must
 * not be routed back to the listener, or a listener that ends in performClick would loop).
 * Without a listener it is a plain Spinner.
 */
public class CanClickSpinner extends Spinner {

	public interface OnClickMyListener {
		void onClick();
	}

	private OnClickMyListener listener;

	public CanClickSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnClickMyListener(OnClickMyListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (listener == null || !isEnabled()) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			break;
		case MotionEvent.ACTION_UP:
			setPressed(false);
			// only a release inside the view counts as a tap
			if (event.getX() >= 0 && event.getX() < getWidth() && event.getY() >= 0
					&& event.getY() < getHeight()) {
				listener.onClick();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			break;
		}
		return true;
	}
}
