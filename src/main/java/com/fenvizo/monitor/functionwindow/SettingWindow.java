/*
 * Builds the settings screen and keeps its three mutually exclusive state rows in step with a
 * remote state held through SettingModel. init creates the shared radio widgets, reads the cached
 * state index from SharedPreferences, sends a "GET" request and then lays out the rows top to
 * bottom. Taps on a state row send a "SET" request through onClick. Network results come back
 * through handleEvent, which posts a Message to the Handler built in the constructor, and
 * handleMessage updates the radio buttons, the preference cache and the loading dialog. The
 * lock-time spinner and the lock-password button act on AppEngine and WindowManager directly, with
 * no request.
 */
package com.fenvizo.monitor.functionwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.engine.WindowManager;
import com.fenvizo.monitor.httpEngine.HandleObserver;
import com.fenvizo.monitor.listener.TitleBarListener;
import com.fenvizo.monitor.model.LoginModel;
import com.fenvizo.monitor.model.ModelBase;
import com.fenvizo.monitor.model.SettingModel;
import com.fenvizo.monitor.ui.MyToast;
import com.fenvizo.monitor.ui.TitleBar;
import com.fenvizo.monitor.ui.WiperSwitch;
import com.fenvizo.monitor.util.ImageUtils;
import com.fenvizo.monitor.util.LogUtil;
import com.fenvizo.monitor.util.NetUtil;
import com.drasalor.R;

/**
 * 设置界面
 * 
 */
public class SettingWindow extends MenuWindow implements OnClickListener,HandleObserver {

	/**
	 * Created in the constructor with the no-argument Handler constructor, so handleMessage runs
	 * on the thread that built this window; handleEvent relies on it to move model callbacks onto
	 * that thread.
	 */
	Handler handler;

	/**
	 * Message.what codes that handleEvent sends and handleMessage switches on; one for each
	 * outcome (success or failure) of the GET and SET requests.
	 */
	private final int getstateIndex_SUCC = -100;
	private final int getstateIndex_FAIL = -101;
	private final int setstateIndex_SUCC = -102;
	private final int setstateIndex_FAIL = -103;


	/**
	 * 第一次进来状态
	 */
	private boolean needtip;
	/**
	 * 列表背景
	 */
	private int color;
	/**
	 * 每行的高度
	 */
	private int itemheight;

	/**
	 * Current state index: 0 selects rb2, 1 selects rb1 and 2 selects rb3. -1 means unknown,
	 * either because nothing is cached in preferences or because the last GET failed. onClick sets
	 * it before the SET reply arrives, and a failed SET reloads it from preferences.
	 */
	private int stateindex;

	/**
	 * View ids given to the three state rows (1, 2 and 3, set in init); onClick compares the
	 * tapped row's id with these.
	 */
	private int rb1id;

	private int rb2id;

	private int rb3id;

	/**
	 * rb1 sits in the sleep row, rb2 in the go-out row and rb3 in the come-home row. Each button
	 * is made unclickable, so the whole row receives the tap.
	 */
	RadioButton rb1, rb2, rb3;

	/**
	 * Each row has its own RadioGroup, so the framework does not uncheck the other rows;
	 * handleMessage clears the other groups by hand to keep exactly one row checked.
	 */
	RadioGroup rg1, rg2, rg3;
	Spinner spinner;

