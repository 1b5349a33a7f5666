/*
 * Sends a game-item request as command 201 each time an observer joins, built from the member id
 * and user index in that observer's bundle. Replies on command 139 that
 * GameItemMessage.ResultMessage accepts go to all observers under one shared key, as raw bytes
 * under "response".
 */
package app.game.service;

import android.os.Bundle;

import app.protocol.GameItemMessage;
import sgt.utils.website.internal.MessageListener;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.internal.Subject;

public class MemberIndexRelay extends Subject {

	private MessageListener responseListener = new MessageListener() {
		@Override
		public void onMessage(int commandId, byte[] message) {
			// Null or empty messages are dropped before matching.
			if (message == null || message.length == 0) {
				return;
			}

			Bundle bundle = new Bundle();
			if (GameItemMessage.ResultMessage.matches(message)) {
				bundle.putByteArray("response", message);
				notifyObservers(getSubjectKey(null), bundle);
			}
		}
	};

	public MemberIndexRelay() {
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
		// A falling count sends nothing. A bundle lacking the keys yields member id 0 and a null
		// user index, both passed on to setGameItem.
		if (newCount > oldCount) {
			int memberId = MemberIndexKeys.getMemberId(bundle);
			String userIndex = MemberIndexKeys.getUserIndex(bundle);
			String message = GameItemMessage.setGameItem(
					memberId, userIndex);
			ServiceRegistry.getConnection().send(
					201, 
					message.getBytes());
		}
	}

	@Override
	protected void onObserversChanged(String subjectKey, int observers) {}

	/**
	 * Keys a caller puts into the observer bundle so onObserverCountChanged can build the request.
	 */
	public static class MemberIndexKeys {
		private static String memberIdKey = "MemberID";
		private static String userIndexKey = "UserIndex";
		
		public static void putMemberIndex(
				int memberId, String userIndex, Bundle bundle) {
			bundle.putInt(memberIdKey, memberId);
			bundle.putString(userIndexKey, userIndex);
		}
		
		public static int getMemberId(Bundle bundle) {
			return bundle.getInt(memberIdKey);
		}
		
		public static String getUserIndex(Bundle bundle) {
			return bundle.getString(userIndexKey);
		}
	}
}
