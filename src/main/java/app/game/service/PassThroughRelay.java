/*
 * Forwards every message received on command 111 to all observers under one shared key, as raw
 * bytes under "response", with no filtering and no request of its own.
 */
package app.game.service;

import android.os.Bundle;

import sgt.utils.website.internal.MessageListener;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.internal.Subject;

public final class PassThroughRelay extends Subject {

	private MessageListener responseListener = new MessageListener() {
		@Override
		public void onMessage(int commandId, byte[] message) {
			Bundle bundle = new Bundle();
			// Null and empty messages are forwarded too, so getResponseBytes can return null.
			bundle.putByteArray("response", message);				
			notifyObservers(getSubjectKey(null), bundle);
		}
	};

	public PassThroughRelay() {
		super();
		
		int[] commandIds = {
				111
		};
		ServiceRegistry.getConnection().addMessageListener(commandIds, responseListener);
	}
	

	@Override
	protected String getSubjectKey(Bundle bundle) {
		return "";
	}

	@Override
	protected void onObserverCountChanged(Bundle bundle,
			int oldCount, int newCount) {}

	@Override
	protected void onObserversChanged(String subjectKey, int observers) {}
	
	public static byte[] getResponseBytes(Bundle bundle) {
		return bundle.getByteArray("response");
	}
}
