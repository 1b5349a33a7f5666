/*
 * Polls command 107 every 30 seconds while anyone observes and fans each reply out under one
 * shared key as raw bytes under "bytes". The latest reply is kept in lastResponse so later
 * observers get it at once instead of waiting for the next poll. Polling starts with the first
 * observer and stops when the count reaches zero.
 */
package app.game.service;

import android.os.Bundle;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import sgt.utils.website.internal.MessageListener;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.internal.Subject;

public final class PeriodicPoller extends Subject {

	private Runnable poll = new Runnable() {
		@Override
		public void run(){
			ServiceRegistry.getConnection().send(
					107, 
					null);
		}
	};
	
	private MessageListener responseListener = new MessageListener() {
		@Override
		public void onMessage(int commandId, byte[] bytes) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("bytes", bytes);
			notifyObservers(getSubjectKey(null), bundle);
			// Kept for replay to observers who join later and for the next startPolling.
			lastResponse = bundle;
		}
	};

	private ScheduledExecutorService executor;
	private ScheduledFuture<?> pollTask = null;
	private Bundle lastResponse = null;
	
	public PeriodicPoller(ScheduledExecutorService executor) {
		super();
		this.executor = executor;

		int[] commandIds = {
				107,
		};
		ServiceRegistry.getConnection().addMessageListener(commandIds, responseListener);
	}
	
	private void startPolling() {
		stopPolling();

		// With a cached reply, observers get it now and the first poll waits 5 s; without one the
		// first poll runs after 1 ms. If stopPolling could not cancel the old task, no new one is
		// scheduled.
		if (pollTask == null) {
			if (lastResponse != null) {
				notifyObservers(getSubjectKey(null), lastResponse);				
				pollTask = executor.scheduleAtFixedRate(
						poll, 5000, 30000, TimeUnit.MILLISECONDS);
			}
			else {
				pollTask = executor.scheduleAtFixedRate(
						poll, 1, 30000, TimeUnit.MILLISECONDS);				
			}
		}
	}
	
	private void stopPolling() {
		if (pollTask != null) {
			if (pollTask.cancel(false)) {
				pollTask = null;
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
			startPolling();
		}
		else if (oldCount > 0 && newCount == 0) {
			stopPolling();
		}
		else if (newCount > oldCount) {
			// A further observer gets the cached reply, or, before any reply has arrived, a single
			// one-off 107 request.
			if (lastResponse != null) {
				notifyObservers(getSubjectKey(null), lastResponse);								
			}
			else {
				ServiceRegistry.getConnection().send(
						107, 
						null);
			}
		}
	}

	@Override
	protected void onObserversChanged(String subjectKey, int observers) {
		if (observers == 0) {
			stopPolling();
		}
	}

	public static byte[] getBytes(Bundle bundle) {
		return bundle.getByteArray("bytes");
	}
}
