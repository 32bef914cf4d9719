/*
 * Fires timeout on its observer when a request runs too long. stop discards the Timer and task so
 * the next start schedules afresh.
 */
package com.fenvizo.monitor.httpEngine;

import java.util.Timer;
import java.util.TimerTask;

public class HttpTimer {

	private Timer timer = null;
	private TimerTask task = null;
	private HttpTimerObserver observer = null;
	private int count = 0;
	private boolean iscancle;
	private int period = 20;

	public void setObserver(HttpTimerObserver ob) {
		this.observer = ob;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public void start(final int event) {
		count = 0;
		if (timer == null)
			timer = new Timer();
		iscancle = false;
		if (task == null) {

			task = new TimerTask() {
				@Override
				public void run() {


					// Ticks run every second starting immediately, and count is compared before it
					// is incremented. With period 20, the first firing is about 21 s in, and it
					// repeats each second until stop.
					if (count++ > period && observer != null) {
						observer.timeout(event);
					}
				}
			};
			if(!iscancle)
				timer.schedule(task, 0, 1000);
		}
	}

	public void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		iscancle = true;
		task = null;
	}

	interface HttpTimerObserver {
		public void timeout(int event);
	}
}
