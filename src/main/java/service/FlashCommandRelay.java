/*
 * Listens on the shared connection for command 140 and passes on only the messages that
 * PicMessageParser matches as 2001, 3000 or 3001, wrapped in a Bundle for every observer. The
 * listener is registered in the constructor, so ServiceRegistry must already hold the connection
 * when an instance is created. getResponseBytes reads the bytes back out of that Bundle.
 */
package service;

import android.os.Bundle;

import app.protocol.PicMessage.PicMessageParser;
import sgt.utils.website.internal.MessageListener;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.internal.Subject;

/**
 * Forwards the command 140 messages whose FlashCommanderID is 2001 (picture message), 3000 or
 * 3001 under "response". Each new observer sends a 140 with no payload.
 */
public final class FlashCommandRelay extends Subject {

	private MessageListener responseListener = new MessageListener() {
		@Override
		public void onMessage(int commandId, byte[] message) {
			if (PicMessageParser.matches2001(message)
					|| PicMessageParser.matches3000(message)
					|| PicMessageParser.matches3001(message)) {
				Bundle bundle = new Bundle();
				bundle.putByteArray("response", message);
				// All observers share the single key from getSubjectKey, so every matching message
				// goes to all of them.
				notifyObservers(getSubjectKey(null), bundle);
			}
		}
	};

	public FlashCommandRelay() {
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
		// Only an increase sends the request, and a jump of several observers at once still sends
		// one. Removing observers sends nothing.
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
