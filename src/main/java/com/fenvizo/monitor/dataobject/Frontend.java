/*
 * Holds one front-end video channel: ids, names, type codes, stream URL, online state, PTZ
 * settings, and a sipUid from which a two-character channel number is derived. Most members are
 * plain accessors, but three setters write more than one field. setSipUid also fills channelNum,
 * setFrontendAuthname fills both auth-name fields, and setFrontendType overwrites
 * frontendTypeCode, so the order of these calls decides what the paired getters return.
 */
package com.fenvizo.monitor.dataobject;

import com.fenvizo.monitor.util.LogUtil;

public class Frontend {
	int frontendId;
	Integer cocaModuleId;
	String frontendName;
	String frontendAuthname;
	String frontendAuthName;
	int frontendType;
	int frontendTypeCode;
	String rtspUrl;
	int onlineStatus;
	int frontendIndex;
	// two characters before the last '_' of sipUid
	String channelNum;
	String sipUid;
	String channelName;
	int channelId;
	String username;
	String ptzname;
	String validateToken;
	int enablePtz;
	/**
	 * speed and preset start as empty strings rather than null.
	 */
	String speed = "";
	String preset = "";
	public static Frontend fromString(String xmlText) {
		LogUtil.d("fromString:" + xmlText);
		Frontend frontend = new Frontend();
		xmlText.split("=");
		return frontend;
	}
	public int getFrontendTypeCode(){
		return frontendTypeCode;
	}

	public void setFrontendTypeCode(int frontendTypeCode) {
		this.frontendTypeCode = frontendTypeCode;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPtzname() {
		return ptzname;
	}

	public void setPtzname(String ptzname) {
		this.ptzname = ptzname;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getPreset() {
		return preset;
	}

	public void setPreset(String preset) {
		this.preset = preset;
	}

	public String getValidateToken() {
		return validateToken;
	}

	public void setValidateToken(String validateToken) {
		this.validateToken = validateToken;
	}

	public String getFrontendAuthName() {
		return frontendAuthName;
	}

	public void setFrontendAuthName(String frontendAuthName) {
		this.frontendAuthName = frontendAuthName;
	}

	public Integer getCocaModuleId() {
		return cocaModuleId;
	}

	public void setCocaModuleId(Integer cocaModuleId) {
		this.cocaModuleId = cocaModuleId;
	}

	/**
	 * Parses the stored text, so it throws NumberFormatException when channelNum is null or not a
	 * decimal number; a stored value of "03" comes back as 3.
	 */
	public Integer getChannelNum() {
		return Integer.valueOf(channelNum);
	}

	public void setChannelNum(String channelNum) {
		this.channelNum = channelNum;
	}

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getSipUid() {
		return sipUid;
	}

	public void setSipUid(String sipUid) {
		this.sipUid = sipUid;
		// sipUid must not be null here. For "cam0103_7" the last '_' is at index 7, so
		// substring(5, 7) yields "03"; when the last '_' is at index 2 or earlier, or is absent,
		// channelNum keeps its previous value.
		int lastindex = sipUid.lastIndexOf("_");
		if (lastindex > 2) {
			channelNum = sipUid.substring(lastindex - 2, lastindex);
		}
	}

	public int getFrontendId() {
		return frontendId;
	}

	public void setFrontendId(int frontendId) {
		this.frontendId = frontendId;
	}

	public String getFrontendName() {
		return frontendName;
	}

	public void setFrontendName(String frontendName) {
		this.frontendName = frontendName;
	}

	public String getFrontendAuthname() {
		return frontendAuthname;
	}

	public void setFrontendAuthname(String frontendAuthname) {
		this.frontendAuthname = frontendAuthname;
		// Calling setFrontendAuthName afterwards makes the two fields differ.
		this.frontendAuthName = frontendAuthname;
	}

	public int getFrontendIndex() {
		return frontendIndex;
	}

	public void setFrontendIndex(int frontendIndex) {
		this.frontendIndex = frontendIndex;
	}

	public String getRtspUrl() {
		return rtspUrl;
	}

	public void setRtspUrl(String rtspUrl) {
		this.rtspUrl = rtspUrl;
	}

	public int getOnlineStatus() {
		return onlineStatus;
	}

	public void setOnlineStatus(int onlineStatus) {
		this.onlineStatus = onlineStatus;
	}

	public int getFrontendType() {
		return frontendType;
	}

	public void setFrontendType(int frontendType) {
		this.frontendType = frontendType;
		// A later setFrontendTypeCode call can still set the code apart from the type.
		frontendTypeCode = frontendType;

	}

	public int getEnablePtz() {
		return enablePtz;
	}

	public void setEnablePtz(int enablePtz) {
		this.enablePtz = enablePtz;
	}

}
