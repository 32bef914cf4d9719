/*
 * Callback that reports a click as a single int id.
 */
package com.fenvizo.monitor.listener;

public interface  ButtonClickListener{
   void onClick(int id);
}
