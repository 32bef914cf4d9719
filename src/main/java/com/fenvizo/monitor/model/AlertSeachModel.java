/*
 * Singleton model for paged alarm searches over SOAP. requestAlertSearchList stores the query
 * (user, token, page, channel and time range) and sends it; next-page and refresh requests reuse
 * the stored query with a changed page number. Each reply is parsed in clientInputStream into an
 * AlarmQueryResult, whose alarms replace the list on page 1 and are appended on later pages.
 * nextrequestnotify must be called after a next-page request to settle the page counter.
 */
package com.fenvizo.monitor.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvizo.monitor.dataobject.AlarmMessage;
import com.fenvizo.monitor.dataobject.AlarmQueryResult;
import com.fenvizo.monitor.util.LogUtil;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class AlertSeachModel extends ModelBase {

	private static AlertSeachModel instance;
	AlarmQueryResult aqr;

	ArrayList<AlarmMessage> al;

	private String username;
	private String token;
	private int page;
	private String channelSip;
	private String startTime;
	private String endTimel;

	boolean requestnext;

	public static AlertSeachModel getInstance() {
		if (instance == null) {
			instance = new AlertSeachModel();
		}
		return instance;
	}

	/**
	 * Returns -1 while no reply has been parsed, including right after requestAlertSearchList
	 * clears aqr.
	 */
	public int getTotlePage() {
		return (aqr == null) ? -1 : aqr.getPageCount();

	}

	public int getCurrPage() {
		return page;
	}

	public ArrayList<AlarmMessage> geAlerts() {
		return al;
	}

	/**
	 * 获取告警查询结果
	 * 
	 * @return
	 */
	public AlarmQueryResult getAlarmQueryResult() {
		return aqr;
	}

	@Override
	public SoapObject getSoapObject() {

		SoapObject sob = new SoapObject("http://main.webservice.vendor.example", getalertseachermethod);
		sob.addProperty("in0", username);
		sob.addProperty("in1", token);
		sob.addProperty("in2", page);
		// Page size is fixed at 20 alarms per request.
		sob.addProperty("in3", 20);
		sob.addProperty("in4", channelSip);
		sob.addProperty("in5", startTime);
		sob.addProperty("in6", endTimel);
		return sob;
	}

	/**
	 * 请求告警列表
	 * 
	 * @param username
	 * @param token
	 * @param page
	 * @param channelsip
	 * @param starttime
	 * @param endtime
	 */
	public void requestAlertSearchList(String username, String token,
			int page, String channelsip, String starttime, String endtime) {
		this.aqr = null;
		this.username = username;
		this.token = token;
		this.page = page;
		this.channelSip = channelsip;
		this.startTime = starttime;
		this.endTimel = endtime;
		LogUtil.d(starttime);
		LogUtil.d(endtime);
		doRequset(getalertseacher, getalertseachermethod, getSoapObject());
	}

	/**
	 * Increments page before building the request, so getSoapObject sends the new number;
	 * requestnext marks that nextrequestnotify may need to undo it.
	 */
	public void reaquestAlertListNextPage() {
		LogUtil.d("reaquestAlertListNextPage" + page);
		requestnext = true;
		page++;
		doRequset(getalertseacher, getalertseachermethod, getSoapObject());
	}

	/**
	 * After a next-page request, ret true rolls page back by one (e.g. 4 returns to 3) and ret
	 * false keeps it; either way requestnext is cleared, so a second call does nothing.
	 */
	public void nextrequestnotify(boolean ret) {

		if (requestnext && !ret) {
		} else if (requestnext && ret) {
			page--;
		}
		requestnext = false;
	}

	public void requestRefreshAlertList() {
		this.page = 1;
		doRequset(getalertseacher, getalertseachermethod, getSoapObject());
	}

	/**
	 * A reply with a null alarm list leaves al untouched, even on page 1.
	 */
	private void addItem(AlarmQueryResult newrd) {
		if (al == null) {
			al = new ArrayList<AlarmMessage>();
		}

		if (newrd.getAlarmInfoList() != null) {
			if (page == 1) {
				al.clear();
			}
			LogUtil.d("size" + newrd.getAlarmInfoList().size());
			for (int i = 0; i < newrd.getAlarmInfoList().size(); i++) {
				al.add(newrd.getAlarmInfoList().get(i));

			}
		}
	}

	@Override
	public int clientInputStream(int what, SoapObject sob) {
		LogUtil.d(sob.toString());

		String data = sob.getProperty(0).toString();
		JSONObject jobj = JSON.parseObject(data.toString());
		LogUtil.d(jobj.toString());
		int iresult = -100;
		aqr = null;
		aqr = JSON.parseObject(jobj.toString(), AlarmQueryResult.class);
		if (aqr != null) {
			addItem(aqr);
			iresult = aqr.getResultCode();
		}
		return iresult;
	}

	public void release() {
		username = null;
		token = null;

		channelSip = null;
		startTime = null;
		endTimel = null;

		this.ho = null;
		this.aqr = null;
		instance = null;
	}

}
