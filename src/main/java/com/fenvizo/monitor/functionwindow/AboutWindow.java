/*
 * An About screen built from code: a logo, two text lines, a button showing the current version
 * and a button showing the service phone number, added to this window in that order. Tapping the
 * version button sends an update request to UpdateModel, with this window as its observer, and
 * shows a loading dialog. The result comes back through handleEvent, which posts a message to the
 * handler. The handler then shows an update prompt or a tip and closes the loading dialog. Tapping
 * the phone button opens the dialer.
 */
package com.fenvizo.monitor.functionwindow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.httpEngine.HandleObserver;
import com.fenvizo.monitor.httpEngine.HttpConnectClient;
import com.fenvizo.monitor.model.LoginModel;
import com.fenvizo.monitor.model.UpdateModel;
import com.fenvizo.monitor.ui.MyToast;
import com.fenvizo.monitor.util.ImageUtils;
import com.fenvizo.monitor.util.NetUtil;
import com.fenvizo.monitor.util.StringUtils;
import com.drasalor.R;

public class AboutWindow extends BaseWindow implements HandleObserver {
	/**
	 * Logo bitmap created in initlogo; release recycles it and sets it to null.
	 */
	private Bitmap bm;
    /**
     * Used both as the update button's view id and as the message code that marks a finished
     * update check; onClick and handleMessage both compare against it.
     */
    private static final int UPDATEID = 0;
    private static final int CALLID = 1;
    /**
     * Placeholder text in the update link that is replaced with HttpConnectClient.ipandport before
     * the link is opened.
     */
    private final String ipport = "ip:port";
	public AboutWindow(Context context) {
		super(context);
	}
	
	@Override
	public void release() {
		// The null check lets release run more than once, or before init, without recycling twice.
		if(bm != null)
		{
			bm.recycle();
			bm = null;
		}
		// Releases UpdateModel along with this window.
		UpdateModel.getInstance().release();
		super.release();
	}

