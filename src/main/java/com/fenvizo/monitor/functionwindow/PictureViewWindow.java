/*
 * Shows one stored picture full-screen with pinch zoom. init() treats the window argument as an
 * index into the FileUtils.getFileName() list, loads that file into a Bitmap, and adds a
 * TouchImageView filling the window; release() recycles the bitmap.
 */
package com.fenvizo.monitor.functionwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.listener.MulitPointTouchListener;
import com.fenvizo.monitor.ui.TouchImageView;
import com.fenvizo.monitor.util.FileUtils;
import com.fenvizo.monitor.util.ImageUtils;

public class PictureViewWindow extends BaseWindow {

	private Bitmap bm;

	public PictureViewWindow(Context context) {
		super(context);
	}

	public PictureViewWindow(Context context, Object ob) {
		super(context, ob);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void init() {
		// With no argument the view is still added, only without an image.
		if (ob != null) {
			int picindex = (Integer) ob;
			bm = ImageUtils.getImageFormPath(FileUtils.getFileName().get(
					picindex));
		}
		initPictureView();
	}

	private void initPictureView() {
		TouchImageView img = new TouchImageView(AppEngine.getInstance()
				.getContext());
		if (bm != null) {
			img.setImageBitmap(bm);
		}
		// Zoom is capped at 4x; MATRIX scaling draws the bitmap through the view's image matrix
		// rather than fitting it to the view.
		img.setMaxZoom(4f);
		img.setOnTouchListener(new MulitPointTouchListener());
		img.setScaleType(ImageView.ScaleType.MATRIX);
		LinearLayout.LayoutParams imgp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		addView(img, imgp);
	}

	@Override
	public boolean onBackEvent() {
		return false;
	}

	@Override
	public void release() {
		// The bitmap is recycled and dropped before the base release so its pixel memory goes with
		// the window.
		if (bm != null) {
			bm.recycle();
			bm = null;
		}
		super.release();
	}
}
