/*
 * Forwards the JSONArray that IMWarningMessageSubject extracts from each notification bundle to a
 * JsonArrayCallback without inspecting it. Sends no request parameters.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import app.game.service.IMWarningMessageSubject;

import org.json.JSONArray;

public final class JsonArrayObserver extends NativeObserver {
	
	public static interface JsonArrayCallback{
		public void onJsonArray(JSONArray ja);
	}
	
	private JsonArrayCallback listener = null;


	public JsonArrayObserver(JsonArrayCallback listener) {
		super(false);
		this.listener = listener;
	}
	

	@Override
	protected void parserAndTellListener(Bundle bundle) {
		// Whatever parseResponse returns is passed straight through, with no check here for null.
		JSONArray ja = IMWarningMessageSubject.parseResponse(bundle);
		this.listener.onJsonArray(ja);
	}
	@Override
	public String getTargetName() {
		return IMWarningMessageSubject.class.getName();
	}


	@Override
	public Bundle getParams() {
		return null;
	}

}