	public SettingWindow(Context c) {
		super(c);
		// Anonymous Handler; every UI change caused by a network reply happens here, never in
		// handleEvent.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// msg.obj holds the tip text from the model, and only the failure cases use it.
				int index = msg.what;
				String tip = (String) msg.obj;
				switch (index) {
				// GET succeeded: read the defence status from the model's latest result and check
				// the matching row while clearing the other two groups. A status outside 0 to 2
				// changes no button but is still stored.
				case getstateIndex_SUCC:
					stateindex = SettingModel.getInstance()
							.getSetStateResult().getDefenceStatus();
					if (stateindex == 0) {
						rb2.setChecked(true);
						rg1.clearCheck();
						rg3.clearCheck();
					} else if (stateindex == 1) {
						rb1.setChecked(true);
						rg2.clearCheck();
						rg3.clearCheck();
					} else if (stateindex == 2) {
						rb3.setChecked(true);
						rg2.clearCheck();
						rg1.clearCheck();
					}
					// Caches the index per user under the key userName + "state" (user "abc" gives
					// "abcstate"); init reads the same key on the next visit.
					AppEngine
							.getInstance()
							.getSharedPreferences()
							.edit()
							.putInt(LoginModel.getInstance().getUserName()
									+ "state", stateindex).commit();
					NetUtil.closeLoaddialog();
					break;
				// GET failed: the state becomes unknown (-1), so a tap on any row differs from it
				// and sends a SET.
				case getstateIndex_FAIL:
					stateindex = -1;
					// Result codes -3 and -1 show the fixed error_12 message; any other failure,
					// or a null result, shows the model's tip text instead.
					if (SettingModel.getInstance().getSetStateResult() != null
							&& (SettingModel.getInstance().getSetStateResult()
									.getResultCode() == -3 ||SettingModel.getInstance().getSetStateResult()
									.getResultCode() == -1)) {
						MyToast.makeText(R.string.error_12).show();
					}else{
					MyToast.makeText(tip).show();
					}
					NetUtil.closeLoaddialog();
					break;
				// SET succeeded: stateindex already holds the value chosen in onClick. All three
				// groups are cleared before one button is checked, and any value other than 0 or 1
				// lands on rb3.
				case setstateIndex_SUCC:
					if (stateindex == 0) {
						rg1.clearCheck();
						rg2.clearCheck();
						rg3.clearCheck();
						rb2.setChecked(true);
					} else if (stateindex == 1) {
						rg1.clearCheck();
						rg2.clearCheck();
						rg3.clearCheck();
						rb1.setChecked(true);
					} else {
						rg1.clearCheck();
						rg2.clearCheck();
						rg3.clearCheck();
						rb3.setChecked(true);
					}
					LogUtil.d("setindex" + stateindex);
					// Stores the newly confirmed index under the same per-user key, so a later
					// failed SET rolls back to this value.
					AppEngine
							.getInstance()
							.getSharedPreferences()
							.edit()
							.putInt(LoginModel.getInstance().getUserName()
									+ "state", stateindex).commit();
					NetUtil.closeLoaddialog();
					break;
				// SET failed: shows error_9 for result codes -3 and -1, otherwise the tip. The
				// radio buttons are not touched, because onClick does not check them before the
				// reply arrives.
				case setstateIndex_FAIL:
					if (SettingModel.getInstance().getSetStateResult() != null
							&& (SettingModel.getInstance().getSetStateResult()
									.getResultCode() == -3 ||SettingModel.getInstance().getSetStateResult()
									.getResultCode() == -1)) {
						MyToast.makeText(R.string.error_9).show();
					}else{
					MyToast.makeText(tip).show();
					}
					// Rolls the optimistic index set in onClick back to the last confirmed value
					// from preferences, or to -1 if none is stored.
					stateindex = AppEngine.getInstance().getSharedPreferences()
							.getInt(LoginModel.getInstance().getUserName()
									+ "state", -1);
					NetUtil.closeLoaddialog();
					break;
				}
			}
		};
	}

	/**
	 * Drops the radio widget references and releases the shared SettingModel before the base-class
	 * cleanup.
	 */
	@Override
	public void release() {
		rb1 = null;
		rb2 = null;
		rb3 = null;
		rg1 = null;
		rg2 = null;
		rg3 = null;
		SettingModel.getInstance().release();
		super.release();
	}

	/**
	 * Single click handler for the help row, the about row and the three state rows, told apart by
	 * view id. The help and about rows use resource ids as view ids and are checked first, so the
	 * small ids 1 to 3 only have to avoid those values.
	 */
	@Override
	public void onClick(View v) {
		// Help row: asks AppEngine to open the help page.
		if (v.getId() == R.string.help) {
			AppEngine.getInstance()
					.openHelpUrl("http://www.vendor.example/");
		} else if (v.getId() == R.string.about) {
			WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_ABOUT);
		} else {
			// A state row was tapped. Tapping the row that is already current returns at once and
			// sends no request.
			LogUtil.d("onClick"+stateindex);
			if (v.getId() == rb1id) {
				if(stateindex==1){
					return;
				}
				// Set before the request so that the SET reply handler knows which row to check.
				// For example, with a current index of 0, a tap on the sleep row (rb1id) sets it
				// to 1 and sends SET with 1.
				stateindex = 1;
			} else if (v.getId() == rb2id) {
				if(stateindex==0){
					return;
				}
				stateindex = 0;
			} else if (v.getId() == rb3id) {
				if(stateindex==2){
					return;
				}
				stateindex = 2;
			}
			// Shows the loading dialog; every branch of handleMessage closes it again.
			NetUtil.openLoaddialog();
			// Registers this window as the model's observer again before each request, so the
			// reply reaches handleEvent.
			SettingModel.getInstance().setObserver(this);
			// Sends the "SET" request with the user name, the validate token and the center device
			// from LoginModel, plus the new index.
			SettingModel.getInstance().requestGetOrSetState(
					LoginModel.getInstance().getUserName(),
					LoginModel.getInstance().getUserInfo().getValidateToken(),
					LoginModel.getInstance().getUserInfo().getCenterDevice(),
					"SET", stateindex);
			postInvalidate();
		}
	}

	/**
	 * Builds the title bar from resource dimensions and colours. Its left button calls the
	 * inherited listener's onShowMenu, and only when a listener is set.
	 */
	private void initTitleBar() {
		TitleBar tb = new TitleBar(AppEngine.getInstance().getContext());
		tb.setWidth(AppEngine.getInstance().getWidth());
		tb.setBackColor(AppEngine.getInstance().getResource()
				.getColor(R.color.titlebackcolor));
		tb.setHeight(AppEngine.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.titlebarheight));
		tb.setTitle(AppEngine.getInstance().getResource()
				.getText(R.string.setting).toString());
		tb.setTextSize(textsize);
		tb.setLeftBitmap(
				ImageUtils.CreatImage(R.drawable.titleleft),
				ImageUtils.CreatImage(R.drawable.titleleft));
		tb.setListener(new TitleBarListener() {

			@Override
			public void onTitleClick(boolean isleftbutton) {
				if (isleftbutton) {
					if (listener != null) {
						listener.onShowMenu();
					}
				}
			}
		});
		addComponentView(tb);
	}

	/**
	 * Adds the full-width caption row above the state rows, itemheight pixels tall, on the list
	 * background colour.
	 */
	private void initStateMode() {
		TextView statemodetext = new TextView(AppEngine.getInstance()
				.getContext());
		statemodetext.setBackgroundColor(color);
		statemodetext.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		statemodetext.setTextColor(textcolor);
		statemodetext.setPadding(mergeleft, 0, 0, 0);
		statemodetext.setText(AppEngine.getInstance().getResource()
				.getText(R.string.statemode));
		statemodetext.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams statemodetextp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, itemheight);
		statemodetextp.gravity = Gravity.CENTER;
		addView(statemodetext, statemodetextp);
	}

	/**
	 * Does not consume touch events, so they continue to the views underneath.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Builds the sleep row: an icon, a label and, on the right, rg1 holding rb1. The whole row is
	 * the click target, with id rb1id.
	 */
	private void initRadioGroup1() {
		LinearLayout radiolayout = new LinearLayout(AppEngine.getInstance()
				.getContext());
		radiolayout.setBackgroundResource(R.drawable.listback);
		radiolayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		LinearLayout.LayoutParams ivp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ivp.leftMargin = mergeleft;
		ivp.gravity = Gravity.CENTER;
		ImageView iv = new ImageView(AppEngine.getInstance().getContext());
		iv.setImageBitmap(ImageUtils.CreatImage(R.drawable.sleep));
		radiolayout.addView(iv, ivp);

		LinearLayout.LayoutParams tvp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvp.leftMargin = mergeleft;
		tvp.gravity = Gravity.CENTER;
		TextView tv = new TextView(AppEngine.getInstance().getContext());
		tv.setText(R.string.sleep);
		tv.setTextColor(textcolor);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		radiolayout.addView(tv, tvp);

		LinearLayout radiobuttonlayout = new LinearLayout(AppEngine
				.getInstance().getContext());
		LinearLayout.LayoutParams radiobuttonlayoutp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		radiobuttonlayout.setOrientation(LinearLayout.VERTICAL);
		radiobuttonlayoutp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		radiobuttonlayout.setGravity(Gravity.CENTER);
		radiobuttonlayoutp.rightMargin = mergeleft;
		// The click goes to the row layout rather than the radio button. This is why rb1 is made
		// unclickable below: a tap anywhere on the row reaches onClick.
		radiolayout.setOnClickListener(this);
		radiolayout.setId(rb1id);
		rb1.setTextColor(textcolor);
		rb1.setGravity(Gravity.CENTER);
		rb1.setClickable(false);
		LinearLayout.LayoutParams rb1p = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, itemheight);
		rb1p.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		// rg1 is added into the button column with the same layout parameters as rb1, so the group
		// is itemheight pixels tall.
		rg1.setGravity(Gravity.CENTER);
		rg1.addView(rb1, rb1p);
		radiobuttonlayout.addView(rg1, rb1p);
		// The initial check comes from the cached index that init read; the GET reply may change
		// it later.
		if (stateindex == 1) {
			rb1.setChecked(true);
		}
		radiolayout.addView(radiobuttonlayout, radiobuttonlayoutp);
		addView(radiolayout, p);
	}

	/**
	 * Builds the go-out row in the same way, with rg2 and rb2 and the row id rb2id; this row
	 * stands for index 0.
	 */
	private void initRadioGroup2() {
		LinearLayout radiolayout = new LinearLayout(AppEngine.getInstance()
				.getContext());
		radiolayout.setBackgroundResource(R.drawable.listback);
		radiolayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		LinearLayout.LayoutParams ivp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ivp.leftMargin = mergeleft;
		ivp.gravity = Gravity.CENTER;
		ImageView iv = new ImageView(AppEngine.getInstance().getContext());
		iv.setImageBitmap(ImageUtils.CreatImage(R.drawable.goout));
		radiolayout.addView(iv, ivp);

		LinearLayout.LayoutParams tvp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvp.leftMargin = mergeleft;
		tvp.gravity = Gravity.CENTER;
		TextView tv = new TextView(AppEngine.getInstance().getContext());
		tv.setText(R.string.goout);
		tv.setTextColor(textcolor);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		radiolayout.addView(tv, tvp);

		LinearLayout radiobuttonlayout = new LinearLayout(AppEngine
				.getInstance().getContext());
		LinearLayout.LayoutParams radiobuttonlayoutp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		radiobuttonlayout.setOrientation(LinearLayout.VERTICAL);
		radiobuttonlayoutp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		radiobuttonlayout.setGravity(Gravity.CENTER);
		radiobuttonlayoutp.rightMargin = mergeleft;
		radiolayout.setOnClickListener(this);
		radiolayout.setId(rb2id);
		rb2.setTextColor(textcolor);
		rb2.setGravity(Gravity.CENTER);
		rb2.setClickable(false);
		LinearLayout.LayoutParams rb2p = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, itemheight);
		rb2p.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		rg2.setGravity(Gravity.CENTER);
		rg2.addView(rb2, rb2p);
		radiobuttonlayout.addView(rg2, rb2p);
		if (stateindex == 0) {
			rb2.setChecked(true);
		}
		radiolayout.addView(radiobuttonlayout, radiobuttonlayoutp);
		addView(radiolayout, p);
	}

	/**
	 * Builds the come-home row in the same way, with rg3 and rb3 and the row id rb3id; this row
	 * stands for index 2.
	 */
	private void initRadioGroup3() {
		LinearLayout radiolayout = new LinearLayout(AppEngine.getInstance()
				.getContext());
		radiolayout.setBackgroundResource(R.drawable.listback);
		radiolayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		LinearLayout.LayoutParams ivp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ivp.leftMargin = mergeleft;
		ivp.gravity = Gravity.CENTER;
		ImageView iv = new ImageView(AppEngine.getInstance().getContext());
		iv.setImageBitmap(ImageUtils.CreatImage(R.drawable.comehome));
		radiolayout.addView(iv, ivp);

		LinearLayout.LayoutParams tvp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvp.leftMargin = mergeleft;
		tvp.gravity = Gravity.CENTER;
		TextView tv = new TextView(AppEngine.getInstance().getContext());
		tv.setText(R.string.comehome);
		tv.setTextColor(textcolor);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		radiolayout.addView(tv, tvp);
		LinearLayout radiobuttonlayout = new LinearLayout(AppEngine
				.getInstance().getContext());
		LinearLayout.LayoutParams radiobuttonlayoutp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		radiobuttonlayout.setOrientation(LinearLayout.VERTICAL);
		radiobuttonlayoutp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		radiobuttonlayout.setGravity(Gravity.CENTER);
		radiobuttonlayoutp.rightMargin = mergeleft;
		radiolayout.setOnClickListener(this);
		radiolayout.setId(rb3id);
		rb3.setTextColor(textcolor);
		rb3.setGravity(Gravity.CENTER);
		rb3.setClickable(false);
		LinearLayout.LayoutParams rb3p = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, itemheight);
		rb3p.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		rg3.setGravity(Gravity.CENTER);
		rg3.addView(rb3, rb3p);

		radiobuttonlayout.addView(rg3, rb3p);
		if (stateindex == 2) {
			rb3.setChecked(true);
		}
		radiolayout.addView(radiobuttonlayout, radiobuttonlayoutp);
		addView(radiolayout, p);
	}

	/**
	 * Called to build the window, and must run before any of the initX methods, because they read
	 * the colours, sizes and radio widgets set here.
	 */
	@Override
	public void init() {
		// Makes the spinner's first onItemSelected callback (from its initial selection) skip the
		// password tip; the listener sets needtip to true after that first call.
		needtip = false;
		color = AppEngine.getInstance().getResource()
				.getColor(R.color.listcolor);
		mergeleft = AppEngine
				.getInstance()
				.getResource()
				.getDimensionPixelSize(
						R.dimen.settingleftmarge);
		textcolor = AppEngine.getInstance().getResource()
				.getColor(R.color.maintextcolor);
		itemheight = AppEngine.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.settingitemheight);
		// Starts from the per-user cached state, or -1 if nothing is cached, so the rows can show
		// a check before the GET reply arrives.
		stateindex = AppEngine.getInstance().getSharedPreferences()
				.getInt(LoginModel.getInstance().getUserName() + "state", -1);
		textsize = AppEngine.getInstance().getResource()
				.getDimension(R.dimen.textsize);
		LogUtil.d("init"+stateindex);
		// Row view ids checked in onClick; they must stay different from R.string.help and
		// R.string.about, which the help and about rows use as ids.
		rb1id = 1;
		rb2id = 2;
		rb3id = 3;
		// The groups are made unclickable, like the buttons, so that taps reach the row layouts.
		rg1 = new RadioGroup(AppEngine.getInstance().getContext());
		rg2 = new RadioGroup(AppEngine.getInstance().getContext());
		rg3 = new RadioGroup(AppEngine.getInstance().getContext());
		rg1.setClickable(false);
		rg2.setClickable(false);
		rg3.setClickable(false);
		// The radio widgets are created here, before the initRadioGroup methods run; those methods
		// would throw a NullPointerException if the widgets did not yet exist.
		rb1 = new RadioButton(AppEngine.getInstance().getContext());
		rb1.setButtonDrawable(R.drawable.radio);
		rb2 = new RadioButton(AppEngine.getInstance().getContext());
		rb3 = new RadioButton(AppEngine.getInstance().getContext());
		rb2.setButtonDrawable(R.drawable.radio);
		rb3.setButtonDrawable(R.drawable.radio);
	
		LogUtil.d("initindex"+stateindex);
		// The GET request is sent before the layout is built, and the loading dialog stays open
		// until handleMessage handles the reply.
		NetUtil.openLoaddialog();
		SettingModel.getInstance().setObserver(this);
		SettingModel.getInstance().requestGetOrSetState(
				LoginModel.getInstance().getUserName(),
				LoginModel.getInstance().getUserInfo().getValidateToken(),
				LoginModel.getInstance().getUserInfo().getCenterDevice(),
				"GET", 0);
		// Row order on screen: title, caption, go-out (0), sleep (1), come-home (2), lock time,
		// lock password, help, about. A divider follows each row from the caption onward.
		initTitleBar();
		initStateMode();
		drawLine();
		initRadioGroup2();
		drawLine();
		initRadioGroup1();
		drawLine();
		initRadioGroup3();
		drawLine();
		initLockSetting();
		drawLine();
		initLockPassSetting();
		drawLine();
		inithelp();
		drawLine();
		initabout();
		drawLine();
	}

	/**
	 * 帮助中心
	 */
	private void inithelp() {
		// The help row shows its label on the left and an arrow icon on the right; its view id is
		// R.string.help, which onClick checks first.
		LinearLayout helplayout = new LinearLayout(AppEngine.getInstance()
				.getContext());
		helplayout.setBackgroundResource(R.drawable.listback);
		helplayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams helplayoutp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		helplayoutp.leftMargin = mergeleft;
		helplayoutp.gravity = Gravity.CENTER;
		TextView helptext = new TextView(AppEngine.getInstance().getContext());
		helptext.setGravity(Gravity.LEFT);
		helptext.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		helptext.setTextColor(textcolor);
		helptext.setText(AppEngine.getInstance().getResource()
				.getText(R.string.help));
		helplayout.addView(helptext, helplayoutp);

		LinearLayout helpselectlayout = new LinearLayout(AppEngine
				.getInstance().getContext());
		LinearLayout.LayoutParams helpselectlayoutp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		helpselectlayoutp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		helpselectlayout.setOrientation(LinearLayout.VERTICAL);
		ImageView bt = new ImageView(AppEngine.getInstance().getContext());
		bt.setImageResource(R.drawable.listright);
		LinearLayout.LayoutParams imageViewp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, AppEngine.getInstance()
						.getResource()
						.getDimensionPixelSize(R.dimen.switchitemheight));
		imageViewp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		helpselectlayout.addView(bt, imageViewp);
		helplayout.setOnClickListener(this);
		helplayout.setId(R.string.help);
		helplayout.addView(helpselectlayout, helpselectlayoutp);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, itemheight);
		addView(helplayout, p);
	}

	/**
	 * Builds the about row in the same layout as the help row; onClick opens the about window for
	 * it.
	 */
	private void initabout() {
		LinearLayout aboutlayout = new LinearLayout(AppEngine.getInstance()
				.getContext());
		aboutlayout.setBackgroundResource(R.drawable.listback);
		aboutlayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams aboutlayoutp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		aboutlayoutp.leftMargin = mergeleft;
		aboutlayoutp.gravity = Gravity.CENTER;
		TextView abouttext = new TextView(AppEngine.getInstance().getContext());
		abouttext.setGravity(Gravity.LEFT);
		abouttext.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		abouttext.setTextColor(textcolor);
		abouttext.setText(AppEngine.getInstance().getResource()
				.getText(R.string.about));
		aboutlayout.addView(abouttext, aboutlayoutp);

		LinearLayout aboutselectlayout = new LinearLayout(AppEngine
				.getInstance().getContext());
		LinearLayout.LayoutParams aboutselectlayoutp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		aboutselectlayoutp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		aboutselectlayout.setOrientation(LinearLayout.VERTICAL);
		ImageView bt = new ImageView(AppEngine.getInstance().getContext());
		bt.setImageResource(R.drawable.listright);
		LinearLayout.LayoutParams imageViewp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, AppEngine.getInstance()
						.getResource()
						.getDimensionPixelSize(R.dimen.switchitemheight));
		imageViewp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		aboutselectlayout.addView(bt, imageViewp);

		aboutlayout.setOnClickListener(this);
		// This id is what routes the click to SwitchToWindow(WindowManager.WINOWID_ABOUT) in onClick.
		aboutlayout.setId(R.string.about);
		aboutlayout.addView(aboutselectlayout, aboutselectlayoutp);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, itemheight);
		addView(aboutlayout, p);
	}

	/**
	 * Builds the lock-password row. Its button has its own listener, so it never reaches onClick,
	 * and it asks WindowManager to show the lock window with the argument true.
	 */
	private void initLockPassSetting() {
		LinearLayout lockpasssetlayout = new LinearLayout(AppEngine
				.getInstance().getContext());
		lockpasssetlayout.setBackgroundColor(color);
		lockpasssetlayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lockpasssetlayoutp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lockpasssetlayoutp.leftMargin = mergeleft;
		lockpasssetlayoutp.gravity = Gravity.CENTER;
		TextView lockpasssettext = new TextView(AppEngine.getInstance()
				.getContext());
		lockpasssettext.setGravity(Gravity.LEFT);
		lockpasssettext.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		lockpasssettext.setTextColor(textcolor);
		lockpasssettext.setText(AppEngine.getInstance().getResource()
				.getText(R.string.lockpassworkset));
		lockpasssetlayout.addView(lockpasssettext, lockpasssetlayoutp);

		LinearLayout lockpassselectlayout = new LinearLayout(AppEngine
				.getInstance().getContext());
		LinearLayout.LayoutParams lockpassselectlayoutp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lockpassselectlayoutp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		lockpassselectlayoutp.rightMargin = mergeleft;
		lockpassselectlayout.setOrientation(LinearLayout.VERTICAL);

		// The button padding is given in raw pixels (20 and 5), not in resource dimensions.
		Button bt = new Button(AppEngine.getInstance().getContext());
		bt.setPadding(20, 5, 20, 5);
		bt.setBackgroundResource(R.drawable.lockpass);
		bt.setText(R.string.passset);
		LinearLayout.LayoutParams lockpasssetswitchlayoutp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lockpasssetswitchlayoutp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		lockpassselectlayout.addView(bt, lockpassselectlayoutp);
		bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				WindowManager.getInstance().ShowLockWindow(true);
			}
		});

		lockpasssetlayout.addView(lockpassselectlayout,
				lockpasssetswitchlayoutp);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, itemheight);
		addView(lockpasssetlayout, p);
	}

	/**
	 * Returns the four spinner labels. Their order must match the positions that onItemSelected
	 * handles: 0 turns the lock off, and 1, 2 and 3 give the three timer lengths.
	 */
	private String[] getTime() {
		return new String[] {
				AppEngine
						.getInstance()
						.getContext()
						.getResources()
						.getString(
								R.string.nolock),
				AppEngine
						.getInstance()
						.getContext()
						.getResources()
						.getString(
								R.string.fiveminite),
				AppEngine
						.getInstance()
						.getContext()
						.getResources()
						.getString(
								R.string.tenminite),
				AppEngine
						.getInstance()
						.getContext()
						.getResources()
						.getString(
								R.string.thirtyminity) };
	}

	/**
	 * Builds the lock-time row. The spinner shows the getTime labels, starts at the position
	 * stored under "locktime" and, on each selection, restarts or stops the main activity's timer
	 * and stores the new position.
	 */
	private void initLockSetting() {
		LinearLayout locksetlayout = new LinearLayout(AppEngine.getInstance()
				.getContext());
		locksetlayout.setBackgroundColor(color);
		locksetlayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams locksetlayoutp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		locksetlayoutp.leftMargin = mergeleft;
		locksetlayoutp.gravity = Gravity.CENTER;
		TextView locksettext = new TextView(AppEngine.getInstance().getContext());
		locksettext.setGravity(Gravity.LEFT);
		locksettext.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		locksettext.setTextColor(textcolor);
		locksettext.setText(AppEngine.getInstance().getResource()
				.getText(R.string.lockset));
		locksetlayout.addView(locksettext, locksetlayoutp);

		LinearLayout lockselectlayout = new LinearLayout(AppEngine
				.getInstance().getContext());
		LinearLayout.LayoutParams lockselectlayoutp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lockselectlayoutp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		lockselectlayout.setOrientation(LinearLayout.VERTICAL);
		lockselectlayout.setGravity(Gravity.CENTER);
		// Kept in a field because the selection listener lays the spinner out again and redraws it
		// after each choice.
		spinner = new Spinner(AppEngine.getInstance().getContext());
		spinner.setBackgroundDrawable(AppEngine.getInstance().getResource()
				.getDrawable(R.drawable.spin));
		
		ArrayAdapter<String> starttimeadapter = new ArrayAdapter<String>(
				AppEngine.getInstance().getContext(),
				android.R.layout.simple_spinner_item, getTime());
		starttimeadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(starttimeadapter);
		spinner.setPadding(AppEngine
						.getInstance().getResource()
						.getDimensionPixelSize(R.dimen.setspinnerpaddingleft), 0, AppEngine
				.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.spinnerpaddingright), 0);
		// The stored position defaults to 0 (the first label) and is set before the listener is
		// attached.
		int lockindex = AppEngine.getInstance().getSharedPreferences()
				.getInt("locktime", 0);
		spinner.setSelection(lockindex);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The shown item view is resized to lockspintextsize on each selection, because
				// the stock simple_spinner_item layout uses its own text size.
				TextView tv = (TextView) view;
				tv.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						AppEngine
								.getInstance()
								.getResource()
								.getDimensionPixelSize(
										R.dimen.lockspintextsize));
				// Position 0 stops the timer. Positions 1, 2 and 3 start it with 300, 600 and
				// 1800, so choosing position 2 calls startTimer(600).
				if (position == 0) {
					AppEngine.getInstance().getMainActivity().stopTimer();
				} else if (position == 1) {
					AppEngine.getInstance().getMainActivity().startTimer(300);
					// The tip appears only after the first selection callback, and only when
					// AppEngine's lock password equals "1234".
					if(needtip){
						if(AppEngine.getInstance().getLockPassWord().equals("1234")){
							MyToast.makeText(R.string.passsettip).show();
						}
					}
				} else if (position == 2) {
					AppEngine.getInstance().getMainActivity().startTimer(600);
					if (needtip) {
						if (AppEngine.getInstance().getLockPassWord()
								.equals("1234")) {
							MyToast.makeText(R.string.passsettip).show();
						}
					}
				} else if (position == 3) {
					AppEngine.getInstance().getMainActivity().startTimer(1800);
					if(needtip){
						if(AppEngine.getInstance().getLockPassWord().equals("1234")){
							MyToast.makeText(R.string.passsettip).show();
						}
					}
				}
				// Stores the chosen position under "locktime" for every position, 0 included, so
				// the next init restores it.
				AppEngine.getInstance().getSharedPreferences().edit()
						.putInt("locktime", position).commit();
				spinner.forceLayout();
				spinner.invalidate();
				// From here on, user selections can show the password tip.
				needtip = true;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		LinearLayout.LayoutParams locksetswitchlayoutp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		locksetswitchlayoutp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		lockselectlayout.addView(spinner, lockselectlayoutp);
		locksetlayout.addView(lockselectlayout, locksetswitchlayoutp);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, itemheight);
		locksetlayout.setPadding(0, 0, mergeleft, 0);
		addView(locksetlayout, p);
	}

	/**
	 * Builds a labelled row with a WiperSwitch on the right, styled like the lock rows. No
	 * listener is attached to the switch, and init does not call this method.
	 */
	private void initVideoSetting() {
		LinearLayout videosetlayout = new LinearLayout(AppEngine.getInstance()
				.getContext());
		videosetlayout.setBackgroundColor(color);
		videosetlayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams videosetlayoutp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		videosetlayoutp.leftMargin = mergeleft;
		videosetlayoutp.gravity = Gravity.CENTER;
		TextView videosettext = new TextView(AppEngine.getInstance()
				.getContext());
		videosettext.setGravity(Gravity.LEFT);
		videosettext.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		videosettext.setTextColor(textcolor);
		videosettext.setText(AppEngine.getInstance().getResource()
				.getText(R.string.videoset));
		videosetlayout.addView(videosettext, videosetlayoutp);
		LinearLayout videosetswitchlayout = new LinearLayout(AppEngine
				.getInstance().getContext());
		LinearLayout.LayoutParams videosetswitchp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, AppEngine.getInstance()
						.getResource()
						.getDimensionPixelSize(R.dimen.switchitemheight));
		videosetswitchp.gravity = Gravity.RIGHT;
		videosetswitchlayout.setOrientation(LinearLayout.VERTICAL);
		WiperSwitch wiperSwitch = new WiperSwitch(AppEngine.getInstance()
				.getContext());
		LinearLayout.LayoutParams videosetswitchlayoutp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, AppEngine.getInstance()
						.getResource()
						.getDimensionPixelSize(R.dimen.switchitemheight));
		videosetswitchlayoutp.topMargin = AppEngine.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.settingleftmarge);
		videosetswitchlayoutp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		videosetswitchlayoutp.rightMargin = mergeleft;
		videosetswitchlayout.addView(wiperSwitch, videosetswitchp);
		videosetlayout.addView(videosetswitchlayout, videosetswitchlayoutp);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, itemheight);
		p.gravity = Gravity.RIGHT;
		videosetlayout.setPadding(0, 0, mergeleft, 0);
		addView(videosetlayout, p);
	}

	/**
	 * Adds a full-width divider of the lineheight dimension in the list line colour; init calls it
	 * after each row.
	 */
	private void drawLine() {
		View v = new View(AppEngine.getInstance().getContext());
		v.setBackgroundColor(AppEngine.getInstance().getResource()
				.getColor(R.color.listlinecolor));
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, AppEngine.getInstance()
						.getResource()
						.getDimensionPixelSize(R.dimen.lineheight));
		 addView(v, p);
	}

	/**
	 * Builds a labelled row with a WiperSwitch, laid out the same as the video row. No listener is
	 * attached, and init does not call it.
	 */
	private void initAlertSetting() {
		LinearLayout alertsetlayout = new LinearLayout(AppEngine.getInstance()
				.getContext());
		alertsetlayout.setBackgroundColor(color);
		alertsetlayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams alertsetlayoutp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		alertsetlayoutp.leftMargin = mergeleft;
		alertsetlayoutp.gravity = Gravity.CENTER;
		TextView alertsettext = new TextView(AppEngine.getInstance()
				.getContext());
		alertsettext.setGravity(Gravity.LEFT);
		alertsettext.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		alertsettext.setTextColor(textcolor);
		alertsettext.setText(AppEngine.getInstance().getResource()
				.getText(R.string.alertset));
		alertsetlayout.addView(alertsettext, alertsetlayoutp);

		LinearLayout alertsetswitchlayout = new LinearLayout(AppEngine
				.getInstance().getContext());
		LinearLayout.LayoutParams alertsetswitchp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, AppEngine.getInstance()
						.getResource()
						.getDimensionPixelSize(R.dimen.switchitemheight));
		alertsetswitchp.gravity = Gravity.RIGHT;
		alertsetswitchlayout.setOrientation(LinearLayout.VERTICAL);
		WiperSwitch wiperSwitch = new WiperSwitch(AppEngine.getInstance()
				.getContext());
		LinearLayout.LayoutParams alertsetswitchlayoutp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, AppEngine.getInstance()
						.getResource()
						.getDimensionPixelSize(R.dimen.switchitemheight));
		alertsetswitchlayoutp.topMargin = AppEngine.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.settingleftmarge);
		alertsetswitchlayoutp.rightMargin = mergeleft;
		alertsetswitchlayoutp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		alertsetswitchlayout.addView(wiperSwitch, alertsetswitchp);
		alertsetlayout.addView(alertsetswitchlayout, alertsetswitchlayoutp);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, itemheight);
		p.gravity = Gravity.RIGHT;
		alertsetlayout.setPadding(0, 0, mergeleft, 0);
		addView(alertsetlayout, p);
	}

	/**
	 * Returns false for the back event.
	 */
	@Override
	public boolean onBackEvent() {
		return false;
	}

	/**
	 * Observer callback from SettingModel. It only turns the result into a Message and leaves all
	 * UI work to the handler. An index of 0 means success and any other value means failure; the
	 * tip text is passed on in msg.obj.
	 */
	@Override
	public void handleEvent(int index, String tip, int event) {
		// The GET sent from init can answer before the constructor assigns handler: wait for it.
		while (handler == null) {
			// Polls every 100 ms until the handler field is non-null; an interrupt is printed and
			// the loop goes on.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// event 6: result of the state query, event 7: result of the state change
		if (event == ModelBase.getstateevent) {
			// GET result: posts the success or failure code to the handler.
			if (index == 0) {
				Message msg = new Message();
				msg.obj = tip;
				msg.what = getstateIndex_SUCC;
				handler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.obj = tip;
				msg.what = getstateIndex_FAIL;
				handler.sendMessage(msg);
			}
		} else if (event == ModelBase.setstateevent) {
			// SET result: posts the success or failure code to the handler. Events other than
			// these two are ignored.
			if (index == 0) {
				Message msg = new Message();
				msg.obj = tip;
				msg.what = setstateIndex_SUCC;
				handler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.obj = tip;
				msg.what = setstateIndex_FAIL;
				handler.sendMessage(msg);
			}
		}
	}

}
