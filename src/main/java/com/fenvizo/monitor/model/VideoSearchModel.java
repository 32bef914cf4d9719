/*
 * Singleton model for recorded-video searches: paged cloud searches of 20 records per page, a
 * device search, and searches by alarm time on either source. Cloud and device replies are parsed
 * into RecordResult and their records appended to the shared list al, each marked through
 * setSdrecord as SD or not. Alert replies are kept apart in alertresult. Paging state lives in
 * page and requestnext: reaquestVideoListNextPage advances page, and nextrequestnotify moves it
 * back when that request failed. reaquestDeviceVideoList sets al to null, so the next device reply
 * starts a new merged list.
 */
package com.fenvizo.monitor.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvizo.monitor.dataobject.Record;
import com.fenvizo.monitor.dataobject.RecordResult;
import com.fenvizo.monitor.util.LogUtil;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class VideoSearchModel extends ModelBase {
	private static VideoSearchModel instance;
	private String username, token, channelSip, alarmTime;
	private int page;
	private String startTime, endTimel;
	/**
	 * rd holds the latest cloud page, devicerd the latest device search and alertresult the latest
	 * alert search.
	 */
	private RecordResult rd,devicerd,alertresult;
	/**
	 * Merged list shared by getVideos and addItem; null means it has not been built yet.
	 */
	ArrayList<Record> al;
	/**
	 * True only from reaquestVideoListNextPage until nextrequestnotify, so a failure report undoes
	 * page only for a next-page request.
	 */
	boolean requestnext;

	public static VideoSearchModel getInstance() {
		if (instance == null) {
			instance = new VideoSearchModel();
		}
		return instance;
	}

	public RecordResult getRecordResult() {
		return rd;
	}
	
	public RecordResult getDeviceRecordResult() {
		return devicerd;
	}

	public int getTotlePage() {
		// -1 means no cloud page reply has been stored.
		if (rd == null) {
			return -1;
		}
		return rd.getPageCount();
	}

	public int getCurrPage() {
		return page;
	}

	public ArrayList<Record> getVideos() {
		// An existing al is returned as it is, even when requestRefreshVideoList has emptied it.
		// Rebuilding from rd and devicerd happens only while al is null.
		if (al == null) {
			al = new ArrayList<Record>();
			// Device records come first, marked as SD, then cloud records. For example, 2 device
			// records and 3 cloud records give a list of 5 whose first two are SD.
			if ((rd != null && rd.getRecordArr() != null && rd.getRecordArr().length != 0)
					|| (devicerd != null
							&& devicerd.getRecordArr() != null && devicerd
							.getRecordArr().length != 0)) {

				if (devicerd != null && devicerd.getRecordArr() != null
						&& devicerd.getRecordArr().length > 0) {

					for (int i = 0; i < devicerd.getRecordArr().length; i++) {
						devicerd.getRecordArr()[i].setSdrecord(true);
						al.add(devicerd.getRecordArr()[i]);
					}
				}

				if (rd != null && rd.getRecordArr() != null
						&& rd.getRecordArr().length > 0) {

					for (int i = 0; i < rd.getRecordArr().length; i++) {
						al.add(rd.getRecordArr()[i]);
					}
				}
			} else {
				// al has already been set to an empty list at this point, so this call returns
				// null but the next call returns that empty list.
				return null;
			}
		}
		return al;
	}

	@Override
	public SoapObject getSoapObject() {

		SoapObject sob = new SoapObject(
				"http://main.webservice.example", getvedioseachmethod);
		sob.addProperty("in0", username);
		sob.addProperty("in1", token);
		sob.addProperty("in2", page);
		// The page size is always 20.
		sob.addProperty("in3", 20);
		sob.addProperty("in4", channelSip);
		sob.addProperty("in5", startTime);
		sob.addProperty("in6", endTimel);

		return sob;
	}

	public void reaquestVideoList(String username, String token, int page,
			String channelSip, String startTime, String endTime) {

		this.username = username;
		this.token = token;
		this.page = page;
		this.channelSip = channelSip;
		this.startTime = startTime;
		this.endTimel = endTime;
		LogUtil.d(startTime);
		LogUtil.d(endTimel);

		doRequset(getvedioseach, getvedioseachmethod, getSoapObject());
	}

	public void nextrequestnotify(boolean fail) {
		// Example: page 3 becomes 4 on a next-page call, and a failure report sets it back to 3.
		// After a plain reaquestVideoList, requestnext is false and page is left alone.
		if (requestnext && fail) {
			page--;
		}
		requestnext = false;
	}

	public void reaquestVideoListNextPage() {
		requestnext = true;
		// page is incremented before getSoapObject reads it into in2.
		page++;
		doRequset(getvedioseach, getvedioseachmethod, getSoapObject());
	}
	
	public void requestRefreshVideoList(){
		LogUtil.d("requestRefreshVideoList");
		// page goes back to 1 and al is emptied, but the refresh resends the device search with
		// the stored parameters, not the cloud page search.
		this.page=1;
		if(al!=null){
			al.clear();
		}
		doRequset(getdevicevedioseach, getdevicevedioseachmethod,	getDeviceSoapObject());
	}

	public void reaquestDeviceVideoList(String username, String token,
			String channelSip, String startTime, String endTime) {
		// Clearing al makes addItem start a new list when the device reply arrives.
		al = null;
		this.username = username;
		this.token = token;
		this.channelSip = channelSip;
		this.startTime = startTime;
		this.endTimel = endTime;

		LogUtil.d(username);
		LogUtil.d(channelSip);
		LogUtil.d(startTime);
		LogUtil.d(endTimel);

		doRequset(getdevicevedioseach, getdevicevedioseachmethod,	getDeviceSoapObject());
	}
	
	private SoapObject getDeviceSoapObject(){
		SoapObject sob = new SoapObject(
				"http://main.webservice.example",
				getdevicevedioseachmethod);
		sob.addProperty("in0", username);
		sob.addProperty("in1", token);
		sob.addProperty("in2", channelSip);
		sob.addProperty("in3", startTime);
		sob.addProperty("in4", endTimel);
		// in5 is always sent as 3.
		sob.addProperty("in5", 3);
		return sob;
	}
	
	private SoapObject getAlertSoapObject(){
		SoapObject sob = new SoapObject(
				"http://main.webservice.example",
				getvideobyalertmethod);
		sob.addProperty("in0", username);
		sob.addProperty("in1", token);
		sob.addProperty("in2", alarmTime);
		sob.addProperty("in3", channelSip);
		return sob;
	}

	private SoapObject getSDAlertSoapObject() {
		SoapObject sob = new SoapObject(
				"http://main.webservice.example",
				getsdvideobyalertmethod);
		sob.addProperty("in0", username);
		sob.addProperty("in1", token);
		sob.addProperty("in2", alarmTime);
		sob.addProperty("in3", channelSip);
		return sob;
	}
	
	public void requestSDVideoByAlert(String username, String validateToken,
			String alarmTime, String channelSip) {
		this.username = username;
		this.token = validateToken;
		this.alarmTime = alarmTime;
		this.channelSip = channelSip;
		LogUtil.d("channelSip:" + channelSip);
		doRequset(getsdvideobyalert, getsdvideobyalertmethod, getSDAlertSoapObject());
	}

	public void requestVideoByAlert(String username, String validateToken,
			String alarmTime, String channelSip) {
		this.username = username;
		this.token = validateToken;
		this.alarmTime = alarmTime;
		this.channelSip = channelSip;
		LogUtil.d("channelSip:" + channelSip);
		doRequset(getvideobyalert, getvideobyalertmethod, getAlertSoapObject());
	}

	@Override
	public int clientInputStream(int what, SoapObject sob) {
		// Dispatches by event id; an unknown id returns -100 without parsing anything.
		if(what==getvedioseach){
			return parseVideoList(sob);
		}else if(what==getdevicevedioseach){
			return parseDeviceVideoList(sob);
		}else if(what==getvideobyalert||what==getsdvideobyalert){
			return parseAlertVideoList(sob);
		}
		return -100;
	}

	public RecordResult getAlertresult() {
		return alertresult;
	}

	private int parseAlertVideoList(SoapObject sob){
		LogUtil.d(sob.toString());
		int resultcode = -100;
		String data = sob.getProperty(0).toString();
		JSONObject jobj = JSON.parseObject(data.toString());
		LogUtil.d(jobj.toString());
		alertresult = JSON.parseObject(jobj.toString(), RecordResult.class);
		if (alertresult != null) {
			resultcode = alertresult.getResultCode();
		}
		return resultcode;
	}
	
	private int parseDeviceVideoList(SoapObject sob){
		LogUtil.d(sob.toString());
		int resultcode = -100;
		String data = sob.getProperty(0).toString();
		JSONObject jobj = JSON.parseObject(data.toString());
		LogUtil.d(jobj.toString());
		devicerd = JSON.parseObject(jobj.toString(), RecordResult.class);

		if (devicerd != null) {
			resultcode = devicerd.getResultCode();	
			// The device records are appended to al with the SD flag set to true.
			addItem(devicerd,true);
		}
		return resultcode;
	}

	private int parseVideoList(SoapObject sob) {
		LogUtil.d(sob.toString());
		int resultcode = -100;
		String data = sob.getProperty(0).toString();
		JSONObject jobj = JSON.parseObject(data.toString());
		LogUtil.d(jobj.toString());
		rd = JSON.parseObject(jobj.toString(), RecordResult.class);

		if (rd != null) {
			resultcode = rd.getResultCode();
			// The cloud page is appended after whatever al already holds, so successive pages add
			// up in one list.
			addItem(rd,false);
		}
		return resultcode;
	}
	
	private void addItem(RecordResult rd,boolean fromsd){
		// A missing or empty record array leaves al as it was, including null if it was never
		// created. The parameter rd shadows the field of the same name.
		if (rd.getRecordArr() == null || rd.getRecordArr().length == 0) {
			return;
		}
		
		LogUtil.d("addItem"+page);
		if (al == null) {
			al = new ArrayList<Record>();
		}

		if (rd.getRecordArr() != null) {
			LogUtil.d("addItemsize" + al.size() + "..."
					+ rd.getRecordArr().length);
			for (int i = 0; i < rd.getRecordArr().length; i++) {
				// setSdrecord changes the Record inside the result array, so the same object
				// reached through rd or devicerd carries the flag too.
				rd.getRecordArr()[i].setSdrecord(fromsd);
				al.add(rd.getRecordArr()[i]);
			}
		}
	}

	@Override
	public void release() {
		username = null;
		token = null;
		channelSip = null;
		startTime = null;
		endTimel = null;
		alarmTime = null;
		ho = null;
		rd = null;
		al = null;
		instance = null;
	}

}
