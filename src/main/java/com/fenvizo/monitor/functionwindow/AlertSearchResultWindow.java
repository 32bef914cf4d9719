/*
 * Shows alarm search results under a title bar and a date and hour filter row, and opens the alert
 * video window for alarms that have a recording. Each constructor fills the search fields (channel
 * id, start and end time strings, spinner indexes), registers the window as observer on the shared
 * alert search model and requests results at once. Replies come in through handleEvent, which
 * turns them into messages. The handler applies them by refreshing the list adapter or showing an
 * error, then closes the loading dialog. The device list is fetched the first time the device
 * spinner is tapped, and only if the device model holds no result yet.
 */
package com.fenvizo.monitor.functionwindow;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvizo.monitor.adapter.AlertListAdapter;
import com.fenvizo.monitor.dataobject.AlarmMessage;
import com.fenvizo.monitor.dataobject.Frontend;
import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.engine.WindowManager;
import com.fenvizo.monitor.httpEngine.HandleObserver;
import com.fenvizo.monitor.model.AlertSeachModel;
import com.fenvizo.monitor.model.DeviceListModel;
import com.fenvizo.monitor.model.LoginModel;
import com.fenvizo.monitor.model.ModelBase;
import com.fenvizo.monitor.ui.CanClickSpinner;
import com.fenvizo.monitor.ui.DatePickerView;
import com.fenvizo.monitor.ui.MyToast;
import com.fenvizo.monitor.util.LogUtil;
import com.fenvizo.monitor.util.NetUtil;
import com.fenvizo.monitor.util.OtherUtils;
import com.drasalor.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Implements HandleObserver so that both the alert search model and the device list model can
 * report back to the same window. One search is tracked at a time, in the channelsip, starttime
 * and endtime fields.
 */
public class AlertSearchResultWindow extends MenuWindow implements HandleObserver{
	/**
	 * Sent with every search request and never changed in this class, so each request carries page
	 * 1.
	 */
	int page = 1;
	ArrayList<AlarmMessage> list;
	AlertListAdapter listadapter;
	 CanClickSpinner spinner ;
	 Spinner startspinner;
	 Spinner endtimespinner;
	 Button datepicker;
	TextView title;
	
	 ListView lv;
	 
	/**
	 * Message codes the handler switches on. handleEvent picks one of the first four from the
	 * event and its index, and a tap on the device spinner posts clickspiner.
	 */
	private final int getdevicesucc = -100;
	private final int getdevicesfail = -101;
	private final int getalertsucc= -102;
	private final int getalertfail= -103;
	private final int clickspiner=-104;

	private ArrayAdapter<String> adapter ;
	
