/*
 * Presents an air-conditioner remote for one SmartDevice: six mode rows, cold and hot preset
 * buttons that each pick one of nine numbered entries, and three user-labelled buttons. A tap
 * sends the view's key through RoomDeviceModel with a final argument of "2". Long presses and the
 * learn dialogs send it with "1". Each request first opens the loading dialog and registers this
 * window as observer. Replies reach handleEvent, which posts a Message so the handler shows a
 * toast and closes the loading dialog. Chosen indices, learned flags and button labels persist in
 * SharedPreferences under keys that start with the user name.
 */
package com.fenvizo.monitor.functionwindow;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvizo.monitor.adapter.AirGirdAdapter;
import com.fenvizo.monitor.dataobject.KeyValue;
import com.fenvizo.monitor.dataobject.SmartDevice;
import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.httpEngine.HandleObserver;
import com.fenvizo.monitor.listener.ButtonListener;
import com.fenvizo.monitor.listener.TitleBarListener;
import com.fenvizo.monitor.model.LoginModel;
import com.fenvizo.monitor.model.ModelBase;
import com.fenvizo.monitor.model.RoomDeviceModel;
import com.fenvizo.monitor.ui.MyToast;
import com.fenvizo.monitor.ui.TitleBar;
import com.fenvizo.monitor.util.ImageUtils;
import com.fenvizo.monitor.util.LogUtil;
import com.fenvizo.monitor.util.NetUtil;
import com.fenvizo.monitor.util.StringUtils;
import com.drasalor.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AirCtrlWindow extends BaseWindow implements View.OnLongClickListener,HandleObserver {
	/**
	 * Position 0 to 8 picked in the cold grid. It is added to KeyValue.KEY_11 to form the cold key
	 * and is stored per user and device.
	 */
	private int coldindex;
	/**
	 * Position 0 to 8 picked in the hot grid. It is added to KeyValue.KEY_22 to form the hot key
	 * and is stored per user and device.
	 */
	private int hotindex;
	SmartDevice sd;
	/**
	 * 模式选中标记
	 */
	private ImageView coldcheck;
	private ImageView hotcheck;
	private ImageView autocheck;
	private ImageView changeaircheck;
	private ImageView drycheck;
	private ImageView closecheck;
	/**
	 * A single slot shared by the grid dialog and the label dialog. Each builder dismisses and
	 * replaces whatever dialog it holds.
	 */
	Dialog tipDialog;
	Button coldbt;
	
	Button hotbt;
	private boolean idcold;
	
	EditText edit;
	Button bt1;
	Button bt2;
	Button bt3;
	private int status;
	
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the window, and messages from handleEvent are handled there. A what of 0 skips the
	 * toast when the tip is empty. Any other what always toasts. Either way the loading dialog is
	 * closed.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			int index = msg.what;
			String tip = (String) msg.obj;
			if(index == 0)
			{
				if(!StringUtils.isEmpty(tip))
				{
					MyToast.makeText(tip).show();
				}
			}
			else
			{
				MyToast.makeText(tip).show();
			}
			NetUtil.closeLoaddialog();
		}
		
	};
	
	public AirCtrlWindow(Context context,Object ob) {
		super(context,ob);
		sd = (SmartDevice) ob;
		// Keys combine the user name, a fixed tag and the device id, so each user keeps a separate
		// choice per device, and a missing key gives index 0. coldbt and hotbt must already be set
		// by initairview at this point, otherwise these calls throw NullPointerException.
		coldindex = (AppEngine.getInstance().getSharedPreferences()).getInt(LoginModel.getInstance().getUserName()+"aircoldindex"+sd.getId(), 0);
		coldbt.setText(KeyValue.getTextByKey(KeyValue.KEY_11+coldindex));
		hotindex = (AppEngine.getInstance().getSharedPreferences()).getInt(LoginModel.getInstance().getUserName()+"airhotindex"+sd.getId(), 0);
		// For example, a stored hotindex of 4 labels the button with the text for KEY_22 + 4.
		hotbt.setText(KeyValue.getTextByKey(KeyValue.KEY_22+hotindex));
		LogUtil.d("hotindex","hotindex"+hotindex+hotbt.getText());
	}

	@Override
	public void release() {
		// Clears the held device, dialog and view references, then lets the base class release.
		sd = null;
		coldcheck = null;
		hotcheck = null;
		autocheck = null;
		changeaircheck = null;
		drycheck = null;
		tipDialog = null;
		coldbt = null;
		hotbt = null;
		edit = null;
		bt1 = null;
		bt2 = null;
		bt3 = null;
		super.release();
	}
	
	@Override
	public void onClick(View v) {
		// Mode rows move the check mark to themselves. button1 to button3 fall to the default
		// branch, so the check marks stay as they are, but a command is still sent below.
		int id = v.getId();
		switch(id)
		{
		case R.id.hot:
			hotcheck.setVisibility(View.VISIBLE);
			coldcheck.setVisibility(View.INVISIBLE);
			autocheck.setVisibility(View.INVISIBLE);
			changeaircheck.setVisibility(View.INVISIBLE);
			drycheck.setVisibility(View.INVISIBLE);
			closecheck.setVisibility(View.INVISIBLE);
			break;
		case R.id.cold:
			hotcheck.setVisibility(View.INVISIBLE);
			coldcheck.setVisibility(View.VISIBLE);
			autocheck.setVisibility(View.INVISIBLE);
			changeaircheck.setVisibility(View.INVISIBLE);
			drycheck.setVisibility(View.INVISIBLE);
			closecheck.setVisibility(View.INVISIBLE);
			break;
		case R.id.auto:
			hotcheck.setVisibility(View.INVISIBLE);
			coldcheck.setVisibility(View.INVISIBLE);
			autocheck.setVisibility(View.VISIBLE);
			changeaircheck.setVisibility(View.INVISIBLE);
			drycheck.setVisibility(View.INVISIBLE);
			closecheck.setVisibility(View.INVISIBLE);
			break;
		case R.id.changeair:
			hotcheck.setVisibility(View.INVISIBLE);
			coldcheck.setVisibility(View.INVISIBLE);
			autocheck.setVisibility(View.INVISIBLE);
			changeaircheck.setVisibility(View.VISIBLE);
			drycheck.setVisibility(View.INVISIBLE);
			closecheck.setVisibility(View.INVISIBLE);
			break;
		case R.id.dry:
			hotcheck.setVisibility(View.INVISIBLE);
			coldcheck.setVisibility(View.INVISIBLE);
			autocheck.setVisibility(View.INVISIBLE);
			changeaircheck.setVisibility(View.INVISIBLE);
			drycheck.setVisibility(View.VISIBLE);
			closecheck.setVisibility(View.INVISIBLE);
			break;
		case R.id.airclose:
			hotcheck.setVisibility(View.INVISIBLE);
			coldcheck.setVisibility(View.INVISIBLE);
			autocheck.setVisibility(View.INVISIBLE);
			changeaircheck.setVisibility(View.INVISIBLE);
			drycheck.setVisibility(View.INVISIBLE);
			closecheck.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		// Every tap, on a mode row or a custom button, sends the key from getKeyForId with a final
		// argument of "2". The observer is set before the request so the reply comes back to
		// handleEvent.
		NetUtil.openLoaddialog(false);
		RoomDeviceModel.getInstance().setObserver(this);
		RoomDeviceModel.getInstance().requestsetroomdevicestate(sd.getType(), sd.getDevAddr(),
				"7", String.valueOf(getKeyForId(id)), "2");
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}

	/**
	 * Both title bar buttons go back, because the listener ignores isleftbutton.
	 */
	private void inittitlebar()
	{
		TitleBar tb = new TitleBar(AppEngine.getInstance().getContext());
		tb.setWidth(AppEngine.getInstance().getWidth());
		tb.setTextSize(AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.textsize));
		tb.setBackColor(AppEngine.getInstance().getResource().getColor(R.color.titlebackcolor));
		tb.setLeftBitmap(ImageUtils.CreatImage(R.drawable.titleback),ImageUtils.CreatImage(R.drawable.titlebackselect));
		tb.setHeight(AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.titlebarheight));
		tb.setTitle(AppEngine.getInstance().getResource().getText(R.string.airtitle).toString());
		tb.setListener(new TitleBarListener() {
			
			@Override
			public void onTitleClick(boolean isleftbutton) {
				AppEngine.getInstance().onBack();
			}
		});
		addComponentView(tb);
	}
	
	/**
	 * Maps a view id to the command key. Cold and hot add the current grid index to their base
	 * key, so with coldindex 2 a cold tap sends KEY_11 + 2. Ids not listed return -1.
	 */
	private int getKeyForId(int id)
	{
		int key = -1;
		switch(id)
		{
		case R.id.hot:
			key = hotindex+KeyValue.KEY_22;
			break;
		case R.id.cold:
			key = coldindex+KeyValue.KEY_11;
			break;
		case R.id.auto:
			key = KeyValue.KEY_AUTO;
			break;
		case R.id.changeair:
			key = KeyValue.KEY_CHANGEAIR;
			break;
		case R.id.dry:
			key = KeyValue.KEY_DRY;
			break;
		case R.id.airclose:
			key = KeyValue.KEY_POWERCLOSE;
			break;
		case R.id.button3:
			key = KeyValue.KEY_SELFTHREE;
			break;
		case R.id.button2:
			key = KeyValue.KEY_SELFTWO;
			break;
		case R.id.button1:
			key = KeyValue.KEY_SELFONE;
			break;
		}
		return key;
	}
	/**
	 * Builds the nine-entry grid for cold or hot. When learn is false, a pick only changes the
	 * stored index and the button text. When learn is true, the pick also sends the key with "1"
	 * and marks it learned.
	 */
	private void showgirdDialog(boolean cold, boolean learn)
	{
		LayoutInflater mInflater = LayoutInflater.from(AppEngine.getInstance().getContext());
		// Only one dialog is kept, and an open one is dismissed before it is replaced.
		if(tipDialog != null)
		{
			if(tipDialog.isShowing())
			{
				tipDialog.dismiss();
			}
			tipDialog = null;
		}
		tipDialog = new Dialog(AppEngine.getInstance().getContext());
		tipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		tipDialog.setContentView(R.layout.wendudialog);
		tipDialog.setCanceledOnTouchOutside(true);

		GridView mGridView = (GridView) tipDialog.findViewById(R.id.gridview);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setGravity(Gravity.CENTER);

		ArrayList<HashMap<String, Boolean>> mArrayList = new ArrayList<HashMap<String, Boolean>>();
		// Each of the nine cells gets a flag read from user name + "air" + key, and the flag goes
		// to the adapter under ItemImage. The learn paths set these flags to true, and absent keys
		// read as false.
		for (int i = 0; i < 9; i++)
		{
			HashMap<String, Boolean> mHashMap = new HashMap<String, Boolean>();
			if(cold)
			{
				mHashMap.put("ItemImage", AppEngine.getInstance().getSharedPreferences().getBoolean(LoginModel.getInstance().getUserName()+"air"+(KeyValue.KEY_11+i), false));
			}
			else
			{
				mHashMap.put("ItemImage", AppEngine.getInstance().getSharedPreferences().getBoolean(LoginModel.getInstance().getUserName()+"air"+(KeyValue.KEY_22+i), false));
			}
			mArrayList.add(mHashMap);
		}

		ButtonListener btlistener = new ButtonListener()
		{

			@Override
			public void onClick(View v) {
				tipDialog.dismiss();			
				// The tapped view's id is used as the grid index, so it is expected to be 0 to 8.
				// With id 5 on the hot grid, keyvalue is KEY_22 + 5 and hotindex becomes 5.
				int id = v.getId();	
				int keyvalue;
				if(cold)
				{
					keyvalue = id+KeyValue.KEY_11;
					coldbt.setText(KeyValue.getTextByKey(keyvalue));
					coldindex = id;
					AppEngine.getInstance().getSharedPreferences().edit()
								.putInt(LoginModel.getInstance().getUserName()+"aircoldindex"+sd.getId(), id)
								.commit();
				}
				else
				{
					keyvalue = id+KeyValue.KEY_22;
					hotbt.setText(KeyValue.getTextByKey(keyvalue));
					hotindex = id;
					LogUtil.d("sethotindex","sethotindex"+id);
					AppEngine.getInstance().getSharedPreferences().edit()
					.putInt(LoginModel.getInstance().getUserName()+"airhotindex"+sd.getId(), id)
					.commit();
				}
				if(learn)
				{	
					NetUtil.openLoaddialog(true);
					RoomDeviceModel.getInstance().setObserver(AirCtrlWindow.this);
					RoomDeviceModel.getInstance().requestsetroomdevicestate(sd.getType(), sd.getDevAddr(),
							"7", String.valueOf(keyvalue), "1");
					// The learned flag is written right after the request is sent, without waiting
					// for the reply.
					AppEngine.getInstance().getSharedPreferences().edit()
					.putBoolean(LoginModel.getInstance().getUserName()+"air"+keyvalue, true)
					.commit();					
				}
			}
		};
		AirGirdAdapter mSimpleAdapter = new AirGirdAdapter(
				AppEngine.getInstance().getContext(),
				mArrayList,// 数据来源
				R.layout.aircontrolgirditem,

				// 动态数组与ImageItem对应的子项
				new String[] { "ItemImage" },

				new int[] { R.id.numberimage},
				cold,btlistener);
		mGridView.setAdapter(mSimpleAdapter);// 数据与适配器关连
		tipDialog.show();
	}
	 /**
	  * Inflates the control layout. It wires taps to onClick and long presses to onLongClick for
	  * the six mode rows and the three custom buttons, then restores the saved custom button
	  * labels.
	  */
	 private void initairview()
	{
		LayoutInflater mInflater = (LayoutInflater)AppEngine.getInstance().
				getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = mInflater.inflate(R.layout.airctrllayout,null);
		LinearLayout hot = (LinearLayout) layout.findViewById(R.id.hot);
		LinearLayout cold = (LinearLayout) layout.findViewById(R.id.cold);
		LinearLayout auto = (LinearLayout) layout.findViewById(R.id.auto);
		LinearLayout changeair = (LinearLayout) layout.findViewById(R.id.changeair);
		LinearLayout dry = (LinearLayout) layout.findViewById(R.id.dry);
		LinearLayout close = (LinearLayout) layout.findViewById(R.id.airclose);
		
		bt1 = (Button)layout.findViewById(R.id.button1);
		bt2 = (Button)layout.findViewById(R.id.button2);
		bt3 = (Button)layout.findViewById(R.id.button3);
		// coldbt opens the cold grid, and any other view using this listener (hotbt) opens the hot
		// grid. Both open in select-only mode.
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if(id == R.id.coldbt)
				{
					idcold = true;
				}
				else
				{
					idcold = false;
				}
				showgirdDialog(idcold,false);
			}
		};
		coldbt = (Button)layout.findViewById(R.id.coldbt);
		hotbt = (Button)layout.findViewById(R.id.hotbt);
		coldbt.setOnClickListener(listener);
		hotbt.setOnClickListener(listener);
		coldcheck  = (ImageView) layout.findViewById(R.id.coldcheck);
		hotcheck  = (ImageView) layout.findViewById(R.id.hotcheck);
		autocheck  = (ImageView) layout.findViewById(R.id.autocheck);
		changeaircheck  = (ImageView) layout.findViewById(R.id.changeaircheck);
		drycheck  = (ImageView) layout.findViewById(R.id.drycheck);
		closecheck  = (ImageView) layout.findViewById(R.id.closecheck);
		hot.setOnClickListener(this);
		cold.setOnClickListener(this);
		auto.setOnClickListener(this);
		changeair.setOnClickListener(this);
		dry.setOnClickListener(this);
		close.setOnClickListener(this);
		bt1.setOnClickListener(this);
		bt2.setOnClickListener(this);
		bt3.setOnClickListener(this);
		// Labels are stored under user name + "air" + the button's resource id number, the same
		// key that showselfdegineDialog writes. A null result keeps the label from the layout.
		String text = AppEngine.getInstance().getSharedPreferences().getString(LoginModel.getInstance().
				getUserName()+"air"+R.id.button1, null);
		if(text != null)
		{
			bt1.setText(text);
		}
		text = AppEngine.getInstance().getSharedPreferences().getString(LoginModel.getInstance().
				getUserName()+"air"+R.id.button2, null);
		if(text != null)
		{
			bt2.setText(text);
		}
		
		text = AppEngine.getInstance().getSharedPreferences().getString(LoginModel.getInstance().
				getUserName()+"air"+R.id.button3, null);
		if(text != null)
		{
			bt3.setText(text);
		}
		
		hot.setOnLongClickListener(this);
		cold.setOnLongClickListener(this);
		auto.setOnLongClickListener(this);
		changeair.setOnLongClickListener(this);
		dry.setOnLongClickListener(this);
		close.setOnLongClickListener(this);
		bt1.setOnLongClickListener(this);
		bt2.setOnLongClickListener(this);
		bt3.setOnLongClickListener(this);
		addView(layout);
	}


	@Override
	public void init() {
		// The title bar is added before the control layout. initairview also assigns coldbt and
		// hotbt, which the constructor reads.
		inittitlebar();
		initairview();
		
	}

	@Override
	public boolean onBackEvent() {
		return false;
	}

	@Override
	public void handleEvent(int index, String str, int event) {
		if(handler == null)
		{
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if(index == 0)
		{
			if(event == ModelBase.requestsetroomdevicestate)
			{
				if(RoomDeviceModel.getInstance().islearning())
				{
					str = AppEngine.getInstance().getResource()
							.getString(R.string.learnsucc);
				}
				else
				{
					str = AppEngine.getInstance().getResource()
							.getString(R.string.sendingsucc);
				}
			}
			else
			{
				str = "";
			}
		}
		// Sending through handler moves the toast and the dialog close onto the handler's thread.
		Message msg = new Message();
		msg.obj = str;
		msg.what = index;
		handler.sendMessage(msg);
	}
	
	/**
	 * Lets the user rename a custom button. On OK with non-empty text it saves the label,
	 * dismisses the dialog, and sends that button's key with "1".
	 */
	private void showselfdegineDialog(final int id) {
		if(tipDialog != null)
		{
			if(tipDialog.isShowing())
			{
				tipDialog.dismiss();
			}
			tipDialog = null;
		}
		tipDialog = new Dialog(AppEngine.getInstance().getContext());
		tipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		tipDialog.setContentView(R.layout.selfdefineldialog);// 这个地方所用到的就是另外一个布局，这个布局就是我们自己定义的样式


		tipDialog.setCanceledOnTouchOutside(true);
		edit = (EditText) tipDialog.findViewById(R.id.edit_text);
		edit.setSingleLine(true);
		// Fills in the stored label, or leaves the field empty when none is saved.
		String text = AppEngine.getInstance().getSharedPreferences().getString(LoginModel.getInstance().getUserName()+"air"+id, "");
		edit.setText(text);
		Button bt = (Button) tipDialog.findViewById(R.id.ok);
		bt.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				// Empty text leaves the dialog open and sends nothing.
				if(!StringUtils.isEmpty(edit.getText().toString()))
				{
					if(id == R.id.button1)
					{
						bt1.setText(edit.getText());
						AppEngine.getInstance().getSharedPreferences().edit()
								.putString(LoginModel.getInstance().getUserName()+"air"+id, edit.getText().toString())
								.commit();
					}
					else if(id == R.id.button2)
					{
						bt2.setText(edit.getText());
						AppEngine.getInstance().getSharedPreferences().edit()
								.putString(LoginModel.getInstance().getUserName()+"air"+id, edit.getText().toString())
								.commit();
					}
					else
					{
						// Any id other than button1 or button2 is treated as button3.
						bt3.setText(edit.getText());
						AppEngine.getInstance().getSharedPreferences().edit()
								.putString(LoginModel.getInstance().getUserName()+"air"+id, edit.getText().toString())
								.commit();
					}
					tipDialog.dismiss();
					
					NetUtil.openLoaddialog(true);
					RoomDeviceModel.getInstance().setObserver(AirCtrlWindow.this);
					RoomDeviceModel.getInstance().requestsetroomdevicestate(sd.getType(), sd.getDevAddr(),
							"7", String.valueOf(getKeyForId(id)), "1");
				}
			}
			
		});
		tipDialog.show();
	
	}


	@Override
	public boolean onLongClick(View v) {
		int id = v.getId();
		if(id == R.id.button1)
		{
			showselfdegineDialog(id);
		}
		else if(id == R.id.button2)
		{
			showselfdegineDialog(id);
		}
		else if(id == R.id.button3)
		{
			showselfdegineDialog(id);
		}
		else if(id == R.id.cold)
		{
			showgirdDialog(true,true);
		}
		else if(id == R.id.hot)
		{
			showgirdDialog(false,true);
		}
		else
		{
			// The remaining long presses (auto, changeair, dry, airclose) send their fixed key
			// with "1" at once.
			NetUtil.openLoaddialog(true);
			int key = getKeyForId(id);
			RoomDeviceModel.getInstance().setObserver(this);
			RoomDeviceModel.getInstance().requestsetroomdevicestate(sd.getType(), sd.getDevAddr(),
					"7", String.valueOf(key), "1");
			// The learned flag is saved only for keys strictly between KEY_11 and KEY_30.
			if(key > KeyValue.KEY_11 && key < KeyValue.KEY_30)
			{
				AppEngine.getInstance().getSharedPreferences().edit()
				.putBoolean(LoginModel.getInstance().getUserName()+"air"+key, true)
				.commit();	
			}
		}
		return true;
	}
}
