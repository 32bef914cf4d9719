package com.fenvizo.monitor.listener;

/**  
 * ProgressListener
 */
public interface ProgressListener {
    /**
     * 更新进度
     */
    void refreshProgress(int progress);
}