	/**
	 * Starts with a search for the date shown on the button. The date button and the spinners are
	 * used right after super(context), so they must already exist by the time it returns.
	 */
	public AlertSearchResultWindow(Context context) {
		super(context);
		channelsip = null;
		// With date text D and first hour entry H, the start becomes "D H:00" and the end becomes
		// "D 23:59:59".
		starttime = datepicker.getText()+" "+OtherUtils.getTime()[0]+":00";
		endtime = datepicker.getText()+" 23:59:59";
		
		starttimeindex = 0;
		// Index 24 is the end spinner's end-of-day slot; the search button maps that same position
		// to 23:59:59.
		endtimeindex = 24;
		deviceindex= 0;
		startspinner.setSelection(starttimeindex);
		endtimespinner.setSelection(endtimeindex);
		spinner.setSelection(deviceindex);
		
		// The loading dialog opened here is closed by the handler on either an alert success or an
		// alert failure.
		NetUtil.openLoaddialog();
		AlertSeachModel.getInstance().setObserver(this);
		AlertSeachModel.getInstance().requestAlertSearchList(
				LoginModel.getInstance().getUserName(),
				LoginModel.getInstance().getUserInfo().getValidateToken(),
				page, channelsip, starttime, endtime);
	}
	/**
	 * Filter state of the current search. channelsip is null for all devices, and the three
	 * indexes are the spinner positions to restore.
	 */
	private String channelsip;
	private String starttime;
	private String endtime;
	private int  starttimeindex;
	private int  endtimeindex;
	private int deviceindex;
	/**
	 * Restores a search from a map with the keys channelsip (optional), starttime, endtime,
	 * starttimeindex, endtimeindex, selectindex and date. Any other key that is missing, or an
	 * index that is not an Integer, makes this throw.
	 */
	public AlertSearchResultWindow(Context context,Object ob) {
		super(context);
		HashMap<String, Object> hm = (HashMap<String, Object>)ob;
		LogUtil.d(hm.get("channelsip"));
		if(hm.get("channelsip")!=null)
		{
			channelsip = hm.get("channelsip").toString();
		}
		starttime = hm.get("starttime").toString();
		endtime = hm.get("endtime").toString();
		
		starttimeindex = (Integer) hm.get("starttimeindex");
		endtimeindex =(Integer)  hm.get("endtimeindex");
		deviceindex= (Integer) hm.get("selectindex");
		// The restored date goes onto the button, so a new search from this window uses the same
		// day.
		datepicker.setText(hm.get("date").toString());
		
		startspinner.setSelection(starttimeindex);
		endtimespinner.setSelection(endtimeindex);
		spinner.setSelection(deviceindex);
		NetUtil.openLoaddialog();
		AlertSeachModel.getInstance().setObserver(this);
		AlertSeachModel.getInstance().requestAlertSearchList(
				LoginModel.getInstance().getUserName(),
				LoginModel.getInstance().getUserInfo().getValidateToken(),
				page, channelsip, starttime, endtime);
	}
	/**
	 * The views are built and added in this order: title bar, filter row, then list.
	 */
	@Override
	public void init() {
		// The dimension is read in pixels, which is why the title text size is later set with
		// COMPLEX_UNIT_PX.
		textsize = AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.titletextsize);
		initTitleBar();
		initDataPick();
		initAlertList();
	}
	private void initTitleBar()
	{
		LayoutInflater layoutInflater = (LayoutInflater) AppEngine.getInstance()
				.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.alerttitlelayout, null);
		ImageView iv = (ImageView)view.findViewById(R.id.icon_left);
		iv.setImageResource(R.drawable.titleleft);
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null)
					listener.onShowMenu();
			}
		});
		title = (TextView)view.findViewById(R.id.titletext);
		title.setSingleLine(true);
		title.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		title.setText(R.string.alertsearchresulttitle);
		
		title.setTextColor(textcolor);
		// The right-hand control is the device spinner. Its entries come from getDevicesName,
		// which holds only the all-devices entry until the device list is loaded.
		spinner = (CanClickSpinner)view.findViewById(R.id.rightButton);
		adapter = new ArrayAdapter<String>(AppEngine.getInstance().getContext(), android.R.layout.simple_spinner_item, getDevicesName());
		 adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 spinner.setAdapter(adapter);
		 // A tap is routed through the handler as clickspiner, so the device list can be fetched
		 // first when it is not loaded yet.
		 spinner.setOnClickMyListener(new CanClickSpinner.OnClickMyListener() {
			
			@Override
			public void onClick() {
				Message msg = new Message();
				msg.obj = "";
				msg.what = clickspiner;
				handler.sendMessage(msg);
			}
		});
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The spinner's own face always shows the device label. The chosen name goes into
				// the title instead, indexed the same way getDevicesName builds its array.
				parent.setVisibility(View.GONE);
				TextView v = (TextView)view;
				v.setText(R.string.device);
				v.setTextColor(textcolor);
				parent.setVisibility(View.VISIBLE);
				title.setText(getDevicesName()[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		addView(view);
	}

	private void initDataPick()
	{
		LayoutInflater layoutInflater = (LayoutInflater) AppEngine.getInstance()
				.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.datepicklayout_result, null);
		datepicker = (Button)view.findViewById(R.id.date);
		
		
		datepicker.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				createDateDialog();
			}
		});
		// The date button starts at today's date, formatted by OtherUtils.dateToString.
		datepicker.setText(OtherUtils.dateToString(new Date()));
		startspinner = (Spinner) view.findViewById(R.id.starttime);
		ArrayAdapter<String> starttimeadapter = new ArrayAdapter<String>(AppEngine.getInstance().getContext(), android.R.layout.simple_spinner_item, OtherUtils.getTime());
		
	 	starttimeadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	 	startspinner.setSelection(0);	 	
	 	startspinner.setAdapter(starttimeadapter);
	 	 startspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					TextView  tv = (TextView)view;
					tv.setGravity(Gravity.RIGHT);
					
					parent.setVisibility(View.VISIBLE);
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
	 		endtimespinner = (Spinner) view.findViewById(R.id.endtime);
		ArrayAdapter endtimeadapter = new ArrayAdapter(AppEngine.getInstance().getContext(), android.R.layout.simple_spinner_item, OtherUtils.getTime());
		
		endtimeadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		endtimespinner.setSelection(24,true);
		endtimespinner.setAdapter(endtimeadapter);
		endtimespinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				TextView  tv = (TextView)view;
				tv.setGravity(Gravity.RIGHT);
				parent.setVisibility(View.VISIBLE);
				
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		ImageView iv = (ImageView)view.findViewById(R.id.search);
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Start must come strictly before end, compared by spinner position, so equal
				// positions are also rejected.
				if(startspinner.getSelectedItemPosition()>=endtimespinner.getSelectedItemPosition())
				{
					MyToast.makeText(R.string.timeerror).show();
				}else
				{
					// Clears the rows on screen before the new reply arrives.
					listadapter.setList(null);
					starttime = datepicker.getText()+" "+OtherUtils.getTime()[startspinner.getSelectedItemPosition()]+":00";
					// Position 24 stands for end of day. Any other position p gives the date text,
					// a space, the p-th hour entry and ":00".
					if(endtimespinner.getSelectedItemPosition() ==24)
						{
						endtime = datepicker.getText()+" 23:59:59";
						}else
						{endtime = datepicker.getText()+" "+OtherUtils.getTime()[endtimespinner.getSelectedItemPosition()]+":00";
				}
					// Position 0 is the all-devices entry, so spinner position p maps to channel
					// p-1, because getDevicesName puts that entry first.
					if(spinner.getSelectedItemPosition() ==0)
						{channelsip = null;
					}else
					{
						channelsip = DeviceListModel.getInstance().getFrontendResult().getFrontendChannelArr()[spinner.getSelectedItemPosition()-1].getSipUid();
					}
				
				NetUtil.openLoaddialog();
				// The observer is set again before each request, so the reply comes back to this
				// window.
				AlertSeachModel.getInstance().setObserver(AlertSearchResultWindow.this);
				AlertSeachModel.getInstance().requestAlertSearchList(
						LoginModel.getInstance().getUserName(),
						LoginModel.getInstance().getUserInfo().getValidateToken(),
						page, channelsip, starttime, endtime);
				}
			}
		});
		
		addView(view);
	}
	
	private void initAlertList()
	{
		lv = new ListView(AppEngine.getInstance().getContext());
		lv.setDivider(new ColorDrawable(AppEngine.getInstance().getResource().getColor(R.color.listlinecolor)));
		lv.setDividerHeight(1);
		lv.setCacheColorHint(0);
		LayoutInflater layoutInflater = (LayoutInflater) AppEngine.getInstance()
				.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Header and footer are both inflated from the moredata layout. Their progress bars go to
		// the adapter, which also receives the list's scroll events.
		View moreView = layoutInflater.inflate(R.layout.moredata, null);
		ProgressBar pg = (ProgressBar)moreView.findViewById(R.id.pg);
		lv.addFooterView(moreView);
		View headView = layoutInflater.inflate(R.layout.moredata, null);
		ProgressBar headpg =(ProgressBar) headView.findViewById(R.id.pg);
		lv.addHeaderView(headView);
		// The list starts with whatever alerts the search model already holds.
		list = AlertSeachModel.getInstance().geAlerts();
		// Click handler given to the adapter for views inside the rows. The view's tag picks the
		// alarm and decides its getsd flag; clicks are ignored while the adapter is loading.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (listadapter.isLoading()) {
					
				} else {
					int position=0;
					boolean isyuntouch = false;
					// A String tag "0" means item 0 with getsd forced false. An Integer tag is a
					// position whose sign matters. With no tag, item 0 is used.
					if(v.getTag()!=null)
					{
						if(v.getTag().equals("0"))
						{
							position = 0;
						isyuntouch = true;
						}else
						{
							position = (Integer)v.getTag();
						}
					
					}
					LogUtil.d("position"+position);
					
					// The absolute value picks the item, so tags -3 and 3 both open item 3; a
					// negative tag then forces getsd false.
					AlarmMessage am =(AlarmMessage) listadapter.getItem(Math.abs(position));
					// An alarm without its own sip uid takes the current search channel, which is
					// null when all devices were searched.
					if(am.getSipUid()==null) am.setSipUid(channelsip);
					LogUtil.d(am.getHasRecord());
					if (am != null&&(am.getHasRecord()==1||am.getHasSdRecord()==1)) {
						if(position<0)
						{
							am.setGetsd(false);
						}else
						{
							// For a non-negative Integer tag, getsd is true exactly when
							// hasSdRecord is 1, whatever hasRecord is. For example, tag 5 with
							// hasRecord 1 and hasSdRecord 0 gives false.
							if(isyuntouch)//云视通
							{
								am.setGetsd(false);
							}else if(am.getHasSdRecord()==1&&am.getHasRecord()==1)
							{
								am.setGetsd(true);
							}else if(am.getHasSdRecord()==1)
							{
								am.setGetsd(true);
							}else
							{
								am.setGetsd(false);
							}
						}
						// The alarm object itself is handed to the alert video window.
						WindowManager.getInstance().SwitchToWindow(
								WindowManager.WINOWID_ALERTVIDEO,am);
					} else {
						MyToast.makeText(R.string.alerthasnovideo)
								.show();
					}

				}
			}
		};
		listadapter = new AlertListAdapter(AppEngine.getInstance().getContext(),list,pg,headpg,false,listener);
		lv.setAdapter(listadapter);
		lv.setOnScrollListener(listadapter);
		LinearLayout.LayoutParams listtp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		addView(lv,listtp);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtil.d(position);
				// The header and footer rows hold no alarm and are ignored, as are taps while
				// loading.
				if (listadapter.isLoading() || parent.getItemAtPosition(position) == null) {
					
				} else {
					
					
					// Adding a header makes ListView wrap the adapter, so getItemAtPosition
					// already accounts for the header row.
					AlarmMessage am =(AlarmMessage) parent.getItemAtPosition(position);
					if(am.getSipUid()==null) am.setSipUid(channelsip);
					LogUtil.d(am.getAlarmTime());
					LogUtil.d(am.getAlarmMemo());
					LogUtil.d(am.getNickname());
					LogUtil.d(am.getTypeName());
					LogUtil.d(am.getHasRecord());
					if (am != null&&(am.getHasRecord()==1||am.getHasSdRecord()==1)) {
						// For a row tap, getsd follows hasSdRecord alone.
						if(am.getHasSdRecord() == 1)
						{
							am.setGetsd(true);
						}else
						{
							am.setGetsd(false);
						}
						WindowManager.getInstance().SwitchToWindow(
								WindowManager.WINOWID_ALERTVIDEO,am);
					} else {
						MyToast.makeText(R.string.alerthasnovideo)
								.show();
					}

				}
			}
		});
		
	}

	
	@Override
	public void release() {
		adapter=null;
		spinner = null;
		channelsip = null;
		starttime  = null;
		endtime = null;
		endtimespinner = null;
		title = null;
		lv = null;
		startspinner = null;
		if(listadapter!=null)
		{
			listadapter.release();
			listadapter = null;
		}
		// This also releases the shared search model that this window registered as observer on;
		// a reply already queued for the handler would find it gone, so it is dropped.
		handler.removeCallbacksAndMessages(null);
		AlertSeachModel.getInstance().release();
		super.release();
	}
	@Override
	public void onClick(View v) {
		
	}
	/**
	 * The picker opens at today's date, not at the date on the button. The chosen day is written
	 * back as year-MM-dd unless OtherUtils.DateCompare returns true for it, in which case a date
	 * error toast is shown.
	 */
	private void createDateDialog() {
		final Calendar calendar = Calendar.getInstance();
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker arg0, int year, int monthOfYear,
					int dayOfMonth) {
				String curMon;
				// DatePicker months are zero-based, so one is added and single digits are
				// zero-padded: month index 2 becomes "03".
				if((monthOfYear + 1) <10)
				{
					
					curMon = "0"+(monthOfYear + 1)+"";
				}else
				{
					curMon = (monthOfYear + 1)+"";
				}
				curMon=curMon.toString();
				
				String curday;
				// The test holds for days 1 to 9, so day 9 becomes "09" and day 10 stays "10".
				if((dayOfMonth+1)<=10)
				{
					curday = "0"+dayOfMonth;
				}else
				{
					curday = dayOfMonth+"";
				}
				String text = year+"-" + curMon  + "-" + curday;
				if(OtherUtils.DateCompare(text))
				{
					MyToast.makeText(R.string.dateerror).show();
					
				}else
					{
					datepicker.setText(text);
				}
			}
		};
		new DatePickerView(AppEngine.getInstance().getContext(),listener,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)).myShow();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	private String[] getDevicesName()
	{
		String[] devicestring = null;
		Frontend[] fe =null; 
		if(DeviceListModel.getInstance().getFrontendResult()!=null){
			 fe = DeviceListModel.getInstance().getFrontendResult().getFrontendChannelArr();
		}
		devicestring = new String[fe!=null?fe.length+1:1];
		for(int i =0;i<devicestring.length;i++)
		{
			if(i == 0)
			{
				devicestring[i] = AppEngine.getInstance().getResource().getString(R.string.alldevice);
				
			}else
			{
				devicestring[i] = fe[i-1].getFrontendName();
			}
			
		}
		return devicestring;
	}
	
	@Override
	public boolean onBackEvent() {
		return false;
	}
	/**
	 * Called by the models. It only posts a message, so the widgets are changed on the handler's
	 * thread. Index 0 means success, and any event other than getdevicelist is treated as an alert
	 * search reply.
	 */
	@Override
	public void handleEvent(int index, String str, int event) {
		// If handler is still null, it waits 100 ms once and then carries on without checking
		// again.
		if (handler == null) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if(event == ModelBase.getdevicelist)
		{
			if(index ==0 )
			{
				Message msg = new Message();
				msg.obj =str;
				msg.what = getdevicesucc;
				handler.sendMessage(msg);
			}else
			{
				Message msg = new Message();
				msg.obj =str;
				msg.what = getdevicesfail;
				handler.sendMessage(msg);
				
			}
		}else
		{
			if(index ==0 )
			{
				Message msg = new Message();
				msg.obj =str;
				msg.what = getalertsucc;
				handler.sendMessage(msg);
			}else
			{
				Message msg = new Message();
				msg.obj =str;
				msg.what = getalertfail;
				handler.sendMessage(msg);
				
			}
		}
	
	}
	/**
	 * Created without an explicit looper, so it binds to the looper of the thread that builds the
	 * window, and handleMessage runs there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int index = msg.what;
			String tip  = (String)msg.obj;
			if(index ==getalertsucc)
			{
				// A delivered reply can still carry a nonzero result code. That case is handled
				// like a failure but shows the generic network error text. nextrequestnotify gets
				// false after a good reply and true after any failure.
				if(AlertSeachModel.getInstance().getAlarmQueryResult().getResultCode()==0)
				{
				LogUtil.d(AlertSeachModel.getInstance().geAlerts().size());
						listadapter.setList(AlertSeachModel.getInstance().geAlerts());
						listadapter.notifyRefresh();
					AlertSeachModel.getInstance().nextrequestnotify(false);
			}else
			{
					AlertSeachModel.getInstance().nextrequestnotify(true);
					listadapter.removeFooterView();
					MyToast.makeText(R.string.neterror).show();

			}
				// The loading dialog is closed whether or not the result code was 0.
				NetUtil.closeLoaddialog();
			}else if(index ==getalertfail)
			{
				AlertSeachModel.getInstance().nextrequestnotify(true);
				listadapter.removeFooterView();
				MyToast.makeText(tip).show();
				NetUtil.closeLoaddialog();
			}else if(index ==getdevicesfail)
			{
				MyToast.makeText(tip).show();
				NetUtil.closeLoaddialog();
			}else if(index==getdevicesucc)
			{
				
					Frontend[] fe = DeviceListModel.getInstance().getFrontendResult().getFrontendChannelArr();
					String[] ss = new String[fe.length];
					// The adapter is rebuilt from the freshly loaded device names, then the
					// dropdown is opened so the tap that started the load still shows the list.
					adapter = new ArrayAdapter<String>(
							AppEngine.getInstance().getContext(),
							android.R.layout.simple_spinner_item,
							getDevicesName());
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner.setAdapter(adapter);
					spinner.performClick();
				NetUtil.closeLoaddialog();
			}else if (index == clickspiner) {
				// With no device result yet, this tap only starts the fetch, and the getdevicesucc
				// message opens the dropdown later. Otherwise the dropdown opens at once.
				if(DeviceListModel.getInstance().getFrontendResult() == null){
					
					  NetUtil.openLoaddialog();
					  
					  DeviceListModel.getInstance().setObserver(AlertSearchResultWindow.this);
					  DeviceListModel.getInstance().requestDeviceList(LoginModel.getInstance().getUserName(), LoginModel.getInstance().getUserInfo().getValidateToken());
					  
				}else
				{
					spinner.performClick();
				}
			}
		}
	};
}
