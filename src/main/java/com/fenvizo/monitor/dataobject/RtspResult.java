package com.fenvizo.monitor.dataobject;

/**
 * Reply of the RTSP address request: the address and the stream key, encrypted with the public
 * key the request sent (RTSPModel decrypts it).
 */
public class RtspResult extends ResultBase {
	private String rtspUrl;
	private String encryptString;

	public String getRtspUrl() {
		return rtspUrl;
	}

	public void setRtspUrl(String rtspUrl) {
		this.rtspUrl = rtspUrl;
	}

	public String getEncryptString() {
		return encryptString;
	}

	public void setEncryptString(String encryptString) {
		this.encryptString = encryptString;
	}
}
