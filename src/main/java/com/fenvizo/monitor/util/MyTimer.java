/*
 * Runs a one-second java.util.Timer tick that calls the observer's timeout() once the tick count
 * passes the period, then counts again from zero. Callers set the observer and period, then call
 * start; pause, restart, resettime and stop share the pause flag, counter and timer.
 */
package com.fenvizo.monitor.util;

import java.util.Timer;
import java.util.TimerTask;

public class MyTimer {

    public interface TimerObserver {
        void timeout();

    }

    private boolean pause;
    private boolean iscancle;
    private Timer timer = null;
    private TimerTask task = null;
    private TimerObserver observer = null;
    private int count = 0;
    // timeout in seconds, the task ticks once per second
    private int period = 40;

    public void setObserver(TimerObserver ob) {
        observer = ob;
    }

    public void setPeriod(int m) {
        period = m;
    }

    public MyTimer() {

    }

    public void start() {
        // While paused, start does nothing; restart clears the flag first.
        if (pause) {
            return;
        }
        count = 0;
        if (timer == null) {
            timer = new Timer();
        }

        iscancle = false;
        // The task is built only once, so calling start while running only zeroes the count.
        if (task == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    if (!pause) {
                        // With period 40, ticks 1 to 41 see count 0 to 40; tick 42 fires, about 41
                        // seconds after start since the first tick runs at once.
                        if (count++ > period) {
                            if (observer != null) {
                                observer.timeout();
                                // The count resets only when an observer exists.
                                count = 0;
                            }
                        }
                    }
                }
            };

            if (!iscancle) {
                timer.schedule(task, 0, 1000);
            }
        }

    }

    public void resettime() {
        count = 0;
    }

    public void pause() {
        pause = true;
    }

    public void restart() {
        pause = false;
        start();
    }

    /**
     * A cancelled Timer cannot schedule again, so both references are cleared and the next start
     * builds fresh ones.
     */
    public void stop() {
        if (timer != null) {
            iscancle = true;
            timer.cancel();
            timer = null;
            task = null;
        }
    }


}
