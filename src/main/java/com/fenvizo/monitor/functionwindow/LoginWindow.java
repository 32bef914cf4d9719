/*
 * Builds the login screen in code, restores the saved user name and a masked saved password, and
 * sends credentials through LoginModel, which reports back through handleEvent. Replies are passed
 * as messages to an internal Handler. On success it saves the credentials, switches to the main
 * window and may post an update notification. On failure it shows fail counts and may start a
 * timed lockout. The lockout lives in SharedPreferences under "errstarttime" and "failtimeout"
 * keys suffixed with the user name; the failure path writes them, and both the login button and
 * the constructor's auto-login read them before sending any request.
 */
package com.fenvizo.monitor.functionwindow;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.engine.WindowManager;
import com.fenvizo.monitor.httpEngine.HandleObserver;
import com.fenvizo.monitor.model.LoginModel;
import com.fenvizo.monitor.model.ModelBase;
import com.fenvizo.monitor.ui.MyToast;
import com.fenvizo.monitor.util.ImageUtils;
import com.fenvizo.monitor.util.LogUtil;
import com.fenvizo.monitor.util.NetUtil;
import com.fenvizo.monitor.util.StringUtils;
import com.drasalor.R;

/**
 * Serves as the click listener for both of its controls and as the LoginModel observer while a
 * request is in flight.
 */
public class LoginWindow extends BaseWindow implements HandleObserver {

	private EditText passwordedit;

	private LinearLayout contentLayout;

	/**
	 * Ids given to the login button and the forgot-password text so onClick can tell the two
	 * apart; they only need to differ from each other inside this window.
	 */
	private final static int LOGINBTID = 0;

	private final static int FORGETPASSID = 1;

	private CheckBox rememberPassCheckBox;

	private boolean autologin;

	/**
	 * Password loaded from preferences in initEditText; it replaces the field's text whenever the
	 * field still shows the mask, and the constructor's auto-login needs it to be non-empty.
	 */
	private String password;

	private Handler mHandler = new Handler();

	/**
	 * Start of the most recent lockout in epoch milliseconds, also persisted per user name.
	 */
	private long errstarttime;

	/**
	 * Kept in a field so release() can recycle it.
	 */
	private Bitmap logoBitmap;

