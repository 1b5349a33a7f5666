package app.game.service;

import android.os.Bundle;

import app.protocol.AnnouncementMessage;
import sgt.utils.website.internal.MessageListener;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.internal.Subject;

/**
 * Forwards command 139 messages that match the announcement parser. MemberIndexRelay also listens
 * on 139 and uses its own check.
 */
public class AnnouncementRelay extends Subject {

	private MessageListener responseListener = new MessageListener() {
		@Override
		public void onMessage(int commandId, byte[] message) {
			if (message == null || message.length == 0) {
				return;
			}

			Bundle bundle = new Bundle();
			if (AnnouncementMessage.AnnouncementParser.matches(message)) {
				bundle.putByteArray("response", message);
				notifyObservers(getSubjectKey(null), bundle);
			}
		}
	};

	public AnnouncementRelay() {
		super();
		
		int[] commandIds = {
			139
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
		// Each new observer sends a 139 with no payload to prompt a reply.
		if (newCount > oldCount) {
			ServiceRegistry.getConnection().send(
					139, 
					null);
		}
	}

	@Override
	protected void onObserversChanged(String subjectKey, int observers) {}
	
	public static byte[] getResponseBytes(Bundle bundle) {
		return bundle.getByteArray("response");
	}
}
