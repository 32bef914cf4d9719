/*
 * Callback contract that receives an index, a string value and an event code.
 */
package com.fenvizo.monitor.httpEngine;

public interface HandleObserver {
	public void handleEvent(int index,String value,int event);
}
