/*
 * Pairs a numeric relId with a text locateRemark; both accessors read or write the field directly,
 * and relId defaults to 0.
 */
package com.fenvizo.monitor.dataobject;

public class IrLocate {
	int relId;
	String locateRemark;

	public int getRelId() {
		return relId;
	}

	public void setRelId(int relId) {
		this.relId = relId;
	}

	public String getLocateRemark() {
		return locateRemark;
	}

	public void setLocateRemark(String locateRemark) {
		this.locateRemark = locateRemark;
	}

}
