/*
 * Describes one smart device as a plain bean: id, numeric type, address, remark, location id,
 * existence status and slave info, each stored and returned unchanged.
 */
package com.fenvizo.monitor.dataobject;

public class SmartDevice {

	/**
	 * id, locateId and existStatus are Integer and may be null, while type is an int that defaults
	 * to 0.
	 */
	private Integer id;
	private int type;
	private String devAddr;
	private String remark;
	private Integer locateId;
	private Integer existStatus;
	private String slaveInfo;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDevAddr() {
		return devAddr;
	}

	public void setDevAddr(String devAddr) {
		this.devAddr = devAddr;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Integer getLocateId() {
		return locateId;
	}

	public void setLocateId(Integer locateId) {
		this.locateId = locateId;
	}

	public Integer getExistStatus() {
		return existStatus;
	}

	public void setExistStatus(Integer existstatus) {
		this.existStatus = existstatus;
	}

	public String getSlaveInfo() {
		return slaveInfo;
	}

	public void setSlaveInfo(String slaveInfo) {
		this.slaveInfo = slaveInfo;
	}

}
