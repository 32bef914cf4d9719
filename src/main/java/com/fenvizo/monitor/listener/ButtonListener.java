package com.fenvizo.monitor.listener;

import android.view.View;

/**
 * One listener for both click and long click. Users that only need clicks override onClick; a
 * long click is then not consumed.
 */
public abstract class ButtonListener implements View.OnClickListener, View.OnLongClickListener {

    @Override
    public abstract void onClick(View v);

    @Override
    public boolean onLongClick(View v) {
        return false;
    }
}
