/*
 * Builds the screen shown after login: a title bar and a six-tile grid whose taps switch to other
 * windows through WindowManager, plus a binding to MonitorService that asks it to start push
 * delivery for the current user. The constructor marks the engine as logged in and, when the login
 * result code is 1, offers to jump to the set-password window. init() then builds the title bar,
 * the grid and the binding, and release() clears the login flag and unbinds before the base class
 * cleans up. updateTitleBar and clearTitleBar show or hide the right-hand title button, whose tap
 * opens the alert list.
 */
package com.fenvizo.monitor.functionwindow;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.engine.WindowManager;
import com.fenvizo.monitor.listener.TitleBarListener;
import com.fenvizo.monitor.model.LoginModel;
import com.fenvizo.monitor.ui.TitleBar;
import com.fenvizo.monitor.util.ImageUtils;
import com.fenvizo.monitor.util.LogUtil;
import com.drasalor.MonitorService;
import com.drasalor.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 主界面
 */
public class MainWindow extends MenuWindow {
	TitleBar tb;
	private GridView mGridView;
	private ImageView mImageView;
	private int windowid;
	public MainWindow(Context context) {
		super(context);
		// Set before the dialog check so the engine reports a logged-in state for as long as this
		// window lives; release() sets it back to false.
		AppEngine.getInstance().setHaslogin(true);
		// Only a result code of 1 in the login reply raises the non-cancelable prompt; any other
		// code shows nothing.
		if (LoginModel.getInstance().getUserInfo().getResultCode() == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(AppEngine
					.getInstance().getContext());
			builder
					.setMessage(R.string.needsetpass)
					.setCancelable(false)
					.setPositiveButton(R.string.yesbt,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Yes switches to the set-password window first, then
									// dismisses the dialog; No only dismisses it.
									WindowManager.getInstance().SwitchToWindow(
											WindowManager.WINOWID_SETPASS);
									dialog.cancel();
								}
							})
					.setNegativeButton(R.string.nobt,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});

			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	@Override
	public void release() {
		mImageView = null;
		mGridView = null;
		tb = null;
		AppEngine.getInstance().setHaslogin(false);
		// Undoes the binding made in init() using the same static connection object.
		AppEngine.getInstance().getContext().unbindService(connection);
		super.release();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * imageResId and stringId are parallel arrays: entry i of each forms tile i, so both must keep
	 * the same length and order.
	 */
	private static final int imageResId[] = { R.drawable.maintwoicon,
			R.drawable.mainthreeicon, R.drawable.mainfouricon,
			R.drawable.mainfiveicon, R.drawable.mainsixicon,
			R.drawable.mainoneicon };
	private static final int stringId[] = { R.string.lookforvideoonline,
			R.string.lookforoldvideo, R.string.alertmessage,
			R.string.jiajucontrol, R.string.setting, R.string.userinfo };

	@Override
	public void init() {

		this.initTitleBar();
		this.initmain();

		LogUtil.d("bindService");
		// Any exception from binding is swallowed, so the grid stays usable even when the service
		// cannot be bound.
		try {
			Intent startIntent = new Intent(AppEngine.getInstance()
					.getContext(), MonitorService.class);
			// Binding creates the service if it is not already running.
			AppEngine.getInstance().getContext().bindService(startIntent,
					connection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
		}

	}

	/**
	 * Assigned only in onServiceConnected; being static, it and connection are shared by every
	 * MainWindow instance.
	 */
	private static MonitorService.MyBinder myBinder;

	// Once bound, ask the service to start push delivery for the logged-in user
	private static ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtil.d("onServiceConnected");

			// The binder is cast to the service's own binder class to reach requestPush, which
			// receives the logged-in user's name and validate token.
			myBinder = (MonitorService.MyBinder) service;
			myBinder.requestPush(LoginModel.getInstance().getUserName(),
					LoginModel.getInstance().getUserInfo().getValidateToken());

		}
	};

	private void initmain() {
		LayoutInflater mLayoutInflater = LayoutInflater.from(AppEngine
				.getInstance().getContext());
		View v = mLayoutInflater.inflate(R.layout.main, null);
		this.addView(v);
		mGridView = (GridView) v.findViewById(R.id.gridview);
		// A transparent selector removes the default highlight drawn behind a pressed tile.
		mGridView.setSelector(new ColorDrawable(0));
		ArrayList<HashMap<String, Object>> mArrayList = new ArrayList<HashMap<String, Object>>();
		// Each map holds an Integer drawable id under ItemImage and the resolved label under
		// ItemText; SimpleAdapter binds these keys to itemimage and itemtext in the mainitem
		// layout.
		for (int i = 0; i < imageResId.length; i++) {
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			mHashMap.put("ItemImage", imageResId[i]);
			mHashMap.put("ItemText", AppEngine.getInstance().getResource()
					.getString(stringId[i]));
			mArrayList.add(mHashMap);
		}
		SimpleAdapter mSimpleAdapter = new SimpleAdapter(AppEngine
				.getInstance().getContext(), mArrayList, R.layout.mainitem,
				new String[] { "ItemImage", "ItemText" }, new int[] {
						R.id.itemimage, R.id.itemtext });

		mGridView.setAdapter(mSimpleAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Routing compares the tapped tile's label text with each label string rather than
				// using position, so tile order in the grid does not matter, and a label matching
				// none of the six does nothing. For example, tapping the tile built from
				// stringId[5] opens the user-info window.
				HashMap<String, Object> map = (HashMap<String, Object>) parent
						.getItemAtPosition(position);
				LogUtil.d("onItemClick", map.get("ItemText"));
				if (map.get("ItemText").equals(
						AppEngine.getInstance().getResource()
								.getString(stringId[5]))) {
					WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_USERINFO);
				} else if (map.get("ItemText").equals(
						AppEngine.getInstance().getResource()
								.getString(stringId[0]))) {
					WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_DEVICELIST);
				} else if (map.get("ItemText").equals(
						AppEngine.getInstance().getResource()
								.getString(stringId[1]))) {
					WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_VIDEOSEARCH);
				} else if (map.get("ItemText").equals(
						AppEngine.getInstance().getResource()
								.getString(stringId[4]))) {
					WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_SETTING);
				} else if (map.get("ItemText").equals(
						AppEngine.getInstance().getResource()
								.getString(stringId[2]))) {
					WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_ALERTRESULT);
				} else if (map.get("ItemText").equals(
						AppEngine.getInstance().getResource()
								.getString(stringId[3]))) {
					WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_VIDEOCTRL);
				}

			}
		});

	}

	private void initTitleBar() {

		tb = new TitleBar(AppEngine.getInstance().getContext());
		tb.setWidth(AppEngine.getInstance().getWidth());
		tb.setBackColor(AppEngine.getInstance().getResource()
				.getColor(R.color.titlebackcolor));
		tb.setHeight(AppEngine.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.titlebarheight));
		tb.setTitle(AppEngine.getInstance().getResource()
				.getText(R.string.maintitle).toString());
		tb.setTextSize(textsize);
		tb.setLeftBitmap(ImageUtils.CreatImage(R.drawable.icon), ImageUtils
				.CreatImage(R.drawable.icon));
		tb.setListener(new TitleBarListener() {

			@Override
			public void onTitleClick(boolean isleftbutton) {
				// Only the right button reacts: it hides the right-hand icon, rebuilds the bar,
				// and then opens the alert list.
				if (!isleftbutton) {
					tb.setRightBitmap(null, null);
					tb.initlize();
					WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_ALERTLIST);
				}
			}
		});

		this.addComponentView(tb);
	}

	/**
	 * Shows the right-hand button with its normal and pressed images; initlize is called after
	 * each bitmap change here, in clearTitleBar and in the title listener.
	 */
	public void updateTitleBar() {

		tb.setRightBitmap(ImageUtils.CreatImage(R.drawable.titleright),
				ImageUtils.CreatImage(R.drawable.titlerights));
		tb.initlize();
	}

	public void clearTitleBar() {

		tb.setRightBitmap(null, null);
		tb.initlize();
	}

	// Back goes to the home screen instead of closing the app
	@Override
	public boolean onBackEvent() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		AppEngine.getInstance().getContext().startActivity(intent);
		return true;
	}

	/**
	 * Asks for confirmation before leaving; OK finishes the engine's activity, while Cancel only
	 * dismisses the dialog.
	 */
	private void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(AppEngine
				.getInstance().getContext());
		builder.setMessage(R.string.needexit).setCancelable(false)
				.setPositiveButton(R.string.okbt,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								AppEngine.getInstance().getActivity().finish();
							}
						}).setNegativeButton(R.string.canclebt,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

}
