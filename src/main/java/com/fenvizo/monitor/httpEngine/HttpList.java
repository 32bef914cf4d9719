/*
 * Holds one queued request: its SOAP body, method name, observer and event code, plus type, data
 * and context. HttpConnectClient fills it in doRequset. The run loop reads it, and cancelHttp uses
 * the observer and event pair to identify it.
 */
package com.fenvizo.monitor.httpEngine;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

public class HttpList {
	public final static int TYPE_GET = 0;
	public final static int TYPE_POST = 1;
	private Context context;
	private SoapObject sob;
	private int type = 0;
	private String methodname = "";
	private String data = "";
	/**
	 * cancelHttp sets this to null to detach the caller from a request already in flight.
	 */
	private HttpObserver ho = null;
	private int event = 0;

	public SoapObject getSob() {
		return sob;
	}

	public void setSob(SoapObject sob) {
		this.sob = sob;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setMethodname(String methodname) {
		this.methodname = methodname;
	}

	public String getmethodname() {
		return methodname;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}

	public void setObserver(HttpObserver ho) {
		this.ho = ho;
	}

	public HttpObserver getObserver() {
		return ho;
	}

	public void setEvent(int event) {
		this.event = event;
	}

	public int getEvent() {
		return this.event;
	}
}
