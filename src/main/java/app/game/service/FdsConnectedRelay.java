/*
 * Listens for command id 141 from construction on and wraps each payload in a new Bundle for the
 * observers of the single key "", so every observer receives every message. Neither observer hook
 * does anything, so data arrives only when the connection delivers a 141.
 */
package app.game.service;

import android.os.Bundle;

import sgt.utils.website.internal.MessageListener;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.internal.Subject;

/**
 * Forwards every command 141 message unfiltered under "response". It never sends a request.
 */
public final class FdsConnectedRelay extends Subject {

	private MessageListener responseListener = new MessageListener() {
		@Override
		public void onMessage(int commandId, byte[] message) {
			Bundle bundle = new Bundle();
			bundle.putByteArray(responseKey, message);				
			notifyObservers(getSubjectKey(null), bundle);
		}
	};
	
	/**
	 * As a static field it is set when the class loads, before any instance's listener can run, so
	 * the key is always set when onMessage reads it.
	 */
	private static String responseKey = "response";

	public FdsConnectedRelay() {
		super();

		int[] commandIds = {
				141
		};
		ServiceRegistry.getConnection().addMessageListener(commandIds, responseListener);
	}

	@Override
	protected String getSubjectKey(Bundle bundle) {
		return "";
	}

	@Override
	protected void onObserverCountChanged(Bundle bundle,
			int oldCount, int newCount) {
	}

	@Override
	protected void onObserversChanged(String subjectKey, int observers) {}
}
