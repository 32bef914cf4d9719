/*
 * Holds one alarm record as a plain mutable bean. It stores an alarm id and source sipUid, the
 * type and rank as both numeric codes and display names, a memo, a time, a nickname and a channel
 * name, plus flags about push origin and record availability and a page count. Every getter
 * returns its field as stored, and every setter overwrites it with no checks or conversion.
 */
package com.fenvizo.monitor.dataobject;

public class AlarmMessage {
	/**
	 * The Integer fields stay null until they are set, while the int and boolean fields start at 0
	 * and false, so an unset count cannot be told apart from a real zero.
	 */
	private Integer alarmId;
	private String sipUid;
	private Integer typeCode;
	private Integer rankCode;
	private String typeName;
	private String rankName;
	private String alarmMemo;
	/**
	 * Kept as text; nothing here parses or checks its format.
	 */
	private String alarmTime;
	private String nickname;
	private String channelName;
	private boolean frompush;
	private boolean getsd;
	private int hasRecord;
	private int hasSdRecord;
	private int pageCount;

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getHasSdRecord() {
		return hasSdRecord;
	}

	public void setHasSdRecord(int hasSdRecord) {
		this.hasSdRecord = hasSdRecord;
	}

	public void setGetsd(boolean getsd) {
		this.getsd = getsd;
	}

	/**
	 * This boolean getter uses the get prefix, unlike isFrompush.
	 */
	public boolean getGetsd() {
		return getsd;
	}

	public boolean isFrompush() {
		return frompush;
	}

	public void setFrompush(boolean frompush) {
		this.frompush = frompush;
	}

	public Integer getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(Integer alarmId) {
		this.alarmId = alarmId;
	}

	public String getSipUid() {
		return sipUid;
	}

	public void setSipUid(String sipUid) {
		this.sipUid = sipUid;
	}

	public Integer getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(Integer typeCode) {
		this.typeCode = typeCode;
	}

	public Integer getRankCode() {
		return rankCode;
	}

	public void setRankCode(Integer rankCode) {
		this.rankCode = rankCode;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getRankName() {
		return rankName;
	}

	public void setRankName(String rankName) {
		this.rankName = rankName;
	}

	public String getAlarmMemo() {
		return alarmMemo;
	}

	public void setAlarmMemo(String alarmMemo) {
		this.alarmMemo = alarmMemo;
	}

	public String getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public int getHasRecord() {
		return hasRecord;
	}

	public void setHasRecord(int hasRecord) {
		this.hasRecord = hasRecord;
	}

}
