/*
 * Extends ResultBase with three status strings, one for a device and two for slaves, each read and
 * written as plain text.
 */
package com.fenvizo.monitor.dataobject;

public class DeviceStatusResult extends ResultBase {
	/**
	 * Starts as "0", while the two slave statuses start as null.
	 */
	String devStatus1="0";
	String slaveStatus2;
	String slaveStatus3;
	public String getDevStatus1() {
		return devStatus1;
	}
	public void setDevStatus1(String devStatus1) {
		this.devStatus1 = devStatus1;
	}
	public String getSlaveStatus2() {
		return slaveStatus2;
	}
	public void setSlaveStatus2(String slaveStatus2) {
		this.slaveStatus2 = slaveStatus2;
	}
	public String getSlaveStatus3() {
		return slaveStatus3;
	}
	public void setSlaveStatus3(String slaveStatus3) {
		this.slaveStatus3 = slaveStatus3;
	}
}
