/*
 * Carries per-user usage figures: a user name, a date held as an Integer, and counts of SMS,
 * alarms and disk space used. Every accessor reads or writes its field with no conversion, and
 * each Integer may be null.
 */
package com.fenvizo.monitor.dataobject;

public class UserStatis {
	private String userName;
	/**
	 * Stored as a bare Integer; no date type or format conversion applies here.
	 */
	private Integer date;
	private Integer smsUsedNumber;
	private Integer alarmUsedNumber;
	private Integer diskSpaceUsedNumber;
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public Integer getSmsUsedNumber() {
		return smsUsedNumber;
	}
	public void setSmsUsedNumber(Integer smsUsedNumber) {
		this.smsUsedNumber = smsUsedNumber;
	}
	public Integer getAlarmUsedNumber() {
		return alarmUsedNumber;
	}
	public void setAlarmUsedNumber(Integer alarmUsedNumber) {
		this.alarmUsedNumber = alarmUsedNumber;
	}
	public Integer getDiskSpaceUsedNumber() {
		return diskSpaceUsedNumber;
	}
	public void setDiskSpaceUsedNumber(Integer diskSpaceUsedNumber) {
		this.diskSpaceUsedNumber = diskSpaceUsedNumber;
	}
	public Integer getDate() {
		return date;
	}
	public void setDate(Integer date) {
		this.date = date;
	}

}
