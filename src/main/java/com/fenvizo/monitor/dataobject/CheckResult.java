package com.fenvizo.monitor.dataobject;

/**
 * Reply of the app version check. The link is kept as sent; AboutWindow swaps its "ip:port" text
 * when it opens it.
 */
public class CheckResult extends ResultBase {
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
		this.updateLink = updateLink;
	}
}
