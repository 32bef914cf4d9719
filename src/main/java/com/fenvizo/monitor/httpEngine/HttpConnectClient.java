/*
 * Runs SOAP web-service calls one at a time on a background worker thread. doRequset appends a
 * request to vList and starts a worker if none runs. The worker takes the head of the queue, arms
 * the HttpTimer and runs getConn, which hands the response body to the request's observer and
 * reports the outcome through clientEvent. The session cookie is kept in shared preferences
 * between calls. Cancellation and timer timeouts share the isCancel flag, which stops a result
 * that is already in flight from being delivered.
 */
package com.fenvizo.monitor.httpEngine;

import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.util.LogUtil;
import com.fenvizo.monitor.util.NetUtil;
import com.fenvizo.monitor.util.StringUtils;
import com.drasalor.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.ServiceConnection;
import org.ksoap2.transport.ServiceConnectionSE;

public class HttpConnectClient implements Runnable, HttpTimer.HttpTimerObserver {
	public static final int HTTPCLIENT_ERROR = 1;
	public static final int HTTPCLIENT_SUCCESS = 0;
	private static HttpConnectClient instance;
	private InputStream is = null;
	private OutputStream os = null;
	private boolean userProxy = false;
	private boolean isRun = false;
	/**
	 * Set by cancelHttp or timeout and cleared at the start of each getConn. While it is set,
	 * getConn stops between steps and handleResponseEvent drops the result.
	 */
	private boolean isCancel = false;
	private HttpTimer timer = null;
	private HttpObserver ho = null;
	private int responseCode = -1;
	private boolean isRetry = false;
	/**
	 * Pending requests. Element 0 is the one being executed and stays queued until getConn
	 * returns, which is how cancelHttp recognises the in-flight request.
	 */
	public Vector<HttpList> vList = new Vector<HttpList>();
	private String contentType = null;

	private StringBuffer sb = null;

	private Thread td;
	MyAndroidHttpTransport ht;

	public String setCookie = null;

	public HttpConnectClient() {
		timer = new HttpTimer();
		timer.setObserver(this);
		sb = new StringBuffer();
	}

	public static HttpConnectClient getInstance() {

		if (instance == null) {

			instance = new HttpConnectClient();
		}
		return instance;
	}

	/**
	 * Drops the shared reference, so the next getInstance builds a fresh client with an empty
	 * queue and a new timer.
	 */
	public static void releaseReasorce() {
		instance = null;
	}

	public void setUseProxy(boolean use) {
		userProxy = use;
	}

	public void run() {
		isRun = true;
		LogUtil.d("run" + vList.size());
		// a worker that stopHttpThreed let go of leaves the queue to the thread that replaced it
		while (td == Thread.currentThread() && vList.size() > 0) {
			HttpList hl = vList.elementAt(0);
			timer.start(hl.getEvent());
			getConn(hl);
			if (!isRetry && vList.size() > 0) {
				try {
					vList.removeElement(hl);
				} catch (Exception e) {
				}

				if (timer != null)
					timer.stop();// 取消定时器
			}
		}
		// Only the current worker clears isRun. A superseded worker must not, or startThread could
		// launch a second worker beside the new one.
		if (td == Thread.currentThread())
			isRun = false;
	}

	public void doRequset(String methodname, HttpObserver ho, int event,
			SoapObject sob) {
		responseCode = -1;
		HttpList hl = new HttpList();

		hl.setType(HttpList.TYPE_GET);
		hl.setObserver(ho);
		hl.setMethodname(methodname);
		hl.setEvent(event);
		hl.setSob(sob);
		vList.addElement(hl);

		startThread();
	}

	public final static String NAMESPACE = "http://ws.service.example";// namespace
	 public final static String in0 = "in0";
	 public final static String in1 = "in1";
	 public final static String in2 = "in2";
	 public final static String in3 = "in3";
	 public final static String in4 = "in4";
	 public final static String in5 = "in5";
	 public final static String in6 = "in6";
	 public final static String in7 = "in7";


