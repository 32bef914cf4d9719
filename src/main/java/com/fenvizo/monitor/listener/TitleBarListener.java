/*
 * Callback for a title-bar click, with a flag telling whether it was the back action.
 */
package com.fenvizo.monitor.listener;

public interface TitleBarListener {
    void onTitleClick(boolean isBack);
}
