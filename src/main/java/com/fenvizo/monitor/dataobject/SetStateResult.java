/*
 * Extends ResultBase with one defence status that reads -1 until setDefenceStatus is called.
 */
package com.fenvizo.monitor.dataobject;

public class SetStateResult extends ResultBase {
	private int defenceStatus = -1;

	public int getDefenceStatus() {
		return defenceStatus;
	}

	public void setDefenceStatus(int defenceStatus) {
		this.defenceStatus = defenceStatus;
	}

}
