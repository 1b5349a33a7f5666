/*
 * Runs a timer on the injected executor only while there are observers: the first observer
 * schedules tick at a fixed rate of 30000 ms, and losing the last observer cancels it. Each tick
 * notifies every observer of key "" with a fresh Bundle, so the call itself is the signal.
 */
package app.game.service;

import android.os.Bundle;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import sgt.utils.website.internal.Subject;

/**
 * The ping timing: while it has observers, tells them every 30 s (the first time at once) to
 * re-read the server time stamp (GlobalModel.Website.TIME_STAMP) that the fds connection keeps.
 * The bundle carries nothing.
 */
public final class PingRequest extends Subject {

	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			notifyObservers(getSubjectKey(null), new Bundle());
		}
	};

	private ScheduledExecutorService executor;
	private ScheduledFuture<?> tickTask = null;

	public PingRequest(ScheduledExecutorService executor) {
		super();
		this.executor = executor;
	}

	private void startTicking() {
		// The previous timer is cancelled first, so this class never has two schedules running
		// side by side.
		stopTicking();

		if (tickTask == null) {
			tickTask = executor.scheduleAtFixedRate(
					tick, 1, 30000, TimeUnit.MILLISECONDS);
		}
	}

	private void stopTicking() {
		if (tickTask != null) {
			// cancel(false) lets a tick that is already running finish. The field is cleared only
			// after a successful cancel.
			if (tickTask.cancel(false)) {
				tickTask = null;
			}
		}
	}

	@Override
	protected String getSubjectKey(Bundle bundle) {
		return "";
	}

	@Override
	protected void onObserverCountChanged(Bundle bundle,
			int oldCount, int newCount) {
		if (oldCount == 0 && newCount > 0) {
			startTicking();
		}
		else if (oldCount > 0 && newCount == 0) {
			stopTicking();
		}
	}

	@Override
	protected void onObserversChanged(String subjectKey, int observers) {
		if (observers == 0) {
			stopTicking();
		}
	}
}
