/*
 * Singleton model that requests a user's details with name and token and binds the reply to
 * UserPackageResult. Before binding, the key ProductPackageList in the JSON text is rewritten as
 * productPackageList. requestUserDetail stores both values before getSoapObject reads them.
 * release clears them, the result and the static instance.
 */
package com.fenvizo.monitor.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvizo.monitor.dataobject.UserPackageResult;
import com.fenvizo.monitor.util.LogUtil;
import com.fenvizo.monitor.util.StringUtils;

import org.ksoap2.serialization.SoapObject;

public class UserDetailModel extends ModelBase {
	private static UserDetailModel instance;
	private String username,token;
	private UserPackageResult upr;
	
	public static UserDetailModel getInstance(){
		if(instance==null){
			instance=new UserDetailModel();
		}
		return instance;
	}
	
	public UserPackageResult getUserPackageResult(){
		return upr;
	}

	@Override
	public SoapObject getSoapObject() {
		SoapObject sob = new SoapObject(
				"http://main.webservice.example", userdetailMethod);
		sob.addProperty("in0", username);
		sob.addProperty("in1", token);
		return sob;
	}
	
	public void requestUserDetail(String username,String token){
		this.username=username;
		this.token=token;

		LogUtil.d(username);
		
		// The request is built from the fields assigned just above.
		doRequset(userdetailevent, userdetailMethod, getSoapObject());
	}

	@Override
	public int clientInputStream(int what, SoapObject sob) {
		LogUtil.d(sob.toString());
		// Stays -100 when binding yields null; otherwise it is the server's result code.
		int resultcode = -100;
		String data = sob.getProperty(0).toString();
		JSONObject jobj = JSON.parseObject(data.toString());
				
		// the service sends the list key capitalized; lower it to match the bean property
		String tmp=StringUtils.replaceString(jobj.toString(),"ProductPackageList","productPackageList");
		upr= JSON.parseObject(tmp,UserPackageResult.class);
		if (upr!= null) {
			resultcode = this.upr.getResultCode();
		}
		return resultcode;
	}

	@Override
	public void release() {
		username=null;
		token=null;
		upr=null;
		ho=null;
		instance=null;
	}

}
