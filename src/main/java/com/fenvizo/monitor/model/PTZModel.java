/*
 * Singleton model that sends one PTZ control request over SOAP for a given Frontend and keeps the
 * parsed ResultBase reply. requestPZT stores the Frontend and sends the request; clientInputStream
 * replaces rb with the parsed reply and returns its result code, or -100 when parsing yields null.
 */
package com.fenvizo.monitor.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvizo.monitor.dataobject.Frontend;
import com.fenvizo.monitor.dataobject.ResultBase;
import com.fenvizo.monitor.util.LogUtil;

import org.ksoap2.serialization.SoapObject;

public class PTZModel extends ModelBase {
	private static PTZModel instance;

	Frontend f;

	ResultBase rb;

	public static PTZModel getInstance() {
		if (instance == null) {
			instance = new PTZModel();
		}
		return instance;
	}

	public ResultBase getResultBase() {
		return rb;

	}

	@Override
	public SoapObject getSoapObject() {
		// Every parameter comes from f, so requestPZT must set it before this runs; after release
		// f is null.
		SoapObject sob = new SoapObject("http://main.webservice.vendor.example", requestptzmethod);
		sob.addProperty("in0", f.getUsername());
		sob.addProperty("in1", f.getValidateToken());
		sob.addProperty("in2", f.getFrontendAuthname());
		sob.addProperty("in3", f.getPtzname());
		sob.addProperty("in4", f.getCocaModuleId());
		sob.addProperty("in5", f.getChannelNum());

		return sob;
	}

	public void requestPZT(Frontend f) {
		this.f = f;
		doRequset(requestptz, requestptzmethod, getSoapObject());

	}

	@Override
	public int clientInputStream(int what, SoapObject sob) {
		String data = sob.getProperty(0).toString();
		JSONObject jobj = JSON.parseObject(data.toString());
		LogUtil.d(jobj.toString());

		rb = JSON.parseObject(jobj.toString(), ResultBase.class);
		return (rb != null) ? rb.getResultCode() : -100;
	}

	@Override
	public void release() {
		f = null;

		this.ho = null;
		instance = null;

	}
}
