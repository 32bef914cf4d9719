/*
 * Callback with no arguments, fired by a get-verify click.
 */
package com.fenvizo.monitor.listener;

public interface VerifyListener {
    public void onGetVerifyClick();
}
