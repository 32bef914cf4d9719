/*
 * Singleton model that sends one SOAP call to either read or write a state value and binds the
 * reply to SetStateResult. requestGetOrSetState stores all its arguments before getSoapObject
 * reads them. It then picks the event id from the function text, so the caller can tell a get
 * reply from a set reply. release clears the stored values, the result and the static instance.
 */
package com.fenvizo.monitor.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvizo.monitor.dataobject.SetStateResult;
import com.fenvizo.monitor.util.LogUtil;

import org.ksoap2.serialization.SoapObject;

public class SettingModel extends ModelBase{
	private static SettingModel instance;
	private String username,token,authName,funtion;
	private int states;
	
	SetStateResult ssr;
	
	public static SettingModel getInstance(){
		if(instance==null){
			instance=new SettingModel();
		}
		return instance;
	}
	
	public SetStateResult getSetStateResult(){
		return ssr;
	}
	
	@Override
	public SoapObject getSoapObject() {
		SoapObject sob = new SoapObject(
				"http://main.webservice.example",setorgetstatemethod);
		sob.addProperty("in0", username);
		sob.addProperty("in1", token);
		sob.addProperty("in2", authName);
		sob.addProperty("in3", funtion);
		sob.addProperty("in4", states);
		return sob;
	}

	public void requestGetOrSetState(String username, String token, String authName,String funtion,int states){
		this.username=username;
		this.token=token;
		this.authName=authName;
		this.funtion=funtion;
		this.states=states;

		LogUtil.d(username);
		LogUtil.d(authName);
		LogUtil.d(funtion);
		LogUtil.d(states);
		
		// Only the exact text "SET" selects setstateevent; anything else, such as "GET" or "set",
		// is reported as getstateevent. A null funtion throws a NullPointerException at the equals
		// call.
		int request=getstateevent;
		if(funtion.equals("SET")){
			request=setstateevent;
		}
		doRequset(request, setorgetstatemethod, getSoapObject());
	}
	
	@Override
	public int clientInputStream(int what, SoapObject sob) {
		// Get and set replies share this parser and both overwrite ssr. The code stays -100 when
		// binding yields null.
		int resultcode = -100;
		String data = sob.getProperty(0).toString();
		JSONObject jobj = JSON.parseObject(data.toString());
		
		LogUtil.d(jobj.toString());
		ssr= JSON.parseObject(jobj.toString(),SetStateResult.class);
		if (ssr!= null) {
			resultcode = this.ssr.getResultCode();
		}
		return resultcode;
	}
	
	@Override
	public void release() {
		username=null;
		token=null;
		authName=null;
		funtion=null;
		ho=null;
		ssr=null;
		instance=null;
	}
}
