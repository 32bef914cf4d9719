/*
 * Builds the user account screen as a vertical stack: a title bar whose left button asks the
 * listener to show the menu, a header with the default avatar, user name and main phone from
 * LoginModel, a four-entry action list, and a logout button. The two entries for product and
 * package need a successful user detail result first. When that result is missing or failed, the
 * window sends a request, registers itself as observer and remembers the destination in windowid.
 * handleEvent then passes the reply to a Handler, which switches windows or shows the error tip
 * and closes the loading dialog.
 */
package com.fenvizo.monitor.functionwindow;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.engine.WindowManager;
import com.fenvizo.monitor.httpEngine.HandleObserver;
import com.fenvizo.monitor.listener.TitleBarListener;
import com.fenvizo.monitor.model.AlertPushModel;
import com.fenvizo.monitor.model.LoginModel;
import com.fenvizo.monitor.model.UserDetailModel;
import com.fenvizo.monitor.ui.MyToast;
import com.fenvizo.monitor.ui.TitleBar;
import com.fenvizo.monitor.util.ImageUtils;
import com.fenvizo.monitor.util.LogUtil;
import com.fenvizo.monitor.util.NetUtil;
import com.drasalor.MonitorService;
import com.drasalor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInfoWindow extends MenuWindow implements HandleObserver {

	/**
	 * Default avatar bitmap, kept in a field so release() can drop the reference.
	 */
	private Bitmap headbitmap;
	
	/**
	 * String resource ids of the list entries in display order; the click handler tests titles
	 * against these same indexes 0 to 3, so reordering here changes which branch each entry takes.
	 */
	private int titleid[];
	
	// Window to open once the pending user detail request succeeds
	int windowid;
	
	public UserInfoWindow(Context context) {		
		super(context);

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
		// Each builder appends to this layout, so the call order is the top-to-bottom order on
		// screen; initDetaiList must also run before anything reads titleid.
		initTitleBar();
		initUserInfo();
		initDetaiList();	
		initExitButton();
	}
	private void initExitButton()
	{
		
		// Wrapper layout that fills the remaining space and centres the exit button within it.
		LinearLayout latout=new LinearLayout(AppEngine.getInstance().getContext());
		LinearLayout.LayoutParams latoutp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		latoutp.gravity=Gravity.CENTER;
		LinearLayout.LayoutParams exitbtp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);	
		exitbtp.gravity=Gravity.CENTER;
		Button exit=new Button(AppEngine.getInstance().getContext());
		exit.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.buttontextsize));
		exit.setTextColor(AppEngine.getInstance().getResource().getColor(R.color.exitbttextcolor));
		exit.setGravity(Gravity.CENTER);
		exit.setBackgroundDrawable(AppEngine.getInstance().getResource().getDrawable(R.drawable.exit_button_bg));
		exitbtp.leftMargin= AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.usernameleftmarge);	
		exitbtp.rightMargin= AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.usernameleftmarge);	
		// This later call replaces the pixel size set above with the inherited textsize in the
		// default unit, since the last setTextSize wins.
		exit.setTextSize(textsize);
		exit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				// Logout sequence: notify the server, clear the remembered-password flag and
				// stored password, show the login window, then release alert pushes and stop the
				// background service.
				LoginModel.getInstance().requestLogout();
				final SharedPreferences settings = AppEngine.getInstance().getSharedPreferences();
				// Each edit() is committed on its own, so these are two separate synchronous
				// writes.
				settings.edit().putBoolean("remeberpassword", false).commit();
				settings.edit().putString("password", "").commit();
				WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_LOGIN,new Object(),true);
				// The intent only names MonitorService so stopService can find it.
				Intent startIntent = new Intent(AppEngine.getInstance().getContext(),
				MonitorService.class);
				AlertPushModel.getInstance().release();
				AppEngine.getInstance().getContext().stopService(startIntent);
			}
		});
		exit.setText(AppEngine.getInstance().getResource().getText(
				R.string.exit));
		latout.addView(exit,exitbtp);		
		this.addView(latout,latoutp);
	}
	
	
	private void initTitleBar() {		
		TitleBar tb = new TitleBar(AppEngine.getInstance().getContext());
		tb.setWidth(AppEngine.getInstance().getWidth());
		tb.setBackColor(AppEngine.getInstance().getResource().getColor(R.color.titlebackcolor));		
		tb.setHeight(AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.titlebarheight));
		tb.setTitle(AppEngine.getInstance().getResource().getText(R.string.user).toString());
		tb.setTextSize(textsize);
		// The same image serves as both bitmaps for the left button.
		tb.setLeftBitmap(ImageUtils.CreatImage(R.drawable.titleleft),ImageUtils.CreatImage(R.drawable.titleleft));
		tb.setListener(new TitleBarListener() {
			
			@Override
			public void onTitleClick(boolean isleftbutton) {
				// Only the left button is handled, and only when a listener has been set.
				if (isleftbutton) {
					if(listener != null)
						listener.onShowMenu();
				}

			}
		});
		addComponentView(tb);
	}

	private void initUserInfo() {
		LinearLayout userinfolayout = new LinearLayout(AppEngine.getInstance()
				.getContext());
		userinfolayout.setOrientation(LinearLayout.HORIZONTAL);
		userinfolayout.setBackgroundResource(R.drawable.userbg);
		// Weight 3 for the avatar and weight 1 for the text column split the header row between
		// them.
		LinearLayout.LayoutParams headiconp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,3);
		headiconp.gravity = Gravity.CENTER;
		ImageView headicon = new ImageView(AppEngine.getInstance().getContext());
		headbitmap=ImageUtils.CreatImage(R.drawable.userhead);
		headicon.setImageBitmap(headbitmap);
		userinfolayout.addView(headicon, headiconp);
		LinearLayout userdetaillayout = new LinearLayout(AppEngine.getInstance()
				.getContext());
		userdetaillayout.setOrientation(LinearLayout.VERTICAL);

		TextView username = new TextView(AppEngine.getInstance().getContext());
		username.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.usernametextsize));
		username.setTextColor(AppEngine.getInstance().getResource().getColor(R.color.userinfotextcolor));
		
		username.setText(LoginModel.getInstance().getUserName());
		userdetaillayout.addView(username);
		LinearLayout.LayoutParams userdetailp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,1);
		userdetailp.gravity = Gravity.CENTER;
		
		TextView phonenumber = new TextView(AppEngine.getInstance().getContext());
		// getUserInfo() is dereferenced directly, so login must have completed before init() runs.
		phonenumber.setText(LoginModel.getInstance().getUserInfo().getMainPhone());
		phonenumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.listtextsize));
		phonenumber.setTextColor(AppEngine.getInstance().getResource().getColor(R.color.userinfotextcolor));
		
		userdetaillayout.addView(phonenumber);
		
		userinfolayout.addView(userdetaillayout, userdetailp);
		LinearLayout.LayoutParams userinfolayoutp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		addView(userinfolayout, userinfolayoutp);

	}

	private void initDetaiList() {

		titleid = new int[] { R.string.myproduct, R.string.mytaocan,R.string.modifypassword,
				R.string.mypicture };
		ListView lv = new ListView(AppEngine.getInstance().getContext());
		SimpleAdapter adapter = new SimpleAdapter(AppEngine.getInstance()
				.getContext(), getData(), R.layout.userinfolistlayout,
				new String[] { "title" }, new int[] { R.id.itemtext });
		lv.setAdapter(adapter);
		lv.setDivider(new ColorDrawable(AppEngine.getInstance().getResource().getColor(R.color.listlinecolor)));
		// One-pixel dividers; a cache colour hint of 0 keeps the list background transparent while
		// scrolling.
		lv.setDividerHeight(1);
		lv.setCacheColorHint(0);
		LinearLayout.LayoutParams userinfolisttp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(lv, userinfolisttp);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> item = (HashMap<String, Object>) parent
						.getItemAtPosition(position);

				// Entries are matched by their displayed title text, not by position, so the
				// strings must stay distinct.
				LogUtil.d("onItemClick", item.get("title"));
				if(item.get("title").equals(AppEngine.getInstance().getResource().getString(titleid[0]))){
					// Load the user detail first if it is not available yet
					if(UserDetailModel.getInstance().getUserPackageResult()==null ||
							UserDetailModel.getInstance().getUserPackageResult()!=null
							&&UserDetailModel.getInstance().getUserPackageResult().getResultCode()!=0)
					{
						// The observer is registered before the request is sent so the reply is
						// routed to handleEvent; the loading dialog stays up until handleMessage
						// closes it.
						NetUtil.openLoaddialog();
						UserDetailModel.getInstance().setObserver(UserInfoWindow.this);
						UserDetailModel.getInstance().requestUserDetail(LoginModel.getInstance().getUserName(),LoginModel.getInstance().getUserInfo().getValidateToken());
						// windowid is set after the request is sent; the reply reaches
						// handleMessage as a queued message, so on a shared UI thread this click
						// handler finishes first and the target is already recorded.
						windowid=WindowManager.WINOWID_MYPRODUCT;
					}else
					{
						WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_MYPRODUCT);
					}
				}else if(item.get("title").equals(AppEngine.getInstance().getResource().getString(titleid[1]))){
					// Same check as for the product entry: a null result or any result code other
					// than 0 triggers a reload, while code 0 opens the package window directly.
					if(UserDetailModel.getInstance().getUserPackageResult()==null ||
							UserDetailModel.getInstance().getUserPackageResult()!=null
							&&UserDetailModel.getInstance().getUserPackageResult().getResultCode()!=0)
					{
						NetUtil.openLoaddialog();
						UserDetailModel.getInstance().setObserver(UserInfoWindow.this);
						UserDetailModel.getInstance().requestUserDetail(LoginModel.getInstance().getUserName(),LoginModel.getInstance().getUserInfo().getValidateToken());
						windowid=WindowManager.WINOWID_MYSET;
					}else
					{
						WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_MYSET);
					}
				}else if(item.get("title").equals(AppEngine.getInstance().getResource().getString(titleid[2]))){
					// Password and snapshot windows open without prefetching user detail.
					WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_SETPASS);	
				}else if(item.get("title").equals(AppEngine.getInstance().getResource().getString(titleid[3]))){
					WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_SNAPSHOT);	
				}
							
			}
		});
		

	}

	/**
	 * Builds one map per entry, keyed by "title" to match the adapter's from-key; it reads
	 * titleid, so it must run after that array is filled.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", AppEngine.getInstance().getResource().getString(titleid[0]));
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("title", AppEngine.getInstance().getResource().getString(titleid[1]));
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("title", AppEngine.getInstance().getResource().getString(titleid[2]));
		list.add(map);
		
		map = new HashMap<String, Object>();
		map.put("title", AppEngine.getInstance().getResource().getString(titleid[3]));
		list.add(map);
		
		
		return list;
	}

	public boolean onBackEvent() {
		return false;

	}

	/**
	 * Clears local references and releases the shared UserDetailModel before the parent's cleanup.
	 */
	public void release() {
		headbitmap=null;
		titleid=null;
		UserDetailModel.getInstance().release();
		super.release();
	}

	/**
	 * Created without an explicit Looper, so it handles messages on the thread that constructed
	 * this window; what 0 means success and any other value shows the tip as a toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			String tip = (String) msg.obj;
			if (what == 0) {
				// A windowid of 0 means no destination was recorded, so a success reply then only
				// closes the dialog.
				if(windowid!=0){
					WindowManager.getInstance().SwitchToWindow(windowid);
				}							
			} else {
				MyToast.makeText(tip).show();
			}
			// Closed for both outcomes, matching the openLoaddialog call made before each request.
			NetUtil.closeLoaddialog();
		}
	};

	@Override
	public void handleEvent(int index, String tip, int event) {
		// If handler is still null, waits 100 ms once and then continues without checking again.
		if (handler == null) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Wraps the callback result in a message so the UI work in handleMessage runs on the
		// handler's thread: index becomes what and tip becomes obj.
		Message msg = new Message();
		msg.obj = tip;
		msg.what = index;
		handler.sendMessage(msg);	
		
	}
}
