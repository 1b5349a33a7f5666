/*
 * Relays replies to command 140 that CommanderId1003Check accepts to all observers under one
 * shared key, as raw bytes under "response". Each rise in observer count sends a bare 140 request
 * so the newcomer gets a fresh reply; a falling count changes nothing.
 */
package app.game.service;

import android.os.Bundle;

import app.protocol.CommanderId1003Check;
import sgt.utils.website.internal.MessageListener;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.internal.Subject;

public final class PingRelay extends Subject {

	private MessageListener responseListener = new MessageListener() {
		@Override
		public void onMessage(int commandId, byte[] message) {
			if (CommanderId1003Check.matches(message)) {
				Bundle bundle = new Bundle();
				bundle.putByteArray("response", message);				
				// The key is always empty, so the null argument is never read.
				notifyObservers(getSubjectKey(null), bundle);
			}
		}
	};

	public PingRelay() {
		super();
		
		int[] commandIds = {
				140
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
		if (newCount > oldCount) {
			ServiceRegistry.getConnection().send(
					140, null);
		}
	}

	@Override
	protected void onObserversChanged(String subjectKey, int observers) {}
}
