/*
 * Extends ResultBase with an array of Frontend channels, stored and returned as the same
 * reference.
 */
package com.fenvizo.monitor.dataobject;

public class FrontendResult extends ResultBase {
	Frontend[] frontendChannelArr;

	public Frontend[] getFrontendChannelArr() {
		return frontendChannelArr;
	}

	public void setFrontendChannelArr(Frontend[] frontendChannelArr) {
		this.frontendChannelArr = frontendChannelArr;
	}
}
