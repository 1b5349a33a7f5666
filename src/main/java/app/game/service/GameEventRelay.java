/*
 * Relays replies to command 140 that WaterLevelMessage accepts to all observers under one shared
 * key, as raw bytes under "response". Each rise in observer count sends a bare 140 request, so a
 * new observer gets the next matching reply rather than a cached one.
 */
package app.game.service;

import android.os.Bundle;

import app.protocol.WaterLevelMessage;
import sgt.utils.website.internal.MessageListener;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.internal.Subject;

public final class GameEventRelay extends Subject {

	private MessageListener responseListener = new MessageListener() {
		@Override
		public void onMessage(int commandId, byte[] message) {
			// Null or empty messages are dropped before the parser sees them.
			if (message == null || message.length == 0) {
				return;
			}

			Bundle bundle = new Bundle();
			if (WaterLevelMessage.WaterLevelParser.matches(message)) {
				bundle.putByteArray("response", message);				
				// getSubjectKey ignores its argument and always returns the empty key, so null is
				// never read.
				notifyObservers(getSubjectKey(null), bundle);
			}
		}
	};

	public GameEventRelay() {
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
	
	public static byte[] getResponseBytes(Bundle bundle) {
		return bundle.getByteArray("response");
	}
}
