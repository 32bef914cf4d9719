/*
 * Extends ResultBase with a list of SmartDevice entries and an endFlag string, both stored as
 * given.
 */
package com.fenvizo.monitor.dataobject;

import java.util.List;

public class SmartDeviceResult extends ResultBase {
	private List<SmartDevice> devList;
	private String endFlag;

	public List<SmartDevice> getDevList() {
		return devList;
	}

	public void setDevList(List<SmartDevice> devList) {
		this.devList = devList;
	}

	public String getEndFlag() {
		return endFlag;
	}

	public void setEndFlag(String endFlag) {
		this.endFlag = endFlag;
	}
}
