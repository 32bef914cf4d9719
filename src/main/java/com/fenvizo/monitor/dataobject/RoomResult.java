/*
 * Extends ResultBase with a list of IrLocate entries, kept as the same list reference it is given.
 */
package com.fenvizo.monitor.dataobject;

import java.util.List;

public class RoomResult extends ResultBase {
	List<IrLocate> locateList;

	public List<IrLocate> getLocateList() {
		return locateList;
	}

	public void setLocateList(List<IrLocate> locateList) {
		this.locateList = locateList;
	}
}
