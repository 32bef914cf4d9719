/*
 * Singleton model that asks whether an app update exists. It sends AppEngine.versionName with the
 * user's name and token, and binds the reply to CheckResult. requestUpdate stores the credentials
 * before getSoapObject reads them. release clears the credentials and the static instance.
 */
package com.fenvizo.monitor.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvizo.monitor.dataobject.CheckResult;
import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.util.LogUtil;

import org.ksoap2.serialization.SoapObject;

public class UpdateModel extends ModelBase {
	private static UpdateModel instance;
	private String username, token;
	CheckResult cr;

	public static UpdateModel getInstance(){
		if(instance==null){
			instance=new UpdateModel();
		}
		return instance;
	}
	
	public CheckResult getCheckResult() {
		return cr;
	}
	
	@Override
	public SoapObject getSoapObject() {
		SoapObject sob = new SoapObject(
				"http://main.webservice.example", updatemethod);
		// The version is read from the static AppEngine.versionName when the request is built; the
		// caller does not pass it.
		sob.addProperty("in0", AppEngine.versionName);
		sob.addProperty("in1", username);
		sob.addProperty("in2", token);

		return sob;
	}
	
	public void requestUpdate(String username, String validateToken){
		this.username = username;
		this.token = validateToken;
		
		// getSoapObject reads the two fields just set, so the assignments must come first.
		doRequset(requestupdate, updatemethod, getSoapObject());
	}

	@Override
	public int clientInputStream(int what, SoapObject sob) {
		// Stays -100 when binding yields null; otherwise it is the server's result code.
		int resultcode = -100;
		String data = sob.getProperty(0).toString();
		JSONObject jobj = JSON.parseObject(data.toString());
		
		LogUtil.d(jobj.toString());
		cr = JSON.parseObject(jobj.toString(),CheckResult.class);
		if (cr!= null) {
			resultcode = this.cr.getResultCode();
		}
		return resultcode;
	}
	
	@Override
	public void release() {
		username=null;
		token=null;
		ho=null;
		instance=null;
	}
}
