/*
 * Declares one callback, doCancleEvent, with no arguments or result.
 */
package com.fenvizo.monitor.ui;

public interface ProgressBarObserver {
   public void doCancleEvent();
}
