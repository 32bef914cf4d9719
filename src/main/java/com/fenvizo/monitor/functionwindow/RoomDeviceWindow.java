/*
 * Shows one room's smart devices as a list, lets the user change rooms from a title-bar spinner,
 * and opens a control dialog suited to each device kind. Requests go through the RoomDeviceModel
 * singleton. Results come back through handleEvent, which wraps each one in a Message for handler.
 * handler then refreshes the list, shows a dialog or toast, and closes the load dialog opened
 * before the request. listindex is shared state: click handlers set it before opening a dialog or
 * sending a request, and dialog buttons and the state-query result read it later to find the
 * device in list.
 */
package com.fenvizo.monitor.functionwindow;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvizo.monitor.adapter.RoomDeviceListAdapter;
import com.fenvizo.monitor.adapter.kaiguanListAdapter;
import com.fenvizo.monitor.dataobject.IrLocate;
import com.fenvizo.monitor.dataobject.SmartDevice;
import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.engine.WindowManager;
import com.fenvizo.monitor.httpEngine.HandleObserver;
import com.fenvizo.monitor.listener.ButtonListener;
import com.fenvizo.monitor.model.LoginModel;
import com.fenvizo.monitor.model.ModelBase;
import com.fenvizo.monitor.model.RoomDeviceModel;
import com.fenvizo.monitor.model.RoomModel;
import com.fenvizo.monitor.ui.MyToast;
import com.fenvizo.monitor.util.LogUtil;
import com.fenvizo.monitor.util.NetUtil;
import com.drasalor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能名称 ：房间的设备列表
 * 功能描述 ：房间的设备列表
 */
public class RoomDeviceWindow extends BaseWindow implements HandleObserver{

	RadioGroup rg1;
	RadioGroup rg2;
	RadioButton rb1;
	RadioButton rb2;
	Spinner spinner;
	TextView title;
	RoomDeviceListAdapter listadapter;
	kaiguanListAdapter kaiguanlistadapter;
	/**
	 * Position in list of the device the open dialog or pending state query refers to; it indexes
	 * whatever list holds at the time it is read.
	 */
	private int listindex;
	/**
	 * Position of the shown room in RoomModel's list, which is also its position in the spinner
	 * and in getRoomName's array.
	 */
	private int roomindex;
	/**
	 * Negative codes used as Message.what between handleEvent and handler, one success/failure
	 * pair for each of the three request kinds.
	 */
	private final int EVENT_ROODEVICE_SUCC=-1;//查询
	private final int EVENT_ROODEVICE_FAIL=-2;
	private final int EVENT_ROODEVICE_STATE_SUCC=-3;
	private final int EVENT_ROODEVICE_STATE_FAIL=-4;
	private final int EVENT_ROODEVICE_SET_STATE_SUCC=-5;
	private final int EVENT_ROODEVICE_SET_STATE_FAIL=-6;
	/**
	 * The single control dialog currently on screen, or null; each show method dismisses the old
	 * one before creating a new one.
	 */
	Dialog tipDialog;
	/**
	 * ob must be an Integer room position that is valid for RoomModel's list. spinner and title
	 * are assigned in initTitleBar and must already be set here.
	 */
	public RoomDeviceWindow(Context context,Object ob) {
		super(context,ob);
		
		roomindex=(Integer)ob;
		// roomindex is set before the selection changes, so when onItemSelected fires with this
		// same position its roomindex check skips a second device request.
		spinner.setSelection(roomindex);
		// Registers before requesting so the reply reaches this window's handleEvent.
		RoomDeviceModel.getInstance().setObserver(this);
		int relid=RoomModel.getInstance().getList().get(roomindex).getRelId();
		NetUtil.openLoaddialog();
		RoomDeviceModel.getInstance().requestRoomDevice(LoginModel.getInstance().getUserName(), 
				LoginModel.getInstance().getUserInfo().getValidateToken(),
				LoginModel.getInstance().getUserInfo().getCenterDevice(),relid);
		title.setText(getRoomName()[roomindex]);
	}
	/**
	 * Drops view, list and dialog references and lets both adapters release their own resources
	 * before the base class releases its own.
	 */
	@Override
	public void release() {
		rg1=null;
		rg2=null;
		rb1=null;
		rb2=null;
		spinner=null;
		title=null;
		if(list!=null){
			list=null;
		}
		if(listadapter!=null){
			listadapter.release();
			listadapter=null;
		}
		if(kaiguanlistadapter!=null){
			kaiguanlistadapter.release();
			kaiguanlistadapter=null;
		}
		tipDialog=null;
		super.release();
	}
	
