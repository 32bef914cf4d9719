/*
 * Builds a change-password screen of a title bar, three masked password fields and an OK button
 * inside a scroll view, and drives a two-step network flow from it. Pressing OK checks the old
 * password against the logged-in user's stored value and validates the new pair. It then asks
 * ResetPasswordModel to change the password, with this window as observer. Model callbacks arrive
 * through handleEvent, which forwards them as Messages to the hander Handler so toasts and window
 * switches run on its thread. A successful reset starts a fresh login with the new credentials; a
 * successful login saves them to shared preferences and switches to the main window.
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
import com.fenvizo.monitor.model.LoginModel;
import com.fenvizo.monitor.model.ModelBase;
import com.fenvizo.monitor.model.ResetPasswordModel;
import com.fenvizo.monitor.ui.MyToast;
import com.fenvizo.monitor.ui.TitleBar;
import com.fenvizo.monitor.util.ImageUtils;
import com.fenvizo.monitor.util.LogUtil;
import com.fenvizo.monitor.util.NetUtil;
import com.fenvizo.monitor.util.StringUtils;
import com.drasalor.R;

public class SetPasswordWindow extends BaseWindow implements HandleObserver{
	/**
	 * Serves both as the OK button's view id and as the result index the models report for
	 * success, so onClick and handleEvent both compare against it.
	 */
	private static final int RESETBTID=0;
	private static final int GETVERIFY=1;
	/**
	 * Kept apart from RESETBTID so the handler can tell login outcomes from the reset result it
	 * forwards by index.
	 */
	private static final int HANDLERMESSAGE_LOGIN_SUCC=-102;
	private static final int HANDLERMESSAGE_LOGIN_FAIL=-103;
	private EditText oldpass;
	private EditText passwordedit;
	private EditText comfigpasswordedit;
	/**
	 * Used only to post the delayed scroll from the field touch listener; message dispatch goes
	 * through hander instead.
	 */
	private Handler mHandler = new Handler();
	int i=60;
	ScrollView sv;
	
	LinearLayout ll;
	@Override
	public void init() {
		// Reads margins and text size from dimension resources into BaseWindow fields;
		// initEditText and initOKbutton use mergeleft for both side margins.
		mergeleft=AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.usernameleftmarge);
		mergeright=AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.edittextrightmarge);
		textsize=AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.usernametextsize);
	}
	
	/**
	 * Bound to the thread that constructs the window, so every branch below, including toasts and
	 * the window switch, runs there whatever thread delivered the model callback.
	 */
	Handler hander = new Handler(){
		@Override
		  public void handleMessage(Message msg) {
			  int what=msg.what;
			  
			  // Carries the model's message text; only the failure branches show it.
			  String tip=(String)msg.obj;
			  if(what==RESETBTID){
				  MyToast.makeText(AppEngine.getInstance().getResource().getString(R.string.modifypasswordsucc)).show();
				  // log in again with the new password, so the login branch saves it
				  LoginModel.getInstance().setObserver(SetPasswordWindow.this);
				  LoginModel.getInstance().requestLogin(ResetPasswordModel.getInstance().getUsername(), ResetPasswordModel.getInstance().getPassword(), false);
			  }else if(what==HANDLERMESSAGE_LOGIN_SUCC){
					// The load dialog opened in onClick stays up across the reset and the
					// follow-up login, and is closed only here or in the failure branches.
					saveUsernameAndPass();
					WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_MAIN,true);
					NetUtil.closeLoaddialog();
				
			  }else if(what==HANDLERMESSAGE_LOGIN_FAIL){
					MyToast.makeText(tip).show();
					NetUtil.closeLoaddialog();
				  
			  }else {
				  MyToast.makeText(tip).show();
				  NetUtil.closeLoaddialog();
			  }
		  }    	
	};
	private void initEditText(){
		// The three fields share one vertical container with the editback background, separated by
		// thin line views.
		LinearLayout loginlayout=new LinearLayout(AppEngine.getInstance().getContext());
		LayoutParams loginlayoutp=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		loginlayoutp.leftMargin=mergeleft;
		loginlayoutp.rightMargin=mergeleft;
		loginlayoutp.topMargin=AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.edittexttopmarge);
		loginlayout.setBackgroundDrawable(AppEngine.getInstance().getResource().getDrawable(R.drawable.editback));
		loginlayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams usernametextp=new LayoutParams(LayoutParams.FILL_PARENT, AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.edittextheight));
		// after the touch ends, wait briefly and scroll to the bottom so the field stays visible above the keyboard
		final OnTouchListener otl=new OnTouchListener() {
			
			@Override
			public boolean onTouch(final View v, MotionEvent event) {
				// Only ACTION_UP schedules the scroll; returning false leaves the event
				// unconsumed, so the EditText still handles the touch itself.
				if(event.getAction()==MotionEvent.ACTION_UP){
					mHandler.postDelayed(new Runnable(){
						   @Override
						   public void run() {
						   LogUtil.d("fullScroll");
						   // requestFocus afterwards returns focus to the touched field, since
						   // fullScroll with FOCUS_DOWN can move focus to the bottom view.
						   sv.fullScroll(ScrollView.FOCUS_DOWN);
						   v.requestFocus();
						   }
						  }, 250);
				}
				return false;
			}
		};
		// The old-password field gets no touch listener, unlike the two fields below it; all three
		// cap input at 16 characters and mask it.
		oldpass=new EditText(AppEngine.getInstance().getContext());
		oldpass.setSingleLine(true);
		oldpass.setBackgroundDrawable(null);
		oldpass.setHint(R.string.oldpass);
		oldpass.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		oldpass.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
		oldpass.setTextColor(AppEngine.getInstance().getResource().getColor(R.color.edittextcolor));
		loginlayout.addView(oldpass,usernametextp);
		
		View v=new View(AppEngine.getInstance().getContext());
		v.setBackgroundColor(AppEngine.getInstance().getResource().getColor(R.color.linecolor));
		// p is reused for every separator line, each full width and the lineheight dimension tall.
		LayoutParams p=new LayoutParams(LayoutParams.FILL_PARENT, AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.lineheight));
		loginlayout.addView(v, p);
		
		passwordedit=new EditText(AppEngine.getInstance().getContext());
		passwordedit.setBackgroundDrawable(null);
		passwordedit.setSingleLine(true);		
		passwordedit.setOnTouchListener(otl);
		passwordedit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
		passwordedit.setHint(R.string.newpassword);
		passwordedit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordedit.setTextColor(AppEngine.getInstance().getResource().getColor(R.color.edittextcolor));
		LayoutParams passwordlayoutp=new LayoutParams(LayoutParams.FILL_PARENT, AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.edittextheight));
		loginlayout.addView(passwordedit,passwordlayoutp);
		
		v=new View(AppEngine.getInstance().getContext());
		v.setBackgroundColor(AppEngine.getInstance().getResource().getColor(R.color.linecolor));
		loginlayout.addView(v, p);
		
		// Unlike the other two fields, this one keeps the default text color.
		comfigpasswordedit=new EditText(AppEngine.getInstance().getContext());
		comfigpasswordedit.setBackgroundDrawable(null);
		comfigpasswordedit.setSingleLine(true);
		comfigpasswordedit.setOnTouchListener(otl);
		comfigpasswordedit.setHint(R.string.comfigpassword);
		comfigpasswordedit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		comfigpasswordedit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
		LayoutParams comfigpasswordeditp=new LayoutParams(LayoutParams.FILL_PARENT, AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.edittextheight));
		loginlayout.addView(comfigpasswordedit,comfigpasswordeditp);
		
		v=new View(AppEngine.getInstance().getContext());
		v.setBackgroundColor(AppEngine.getInstance().getResource().getColor(R.color.linecolor));
		loginlayout.addView(v , p);
		
		// loginlayoutp carries mergeleft on both sides plus the edittexttopmarge top margin.
		ll.addView(loginlayout,loginlayoutp);
	}
	private void initOKbutton(){
		LayoutParams okbtp=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		okbtp.gravity=Gravity.CENTER;
		Button ok=new Button(AppEngine.getInstance().getContext());
		// onClick matches on this id, so changing it stops the OK action.
		ok.setId(RESETBTID);
		// The textsize dimension set further down replaces this buttontextsize value, since the
		// later setTextSize call wins.
		ok.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.buttontextsize));
		ok.setTextColor(textcolor);
		ok.setGravity(Gravity.CENTER);
		ok.setBackgroundDrawable(AppEngine.getInstance().getResource().getDrawable(R.drawable.button_bg));
		okbtp.leftMargin=mergeleft;
		okbtp.rightMargin=mergeleft;
		// The top gap is three times the usernameleftmarge dimension, e.g. 20 px gives 60 px.
		okbtp.topMargin=AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.usernameleftmarge)*3;
		ok.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.textsize));
		ok.setOnClickListener(this);
		ok.setText(AppEngine.getInstance().getResource().getText(R.string.okbt));
		ll.addView(ok,okbtp);
	}
	private void initTitleBar(){
		TitleBar tb=new TitleBar(AppEngine.getInstance().getContext());
		tb.setWidth(AppEngine.getInstance().getWidth());
		tb.setTextSize(AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.textsize));
		tb.setBackColor(AppEngine.getInstance().getResource().getColor(R.color.titlebackcolor));
		tb.setLeftBitmap(ImageUtils.CreatImage(R.drawable.titleback),ImageUtils.CreatImage(R.drawable.titlebackselect));
		tb.setHeight(AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.titlebarheight));
		tb.setTitle(AppEngine.getInstance().getResource().getText(R.string.resetpassword).toString());
		// Either title button, left or not, goes back through AppEngine.onBack.
		tb.setListener(new TitleBarListener() {
			
			@Override
			public void onTitleClick(boolean isleftbutton) {
				AppEngine.getInstance().onBack();
			}
		});
		tb.initlize();
		ll.addView(tb);
	}
	/**
	 * sv and ll must exist before the init methods run, since each adds its views to ll; title
	 * bar, fields and button land in that order, then ll goes inside sv.
	 */
	public SetPasswordWindow(Context context) {
		super(context);
		sv=new ScrollView(AppEngine.getInstance().getContext());
		ll=new LinearLayout(AppEngine.getInstance().getContext());
		ll.setOrientation(LinearLayout.VERTICAL);
		initTitleBar();
		initEditText();
		initOKbutton();
		sv.addView(ll);
		addView(sv);
	}
	/**
	 * Builds the same tree as the single-argument constructor; ob is not read.
	 */
	public SetPasswordWindow(Context context,Object ob){
		super(context);
		sv=new ScrollView(AppEngine.getInstance().getContext());
		ll=new LinearLayout(AppEngine.getInstance().getContext());
		ll.setOrientation(LinearLayout.VERTICAL);
		initTitleBar();
		initEditText();
		initOKbutton();
		sv.addView(ll);
		addView(sv);
	}
	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==RESETBTID){
			String oldpassword=oldpass.getText().toString();
			// The stored password is compared with the Md5 of the typed text, so LoginModel must
			// hold it in that digest form.
			if(!(StringUtils.Md5(oldpassword)).equals(LoginModel.getInstance().getPassword())){
				MyToast.makeText(R.string.oldpasserror).show();
			}else{
				String password=passwordedit.getText().toString();
				String compassword=comfigpasswordedit.getText().toString();
				// Checks run in order: empty new password, empty confirmation, then mismatch; only
				// the first failing one is toasted.
				if(StringUtils.isEmpty(password)){
					MyToast.makeText(R.string.passwordempty).show();
				}else if(StringUtils.isEmpty(compassword)){
					MyToast.makeText(R.string.comfigpasswordempty).show();
				}else if(!password.equals(compassword)){
					MyToast.makeText(R.string.passwordnotsame).show();
				}else{
					// Hides the keyboard before the load dialog opens.
					InputMethodManager imm = (InputMethodManager) AppEngine.getInstance().getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
					NetUtil.openLoaddialog();
					ResetPasswordModel.getInstance().setObserver(this);
					// Sends the plain old and new passwords with the current username and the
					// user's validate token; the result returns through handleEvent with the
					// resetpassword event.
					ResetPasswordModel.getInstance().resetPasswordRequest(LoginModel.getInstance().getUserName(), oldpassword, password, "", LoginModel.getInstance().getUserInfo().getValidateToken(), 1);
				}
				
				
			}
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
		// Drops the view references and clears LoginModel's observer so later login results no
		// longer reach this window.
		oldpass=null;
		passwordedit=null;
		comfigpasswordedit=null;
		sv=null;
		ll=null;
		ResetPasswordModel.getInstance().release();
		LoginModel.getInstance().setObserver(null);
		super.release();
	}
	
	private void saveUsernameAndPass() {
		// Each value is written with its own edit and synchronous commit.
		SharedPreferences settings=AppEngine.getInstance().getSharedPreferences();
		settings.edit().putString("username", LoginModel.getInstance().getUserName()).commit();
		// remeberpassword defaults to true, so the password is kept unless that flag was stored as
		// false; otherwise the saved password is blanked.
		boolean bool=AppEngine.getInstance().getSharedPreferences().getBoolean("remeberpassword", true);
		if(bool){
			settings.edit().putString("password", LoginModel.getInstance().getPassword()).commit();
		}else{
			settings.edit().putString("password","").commit();
		}
		
		// Per-user keys are formed by appending the username to the key name; both counters go
		// back to zero after this successful login.
		settings.edit().putLong("errstarttime"+LoginModel.getInstance().getUserName(), 0).commit();
		settings.edit().putInt("failtimeout"+LoginModel.getInstance().getUserName(), 0).commit();
	}

	
	@Override
	public void handleEvent(int index, String str, int event) {
		if(hander==null){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				
				e.printStackTrace();
			}
		}
		// For reset results the model's index becomes msg.what directly, so index 0 (RESETBTID)
		// means success and starts the follow-up login in the handler.
		if(event==ModelBase.requestmethod_resetpassword){
			
				Message msg=new Message();
				msg.obj=str;
				msg.what=index;
				hander.sendMessage(msg);
			
			
		}
		
		else if(event==ModelBase.login_event){
			// For login results, index 0 maps to the success code and any other index to the
			// failure code, both carrying the model's text.
			if(index==RESETBTID){
				Message msg=new Message();
				msg.obj=str;
				msg.what=HANDLERMESSAGE_LOGIN_SUCC;
				hander.sendMessage(msg);
			}
			else{
				Message msg=new Message();
				msg.obj=str;
				msg.what=HANDLERMESSAGE_LOGIN_FAIL;
				hander.sendMessage(msg);
			}
			
		}
	}
	
}