	@Override
	public void init() {
		// Sizes are read before the builders run, because initEditText, initremeberpass and
		// initlogin all use textsize and the margins.
		textsize = AppEngine.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.usernametextsize);
		mergeleft = AppEngine.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.usernameleftmarge);
		mergeright = AppEngine.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.edittextrightmarge);
		logoBitmap = ImageUtils.CreatImage(R.drawable.loginlogo);
		ImageView iv = new ImageView(AppEngine.getInstance().getContext());
		LinearLayout.LayoutParams logop = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		iv.setImageBitmap(logoBitmap);
		logop.topMargin = AppEngine.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.logomergetop);
		// The form is a vertical LinearLayout inside a ScrollView so the touch listener can scroll
		// it. contentLayout must exist before the three builders run, since each one appends to
		// it, which gives the order logo, input box, remember row, login button.
		scrollView = new ScrollView(AppEngine.getInstance().getContext());
		contentLayout = new LinearLayout(AppEngine.getInstance().getContext());
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.addView(iv, logop);
		initEditText();
		initremeberpass();
		initlogin();
		scrollView.addView(contentLayout);
		this.addView(scrollView);

	}

	ScrollView scrollView;

	private EditText edittextusername;

	private void initEditText() {
		LinearLayout layout = new LinearLayout(AppEngine.getInstance()
				.getContext());
		layout.setBackgroundDrawable(AppEngine.getInstance().getResource()
				.getDrawable(R.drawable.editback));
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout loginlayout = new LinearLayout(AppEngine.getInstance()
				.getContext());
		LinearLayout.LayoutParams loginlayoutp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		loginlayoutp.leftMargin = mergeleft;
		loginlayoutp.rightMargin = mergeleft;
		loginlayoutp.topMargin = AppEngine.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.edittexttopmarge);
		LinearLayout.LayoutParams usernametextp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, AppEngine.getInstance()
						.getResource()
						.getDimensionPixelSize(R.dimen.edittextheight));
		SharedPreferences settings = AppEngine.getInstance()
				.getSharedPreferences();
		// Restore preferences
		String username = settings.getString("username", "");
		// Shared by both fields. On finger release it waits 250 ms, then scrolls the form to its
		// bottom and refocuses the touched field. It returns false so normal EditText touch
		// handling still happens.
		OnTouchListener otl = new OnTouchListener() {

			@Override
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mHandler.postDelayed(new Runnable() {
						public void run() {
							LogUtil.d("fullScroll");
							scrollView.fullScroll(View.FOCUS_DOWN);
							v.requestFocus();
						}
					}, 250);
				}

				return false;
			}
		};
		edittextusername = new EditText(AppEngine.getInstance().getContext());
		edittextusername.setHint(R.string.usernamehint);
		edittextusername.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		edittextusername.setBackgroundDrawable(null);
		edittextusername.setSingleLine(true);
		// User names are capped at 13 characters; the password field below is capped at 16.
		edittextusername
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(13) });
		edittextusername.setOnTouchListener(otl);
		if (!StringUtils.isEmpty(username)) {
			edittextusername.setText(username);
		}
		edittextusername.setTextColor(AppEngine.getInstance().getResource()
				.getColor(R.color.edittextcolor));
		loginlayout.addView(edittextusername, usernametextp);

		passwordedit = new EditText(AppEngine.getInstance().getContext());
		passwordedit.setBackgroundDrawable(null);
		passwordedit.setHint(R.string.passwordhint);
		passwordedit.setSingleLine(true);
		passwordedit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		passwordedit.setTextColor(AppEngine.getInstance().getResource()
				.getColor(R.color.edittextcolor));
		passwordedit.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		password = settings.getString("password", "");
		passwordedit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				16) });
		// The stored password is never placed in the field. A fixed six-asterisk mask is shown
		// instead, and onClick recognises the mask and swaps in the stored value.
		if (!StringUtils.isEmpty(password)) {
			passwordedit.setText("******");
		}
		passwordedit.setOnTouchListener(otl);
		LinearLayout.LayoutParams passwordlayoutp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, AppEngine.getInstance()
						.getResource()
						.getDimensionPixelSize(R.dimen.edittextheight));
		LinearLayout passlayout = new LinearLayout(AppEngine.getInstance()
				.getContext());
		passlayout.addView(passwordedit, passwordlayoutp);
		// Order inside the framed box: user name row, a divider of lineheight, then the password
		// row.
		layout.addView(loginlayout);
		View v = new View(AppEngine.getInstance().getContext());
		v.setBackgroundColor(AppEngine.getInstance().getResource()
				.getColor(R.color.linecolor));
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, AppEngine.getInstance()
						.getResource()
						.getDimensionPixelSize(R.dimen.lineheight));
		layout.addView(v, p);
		layout.addView(passlayout);
		contentLayout.addView(layout, loginlayoutp);
	}

	private void initremeberpass() {
		LinearLayout loginlayout = new LinearLayout(AppEngine.getInstance()
				.getContext());
		loginlayout.setOrientation(LinearLayout.HORIZONTAL);
		SharedPreferences mPrefs = AppEngine.getInstance()
				.getSharedPreferences();
		// Defaults to checked when the preference has never been written; each toggle is committed
		// at once.
		boolean bool = mPrefs.getBoolean("remeberpassword", true);
		rememberPassCheckBox = new CheckBox(AppEngine.getInstance()
				.getContext());
		rememberPassCheckBox.setText(AppEngine.getInstance().getResource()
				.getText(R.string.remeberpassword));
		rememberPassCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		rememberPassCheckBox.setTextColor(AppEngine.getInstance().getResource()
				.getColor(R.color.edittextcolor));
		rememberPassCheckBox.setChecked(bool);
		rememberPassCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						AppEngine.getInstance().getSharedPreferences().edit()
								.putBoolean("remeberpassword", isChecked)
								.commit();
					}
				});
		// Both halves of the row have weight 1, so the checkbox and the forgot-password column
		// split the width evenly.
		LinearLayout.LayoutParams remeberp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
		loginlayout.addView(rememberPassCheckBox, remeberp);
		LinearLayout forgetlayout = new LinearLayout(AppEngine.getInstance()
				.getContext());
		forgetlayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams forgetbtp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		forgetbtp.gravity = Gravity.RIGHT;
		TextView forgetbt = new TextView(AppEngine.getInstance().getContext());
		forgetbt.setId(FORGETPASSID);
		forgetbt.setGravity(Gravity.CENTER);
		forgetbt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		forgetbt.setOnClickListener(this);
		forgetbt.setTextColor(AppEngine.getInstance().getResource()
				.getColor(R.color.edittextcolor));
		forgetbt.setText(AppEngine.getInstance().getResource()
				.getText(R.string.lostpassword));
		forgetlayout.addView(forgetbt, forgetbtp);
		LinearLayout.LayoutParams forgetlayoutp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
		forgetlayoutp.gravity = Gravity.CENTER;
		loginlayout.addView(forgetlayout, forgetlayoutp);
		LinearLayout.LayoutParams loginlayoutp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		loginlayoutp.leftMargin = mergeleft;
		loginlayoutp.rightMargin = mergeleft;
		loginlayoutp.topMargin = AppEngine.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.usernameleftmarge);
		contentLayout.addView(loginlayout, loginlayoutp);
	}

	private void initlogin() {
		LinearLayout.LayoutParams loginbtp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		loginbtp.gravity = Gravity.CENTER;
		Button login = new Button(AppEngine.getInstance().getContext());
		login.setId(LOGINBTID);
		login.setTextColor(textcolor);
		login.setGravity(Gravity.CENTER);
		login.setBackgroundDrawable(AppEngine.getInstance().getResource()
				.getDrawable(R.drawable.button_bg));
		loginbtp.leftMargin = mergeleft;
		loginbtp.rightMargin = mergeleft;
		loginbtp.topMargin = AppEngine.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.usernameleftmarge);
		login.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppEngine.getInstance()
				.getResource().getDimensionPixelSize(R.dimen.buttontextsize));
		login.setOnClickListener(this);
		login.setText(AppEngine.getInstance().getResource()
				.getText(R.string.logintext));
		contentLayout.addView(login, loginbtp);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == LOGINBTID) {
			String username = edittextusername.getText().toString();
			SharedPreferences settings = AppEngine.getInstance()
					.getSharedPreferences();
			// Restore preferences
			long errtime = settings.getLong("errstarttime" + username, 0);
			int hour = settings.getInt("failtimeout" + username, 0);
			if (errtime != 0 && hour != 0) {
				int overhour = (int) ((System.currentTimeMillis() - errtime) / (1000 * 60 * 60));
				LogUtil.d("overhour" + overhour);
				if (overhour < hour) {
					String[] value = { String.valueOf(hour - overhour) };
					String error = AppEngine.getInstance().getResource()
							.getString(R.string.loginerrormaxtip);
					MyToast.makeText(StringUtils.formatString(error, value),
							true).show();
					return;
				} else {
					settings.edit().putLong("errstarttime" + username, 0)
							.commit();
					settings.edit().putInt("failtimeout" + username, 0)
							.commit();
				}
			}
			// requestLogin gets md5 true for typed text and false when the mask was swapped for
			// the stored password.
			boolean md5 = true;
			String password = passwordedit.getText().toString();
			// If the user types exactly six asterisks, the text is treated as the mask as well.
			if (password.equals("******")) {
				LogUtil.d("pass");
				if (this.password != null) {
					password = this.password;
					md5 = false;
				}
			}
			if (StringUtils.isEmpty(username)) {
				MyToast.makeText(R.string.usernameempty).show();
			} else if (StringUtils.isEmpty(password)) {
				MyToast.makeText(R.string.passwordempty).show();
			} else {
				InputMethodManager imm = (InputMethodManager) AppEngine
						.getInstance().getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden before the loading dialog opens. The observer is set
				// before the request so that the reply reaches handleEvent.
				imm.hideSoftInputFromWindow(getWindowToken(), 0);
				NetUtil.openLoaddialog();
				LoginModel.getInstance().setObserver(this);
				LoginModel.getInstance().requestLogin(username, password, md5);
			}
		} else if (id == FORGETPASSID) {
			InputMethodManager imm = (InputMethodManager) AppEngine
					.getInstance().getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
			// Forgot-password only hides the keyboard and switches windows; no preference is
			// touched.
			WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_RESETPASS);
		}
	}

	/**
	 * Marks the app as logged out and, when remember-password is checked, tries an automatic login
	 * with the saved name and password. It reads rememberPassCheckBox and password without a null
	 * check, so both must already be set when this body runs.
	 */
	public LoginWindow(Context context) {
		super(context);
		AppEngine.getInstance().setHaslogin(false);
		AppEngine.getInstance().setCanback(true);
		boolean bool = rememberPassCheckBox.isChecked();
		if (bool) {
			SharedPreferences settings = AppEngine.getInstance()
					.getSharedPreferences();
			// the failure path keys the lockout by user name
			String saved = settings.getString("username", "");
			long errtime = settings.getLong("errstarttime" + saved, 0);
			int hour = settings.getInt("failtimeout" + saved, 0);
			// Applies the same lockout rule as onClick; while the lockout is active the toast is
			// shown and returning skips the auto-login.
			if (errtime != 0 && hour != 0) {
				int overhour = (int) ((System.currentTimeMillis() - errtime) / (1000 * 60 * 60));
				LogUtil.d("overhour" + overhour);
				if (overhour < hour) {
					String[] value = { String.valueOf(hour - overhour) };
					String error = AppEngine.getInstance().getResource()
							.getString(R.string.loginerrormaxtip);
					MyToast.makeText(StringUtils.formatString(error, value),
							true).show();
					return;
				} else {
					settings.edit().putLong("errstarttime" + saved, 0).commit();
					settings.edit().putInt("failtimeout" + saved, 0).commit();
				}
			}
			// Restore preferences
			String username = settings.getString("username", "");
			if (!StringUtils.isEmpty(username)
					&& !StringUtils.isEmpty(password)) {
				try {
					NetUtil.openLoaddialog();
					LoginModel.getInstance().setObserver(this);
					LoginModel.getInstance().requestLogin(username, password,
							false);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Unlike the single-argument constructor, this one and the next neither mark the app logged
	 * out nor attempt auto-login.
	 */
	public LoginWindow(Context context, Object ob) {
		super(context);
	}

	public LoginWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}

	@Override
	public boolean onBackEvent() {
		return false;
	}

	@Override
	public void release() {
		// Recycles the logo bitmap and drops view references. Clearing the LoginModel observer
		// keeps later login replies from reaching this released window.
		if (logoBitmap != null) {
			logoBitmap.recycle();
			logoBitmap = null;
		}
		contentLayout = null;
		rememberPassCheckBox = null;
		scrollView = null;
		edittextusername = null;
		passwordedit = null;
		password = null;
		LoginModel.getInstance().setObserver(null);
		super.release();
	}

	/**
	 * Receives login results posted by handleEvent. A Handler built with the no-argument
	 * constructor runs handleMessage on the thread whose Looper it was created on. what is 0 for
	 * success and any other value for failure; obj carries a text tip.
	 */
	Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			int index = msg.what;
			String tip = (String) msg.obj;
			if (index == 0) {
				// Credentials are saved before switching to the main window. If an alert is
				// pending for the same user name, the alert list opens next, and the pending flag
				// and name are cleared so it opens only once.
				saveUsernameAndPass();
				WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_MAIN, true);
				LogUtil.d("AppEngine.getInstance().gotoalert()"
						+ AppEngine.getInstance().gotoalert());
				LogUtil.d("alertname"
						+ AppEngine.getInstance().getAlertName());
				LogUtil.d("getUserName"
						+ LoginModel.getInstance().getUserName());
				if (AppEngine.getInstance().gotoalert() && AppEngine.getInstance().getAlertName()!=null
						&& AppEngine.getInstance().getAlertName().equals(LoginModel.getInstance().getUserName())) {
					LogUtil.d("SwitchToWindow(WindowManager.WINOWID_ALERTLIST");
					WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_ALERTLIST);
					AppEngine.getInstance().setGotoAlert(false);
					AppEngine.getInstance().setAlertName(null);
				}
				// When the user info carries the update flag, the notification built by
				// showNotification is raised.
				if (LoginModel.getInstance().getUserInfo().isNeedUpdate()) {
					showNotification();
				}
			} else {
				// The fail-count message is used only when all three counts are non-zero. Example:
				// 3 failures of 5 allowed with a 2-hour timeout formats loginerrortip with "3",
				// "5" and "2", and the result is shown after tip.
				if (LoginModel.getInstance().getUserInfo() != null
						&& LoginModel.getInstance().getUserInfo()
								.getLoginFailTimes() != 0
						&& LoginModel.getInstance().getUserInfo()
						.getLoginFailTotalTimes() != 0
						&& LoginModel.getInstance().getUserInfo()
						.getLoginFailTimeOut() != 0 ) {
					String error = AppEngine.getInstance().getResource()
							.getString(R.string.loginerrortip);
					String[] value = {
							String.valueOf(LoginModel.getInstance()
									.getUserInfo().getLoginFailTimes()),
							String.valueOf(LoginModel.getInstance()
									.getUserInfo().getLoginFailTotalTimes()),
							String.valueOf(LoginModel.getInstance()
									.getUserInfo().getLoginFailTimeOut()) };
					// Once failures reach the allowed total, such as 5 of 5, the message switches
					// to loginerrormaxtip with only the timeout. The start time and timeout are
					// stored under the user name, so onClick and auto-login refuse logins until
					// that many hours pass.
					if (LoginModel.getInstance().getUserInfo()
							.getLoginFailTimes() >= LoginModel.getInstance()
							.getUserInfo().getLoginFailTotalTimes()) {
						value=new String[]{String.valueOf(LoginModel.getInstance()
								.getUserInfo().getLoginFailTimeOut())};
						error = StringUtils
								.formatString(AppEngine.getInstance()
										.getResource().getString(
												R.string.loginerrormaxtip),
										value);
						errstarttime = System.currentTimeMillis();
						SharedPreferences settings = AppEngine.getInstance()
								.getSharedPreferences();
						settings.edit()
								.putLong(
										"errstarttime"
												+ LoginModel.getInstance()
														.getUserName(),
										errstarttime).commit();
						settings.edit()
								.putInt(
										"failtimeout"
												+ LoginModel.getInstance()
														.getUserName(),
										LoginModel.getInstance().getUserInfo()
												.getLoginFailTimeOut()).commit();
						MyToast.makeText(error, true).show();
					} else {
						error = StringUtils.formatString(error, value);
						MyToast.makeText(tip + error, true).show();
					}
				} else
					MyToast.makeText(tip).show();
				// Result code -6 also empties the password field, which removes the mask too.
				if (LoginModel.getInstance().getUserInfo() != null
						&& (LoginModel.getInstance().getUserInfo()
								.getResultCode() == -6)) {
					if (passwordedit != null) {
						passwordedit.setText("");
					}
				}
			}
			// The loading dialog opened before the request is closed for every result, success or
			// failure.
			NetUtil.closeLoaddialog();
		}
	};

	@Override
	public void handleEvent(int index, String str, int event) {
		// Only login events are forwarded; the index and text are wrapped in a Message so the UI
		// work runs in hander. The 100 ms sleep happens only when hander is null.
		if (event == ModelBase.login_event) {
			if (hander == null) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Message msg = new Message();
			msg.obj = str;
			msg.what = index;
			hander.sendMessage(msg);
		}
	}

	private void saveUsernameAndPass() {
		SharedPreferences settings = AppEngine.getInstance()
				.getSharedPreferences();
		// The user name comes from LoginModel, not from the field. The password is kept only while
		// the checkbox is ticked; otherwise an empty string is written, which disables the next
		// auto-login.
		settings.edit().putString("username",
				LoginModel.getInstance().getUserName()).commit();
		if (rememberPassCheckBox.isChecked())
			settings.edit().putString("password",
					LoginModel.getInstance().getPassword()).commit();
		else
			settings.edit().putString("password", "").commit();
	}

	/**
	 * Posts an ongoing, auto-cancelling notification with blue lights; tapping it sends an
	 * ACTION_VIEW intent for the update link in the user info.
	 */
	private void showNotification() {
		NotificationManager notificationManager = (NotificationManager) AppEngine
				.getInstance().getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 定义Notification的各种属性
		@SuppressWarnings("deprecation")
		Notification notification = new Notification(R.drawable.mainlogo,
				AppEngine
						.getInstance()
						.getContext()
						.getResources()
						.getString(
								R.string.updatetitle),
				System.currentTimeMillis());
		notification.flags |= Notification.FLAG_ONGOING_EVENT; // 将此通知放到通知栏的"Ongoing"即"正在运行"组中
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击通知后自动清除
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// DEFAULT_LIGHTS 使用默认闪光提示
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000; // 闪光时间，毫秒
		// 设置通知的事件消息
		CharSequence contentTitle = AppEngine.getInstance().getContext()
				.getResources().getString(R.string.updatetitle); // 通知栏标题
		CharSequence contentText = AppEngine.getInstance().getContext()
				.getResources().getString(R.string.needupdatecontent); // 通知栏内容

		Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri
				.parse(LoginModel.getInstance().getUserInfo().getUpdateLink())); // 点击该通知之后打开更新链接
		PendingIntent contentItent = PendingIntent.getActivity(AppEngine
				.getInstance().getContext(), 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// recoverBuilder starts from the notification configured above, then the title, text and
		// pending intent are set on it before build().
		notification = Notification.Builder.recoverBuilder(AppEngine.getInstance().getContext(), notification)
				.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentItent).build();
		// The id is always 0, so a later call replaces an earlier notification instead of adding a
		// second one.
		notificationManager.notify(0, notification);
	}
}