	 // the server address; the system property "monitor.server" points it elsewhere
	 public static String ipandport = System.getProperty("monitor.server", "203.0.113.10:9090");
	 /**
	  * Built once when the class loads, so assigning ipandport later does not change the address
	  * getConn uses.
	  */
	 public static String URL = "http://"+ipandport+"/MonitorWS/WebService/CDMService";

	/**
	 * Runs on the worker thread and always ends in closeHttp, even on the early returns after a
	 * cancel. Each run gives at most one clientEvent call, and none when isCancel is set or the
	 * observer is null.
	 */
	private synchronized void getConn(HttpList hl) {
		responseCode = HTTPCLIENT_SUCCESS;
		try {
			LogUtil.d("getConn");

			sb.delete(0, sb.length());
			isCancel = false;
			isRetry = false;
			ho = hl.getObserver();
			
			SoapObject rpc = hl.getSob() ;
			SoapSerializationEnvelope envelope;
			// Each call gets a new transport with a 15000 ms timeout. It is kept in ht so that
			// closeHttp can disconnect it from another thread.
			ht = new MyAndroidHttpTransport(URL,15000);
			
			if(isCancel)return;
			LogUtil.d("envelope");

			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;

			new MarshalBase64().register(envelope); // 编码传输设定
			List<HeaderProperty> headerList = null;
			// The saved session cookie is sent back only when one exists; otherwise call gets null
			// headers.
			if (!StringUtils.isEmpty(AppEngine.getInstance().getSharedPreferences().getString("Set-Cookie", ""))){
				
				LogUtil.d("setcookie");
				HeaderProperty hp1 = new HeaderProperty("cookie", AppEngine.getInstance().getSharedPreferences().getString("Set-Cookie", ""));
				headerList = new ArrayList<HeaderProperty>();
				headerList.add(hp1);
			}
			if(isCancel)return;
			headerList = ht.call(NAMESPACE+hl.getmethodname(), envelope, headerList);
			if(isCancel)return;
			 if(headerList != null) {
					for (HeaderProperty headerProperty : headerList) {
						String headerKey = headerProperty.getKey();
						String headerValue = headerProperty.getValue();
						System.out.println(headerKey);
						// 保存服务器返回的会话cookie，后续请求时带回
						if(headerKey!=null&&headerKey.equals("Set-Cookie")){
							AppEngine.getInstance().getSharedPreferences().edit().putString(headerKey, headerValue).commit();
						}
					}
				}
			LogUtil.d("call"+rpc.toString());
			if(isCancel)return;
			SoapObject detail = (SoapObject) envelope.bodyIn;
			LogUtil.d("detail");
			if(isCancel)return;
			// The observer parses the body and returns a code. For example, 1 gives
			// clientEvent(HTTPCLIENT_SUCCESS, "", event), while 2 gives HTTPCLIENT_ERROR with
			// NetUtil.handlerErrorMessage(2) as its text.
			int index = ho.clientInputStream(hl.getEvent(),detail);
			if(index==0||index==1){
				handleResponseEvent(HTTPCLIENT_SUCCESS, "", hl.getEvent());
			}else{
				handleResponseEvent(HTTPCLIENT_ERROR,NetUtil.handlerErrorMessage(index) , hl.getEvent());
			}
		} catch (SecurityException e) {
			LogUtil.d("SecurityException");
			handleResponseEvent(HTTPCLIENT_ERROR,AppEngine.getInstance().getResource().getString(R.string.neterror), hl.getEvent());
		} catch (SocketTimeoutException stp) {
			handleResponseEvent(HTTPCLIENT_ERROR,AppEngine.getInstance().getResource().getString(R.string.nettimeerror), hl.getEvent());
		} catch (Exception ie) {
			ie.printStackTrace();
			LogUtil.d("Exception"+ie.getMessage());
			handleResponseEvent(HTTPCLIENT_ERROR,AppEngine.getInstance().getResource().getString(R.string.neterror), hl.getEvent());
		}catch (OutOfMemoryError e) {
			LogUtil.d("SecurityException");
			handleResponseEvent(HTTPCLIENT_ERROR,AppEngine.getInstance().getResource().getString(R.string.unknowerror), hl.getEvent());
		} finally {
			closeHttp();
		}
	}

