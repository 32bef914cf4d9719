package com.fenvizo.monitor.listener;

/**
 * Menu Listener
 * 
 */
public interface MenuListener {
    /**
     *菜单按钮点击实现
     */
    void onShowMenu();
}
