/*
 * Hosts a live P2P video view full-screen in landscape, with a randomly chosen waiting image laid
 * over it until playback starts. The constructor takes the P2P view from its argument, builds a
 * FrameLayout stacking the video under the overlay, and creates the static handler through which
 * other code can hide the overlay by posting what -100. Tapping the video asks the engine to go
 * back once; release() restores portrait and clears the shared handler.
 */
package com.fenvizo.monitor.functionwindow;

import DordaTo.p2p.P2P;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.util.LogUtil;
import com.drasalor.R;

public class PlayWindow extends BaseWindow {

	P2P playv = null;
	LinearLayout floatll;
	FrameLayout fl;
	int[] waitbm;
	private boolean back;
	/**
	 * Static, so it is reachable without a window reference; each new PlayWindow replaces it and
	 * release() nulls it.
	 */
	public static Handler handler;

	public PlayWindow(Context context, Object ob) {

		super(context);
		playv = (P2P) ob;
		AppEngine.getInstance().getActivity()
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		initVideoView();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				String obj = (String) msg.obj;
				LogUtil.d("PlayWindowhandleMessage" + what + (floatll != null));
				// -100 hides the overlay; the null check covers messages that arrive after
				// release() has dropped floatll.
				if (what == -100 && floatll != null) {
					floatll.setVisibility(View.GONE);
				}
			}
		};
	}

	@Override
	public void release() {
		AppEngine.getInstance().getActivity()
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		floatll = null;
		if (fl != null) {
			fl.removeAllViews();
			fl = null;
		}
		playv = null;
		back = false;
		handler = null;

		super.release();
	}

	private void initVideoView() {
		fl = new FrameLayout(AppEngine.getInstance().getContext());
		LinearLayout.LayoutParams layoutp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		layoutp.gravity = Gravity.CENTER;

		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		fl.addView(playv, p);

		LinearLayout ll = new LinearLayout(AppEngine.getInstance().getContext());
		LinearLayout.LayoutParams pbp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		pbp.gravity = Gravity.CENTER;
		ll.setGravity(Gravity.CENTER);
		// createwaitview() assigns floatll, so it must run before the visibility line below; it
		// also indexes waitbm, which init() fills.
		ll.addView(createwaitview(), pbp);
		floatll.setVisibility(playv.isPlaying() ? View.GONE : View.VISIBLE);
		fl.addView(ll, pbp);
		// The P2P view's click routes to onClick() below.
		playv.setId(999);
		playv.setOnClickListener(this);
		addView(fl, layoutp);
	}

	private int getRadomIndex() {
		// Gives 0, 1 or 2, matching the three entries of waitbm.
		return (int) (Math.random() * 3);
	}

	private View createwaitview() {
		floatll = new LinearLayout(AppEngine.getInstance().getContext());
		ImageView iv = new ImageView(AppEngine.getInstance().getContext());
		iv.setBackgroundResource(waitbm[getRadomIndex()]);

		floatll.setGravity(Gravity.CENTER);
		floatll.addView(iv);

		floatll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the overlay hides it early, before playback removes it.
				floatll.setVisibility(View.GONE);
			}
		});
		return floatll;
	}

	@Override
	public void onClick(View v) {

		// back keeps repeated taps from calling onBack() more than once.
		if (!back) {
			AppEngine.getInstance().onBack();
			back = true;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void init() {
		waitbm = new int[3];
		waitbm[0] = R.drawable.wait1;
		waitbm[1] = R.drawable.wait2;
		waitbm[2] = R.drawable.wait3;

	}

	@Override
	public boolean onBackEvent() {

		// Detaches the video view from the frame when back is pressed.
		fl.removeView(playv);
		return false;
	}
}
