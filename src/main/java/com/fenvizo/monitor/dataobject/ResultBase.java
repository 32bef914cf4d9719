package com.fenvizo.monitor.dataobject;

/**
 * Common part of every service reply: the result code (0 is success) and its message. Models
 * parse replies that carry nothing else straight into this class.
 */
public class ResultBase {
	int resultCode;
	String resultMessage;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}
}
