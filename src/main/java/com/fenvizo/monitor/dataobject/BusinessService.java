/*
 * Describes one service package as a mutable bean: an id, a name, and a set of Integer quotas such
 * as record space and counts for SMS, triggered recordings, setup, checks and training. Each
 * accessor only reads or writes its own field.
 */
package com.fenvizo.monitor.dataobject;

public class BusinessService {
	/**
	 * All fields are Integer wrappers, so any of them can be null when the source leaves it out;
	 * unboxing such a getter's result into an int throws NullPointerException.
	 */
	private Integer serviceId;
	private String serviceName;
	private Integer recordSpace;
	private Integer smsNumber;
	private Integer triggerRecordNumber;
	private Integer setupNumber;
	private Integer checkNumber;
	private Integer trainNumber;
	
	public Integer getServiceId() {
		return serviceId;
	}

	public void setServiceId(Integer serviceId) {
		this.serviceId = serviceId;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public Integer getRecordSpace() {
		return recordSpace;
	}

	public void setRecordSpace(Integer recordSpace) {
		this.recordSpace = recordSpace;
	}

	public Integer getSmsNumber() {
		return smsNumber;
	}

	public void setSmsNumber(Integer smsNumber) {
		this.smsNumber = smsNumber;
	}

	public Integer getTriggerRecordNumber() {
		return triggerRecordNumber;
	}

	public void setTriggerRecordNumber(Integer triggerRecordNumber) {
		this.triggerRecordNumber = triggerRecordNumber;
	}

	public Integer getSetupNumber() {
		return setupNumber;
	}

	public void setSetupNumber(Integer setupNumber) {
		this.setupNumber = setupNumber;
	}

	public Integer getCheckNumber() {
		return checkNumber;
	}

	public void setCheckNumber(Integer checkNumber) {
		this.checkNumber = checkNumber;
	}

	public Integer getTrainNumber() {
		return trainNumber;
	}

	public void setTrainNumber(Integer trainNumber) {
		this.trainNumber = trainNumber;
	}

}
