/*
 * Extends ResultBase with one UserSet, stored and returned as the same reference.
 */
package com.fenvizo.monitor.dataobject;

public class UserPackageResult extends ResultBase {

	private UserSet userSet;

	public UserSet getUserSet() {
		return userSet;
	}

	public void setUserSet(UserSet userSet) {
		this.userSet = userSet;
	}
}
