package com.fenvizo.monitor.dataobject;

/**
 * The user's set; only its name is shown.
 */
public class PackageSet {
	private String setName;

	public String getSetName() {
		return setName;
	}

	public void setSetName(String setName) {
		this.setName = setName;
	}
}
