/*
 * Singleton model that fetches the device (frontend channel) list over SOAP for a username and
 * token. requestDeviceList stores the credentials and sends the request; clientInputStream parses
 * property 0 of the reply as JSON into a FrontendResult that replaces the previous one and returns
 * its result code, or -100 if parsing yields null. Readers then take the code or the devices from
 * the stored result.
 */
package com.fenvizo.monitor.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvizo.monitor.dataobject.Frontend;
import com.fenvizo.monitor.dataobject.FrontendResult;
import com.fenvizo.monitor.util.LogUtil;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class DeviceListModel extends ModelBase {

	private static DeviceListModel instance;

	FrontendResult fr;// DVR list result;
	private String username;
	private String token;

	public static DeviceListModel getInstance() {
		if (instance == null) {
			instance = new DeviceListModel();
		}
		return instance;
	}

	/**
	 * Returns -1 until a reply has been parsed.
	 */
	public int getResultCode() {
		return (fr == null) ? -1 : fr.getResultCode();
	}

	/**
	 * get DVRList
	 * 
	 * @return
	 */
	public FrontendResult getFrontendResult() {
		return fr;
	}

	/**
	 * Builds a new list on every call; returns null, not an empty list, when there is no result or
	 * the channel array is empty.
	 */
	public ArrayList<Frontend> getDevices() {
		ArrayList<Frontend> al = null;
		if (fr != null && fr.getFrontendChannelArr() != null
				&& fr.getFrontendChannelArr().length != 0) {
			al = new ArrayList<Frontend>();

			for (int i = 0; i < fr.getFrontendChannelArr().length; i++) {
				al.add(fr.getFrontendChannelArr()[i]);
			}

		}
		return al;

	}

	@Override
	public SoapObject getSoapObject() {
		SoapObject sob = new SoapObject("http://main.webservice.vendor.example", getdevicelistmethod);

		sob.addProperty("in0", 0);
		sob.addProperty("in1", 0);
		sob.addProperty("in2", username);
		sob.addProperty("in3", token);

		return sob;
	}

	/**
	 * request DVR list
	 * 
	 * @param username
	 * @param token
	 */
	public void requestDeviceList(String username, String token) {
		this.username = username;
		this.token = token;

		doRequset(getdevicelist, getdevicelistmethod, getSoapObject());
	}

	@Override
	public int clientInputStream(int what, SoapObject sob) {
		LogUtil.d(sob.toString());

		String data = sob.getProperty(0).toString();
		JSONObject jobj = JSON.parseObject(data.toString());
		LogUtil.d(jobj.toString());
		fr = JSON.parseObject(jobj.toString(), FrontendResult.class);
		return (fr != null) ? fr.getResultCode() : -100;
	}

	@Override
	public void release() {
		username = null;
		token = null;
		fr = null;
		this.ho = null;
		instance = null;
	}
}