	/**
	 * Registers this window again when it becomes active, so replies to requests sent afterwards
	 * come to handleEvent here.
	 */
	@Override
	public void onBackActive() {
		RoomDeviceModel.getInstance().setObserver(this);
	}
	/**
	 * Dismisses the current control dialog if it is showing and forgets it; a later show method
	 * builds a fresh one.
	 */
	private void closedialog(){
		if(tipDialog!=null){
		if(tipDialog.isShowing()){
			tipDialog.dismiss();
		}
		tipDialog=null;
		}
	}
	/**
	 * Handles the six curtain-dialog buttons that showChuanglianDialog binds to this. The device
	 * comes from listindex as set when the dialog opened.
	 */
	@Override
	public void onClick(View view) {
		int id=view.getId();
		SmartDevice sd=list.get(listindex);
		switch (id) {
		// Each button sends its own command string; the trailing "1" is for the first button group
		// and "2" for the chuanglianr group, which sends the same three commands.
		case R.id.kai:
			NetUtil.openLoaddialog();
			RoomDeviceModel.getInstance().requestsetroomdevicestate(sd.getType(),sd.getDevAddr(),"13",
					String.valueOf(sd.getType()),"1");
			closedialog();
			break;
			case R.id.guan:
				NetUtil.openLoaddialog();
				RoomDeviceModel.getInstance().requestsetroomdevicestate(sd.getType(),sd.getDevAddr(),"14",
						String.valueOf(sd.getType()),"1");
				closedialog();
			break;
			case R.id.stop:
				NetUtil.openLoaddialog();
				RoomDeviceModel.getInstance().requestsetroomdevicestate(sd.getType(),sd.getDevAddr(),"15",
						String.valueOf(sd.getType()),"1");
				closedialog();
			break;
			case R.id.kair:
				NetUtil.openLoaddialog();
				RoomDeviceModel.getInstance().requestsetroomdevicestate(sd.getType(),sd.getDevAddr(),"13",
						String.valueOf(sd.getType()),"2");
				closedialog();
			break;
			case R.id.guanr:
				NetUtil.openLoaddialog();
				RoomDeviceModel.getInstance().requestsetroomdevicestate(sd.getType(),sd.getDevAddr(),"14",
						String.valueOf(sd.getType()),"2");
				closedialog();
			break;
			case R.id.stopr:
				NetUtil.openLoaddialog();
				RoomDeviceModel.getInstance().requestsetroomdevicestate(sd.getType(),sd.getDevAddr(),"15",
						String.valueOf(sd.getType()),"2");
				closedialog();
			break;
		default:
			break;
		}
		
	}

