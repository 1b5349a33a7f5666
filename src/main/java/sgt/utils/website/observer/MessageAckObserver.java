/*
 * Handles TransferMessageSubject notifications whose body is JSON. It tells a MessageAckCallback,
 * then sends the message's MessageNo back over the shared connection as an acknowledgement. Sends
 * no request parameters.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import app.game.service.TransferMessageSubject;
import app.protocol.MessageKeyMessage;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.internal.ServiceRegistry;

public final class MessageAckObserver extends NativeObserver {

	public static interface MessageAckCallback{
		public void onMessageAck();
	}

	private MessageAckCallback listener = null;

	public MessageAckObserver(MessageAckCallback listener) {
		super(false);
		this.listener = listener;
	}
	
	@Override
	protected void parserAndTellListener(Bundle bundle) {
		String messageBuff = new String(TransferMessageSubject.getResponseBytes(bundle));
		try {
			JSONObject jo = new JSONObject(messageBuff);
			// The listener is told before MessageNo is read. If MessageNo is absent, it has still
			// fired, but getString throws and no acknowledgement is sent.
			this.listener.onMessageAck();
			// Acknowledge the received message number
			String messageKeys = MessageKeyMessage.buildMessageKeyJson(3001, jo.getString("MessageNo"));
			ServiceRegistry.getConnection().send(202, messageKeys.getBytes());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getTargetName() {
		return TransferMessageSubject.class.getName();
	}


	@Override
	public Bundle getParams() {
		return null;
	}

}
