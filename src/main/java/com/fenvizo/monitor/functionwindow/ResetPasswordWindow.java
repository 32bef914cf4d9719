/*
 * Builds a scrolling form with a title bar, an optional username, new and confirm password fields,
 * a verification code field and an OK button, then drives two server steps through
 * ResetPasswordModel. Tapping the code button requests a code and, on success, starts a 120-second
 * countdown on that button; OK validates the fields and sends the reset. Model results arrive in
 * handleEvent(), which turns them into messages for the hander Handler; a successful reset then
 * logs in with the new credentials through LoginModel, saves them and switches to the main window.
 */
package com.fenvizo.monitor.functionwindow;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.engine.WindowManager;
import com.fenvizo.monitor.httpEngine.HandleObserver;
import com.fenvizo.monitor.listener.TitleBarListener;
import com.fenvizo.monitor.listener.VerifyListener;
import com.fenvizo.monitor.model.LoginModel;
import com.fenvizo.monitor.model.ModelBase;
import com.fenvizo.monitor.model.ResetPasswordModel;
import com.fenvizo.monitor.ui.MyToast;
import com.fenvizo.monitor.ui.TitleBar;
import com.fenvizo.monitor.ui.VerifyEditText;
import com.fenvizo.monitor.util.ImageUtils;
import com.fenvizo.monitor.util.LogUtil;
import com.fenvizo.monitor.util.NetUtil;
import com.fenvizo.monitor.util.StringUtils;
import com.drasalor.R;

