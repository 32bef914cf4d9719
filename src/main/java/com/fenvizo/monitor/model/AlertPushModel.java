/*
 * Singleton model that polls for pushed alarms over SOAP. requestPush stores the username and
 * token, builds the request through getSoapObject and hands it to doRequset under the getalertpush
 * event. The reply reaches clientInputStream, which parses property 0 as JSON into an
 * AlarmQueryResult, appends its alarms to a list that keeps growing across replies, and returns
 * the result code. release drops all state and the static instance, so the next getInstance starts
 * fresh.
 */
package com.fenvizo.monitor.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvizo.monitor.dataobject.AlarmMessage;
import com.fenvizo.monitor.dataobject.AlarmQueryResult;
import com.fenvizo.monitor.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class AlertPushModel extends ModelBase {
	private static AlertPushModel instance;
	AlarmQueryResult aqr;
	List<AlarmMessage> list;
	private String username;
	private String token;

	public static AlertPushModel getInstance() {
		if (instance == null) {
			instance = new AlertPushModel();
		}
		return instance;
	}

	public AlarmQueryResult getAlarmQueryResult() {
		return aqr;
	}

	@Override
	public SoapObject getSoapObject() {
		SoapObject sob = new SoapObject("http://main.webservice.vendor.example", getalertpushmethod);

		sob.addProperty("in0", username);
		sob.addProperty("in1", token);
		LogUtil.d(username);
		return sob;
	}

	public List<AlarmMessage> getList() {
		return list;
	}

	@Override
	public int clientInputStream(int what, SoapObject sob) {
		LogUtil.d(sob.toString());

		String data = sob.getProperty(0).toString();
		JSONObject jobj = JSON.parseObject(data.toString());
		// -100 is what callers get when the JSON yields no result object.
		int iresult = -100;
		aqr = JSON.parseObject(jobj.toString(),
				AlarmQueryResult.class);
		if (aqr != null) {
			addItem(aqr);
			iresult = aqr.getResultCode();
		}
		return iresult;
	}

	/**
	 * Creates the list lazily, so getList stays null until a reply carries alarms; e.g. replies
	 * with 3 and then 2 alarms leave 5 entries.
	 */
	private void addItem(AlarmQueryResult newaqr) {
		if (newaqr != null && newaqr.getAlarmInfoList() != null
				&& newaqr.getAlarmInfoList().size() != 0) {
			if (list == null) {
				list = new ArrayList<AlarmMessage>();
			}
			for (int i = 0; i < newaqr.getAlarmInfoList().size(); i++) {
				list.add(newaqr.getAlarmInfoList().get(i));

			}
		}
	}

	public void requestPush(String username, String token) {
		this.username = username;
		this.token = token;

		doRequset(getalertpush, getalertpushmethod, getSoapObject());
	}

	public void release() {
		username = null;
		token = null;
		this.ho = null;
		this.aqr = null;
		this.list = null;
		instance = null;
	}
}
