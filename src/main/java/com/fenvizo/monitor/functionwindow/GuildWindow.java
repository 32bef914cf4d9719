/*
 * Shows a four-page guide held in a ViewFlipper inflated from a layout, with a row of indicator
 * dots and a start button. Touches on the flipper go to a GestureDetector; onFling turns a
 * horizontal swipe into an animated page change, and the DisplayNextView listener on the incoming
 * animation updates tab when it ends and calls onPageSelected to move the focused dot and show the
 * start button on the last page. flingLock keeps a new swipe from starting while a page change is
 * under way. Swiping forward on the last page or pressing start posts a delayed message to
 * mGoHandler, which switches to the login window; release recycles the four page bitmaps and
 * clears references.
 */
package com.fenvizo.monitor.functionwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.engine.WindowManager;
import com.fenvizo.monitor.util.ImageUtils;
import com.fenvizo.monitor.util.LogUtil;
import com.drasalor.R;

/**
 * 引导界面
 */
@SuppressLint("ResourceAsColor")
public class GuildWindow extends BaseWindow implements
		GestureDetector.OnGestureListener {

	/**
	 * Created in init with this window as its listener and fed every flipper touch from onTouch.
	 */
	private GestureDetector mGestureDetector;
	/**
	 * 引导页总数
	 */
	private static final int SUM_TAB = 4;
	/**
	 * Fling动作的生效距离
	 */
	private static final int FLING_X_MIN_DISTANCE = 100;
	/**
	 * Fling动作的速度阀值
	 */
	private static final int FLING_X_MIN_VELOCITY = 50;
	/**
	 * Fling动画播放时间
	 */
	private static final int FLING_ANIM_TIME = 200;
	/**
	 * 当前显示页的序号
	 */
	private int tab = 0;
	/**
	 * 手势锁，处理flipper正在播放动画的状态
	 */
	private boolean flingLock = false;
	/**
	 * Holds the four page layouts in order, so the displayed child index matches tab.
	 */
	private ViewFlipper mFlipper;

	/**
	 * One indicator dot per page, indexed by page number.
	 */
	private ImageView[] imageViews;
	private ImageView iv1;
	private ImageView iv2;
	private ImageView iv3;
	private ImageView iv4;

	Button start;
	private Bitmap bm1;
	private Bitmap bm2;
	private Bitmap bm3;
	private Bitmap bm4;

	/**
	 * Any message switches to the login window; posting it with a 100 ms delay runs the switch on
	 * a later pass of the message loop instead of inside the touch or click callback.
	 */
	private Handler mGoHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_LOGIN, true);
		}

	};

	public GuildWindow(Context context) {
		super(context);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Every flipper touch goes through the gesture detector, which calls onFling when a swipe
		// ends.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public void init() {

		LinearLayout.LayoutParams logop = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		LinearLayout layout1 = new LinearLayout(
				AppEngine.getInstance().getContext());
		LinearLayout layout2 = new LinearLayout(
				AppEngine.getInstance().getContext());
		LinearLayout layout3 = new LinearLayout(
				AppEngine.getInstance().getContext());
		LinearLayout layout4 = new LinearLayout(
				AppEngine.getInstance().getContext());
		layout1.setLayoutParams(logop);
		layout2.setLayoutParams(logop);
		layout3.setLayoutParams(logop);
		layout4.setLayoutParams(logop);

		LayoutInflater _LayoutInflater = (LayoutInflater) AppEngine
				.getInstance().getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = _LayoutInflater.inflate(R.layout.guidlayout, null);

		mFlipper = (ViewFlipper) v.findViewById(R.id.guidePages);

		// The detector reports gestures back to this window's onDown, onFling and the other
		// listener methods.
		mGestureDetector = new GestureDetector(this);

		logop.gravity = Gravity.CENTER;

		layout1.setBackgroundColor(AppEngine.getInstance().getResource().getColor(R.color.guid0color));
		layout2.setBackgroundColor(AppEngine.getInstance().getResource().getColor(R.color.guid1color));
		layout3.setBackgroundColor(AppEngine.getInstance().getResource().getColor(R.color.guid2color));
		layout4.setBackgroundColor(AppEngine.getInstance().getResource().getColor(R.color.guid3color));

		bm1 = ImageUtils.CreatImage(R.drawable.guidone);
		bm2 = ImageUtils.CreatImage(R.drawable.guidtwo);
		bm3 = ImageUtils.CreatImage(R.drawable.guidthree);
		bm4 = ImageUtils.CreatImage(R.drawable.guidfour);

		iv1 = new ImageView(AppEngine.getInstance().getContext());
		iv1.setScaleType(ImageView.ScaleType.FIT_XY);
		iv2 = new ImageView(AppEngine.getInstance().getContext());
		iv3 = new ImageView(AppEngine.getInstance().getContext());
		iv4 = new ImageView(AppEngine.getInstance().getContext());
		iv2.setScaleType(ImageView.ScaleType.FIT_XY);
		iv3.setScaleType(ImageView.ScaleType.FIT_XY);
		iv1.setImageBitmap(bm1);
		iv2.setImageBitmap(bm2);
		iv3.setImageBitmap(bm3);
		// This second instance replaces the one made above, and it is the one that gets the
		// bitmap, scale type and layout.
		iv4 = new ImageView(AppEngine.getInstance().getContext());
		iv4.setScaleType(ImageView.ScaleType.FIT_XY);
		iv4.setImageBitmap(bm4);

		iv1.setBackgroundColor(AppEngine.getInstance().getResource().getColor(R.color.guid0color));
		iv2.setBackgroundColor(AppEngine.getInstance().getResource().getColor(R.color.guid1color));
		iv3.setBackgroundColor(AppEngine.getInstance().getResource().getColor(R.color.guid2color));
		iv4.setBackgroundColor(AppEngine.getInstance().getResource().getColor(R.color.guid3color));

		iv1.setLayoutParams(logop);
		iv2.setLayoutParams(logop);
		iv3.setLayoutParams(logop);
		iv4.setLayoutParams(logop);

		layout1.addView(iv1);
		layout2.addView(iv2);
		layout3.addView(iv3);
		layout4.addView(iv4);

		mFlipper.addView(layout1);
		mFlipper.addView(layout2);
		mFlipper.addView(layout3);
		mFlipper.addView(layout4);

		mFlipper.setOnTouchListener(this);
		// Being long-clickable makes the flipper consume the down event itself, since onDown
		// returns false, so the following move and up events still reach onTouch and the detector
		// can report a fling.
		mFlipper.setLongClickable(true);
		// tab starts at 0, so the first page is shown, matching the first dot being focused below.
		mFlipper.setDisplayedChild(tab);

		ViewGroup viewGroup = (ViewGroup) v.findViewById(R.id.viewGroup);

		imageViews = new ImageView[SUM_TAB];
		for (int i = 0; i < SUM_TAB; i++) {
			ImageView imageView = new ImageView(AppEngine.getInstance()
					.getContext());
			// Each dot is 28 by 28 pixels with 28 pixels of padding on both sides.
			imageView.setLayoutParams(new LinearLayout.LayoutParams(28, 28));
			imageView.setPadding(28, 0, 28, 0);
			imageViews[i] = imageView;
			if (i == 0) {
				// 默认选中第一张图片
				imageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.page_indicator);
			}

			viewGroup.addView(imageView);
		}

		start = (Button) v.findViewById(R.id.start);
		start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Leads to the same delayed switch as a forward swipe on the last page.
				mGoHandler.sendEmptyMessageDelayed(0, 100);
			}
		});

		this.addView(v, logop);
	}

	@Override
	public boolean onBackEvent() {
		return true;
	}

	@Override
	public void release() {

		// The pages are detached from the flipper before the bitmaps they display are recycled
		// below.
		mFlipper.removeAllViews();
		mFlipper = null;
		mGestureDetector = null;

		if (bm1 != null) {
			bm1.recycle();
			bm1 = null;
		}

		if (bm2 != null) {
			bm2.recycle();
			bm2 = null;
		}

		if (bm3 != null) {
			bm3.recycle();
			bm3 = null;
		}

		if (bm4 != null) {
			bm4.recycle();
			bm4 = null;
		}

		imageViews = null;
		iv1 = null;
		iv2 = null;
		iv3 = null;
		iv4 = null;

		start = null;

		super.release();

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		LogUtil.d("GuildWindow", "onFling");
		// Swipes are ignored while a page change holds the lock.
		if (!flingLock) {
			if (e1 != null && e2 != null) {
				// Forward swipe: start x minus end x over 100 px and horizontal speed over 50
				// px/s; going from x 400 to x 250 gives 150 and moves on if fast enough.
				if (e1.getX() - e2.getX() > FLING_X_MIN_DISTANCE
						&& Math.abs(velocityX) > FLING_X_MIN_VELOCITY) {

					flingLock = true;

					// On the last page (tab 3) a forward swipe goes to login instead of animating.
					if (tab >= SUM_TAB - 1) {
						mGoHandler.sendEmptyMessageDelayed(0, 100);
					} else {
						mFlipper.setInAnimation(inFromRightAnimation());
						mFlipper.setOutAnimation(outToLeftAnimation());
						mFlipper.showNext();
					}

				} else if (e2.getX() - e1.getX() > FLING_X_MIN_DISTANCE
						&& Math.abs(velocityX) > FLING_X_MIN_VELOCITY) {

					// Backward swipes only act past the first page, and only then take the lock,
					// so a backward swipe on page 0 leaves it free.
					if (tab > 0) {
						flingLock = true;
						mFlipper.setInAnimation(inFromLeftAnimation());
						mFlipper.setOutAnimation(outToRightAnimation());
						mFlipper.showPrevious();
					}

				}
			}
		}

		// Returning false leaves the fling unconsumed by this listener.
		return false;
	}

	/**
	 * Slides the incoming page from one parent width to the right into place over 200 ms; its
	 * listener advances tab when it ends.
	 */
	protected Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(FLING_ANIM_TIME);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		inFromRight.setAnimationListener(new DisplayNextView(true));
		return inFromRight;
	}

	/**
	 * The outgoing counterpart carries no listener, so each forward change updates tab only once.
	 */
	protected Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(FLING_ANIM_TIME);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	/**
	 * Slides the incoming page in from one parent width to the left; its listener steps tab back
	 * when it ends.
	 */
	protected Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(FLING_ANIM_TIME);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		inFromLeft.setAnimationListener(new DisplayNextView(false));
		return inFromLeft;
	}

	/**
	 * Outgoing counterpart for backward changes, also without a listener.
	 */
	protected Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(FLING_ANIM_TIME);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	/**
	 * Leaves the dot at position focused and every other dot plain; the start button is visible
	 * only on the last page (position 3) and gone on the others.
	 */
	public void onPageSelected(int position) {

		for (int i = 0; i < imageViews.length; i++) {
			imageViews[position]
					.setBackgroundResource(R.drawable.page_indicator_focused);
			// 不是当前选中的page，其小圆点设置为未选中的状态
			if (position != i) {
				imageViews[i].setBackgroundResource(R.drawable.page_indicator);
			}
		}

		if (position == imageViews.length - 1) {
			start.setVisibility(View.VISIBLE);
		} else {
			start.setVisibility(View.GONE);
		}

	}

	/**
	 * FLipper动画监听器
	 */
	private final class DisplayNextView implements Animation.AnimationListener {

		/**
		 * true for a forward change, false for a backward one.
		 */
		private final boolean mRight;

		private DisplayNextView(boolean right) {
			mRight = right;
		}

		public void onAnimationStart(Animation animation) {

		}

		/**
		 * Forward: tab rises while below 3 and the lock is cleared in that case; backward: tab
		 * drops while above 0 and the lock is always cleared. From tab 1 a forward fling ends with
		 * tab 2, the third dot focused and start hidden.
		 */
		public void onAnimationEnd(Animation animation) {
			if (mRight) {
				if (tab < SUM_TAB - 1) {
					tab++;
					flingLock = false;
				}
			} else {
				if (tab > 0) {
					tab--;
				}
				flingLock = false;
			}
			onPageSelected(tab);
		}

		public void onAnimationRepeat(Animation animation) {

		}
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
