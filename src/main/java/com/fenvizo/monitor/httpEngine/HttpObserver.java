/*
 * Callbacks for a queued request: clientInputStream parses the response body and returns a code,
 * then clientEvent receives the final outcome.
 */
package com.fenvizo.monitor.httpEngine;

import org.ksoap2.serialization.SoapObject;

/**
 * @function 监听接口
 */

public interface HttpObserver {

	public final static int HTTPCLIENT_SUCCESS = 0;
	public final static int HTTPCLIENT_ERROR = 1;

	/**
	 * @param index
	 *            结果码
	 * @param value
	 *            提示信息
	 * @param event
	 *            事件
	 */
	public void clientEvent(int index, String value,int event);

	/**
	 * Interface fields are implicitly public static final, even without the modifiers.
	 */
	int HTTPCLIENT_GETBODY = 2;
	public int HTTPCLIENT_COMPLETE = 3;
	public int HTTPCLIENT_CANCEL = 4;
	public int HTTPCLIENT_TIMEOUT  =5;
	
	
	
	/**
	 *
	 * @param index 事件
	 * notice:退回码为0 成功
	 */
	public int clientInputStream(int index,SoapObject sob) ;

}
