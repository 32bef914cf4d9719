package com.fenvizo.monitor.dataobject;

import java.util.List;

/**
 * One page of alarms and the number of pages. The list stays null until set.
 */
public class AlarmQueryResult extends ResultBase {
	private int pageCount;
	private List<AlarmMessage> alarmInfoList;

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public List<AlarmMessage> getAlarmInfoList() {
		return alarmInfoList;
	}

	public void setAlarmInfoList(List<AlarmMessage> alarmInfoList) {
		this.alarmInfoList = alarmInfoList;
	}
}
