/*
 * Singleton model that asks the server for the room (locate) list and binds the reply to
 * RoomResult. requestRoomList always sends a fetch: function "GET", location 0 and an empty
 * remark. getList then filters the cached locate list down to entries that have a remark. release
 * clears the request fields, the result and the static instance.
 */
package com.fenvizo.monitor.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvizo.monitor.dataobject.IrLocate;
import com.fenvizo.monitor.dataobject.RoomResult;
import com.fenvizo.monitor.util.LogUtil;
import com.fenvizo.monitor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class RoomModel extends ModelBase {
	private static RoomModel instance;
	private String username, token, authName, function, remark;
	private int location;
	RoomResult rr;

	public static RoomModel getInstance() {
		if (instance == null) {
			instance = new RoomModel();
		}
		return instance;
	}

	public RoomResult getRoomResult() {
		return rr;
	}
	
	public List<IrLocate> getList(){
		// Returns null when there is no reply yet, no list, or an empty list.
		if (rr == null || rr.getLocateList() == null ||rr.getLocateList().size()==0) {
			return null;
		}else{
			List<IrLocate> list=rr.getLocateList();
			
			List<IrLocate> templist=new ArrayList<IrLocate>();
			// Keeps only entries whose remark StringUtils.isEmpty does not report as empty. For
			// example, three locates with remarks "Hall", "" and "" give a list of one.
			for(int i=0;i<list.size();i++){
				if(!StringUtils.isEmpty(list.get(i).getLocateRemark())){
					templist.add(list.get(i));
				}
			}
			// When every entry is filtered out, the result becomes null rather than an empty list,
			// so callers see the same null as when there is no data.
			if(templist.size()==0){
				templist=null;
			}
			return templist;
		}
	}

	@Override
	public SoapObject getSoapObject() {
		LogUtil.d(username);
		LogUtil.d(authName);
		LogUtil.d(function);
		LogUtil.d(location);
		LogUtil.d(remark);
		
		
		SoapObject sob = new SoapObject(
				"http://main.webservice.example", getroomlistmethod);
		sob.addProperty("in0", username);
		sob.addProperty("in1", token);
		sob.addProperty("in2", authName);
		sob.addProperty("in3", function);
		sob.addProperty("in4", location);
		// in5 is always sent as 0.
		sob.addProperty("in5", 0);
		sob.addProperty("in6", remark);

		return sob;
	}

	public void requestRoomList(String username, String validateToken,
			String authName) {
		this.username = username;
		this.token = validateToken;
		this.authName = authName;
		// getSoapObject reads these fixed values, so they must be set before the request is built.
		this.function = "GET";
		location = 0;
		remark = "";

		doRequset(getroomlist, getroomlistmethod, getSoapObject());
	}

	@Override
	public int clientInputStream(int what, SoapObject sob) {
		LogUtil.d(sob.toString());
		// Stays -100 when binding yields null; otherwise it is the server's result code.
		int resultcode = -100;
		String data = sob.getProperty(0).toString();
		JSONObject jobj = JSON.parseObject(data.toString());

		rr = JSON.parseObject(jobj.toString(), RoomResult.class);
		if (rr != null) {
			resultcode = rr.getResultCode();
		}
		return resultcode;
	}

	@Override
	public void release() {
		username = null;
		token = null;
		function = null;
		remark = null;
		rr = null;
		ho = null;
		instance = null;
	}

}
