/*
 * Builds one message list from two JSON arrays in each MarqueeListSubject notification, stored
 * under "response" and "responseForNewSlot", and hands it to a RecordListCallback. Sends no
 * request parameters.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import app.game.service.MarqueeListSubject;
import app.webapi.MessageListParser;
import app.webapi.MessageListParser.Message;

import java.util.List;

public final class RecordListObserver extends NativeObserver {
	
	public static interface RecordListCallback{
		public void onRecordList(List<Message> messages);
	}
	
	private RecordListCallback listener = null;


	public RecordListObserver(RecordListCallback listener) {
		super(false);
		this.listener = listener;
	}
	

	@Override
	protected void parserAndTellListener(Bundle bundle) {
		try {
			List<Message> messages = MessageListParser.parseMessages(MarqueeListSubject.parseJsonArray(bundle, "response"));
			List<Message> messagesFromNewSlotApi = MessageListParser.parseMessagesByTime(MarqueeListSubject.parseJsonArray(bundle, "responseForNewSlot"));
			// Entries from "response" come first, followed by those parsed by time from
			// "responseForNewSlot". This relies on parseMessages returning a list that can be
			// modified.
			messages.addAll(messagesFromNewSlotApi);
			this.listener.onRecordList(messages);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public String getTargetName() {
		return MarqueeListSubject.class.getName();
	}


	@Override
	public Bundle getParams() {
		return null;
	}

}
