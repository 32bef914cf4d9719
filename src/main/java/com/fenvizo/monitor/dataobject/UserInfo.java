/*
 * Extends ResultBase with user account data: a validation token, ids, phones, login-failure
 * counters and update information. Only setUpdateLink does more than copy its argument; it
 * rewrites the link using the current HttpConnectClient.ipandport.
 */
package com.fenvizo.monitor.dataobject;

import com.fenvizo.monitor.httpEngine.HttpConnectClient;
import com.fenvizo.monitor.util.StringUtils;

public class UserInfo extends ResultBase {
	String validateToken;
	Integer cocaId;
	String centerDevice;
	int alarmId;
	String mainPhone;
	/**
	 * servicePhone starts as an empty string; the other String fields start as null.
	 */
	String servicePhone = "";
	int loginFailTimes;
	int loginFailTotalTimes;
	int loginFailTimeOut;
	private boolean needUpdate;
	private String updateLink;
	
	
	public boolean isNeedUpdate() {
		return needUpdate;
	}

	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}

	public String getUpdateLink() {
		return updateLink;
	}

	public void setUpdateLink(String updateLink) {
		// The substitution reads HttpConnectClient.ipandport at the moment of the call, so that
		// value must be set beforehand, and a later change to it does not update a stored link. A
		// null link is stored as null without calling StringUtils.
		this.updateLink  = updateLink!=null?StringUtils.replaceString(updateLink,"ip:port", HttpConnectClient.ipandport):updateLink;
	}

	public int getLoginFailTimes() {
		return loginFailTimes;
	}

	public void setLoginFailTimes(int loginFailTimes) {
		this.loginFailTimes = loginFailTimes;
	}

	public int getLoginFailTotalTimes() {
		return loginFailTotalTimes;
	}

	public void setLoginFailTotalTimes(int loginFailTotalTimes) {
		this.loginFailTotalTimes = loginFailTotalTimes;
	}

	public int getLoginFailTimeOut() {
		return loginFailTimeOut;
	}

	public void setLoginFailTimeOut(int loginFailTimeOut) {
		this.loginFailTimeOut = loginFailTimeOut;
	}

	public Integer getCocaId() {
		return cocaId;
	}

	public void setCocaId(Integer cocaId) {
		this.cocaId = cocaId;
	}

	public String getValidateToken() {
		return validateToken;
	}

	public void setValidateToken(String validateToken) {
		this.validateToken = validateToken;
	}

	public String getCenterDevice() {
		return centerDevice;
	}

	public void setCenterDevice(String centerDevice) {
		this.centerDevice = centerDevice;
	}

	public int getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(int alarmId) {
		this.alarmId = alarmId;
	}

	public String getMainPhone() {
		return mainPhone;
	}

	public void setMainPhone(String mainPhone) {
		this.mainPhone = mainPhone;
	}

	public String getServicePhone() {
		return servicePhone;
	}

	public void setServicePhone(String servicePhone) {
		this.servicePhone = servicePhone;
	}
}
