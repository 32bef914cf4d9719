/*
 * Singleton model that sends two SOAP calls, a verification request carrying only the username and
 * a password reset, and turns the JSON text in either reply into a ResultBase. Each request method
 * first stores its arguments in fields, and only then builds the SoapObject from those fields, so
 * the order of assignment and build matters. clientInputStream ignores the event id, so both
 * replies go through parserVerify and overwrite the same rb. release clears the stored values and
 * the static instance, so the next getInstance call creates a new object.
 */
package com.fenvizo.monitor.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvizo.monitor.dataobject.ResultBase;
import com.fenvizo.monitor.util.LogUtil;
import com.fenvizo.monitor.util.StringUtils;

import org.ksoap2.serialization.SoapObject;

public class ResetPasswordModel extends ModelBase {
	private static ResetPasswordModel instance;
	private ResultBase rb;
	private String username,password,oldpassword,pin,token;
	private int flag;
	
	/**
	 * Returns the one shared instance, creating it on the first call or after release has set it
	 * back to null.
	 */
	public static ResetPasswordModel getInstance(){
		if(instance==null){
			instance=new ResetPasswordModel();
		}
		return instance;
	}
	
	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public ResultBase getResultBase() {
		return rb;
	}

	@Override
	public SoapObject getSoapObject() {
		SoapObject sob = new SoapObject(
				"http://main.webservice.example", requestmethod_getverify);
		sob.addProperty("in0", username);

		return sob;
	}

	public void getVirifyRequest(String username) {
		this.username = username;
		// getSoapObject reads the username field, so it must be assigned before this call.
		doRequset(requestmethod_event_getverify, requestmethod_getverify, getSoapObject());
	}

	public void resetPasswordRequest(String username,String oldpass, String password,
			String pin, String token,int flag) {
		// Only the MD5 digests of both passwords are stored and sent, so after a reset call
		// getPassword returns the digest, not the typed text.
		this.oldpassword=StringUtils.Md5(oldpass);
		this.username=username;
		this.password = StringUtils.Md5(password);
		this.token = token;
		this.pin = pin;
		this.flag=flag;
		// getResetSoapObject reads every field set above, which is why all assignments come before
		// the request.
		doRequset(requestmethod_resetpassword, requestmethod_reset, getResetSoapObject());
	}

	public SoapObject getResetSoapObject() {
		SoapObject sob = new SoapObject(
				"http://main.webservice.example", requestmethod_reset);
		sob.addProperty("in0", oldpassword);
		sob.addProperty("in1", password);
		sob.addProperty("in2", pin);
		sob.addProperty("in3", username);
		sob.addProperty("in4", token);
		sob.addProperty("in5", flag);
		return sob;
	}

	@Override
	public int clientInputStream(int what, SoapObject sob) {
		return parserVerify(sob);
	}

	private int parserVerify(SoapObject sob) {
		// Stays -100 when binding gives no ResultBase; otherwise it becomes the server's result
		// code.
		int resultCode=-100;
		
		// The reply's first property is read as JSON text, parsed once, then re-serialized and
		// bound to ResultBase.
		String data=sob.getProperty(0).toString();
		JSONObject jobj=JSON.parseObject(data.toString());
		
		LogUtil.d(jobj.toString());
		rb=JSON.parseObject(jobj.toString(), ResultBase.class);
		if(rb!=null){
			LogUtil.d(sob.toString(),rb.getResultCode());
			LogUtil.d(sob.toString(),rb.getResultMessage());
			resultCode=rb.getResultCode();
		}
		return resultCode;
	}

	@Override
	public void release() {
		username=null;
		password=null;
		pin=null;
		token=null;
		rb=null;
		ho=null;
		oldpassword=null;
		instance=null;;
	}

}
