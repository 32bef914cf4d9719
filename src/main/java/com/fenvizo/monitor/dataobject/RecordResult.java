package com.fenvizo.monitor.dataobject;

/**
 * One page of recordings and the number of pages. The array stays null until set.
 */
public class RecordResult extends ResultBase {
	private int pageCount;
	private Record[] recordArr;

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public Record[] getRecordArr() {
		return recordArr;
	}

	public void setRecordArr(Record[] recordArr) {
		this.recordArr = recordArr;
	}
}
