/*
 * Singleton model for the devices of one room: it fetches the device list for a location, queries
 * a device's state, and sends a set-state command, parsing replies into SmartDeviceResult or
 * DeviceStatusResult. requestRoomDevice stores username, token, authName and locateId, and both
 * state requests reuse those stored credentials, so it has to run first. Otherwise the state
 * requests send whatever values are left over, which are null after release. clientInputStream
 * routes only requestroomdevice to the list parser and sends every other event to the status
 * parser. release drops all cached values and the static instance.
 */
package com.fenvizo.monitor.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvizo.monitor.dataobject.DeviceStatusResult;
import com.fenvizo.monitor.dataobject.SmartDevice;
import com.fenvizo.monitor.dataobject.SmartDeviceResult;
import com.fenvizo.monitor.util.LogUtil;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class RoomDeviceModel extends ModelBase {
	private static RoomDeviceModel instance;
	private String username, token, authName,devAddr,command;
	private int locateId,type;
	
	private String p1, p2 ;
	SmartDeviceResult  sdr;
	DeviceStatusResult dsr;
	
	public static RoomDeviceModel getInstance(){
		if(instance==null){
			instance=new RoomDeviceModel();
		}
		return instance;
	}
	
	/**
	 * True only when the p2 last passed to requestsetroomdevicestate is exactly "1"; null or any
	 * other text gives false.
	 */
	public boolean islearning(){
		return p2!=null&&p2.equals("1");
	}
	
	public List<SmartDevice> getRoomDeviceList(){		
		// Null until a device-list reply has been parsed, and again after release.
		return (sdr==null)?null:sdr.getDevList();
	}

	public DeviceStatusResult getDeviceStatusResult(){
		return dsr;
	}
	
	@Override
	public SoapObject getSoapObject() {
		SoapObject sob = new SoapObject(
				"http://main.webservice.example", roomdevicemethod);
		sob.addProperty("in0", username);
		sob.addProperty("in1", token);
		sob.addProperty("in2", authName);
		// in3 and in5 are always sent as 0; only the credentials and locateId vary.
		sob.addProperty("in3", 0);
		sob.addProperty("in4", locateId);
		sob.addProperty("in5", 0);
		return sob;

	}

	public void requestRoomDevice(String username, String validateToken,
			String authname,int locateId) {
		this.username = username;
		this.token = validateToken;
		this.authName = authname;
		this.locateId=locateId;
		doRequset(requestroomdevice, roomdevicemethod, getSoapObject());
	}
	
	public void requestroomdevicestate(String dev,String command){
		this.devAddr=dev;
		this.command=command;
		// username, token and authName are not set here; they come from the last requestRoomDevice
		// call.
		doRequset(requestroomdevicestate, roomdevicestatemethod, getStateSoapObject());
	}
	
	public void requestsetroomdevicestate(int type,String devadd,String command,String p1,String p2){
		this.type=type;
		this.command=command;
		this.devAddr=devadd;
		this.p1=p1;
		this.p2=p2;
		// p1 and p2 stay in the fields after the request, and islearning reads p2 from there
		// later.
		doRequset(requestsetroomdevicestate, roomdevicesetstatemethod, getSetStateSoapObject());
	}
	
	private SoapObject getSetStateSoapObject() {
		SoapObject sob = new SoapObject(
				"http://main.webservice.example", roomdevicesetstatemethod);
		sob.addProperty("in0", username);
		sob.addProperty("in1", token);
		sob.addProperty("in2", authName);
		sob.addProperty("in3", devAddr);
		sob.addProperty("in4", type);
		sob.addProperty("in5", command);
		sob.addProperty("in6", p1);
		sob.addProperty("in7", p2);
		
		return sob;
	}

	private SoapObject getStateSoapObject() {
		SoapObject sob = new SoapObject(
				"http://main.webservice.example", roomdevicestatemethod);
		sob.addProperty("in0", username);
		sob.addProperty("in1", token);
		sob.addProperty("in2", authName);
		sob.addProperty("in3", devAddr);
		sob.addProperty("in4", command);
		
		return sob;
	}

	@Override
	public int clientInputStream(int what, SoapObject sob) {
		// Any other event id, including both state requests, is parsed as a device status.
		if(what==requestroomdevice){
			return parseDeviceList(sob);
		}
		
		return parseDeviceStatus(sob);
	}

	private int parseDeviceList(SoapObject sob) {
		LogUtil.d(sob.toString());
		// Stays -100 when binding yields null; otherwise it is the server's result code.
		int resultcode = -100;
		String data = sob.getProperty(0).toString();
		JSONObject jobj = JSON.parseObject(data.toString());

		sdr = JSON.parseObject(jobj.toString(), SmartDeviceResult.class);
		if (sdr != null) {
			resultcode = sdr.getResultCode();
		}
		return resultcode;
	}
	private int parseDeviceStatus(SoapObject sob) {
		LogUtil.d(sob.toString());
		int resultcode = -100;
		String data = sob.getProperty(0).toString();
		JSONObject jobj = JSON.parseObject(data.toString());

		// Replies to both the state query and the set-state command overwrite dsr, so the latest
		// reply of either kind is what getDeviceStatusResult returns.
		dsr = JSON.parseObject(jobj.toString(), DeviceStatusResult.class);
		if (dsr!= null) {
			resultcode = dsr.getResultCode();
		}
		return resultcode;
	}

	@Override
	public void release() {
		p1=null;
		p2=null;
		ho=null;
		username=null;
		token=null;
		authName=null;
		devAddr=null;
		sdr=null;
		dsr=null;
		instance=null;
		
		
	}

}