	@Override
	public void init() {
		// The margins are read before the init* helpers run, because initCall and initupdate use
		// mergeleft for both side margins.
		mergeleft = AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.usernameleftmarge);
		mergeright = AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.edittextrightmarge);
		// Each helper calls addView, so this call order is the order of the children, from logo to
		// call button.
		initlogo();
		inittext();
		initemail();
		initupdate();
		initCall();
	}

	private void initCall() {
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		p.gravity = Gravity.CENTER;
		Button bt = new Button(AppEngine.getInstance().getContext());
		bt.setId(CALLID);
		bt.setTextSize(TypedValue.COMPLEX_UNIT_PX,AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.aboutbuttontextsize));
		bt.setTextColor(textcolor);
		bt.setGravity(Gravity.CENTER);
		bt.setBackgroundDrawable(AppEngine.getInstance().getResource().getDrawable(R.drawable.button_bg));
		p.leftMargin = mergeleft;
		p.rightMargin = mergeleft;
		p.topMargin = AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.abouttopmerge);
		bt.setOnClickListener(this);
		// The label is the servicePhone text with the current user's service phone appended.
		bt.setText(AppEngine.getInstance().getResource().getText(R.string.servicePhone) + LoginModel.getInstance().getUserInfo().getServicePhone());
		addView(bt,p);
	}

	private void initupdate() {
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		p.gravity = Gravity.CENTER;
		Button bt = new Button(AppEngine.getInstance().getContext());
		bt.setId(UPDATEID);
		bt.setTextSize(TypedValue.COMPLEX_UNIT_PX,AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.aboutbuttontextsize));
		bt.setTextColor(textcolor);
		bt.setBackgroundDrawable(AppEngine.getInstance().getResource().getDrawable(R.drawable.button_bg));
		bt.setGravity(Gravity.CENTER);
		p.leftMargin = mergeleft;
		p.rightMargin = mergeleft;
		p.topMargin = AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.aboutupdatetopmerge);
		bt.setOnClickListener(this);
		String version = AppEngine.getInstance().getResource().getString(R.string.currversion);
		// Fills the $S slot in the currversion text with AppEngine.versionName; for example,
		// "Version $S" with version "2.1" becomes "Version 2.1".
		version = StringUtils.replaceString(version, "$S", AppEngine.versionName);
		bt.setText(version);
		addView(bt,p);
	}

	private void inittext() {
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		p.topMargin = AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.abouttopmerge);
		TextView tv = new TextView(AppEngine.getInstance().getContext());
		tv.setText(R.string.banquan);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.abouttextsize));
		tv.setTextColor(AppEngine.getInstance().getResource().getColor(R.color.aboutcolor));
		tv.setGravity(Gravity.CENTER);
		addView(tv,p);
	}

	private void initemail() {
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		p.topMargin = AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.aboutmailtopmerge);
		TextView tv = new TextView(AppEngine.getInstance().getContext());
		tv.setTextColor(AppEngine.getInstance().getResource().getColor(R.color.aboutcolor));
		tv.setText(R.string.email);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.aboutmailtextsize));
		tv.setGravity(Gravity.CENTER);
		addView(tv,p);
	}

	private void initlogo() {
		bm = ImageUtils.CreatImage(R.drawable.loginlogo);
		ImageView iv = new ImageView(AppEngine.getInstance().getContext());
		LinearLayout.LayoutParams logop = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		iv.setImageBitmap(bm);
		logop.topMargin = AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.logomergetop);
		addView(iv,logop);
	}

	@Override
	public boolean onBackEvent() {
		return false;
	}

	@Override
	public void onClick(View v) {
		// Only the update button has id UPDATEID, so every other click, meaning the call button,
		// takes the dial branch.
		if(v.getId() == UPDATEID)
		{
			// The observer is set before the request, so that the result reaches handleEvent.
			UpdateModel.getInstance().setObserver(this);
			// This loading dialog is closed in handleMessage on both the success path and the tip
			// path.
			NetUtil.openLoaddialog();
			UpdateModel.getInstance().requestUpdate(LoginModel.getInstance().getUserName(), LoginModel.getInstance().getUserInfo().getValidateToken());
		}else{
			String number = LoginModel.getInstance().getUserInfo().getServicePhone();
			if(!StringUtils.isEmpty(number))
			{
	            // ACTION_DIAL opens the dialer with the number filled in and does not place the
	            // call itself.
	            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));  
	            AppEngine.getInstance().getContext().startActivity(intent); 
			}else{
				MyToast.makeText(R.string.nophone).show();
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	// Shows the update check result (or an error tip) on the UI thread
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg) {
			// msg.what carries the index given to handleEvent, and msg.obj carries its text.
			int what = msg.what;
			String tip = (String) msg.obj;
			if(what == UPDATEID)
			{
				// Reads the check result stored in UpdateModel rather than anything in the
				// message.
				if(UpdateModel.getInstance().getCheckResult().isNeedUpdate())
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(AppEngine.getInstance().getContext());
					builder.setMessage(R.string.needupdate)
					       .setCancelable(false)
					       .setPositiveButton(R.string.updatebt, new DialogInterface.OnClickListener() {
					           @Override
					           public void onClick(DialogInterface dialog, int id) {
					        	   // Swaps the placeholder in the update link for the current
					        	   // server address before opening it.
					        	   String url = StringUtils.replaceString(UpdateModel.getInstance().getCheckResult().getUpdateLink(), ipport, HttpConnectClient.ipandport);
					        	   if(url != null)
					        	   {
					        		   AppEngine.getInstance().openHelpUrl(url);
					        	   }
					                dialog.cancel();
					           }
					       })
					       .setNegativeButton(R.string.canclebt, new DialogInterface.OnClickListener() {
					           @Override
					           public void onClick(DialogInterface dialog, int id) {
					                dialog.cancel();
					           }
					       });
					AlertDialog alert = builder.create();
					alert.show();
				}else{
					MyToast.makeText(R.string.noneedupdate).show();
				}
			}else{
				// Any index other than UPDATEID is treated as a failure, and its text is shown as
				// a toast.
				MyToast.makeText(tip).show();
			}
			// Runs on every message, so the dialog opened in onClick is always closed.
			NetUtil.closeLoaddialog();
		}
	};

	@Override
	public void handleEvent(int index, String text, int event) {
		if(handler == null)
		{
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Message msg = new Message();
		msg.obj = text;
		msg.what = index;
		handler.sendMessage(msg);
	};
}