	private void startThread() {
		LogUtil.d("isRun" + isRun);
		if (!isRun) {
			isRun = true;
			if (td != null)
				td = null;

			td = new Thread(this);
			td.start();
		}
	}

	/**
	 * 停止请求线程，清空请求队列
	 */
	private void stopHttpThreed(boolean tip) {
		isRun = false;
		if (vList.size() > 0) {
			for (int i = 0; i < vList.size(); i++) {

				HttpList hl = vList.elementAt(i);
				LogUtil.d("stopHttpThreed");
				if (hl != null && hl.getObserver() != null) {
					if (tip)
						hl.getObserver().clientEvent(
								HttpObserver.HTTPCLIENT_ERROR,
								 AppEngine.getInstance().getResource().getString(R.string.nettimeerror),
								hl.getEvent());
				}
			}
			vList.removeAllElements();
			if (timer != null)
				timer.stop();// 取消定时器

		}
		LogUtil.d("stopHttpThreed" + vList.size());

		// 中断 post/get线程
		try {
			if (td != null) {
				td.interrupt();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			td = null;
		}
	}

	/**
	 * Disconnects the last transport's connection. Besides the cleanup after every request, other
	 * threads call it to abort a blocking call, which then fails inside getConn.
	 */
	public void closeHttp() {
		try {
			if (ht != null && ht.getConnection() != null) {
				ht.getConnection().disconnect();
			}
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Matches on both observer and event. For the in-flight head it detaches the observer, flags
	 * the cancel and disconnects, leaving removal to the run loop. A match further back is simply
	 * removed, starting the search at index 1, so nothing is reported for it.
	 */
	public void cancelHttp(HttpObserver ho, int event) {

		if (vList != null) {
			if (vList.size() > 0) {
				HttpList hl = vList.elementAt(0);

				if (ho == hl.getObserver()
						&& event == hl.getEvent()) {
					hl.setObserver(null);
					isCancel = true;
					timer.stop();// 取消定时器
					closeHttp();
				} else {
					boolean found = false;
					int i = 1;
					for (; i < vList.size(); i++) {
						HttpList hll = vList.elementAt(i);
						if (ho == hll.getObserver()
								&& event == hll.getEvent()) {
							found = true;
							break;
						}
					}

					if (found && i < vList.size() && i > 0)
						vList.removeElementAt(i);
				}
			}
		}
	}

	public void cancelHttp(boolean stopthread) {
		LogUtil.d("cancelHttp");
		isCancel = true;
		if(stopthread){
			stopHttpThreed(false);
		}
	}

	private void handleResponseEvent(int index, String tip, int event) {
		LogUtil.d("isCancel" + isCancel);
		if (ho != null && isCancel == false)
			ho.clientEvent(index, tip, event);

	}

	/**
	 * Treats each char as one ISO-8859-1 byte and decodes the result as UTF-8. For example, the
	 * chars Ã© (0xC3 0xA9) become é.
	 */
	public String getBody() {
		String s = null;
		try {
			s = new String(sb.toString().getBytes("ISO8859_1"), "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}

		return s;
	}

	class MyAndroidHttpTransport extends HttpTransportSE {
		private int timeout = 20000;

		public MyAndroidHttpTransport(String url) {
			super(url);
		}

		public MyAndroidHttpTransport(String url, int timeout) {
			super(url);
			this.timeout = timeout;
		}

		protected ServiceConnection getServiceConnection() throws IOException {
			return new ServiceConnectionSE(url, timeout);

		}
	}


	@Override
	public void timeout(int event) {
		closeHttp();
		isCancel = true;
		stopHttpThreed(true);
	}
}