	/**
	 * Returns false so touch events are not consumed here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		return false;
	}
	/**
	 * textsize must be set before initTitleBar, which applies it to the title.
	 */
	@Override
	public void init() {
		textsize=AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.titletextsize);
		initTitleBar();
		initDeviceList();
	}
	/**
	 * Builds the title bar: a back icon that calls AppEngine.onBack, the room-name title, and a
	 * spinner of room names used to switch rooms.
	 */
	private void initTitleBar(){
		LayoutInflater inflater = (LayoutInflater) AppEngine.getInstance().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view=inflater.inflate(R.layout.videotitlelayout, null);
		ImageView iv=(ImageView) view.findViewById(R.id.icon_left);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppEngine.getInstance().onBack();
			}
		});
		title=(TextView) view.findViewById(R.id.titletext);
		title.setSingleLine(true);
		title.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		title.setText(R.string.roomdevice);
		title.setTextColor(textcolor);
		
		// The spinner's entries come from getRoomName, so entry i matches RoomModel's list entry
		// i.
		spinner=(Spinner) view.findViewById(R.id.rightButton);
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(AppEngine.getInstance().getContext(), android.R.layout.simple_spinner_item, 
				getRoomName());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, 
                    View view, int position, long id) {
                // The selected view's text is replaced by the fixed R.string.room label, so the
                // spinner shows that label and the room name appears in the title instead.
                parent.setVisibility(View.GONE);
                TextView v = (TextView) view; 
                v.setText(R.string.room);
                v.setTextColor(textcolor);
                parent.setVisibility(View.VISIBLE);
                // Reloads only on a real change. For example, with roomindex 2 and the user
                // picking 0, roomindex becomes 0 and room 0's relId is requested; picking 2 again
                // sends nothing.
                if(roomindex!=position){
                	roomindex=position;
                	kiaguanindex=-1;
                	NetUtil.openLoaddialog();
                	int relid=RoomModel.getInstance().getList().get(position).getRelId();
                	RoomDeviceModel.getInstance().requestRoomDevice(LoginModel.getInstance().getUserName(), 
                			LoginModel.getInstance().getUserInfo().getValidateToken(),
            				LoginModel.getInstance().getUserInfo().getCenterDevice(),relid);
                	title.setText(getRoomName()[roomindex]);
                }
            } 
   
            public void onNothingSelected(AdapterView<?> parent) { 
            } 
        });
		this.addView(view);
	}
	/**
	 * Returns the locate remarks in RoomModel order; if the model holds no rooms the array is
	 * empty.
	 */
	private String[] getRoomName(){
		List<IrLocate> il=RoomModel.getInstance().getList();
		String[] room=new String[il.size()];
		for(int i=0;i<room.length;i++){
			room[i]=il.get(i).getLocateRemark();
		}
		return room;
	}
	RadioGroup group;
	CheckBox cb;
	/**
	 * Asks how a type-5 device should be controlled, and can remember the answer under the key
	 * user name plus device address: 1 for radioButton1 (TV window), 2 for the other choice (air
	 * window), -1 when the box is unchecked.
	 */
	private void showHongwaiDialog(){
		if(tipDialog!=null){
			if(tipDialog.isShowing()){
				tipDialog.dismiss();
			}
			tipDialog=null;
		}
		tipDialog=new Dialog(AppEngine.getInstance().getContext());
		tipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//可以去除标题和边框
		tipDialog.setContentView(R.layout.hongwaibanddialog);
		group=(RadioGroup) tipDialog.findViewById(R.id.rg);
		Button bt=(Button)tipDialog.findViewById(R.id.ok);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SmartDevice sd=list.get(listindex);
				// radioButton1 opens the TV control window; any other checked state, including
				// none, opens the air control window.
				if(group.getCheckedRadioButtonId()==R.id.radioButton1){
					WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_TVCTRL, sd);
					if(cb.isChecked()){
						AppEngine.getInstance().getSharedPreferences().edit().putInt(LoginModel.getInstance().getUserName()+sd.getDevAddr(), 1).commit();
					}else{
						// Writing -1 clears any earlier stored choice, so the next plain click
						// shows this dialog again.
						AppEngine.getInstance().getSharedPreferences().edit().putInt(LoginModel.getInstance().getUserName()+sd.getDevAddr(), -1).commit();
					}
				}else{
					WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_AIRCTRL, sd);
					if(cb.isChecked()){
						AppEngine.getInstance().getSharedPreferences().edit().putInt(LoginModel.getInstance().getUserName()+sd.getDevAddr(), 2).commit();
					}else{
						AppEngine.getInstance().getSharedPreferences().edit().putInt(LoginModel.getInstance().getUserName()+sd.getDevAddr(), -1).commit();
					}
				}
				tipDialog.dismiss();
			}
		});
		// cb is looked up after the listener is attached, but before show, so it is set before any
		// OK click can read it.
		cb=(CheckBox) tipDialog.findViewById(R.id.cb);
		tipDialog.show();
	}
	/**
	 * Curtain dialog for type 3 and 4 devices. Its buttons are handled by onClick, which reads
	 * listindex to find the device.
	 */
	private void showChuanglianDialog(){
		if(tipDialog!=null){
			if(tipDialog.isShowing()){
				tipDialog.dismiss();
			}
			tipDialog=null;
		}
		tipDialog=new Dialog(AppEngine.getInstance().getContext());
		tipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//可以去除标题和边框
		tipDialog.setContentView(R.layout.chuanglianctrldialog);
		tipDialog.setCanceledOnTouchOutside(true);
		TextView title=(TextView) tipDialog.findViewById(R.id.title_text);
		title.setText(list.get(listindex).getRemark());
		Button kai=(Button)tipDialog.findViewById(R.id.kai);
		Button guan=(Button)tipDialog.findViewById(R.id.guan);
		Button stop=(Button)tipDialog.findViewById(R.id.stop);
		kai.setOnClickListener(this);
		guan.setOnClickListener(this);
		stop.setOnClickListener(this);
		
		SmartDevice sd=list.get(listindex);
		// slaveInfo must be a decimal integer string; Integer.parseInt throws
		// NumberFormatException otherwise.
		int number=Integer.parseInt(sd.getSlaveInfo());
		View chuanglianr=tipDialog.findViewById(R.id.chuanglianr);
		// Below 2 only the first button group is shown, so the chuanglianr buttons get no listener
		// and stay hidden.
		if(number<2){
			chuanglianr.setVisibility(View.GONE);
		}else{
			chuanglianr.setVisibility(View.VISIBLE);
			Button kair=(Button)tipDialog.findViewById(R.id.kair);
			Button guanr=(Button)tipDialog.findViewById(R.id.guanr);
			Button stopr=(Button)tipDialog.findViewById(R.id.stopr);
			kair.setOnClickListener(this);
			guanr.setOnClickListener(this);
			stopr.setOnClickListener(this);
		}
		tipDialog.show();
	}
	/**
	 * Runs after a successful state query for a type 1 or 6 device. Each of the device's slaveInfo
	 * channels becomes one list row, taken from a bit of the status value.
	 */
	private void showKaiguanControlDialog(){
		if(tipDialog!=null){
			if(tipDialog.isShowing()){
				tipDialog.dismiss();
			}
			tipDialog=null;
		}
		tipDialog=new Dialog(AppEngine.getInstance().getContext());
		tipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//可以去除标题和边框
		tipDialog.setContentView(R.layout.kaiguanctrldialog);
		TextView title=(TextView) tipDialog.findViewById(R.id.title_text);
		title.setText(list.get(listindex).getRemark());
		ListView lv=(ListView) tipDialog.findViewById(R.id.kaiguanlist);
		lv.setDivider(new ColorDrawable(AppEngine.getInstance().getResource().getColor(R.color.listlinecolor)));//列表分割线
		lv.setDividerHeight(1);
		lv.setCacheColorHint(0);
		// devStatus1 must be a decimal integer string, because it is parsed below.
		String state=RoomDeviceModel.getInstance().getDeviceStatusResult().getDevStatus1();
		SmartDevice sd=list.get(listindex);
		int number=Integer.parseInt(sd.getSlaveInfo());
		// With zero channels the method returns before show, so the new dialog stays assigned to
		// tipDialog but is never displayed.
		if(number==0){
			return;
		}
		List<String> kaiguanlist=new ArrayList<String>();
		// Bit i of the status becomes row i, counting from the least significant bit. For example,
		// state "5" is ...0101, and with 3 channels the rows are "1","0","1". More than 32
		// channels would run substring past the start of the 32-character string.
		String value=toFullBinaryString(Integer.parseInt(state));
		LogUtil.d(value);
		for (int i = 0; i < number; i++) {
			LogUtil.d(value.substring(value.length()-1-i,value.length()-i));
			kaiguanlist.add(value.substring(value.length()-1-i,value.length()-i));
		}
		// The last argument is true only for type 6 devices.
		kaiguanlistadapter=new kaiguanListAdapter(AppEngine.getInstance().getContext(),kaiguanlist,sd.getType()==6);
		lv.setAdapter(kaiguanlistadapter);
		Button ok=(Button) tipDialog.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
				SmartDevice sd=list.get(listindex);
				NetUtil.openLoaddialog();
				// Sends command "5" with the states the adapter reports after user edits, then
				// waits for requestsetroomdevicestate to arrive in handleEvent.
				RoomDeviceModel.getInstance().requestsetroomdevicestate(sd.getType(),
						sd.getDevAddr(),"5",String.valueOf(sd.getType()),
						kaiguanlistadapter.getStates());
			}
		});
		tipDialog.show();
	}
    /**
     * Returns all 32 bits with leading zeros, most significant first. 6 gives 29 zeros then "110";
     * -1 gives 32 ones (two's complement).
     */
    public String toFullBinaryString(int num) {   //将十进制整数转换为二进制字符串
        char[] chs = new char[Integer.SIZE];
        for(int i = 0; i < Integer.SIZE; i++) {
            // >> binds tighter than &, so this extracts bit i as 0 or 1 and shifts it to '0' or
            // '1'.
            chs[Integer.SIZE-1-i] = (char)((num>>i & 1) + '0');
        }
        return new String(chs);
    }
	/**
	 * The devices currently listed; replaced from the model on each successful room query.
	 */
	List<SmartDevice> list;
	private void initDeviceList(){
		ListView lv=new ListView(AppEngine.getInstance().getContext());
		lv.setDivider(new ColorDrawable(AppEngine.getInstance().getResource().getColor(R.color.listlinecolor)));//列表分割线
		lv.setDividerHeight(1);
		lv.setCacheColorHint(0);
		// Takes whatever the model holds now; the room request from the constructor refreshes it
		// later through handler.
		list=RoomDeviceModel.getInstance().getRoomDeviceList();
		// Given to RoomDeviceListAdapter. Both handlers treat the clicked view's id as the
		// position in list.
		ButtonListener listener=new ButtonListener() {
			@Override
			public boolean onLongClick(View v) {
				int position=v.getId();
				if(list.get(position).getType()==5){
					listindex=position;
					showHongwaiDialog();
					return true;
				}
				return false;
				
			}
			
			@Override
			public void onClick(View v) {
				int position=v.getId();
				LogUtil.d("ButtonListener"+position);
				LogUtil.d("list"+list.size());
				// Types 1 and 6 first query the device state with "4"; the dialog opens only when
				// EVENT_ROODEVICE_STATE_SUCC arrives. Types 3 and 4 open the curtain dialog at
				// once. Type 5 uses the stored choice. Other types do nothing.
				if(list.get(position).getType()==1||list.get(position).getType()==6){
					kiaguanindex=-1;
					listindex=position;
					NetUtil.openLoaddialog();
					String adr=list.get(position).getDevAddr();
					RoomDeviceModel.getInstance().requestroomdevicestate(adr,"4");
				}else if(list.get(position).getType()==3 || list.get(position).getType()==4 ){
					listindex=position;
					showChuanglianDialog();
				}else if(list.get(position).getType()==5){
					listindex=position;
					int index=AppEngine.getInstance().getSharedPreferences()
					.getInt(LoginModel.getInstance().getUserName()+list.get(position).getDevAddr(), -1);
					// -1 is the default when no choice was stored, and also what is stored when
					// the box was unchecked; 1 opens the TV window, and any other value opens the
					// air window.
					if(index==-1){
						showHongwaiDialog();
					}else{
						if(index==1){
							WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_TVCTRL, list.get(position));
						}else{
							WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_AIRCTRL, list.get(position));
						}
					}
				}
			}
		};
		listadapter=new RoomDeviceListAdapter(AppEngine.getInstance().getContext(), list,listener);
		lv.setAdapter(listadapter);
		LinearLayout.LayoutParams listtp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		addView(lv,listtp);
		
		// The list rows repeat the ButtonListener logic: a long press on a type-5 row always
		// brings back the choice dialog, whatever choice is stored.
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long arg3) {
				
				if(list.get(position).getType()==5){
					listindex=position;
					showHongwaiDialog();
					return true;
				}
				return false;
			}
		});
		// Same branching as ButtonListener.onClick, keyed by the row position instead of a view
		// id.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				LogUtil.d("ButtonListener"+position);
				LogUtil.d("list"+list.size());
				if(list.get(position).getType()==1||list.get(position).getType()==6){
					kiaguanindex=-1;
					listindex=position;
					NetUtil.openLoaddialog();
					String adr=list.get(position).getDevAddr();
					RoomDeviceModel.getInstance().requestroomdevicestate(adr,"4");
				}else if(list.get(position).getType()==3 || list.get(position).getType()==4 ){
					listindex=position;
					showChuanglianDialog();
				}else if(list.get(position).getType()==5){
					listindex=position;
					int index=AppEngine.getInstance().getSharedPreferences()
							.getInt(LoginModel.getInstance().getUserName()+list.get(position).getDevAddr(), -1);
					if(index==-1){
						showHongwaiDialog();
					}else{
						if(index==1){
							WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_TVCTRL, list.get(position));
						}else{
							WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_AIRCTRL, list.get(position));
						}
					}
				}
			}
		});
	}
	@Override
	public boolean onBackEvent() {
		return false;
	}
	private int kiaguanindex=-1;
	
	/**
	 * Created with the no-argument constructor, so messages run on the looper of the thread that
	 * builds this window; the list, dialogs and toasts are touched only from here.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			int index=msg.what;
			String tip=(String)msg.obj;
			switch (index) {
			case EVENT_ROODEVICE_SUCC:
				// list and the adapter are both re-read from the model, so they hold the same data
				// the position-based click handlers index into.
				list=RoomDeviceModel.getInstance().getRoomDeviceList();
				listadapter.setList(RoomDeviceModel.getInstance().getRoomDeviceList());
				listadapter.notifyDataSetChanged();
				break;
			case EVENT_ROODEVICE_FAIL:
				MyToast.makeText(tip).show();
				break;
			case EVENT_ROODEVICE_STATE_SUCC:
				showKaiguanControlDialog();
				break;
			case EVENT_ROODEVICE_STATE_FAIL:
				// A state-query failure shows its reason, except when tip is the hanlogin or
				// timeoutlogin string. The break there leaves the switch, and the load dialog is
				// still closed below.
				if(tip!=null){
					if(tip.equals(AppEngine.hanlogin)||tip.equals(AppEngine.timeoutlogin)){
						break;
					}
				}
				MyToast.makeText(tip).show();
				break;
			case EVENT_ROODEVICE_SET_STATE_SUCC:
				MyToast.makeText(tip).show();
				break;
			case EVENT_ROODEVICE_SET_STATE_FAIL:
				MyToast.makeText(tip).show();
				break;
			default:
				break;
			}
			// Runs for every message, matching each NetUtil.openLoaddialog call made before a
			// request.
			NetUtil.closeLoaddialog();
		}
		
	};
	/**
	 * index 0 means success, and any other value means failure with tip as the reason. An event
	 * outside the three handled kinds posts nothing, so the load dialog stays open.
	 */
	@Override
	public void handleEvent(int index, String tip, int event) {
		// If handler is not yet assigned, this waits 100 ms once and then goes on to post to it
		// anyway.
		if(handler==null){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if(event==ModelBase.requestroomdevice){//平台查询
			if(index==0){ 
				Message msg=new Message();
				msg.obj=tip;
				msg.what=EVENT_ROODEVICE_SUCC;
				handler.sendMessage(msg);
			}else{
				Message msg=new Message();
				msg.obj=tip;
				msg.what=EVENT_ROODEVICE_FAIL;
				handler.sendMessage(msg);
			}
		}else if(event==ModelBase.requestroomdevicestate){
			if(index==0){
				Message msg=new Message();
				msg.obj=tip;
				msg.what=EVENT_ROODEVICE_STATE_SUCC;
				handler.sendMessage(msg);
			}else{
				Message msg=new Message();
				msg.obj=tip;
				msg.what=EVENT_ROODEVICE_STATE_FAIL;
				handler.sendMessage(msg);
			}
		}else if(event==ModelBase.requestsetroomdevicestate){//设置状态
			// A successful set replaces tip with the setsucc string, which handler then shows as a
			// toast.
			if(index==0){
				Message msg=new Message();
				msg.obj=AppEngine.getInstance().getResource().getString(R.string.setsucc);
				msg.what=EVENT_ROODEVICE_SET_STATE_SUCC;
				handler.sendMessage(msg);
			}else{
				Message msg=new Message();
				msg.obj=tip;
				msg.what=EVENT_ROODEVICE_SET_STATE_FAIL;
				handler.sendMessage(msg);
			}
		}
	}

}