public class ResetPasswordWindow extends BaseWindow implements VerifyListener,
		HandleObserver {

	private static final int GETVERIFY = 1;
	/**
	 * Both the OK button's view id and the index that model callbacks use to report success;
	 * handleEvent() compares against it for every event.
	 */
	private static final int RESETBTID = 0;

	/**
	 * Negative, so they cannot collide with RESETBTID, which reset results use directly as their
	 * message code.
	 */
	private static final int HANDLERMESSAGE_REFLASH_VERIFYBT = -100;
	private static final int HANDLERMESSAGE_ERROR_VERIFYBT = -101;
	private static final int HANDLERMESSAGE_LOGIN_SUCC = -102;
	private static final int HANDLERMESSAGE_LOGIN_FAIL = -103;

	/**
	 * Used only for the delayed scroll after touching a field, so release() can cancel those posts
	 * on their own.
	 */
	private Handler mHandler = new Handler();
	private VerifyEditText verifyEditText;
	private EditText edittextusername;
	private EditText passwordedit;
	private EditText comfigpasswordedit;
	/**
	 * Seconds left on the verification countdown; 120 also marks that the countdown has not yet
	 * shown its first tick.
	 */
	int i = 120;
	ScrollView sv;
	LinearLayout ll;
	/**
	 * Set only by the second constructor; when present the username field is not created and this
	 * value is sent instead.
	 */
	String username;

	/**
	 * Created on the thread that builds the window, so model callbacks from any thread are handled
	 * here, on that thread.
	 */
	Handler hander = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			String tip = (String) msg.obj;
			if (what == HANDLERMESSAGE_ERROR_VERIFYBT) {
				MyToast.makeText(tip).show();
				NetUtil.closeLoaddialog();
			} else if (what == HANDLERMESSAGE_REFLASH_VERIFYBT) {
				// The first tick closes the loading dialog opened by onGetVerifyClick() and shows
				// the code-sent tip.
				if (i == 120) {
					NetUtil.closeLoaddialog();
					MyToast.makeText(R.string.getverifytip).show();
				}
				if (verifyEditText != null) {
					verifyEditText.setVerifyText(String.valueOf(i));
					verifyEditText.setClickable(false);
					verifyEditText.initlize();
					// Each tick shows i, then schedules the next one second later and counts down:
					// 120, 119, … 0, so 121 values over about two minutes before
					// resetVerifyEditText() restores the button.
					if (i != 0) {
						hander.sendEmptyMessageDelayed(
								HANDLERMESSAGE_REFLASH_VERIFYBT, 1000);
						i--;
					} else {
						resetVerifyEditText();
					}
				}
			} else if (what == RESETBTID) {
				// A reset result with index RESETBTID arrives here: the window logs in with the
				// username and password the reset model holds, and that login result comes back
				// through handleEvent() as login_event.
				NetUtil.openLoaddialog();
				LoginModel.getInstance().setObserver(ResetPasswordWindow.this);
				LoginModel.getInstance().requestLogin(
						ResetPasswordModel.getInstance().getUsername(),
						ResetPasswordModel.getInstance().getPassword(), false);
			}  else if (what == HANDLERMESSAGE_LOGIN_SUCC) {
				// Login succeeded: the credentials are saved before leaving for the main window.
				saveUsernameAndPass();
				WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_MAIN, true);
				NetUtil.closeLoaddialog();
			} else if (what == HANDLERMESSAGE_LOGIN_FAIL) {
				MyToast.makeText(tip).show();
				NetUtil.closeLoaddialog();
			} else {
				// Any other reset result index ends here and shows the server's text.
				MyToast.makeText(tip).show();
				NetUtil.closeLoaddialog();
			}
		}
	};

	public ResetPasswordWindow(Context context) {
		super(context);
		sv = new ScrollView(AppEngine.getInstance().getContext());
		ll = new LinearLayout(AppEngine.getInstance().getContext());
		ll.setOrientation(LinearLayout.VERTICAL);
		initTitleBar();
		initEditText();
		initOKbutton();
		sv.addView(ll);
		addView(sv);
	}

	public ResetPasswordWindow(Context context, Object ob) {
		super(context);
		// The given object's text becomes the fixed username, which hides the username field.
		username = ob.toString();
		sv = new ScrollView(AppEngine.getInstance().getContext());
		ll = new LinearLayout(AppEngine.getInstance().getContext());
		ll.setOrientation(LinearLayout.VERTICAL);
		// ll must exist before the init helpers, which all add their views to it; the title goes
		// first so it sits on top.
		initTitleBar();
		initEditText();
		initOKbutton();
		sv.addView(ll);
		addView(sv);
	}

	@Override
	public void init() {
		// The margins and text size used by initEditText() and initOKbutton() come from here, so
		// those builders rely on init() having run first.
		mergeleft = AppEngine.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.usernameleftmarge);
		mergeright = AppEngine.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.edittextrightmarge);
		textsize = AppEngine.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.usernametextsize);
	}

	private void initEditText() {
		LinearLayout loginlayout = new LinearLayout(AppEngine.getInstance()
				.getContext());
		LinearLayout.LayoutParams loginlayoutp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		loginlayoutp.leftMargin = mergeleft;
		loginlayoutp.rightMargin = mergeleft;
		loginlayoutp.topMargin = AppEngine.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.edittexttopmarge);
		loginlayout.setBackgroundDrawable(AppEngine.getInstance().getResource()
				.getDrawable(R.drawable.editback));
		loginlayout.setOrientation(LinearLayout.VERTICAL);

		// Shared by the confirm and code fields: 250 ms after a finger lifts it scrolls the form
		// to the bottom and focuses the touched field again; returning false lets the field handle
		// the touch normally.
		View.OnTouchListener otl = new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							LogUtil.d("fullScroll");
							sv.fullScroll(View.FOCUS_DOWN);
							v.requestFocus();
						}
					}, 250);
				}
				return false;
			}
		};

		// 用户名
		LinearLayout.LayoutParams usernametextp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, AppEngine.getInstance()
						.getResource()
						.getDimensionPixelSize(R.dimen.edittextheight));
		// Only shown when no username was passed in; input is capped at 13 characters.
		if (username == null) {
			edittextusername = new EditText(AppEngine.getInstance()
					.getContext());
			edittextusername.setSingleLine(true);
			edittextusername.setBackgroundDrawable(null);
			edittextusername.setHint(R.string.usernamehint);
			edittextusername.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					13) });
			edittextusername.setTextColor(AppEngine.getInstance()
					.getResource().getColor(R.color.edittextcolor));
			loginlayout.addView(edittextusername, usernametextp);
		}

		// Each field is followed by a thin line; p is shared by all three separators.
		View v = new View(AppEngine.getInstance().getContext());
		v.setBackgroundColor(AppEngine.getInstance().getResource()
				.getColor(R.color.linecolor));
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, AppEngine.getInstance()
						.getResource()
						.getDimensionPixelSize(R.dimen.lineheight));
		loginlayout.addView(v, p);
		// 密码
		passwordedit = new EditText(AppEngine.getInstance().getContext());
		passwordedit.setBackgroundDrawable(null);
		passwordedit.setSingleLine(true);
		// New and confirm passwords are both capped at 16 characters and masked.
		passwordedit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				16) });
		passwordedit.setHint(R.string.newpassword);
		passwordedit
				.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordedit.setTextColor(AppEngine.getInstance().getResource()
				.getColor(R.color.edittextcolor));
		LinearLayout.LayoutParams passwordlayoutp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, AppEngine.getInstance()
						.getResource()
						.getDimensionPixelSize(R.dimen.edittextheight));
		loginlayout.addView(passwordedit, passwordlayoutp);

		View v1 = new View(AppEngine.getInstance().getContext());
		v1.setBackgroundColor(AppEngine.getInstance().getResource()
				.getColor(R.color.linecolor));
		loginlayout.addView(v1, p);

		// 确认密码
		comfigpasswordedit = new EditText(AppEngine.getInstance().getContext());
		comfigpasswordedit.setBackgroundDrawable(null);
		comfigpasswordedit.setOnTouchListener(otl);
		comfigpasswordedit.setSingleLine(true);
		comfigpasswordedit.setHint(R.string.comfigpassword);
		comfigpasswordedit
				.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		comfigpasswordedit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				16) });
		LinearLayout.LayoutParams comfigpasswordeditp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, AppEngine.getInstance()
						.getResource()
						.getDimensionPixelSize(R.dimen.edittextheight));
		loginlayout.addView(comfigpasswordedit, comfigpasswordeditp);

		View v2 = new View(AppEngine.getInstance().getContext());
		v2.setBackgroundColor(AppEngine.getInstance().getResource()
				.getColor(R.color.linecolor));
		loginlayout.addView(v2, p);

		// 验证码
		verifyEditText = new VerifyEditText(AppEngine.getInstance()
				.getContext());
		verifyEditText.setOnTouchListener(otl);
		verifyEditText.setBackgroundDrawable(null);
		verifyEditText.setSingleLine(true);
		verifyEditText.setHint(R.string.verifyhinttext);
		// The field carries its own get-code button, labelled here and wired to onGetVerifyClick()
		// through the listener.
		verifyEditText.setVerifyText(AppEngine.getInstance().getResource()
				.getText(R.string.getverify).toString());
		verifyEditText.setVerifybt(ImageUtils.CreatImage(R.drawable.getverify),
				ImageUtils.CreatImage(R.drawable.getverifys));
		verifyEditText.initlize();
		verifyEditText.setListener(this);
		LinearLayout.LayoutParams verifyp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, AppEngine.getInstance()
						.getResource()
						.getDimensionPixelSize(R.dimen.edittextheight));
		loginlayout.addView(verifyEditText, verifyp);

		ll.addView(loginlayout, loginlayoutp);
	}

	private void initOKbutton() {
		LinearLayout.LayoutParams okbtp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		okbtp.gravity = Gravity.CENTER;
		Button ok = new Button(AppEngine.getInstance().getContext());
		ok.setId(RESETBTID);
		// The setTextSize call further down replaces this size.
		ok.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppEngine.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.buttontextsize));
		ok.setTextColor(textcolor);
		ok.setGravity(Gravity.CENTER);
		ok.setBackgroundDrawable(AppEngine.getInstance().getResource()
				.getDrawable(R.drawable.button_bg));
		okbtp.leftMargin = mergeleft;
		okbtp.rightMargin = mergeleft;
		// The button sits three left-margins below the form.
		okbtp.topMargin = AppEngine.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.usernameleftmarge)
				* 3;
		ok.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppEngine.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.textsize));
		// Clicks reach onClick() below, which matches them by the RESETBTID id.
		ok.setOnClickListener(this);
		ok.setText(AppEngine.getInstance().getResource()
				.getText(R.string.okbt));
		ll.addView(ok, okbtp);
	}

	/**
	 * 初始化标题
	 */
	private void initTitleBar() {
		TitleBar tb = new TitleBar(AppEngine.getInstance().getContext());
		tb.setWidth(AppEngine.getInstance().getWidth());
		tb.setTextSize(AppEngine.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.textsize));
		tb.setBackColor(AppEngine.getInstance().getResource()
				.getColor(R.color.titlebackcolor));
		tb.setLeftBitmap(ImageUtils.CreatImage(R.drawable.titleback),
				ImageUtils.CreatImage(R.drawable.titlebackselect));
		tb.setHeight(AppEngine.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.titlebarheight));
		tb.setTitle(AppEngine.getInstance().getResource()
				.getText(R.string.resetpassword).toString());

		// Either title button simply goes back.
		tb.setListener(new TitleBarListener() {

			@Override
			public void onTitleClick(boolean isleftbutton) {
				AppEngine.getInstance().onBack();
			}
		});
		tb.initlize();
		ll.addView(tb);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == RESETBTID) {
			String username;
			// The fixed username wins over the field, which is absent in that case.
			if (this.username != null) {
				username = this.username;
			} else {
				username = edittextusername.getText().toString();
			}
			String password = passwordedit.getText().toString();
			String compassword = comfigpasswordedit.getText().toString();
			String pin = verifyEditText.getText().toString();

			// Checks run in this order and stop at the first failure: username, password,
			// confirmation, code, then equality, so one toast shows per tap.
			if (StringUtils.isEmpty(username)) {
				MyToast.makeText(R.string.usernameempty).show();
				return;
			}

			if (StringUtils.isEmpty(password)) {
				MyToast.makeText(R.string.passwordempty).show();
				return;
			}
			if (StringUtils.isEmpty(compassword)) {
				MyToast.makeText(R.string.comfigpasswordempty).show();
				return;
			}
			if (StringUtils.isEmpty(pin)) {
				MyToast.makeText(R.string.pinempty).show();
				return;
			}
			if (!password.equals(compassword)) {
				MyToast.makeText(R.string.passwordnotsame).show();
				return;
			}
			// The keyboard is hidden before the loading dialog opens; the result comes back
			// through handleEvent() as requestmethod_resetpassword.
			InputMethodManager imm = (InputMethodManager) AppEngine
					.getInstance().getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
			NetUtil.openLoaddialog();
			ResetPasswordModel.getInstance().setObserver(this);
			ResetPasswordModel.getInstance().resetPasswordRequest(username, "",
					password, pin, "", 2);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public boolean onBackEvent() {
		return false;
	}

	@Override
	public void release() {
		// The code field's listener and LoginModel's observer are cleared so they no longer call
		// into this window.
		if (verifyEditText != null) {
			verifyEditText.setListener(null);
		}
		verifyEditText = null;
		edittextusername = null;
		// A pending scroll after a touch on a field would find sv gone.
		mHandler.removeCallbacksAndMessages(null);
		sv = null;
		ll = null;
		passwordedit = null;
		comfigpasswordedit = null;
		username = null;
		ResetPasswordModel.getInstance().release();
		LoginModel.getInstance().setObserver(null);
		super.release();
	}

	@Override
	public void onGetVerifyClick() {
		// 获取验证码
		if (verifyEditText != null) {
			String username;
			// Returns silently when there is neither a fixed username nor a username field.
			if (this.username != null) {
				username = this.username;
			} else if (edittextusername != null) {
				username = edittextusername.getText().toString();
			} else {
				return;
			}
			if (StringUtils.isEmpty(username)) {
				MyToast.makeText(R.string.usernameempty).show();
				return;
			} else {
				// The observer is set before the request so its result reaches handleEvent().
				ResetPasswordModel.getInstance().setObserver(this);
				NetUtil.openLoaddialog();
				ResetPasswordModel.getInstance().getVirifyRequest(username);
			}
		}
	}

	/**
	 * 重置验证码控件
	 */
	private void resetVerifyEditText() {
		// Puts back the get-code label, makes the button tappable again and rearms the countdown
		// at 120 so the next success shows the tip again.
		verifyEditText.setVerifyText(AppEngine.getInstance().getResource()
				.getText(R.string.getverify).toString());
		verifyEditText.initlize();
		verifyEditText.setClickable(true);
		i = 120;
	}
	
	private void saveUsernameAndPass() {
		SharedPreferences settings = AppEngine.getInstance()
				.getSharedPreferences();
		// Credentials come from LoginModel, the values that just logged in.
		settings.edit().putString("username", LoginModel.getInstance().getUserName()).commit();
		boolean bool = AppEngine.getInstance().getSharedPreferences()
				.getBoolean("remeberpassword", true);
		// The password is kept only while the remeberpassword flag is true, which is also its
		// default when unset; otherwise an empty password is stored.
		if (bool) {
			settings.edit()
					.putString("password", LoginModel.getInstance().getPassword())
					.commit();
		} else {
			settings.edit().putString("password", "").commit();
		}
		// Per-user counters are cleared under keys with the username appended, e.g. user abc gives
		// errstarttimeabc and failtimeoutabc.
		settings.edit().putLong("errstarttime" + LoginModel.getInstance().getUserName(), 0).commit();
		settings.edit().putInt("failtimeout" + LoginModel.getInstance().getUserName(), 0).commit();
	}

	@Override
	public void handleEvent(int index, String str, int event) {
		if (hander == null) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Reset results are posted with their index as the message code, so index RESETBTID starts
		// the login step and any other index shows str.
		if (event == ModelBase.requestmethod_resetpassword) {
			Message msg = new Message();
			msg.obj = str;
			msg.what = index;
			hander.sendMessage(msg);
		} else if (event == ModelBase.requestmethod_event_getverify) {
			if (index != RESETBTID) {
				Message msg = new Message();
				msg.obj = str;
				msg.what = HANDLERMESSAGE_ERROR_VERIFYBT;
				hander.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.obj = str;
				msg.what = HANDLERMESSAGE_REFLASH_VERIFYBT;
				hander.sendMessage(msg);
			}
		} else if (event == ModelBase.login_event) {
			if (index == RESETBTID) {
				Message msg = new Message();
				msg.obj = str;
				msg.what = HANDLERMESSAGE_LOGIN_SUCC;
				hander.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.obj = str;
				msg.what = HANDLERMESSAGE_LOGIN_FAIL;
				hander.sendMessage(msg);
			}
		}
	}
}
