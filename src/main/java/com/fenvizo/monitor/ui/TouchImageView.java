package com.fenvizo.monitor.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.fenvizo.monitor.listener.MulitPointTouchListener;

/**
 * An ImageView that shows its image fitted and centred, and zooms it with two fingers from that
 * fit up to maxZoom times it. The zoom and drag are done by a MulitPointTouchListener, set here
 * and replaceable with setOnTouchListener.
 */
public class TouchImageView extends ImageView {

	private float maxZoom = 3f;

	public TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		setOnTouchListener(new MulitPointTouchListener());
	}

	/**
	 * The largest zoom, as a multiple of the fitted size.
	 */
	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	public float getMaxZoom() {
		return maxZoom;
	}

	/**
	 * The scale at which the whole image fits the view; 0 before layout or without an image.
	 */
	public float getFitScale() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0
				|| d.getIntrinsicHeight() <= 0) {
			return 0;
		}
		return Math.min((float) getWidth() / d.getIntrinsicWidth(),
				(float) getHeight() / d.getIntrinsicHeight());
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	// fitted and centred, as the start of zooming
	private void fitImage() {
		float scale = getFitScale();
		if (scale <= 0) {
			return;
		}
		Drawable d = getDrawable();
		Matrix m = new Matrix();
		m.setScale(scale, scale);
		m.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2,
				(getHeight() - d.getIntrinsicHeight() * scale) / 2);
		setImageMatrix(m);
	}
}
