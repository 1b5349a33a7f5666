/*
 * Observer of JpSeriesHallSubject that parses each delivered Bundle into a JSONObject and passes
 * the object DataExtractor.getData returns for it to a JpSeriesHallCallback. No request parameters
 * are sent. The private constructor selects synchronous mode, and the public one parses in Java on
 * the delivering thread.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import app.game.service.JpSeriesHallSubject;
import app.webapi.DataExtractor;

import org.json.JSONException;
import org.json.JSONObject;

public final class JpSeriesHallObserver extends NativeObserver {

	public static interface JpSeriesHallCallback {
		public void onResult(JSONObject response);
	}
	
	/**
	 * Forwards the object to native onResponse and prints any Throwable instead of letting it
	 * escape.
	 */
	protected class JpSeriesHallRelay implements JpSeriesHallCallback {
		@Override
		public void onResult(JSONObject response) {
			try {
				onResponse(response);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	private JpSeriesHallCallback callback = null;
	private JpSeriesHallObserver() {
		super(true);
		callback = new JpSeriesHallRelay();   		
	}
	
	public JpSeriesHallObserver(JpSeriesHallCallback callback) {
		super(false);
		this.callback = callback;
	}
	
	private native void onResponse(JSONObject object);

	@Override
	public String getTargetName() {
		return JpSeriesHallSubject.class.getName();
	}

	@Override
	protected void parserAndTellListener(Bundle bundle) {
		try {
			JSONObject object = JpSeriesHallSubject.parseJsonObject(bundle);
			JSONObject data = DataExtractor.getData(object);
			callback.onResult(data);
		} catch (JSONException e) {
			// A JSONException from parsing or extraction ends here, and the callback is skipped
			// for that delivery.
			e.printStackTrace();
		}
	}

	@Override
	public Bundle getParams() {		
		return null;
	}
	
}
