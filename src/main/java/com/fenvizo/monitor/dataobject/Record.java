package com.fenvizo.monitor.dataobject;

/**
 * One recording. Times are kept as the Strings sent, "yyyy-MM-dd HH:mm:ss". sdrecord is not sent
 * by the service: the models and windows set it for recordings kept on the device's SD card.
 */
public class Record {
	private String startTime;
	private String endTime;
	private boolean sdrecord;

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public boolean isSdrecord() {
		return sdrecord;
	}

	public void setSdrecord(boolean sdrecord) {
		this.sdrecord = sdrecord;
	}
}
