/*
 * Observer of CheckGameLMSubject for one game id. getTargetName names the subject class, and
 * getParams packs gameId into a new Bundle. When a reply Bundle arrives, NativeObserver.deliver
 * either hands it to native code or calls parserAndTellListener. That method reduces the response
 * string to a boolean with DataParamApi.parseNotFalse and gives it to the callback.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import app.game.service.CheckGameLMSubject;
import app.webapi.DataParamApi;

public final class CheckGameLMObserver extends NativeObserver {

	public interface CheckGameLMCallback {
		public void onResult(boolean result);
	}
	
	/**
	 * Forwards the result to native onGetCheckGameLM and prints any Throwable instead of letting
	 * it escape.
	 */
	protected class CheckGameLMRelay implements CheckGameLMCallback {		
		@Override
		public void onResult(boolean result) {
			try {
				onGetCheckGameLM(result);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	}
	
	private CheckGameLMCallback callback = null;
	/**
	 * -1 until a constructor sets it; getParams sends it with every request.
	 */
	private int gameId = -1;
	
	/**
	 * Passes true to NativeObserver, so deliver sends each Bundle to notifyNative instead of
	 * parsing it here.
	 */
	private CheckGameLMObserver(int gameId) {
		super(true);
		callback = new CheckGameLMRelay();
		this.gameId = gameId;
	}
	
	/**
	 * Passes false, so deliver parses each Bundle in Java and calls the given callback on the
	 * delivering thread.
	 */
	public CheckGameLMObserver(CheckGameLMCallback callback, int gameId) {
		super(false);
		this.callback = callback;
		this.gameId = gameId;
	}
	
	private native void onGetCheckGameLM(boolean result);

	@Override
	public String getTargetName() {
		return CheckGameLMSubject.class.getName();
	}

	@Override
	protected void parserAndTellListener(Bundle bundle) {
		boolean isNotify = DataParamApi.parseNotFalse(CheckGameLMSubject.getResponseString(bundle));
		callback.onResult(isNotify);
	}

	@Override
	public Bundle getParams() {
		Bundle data = new Bundle();
		CheckGameLMSubject.GameKeys.putGameId(gameId, data);
		
		return data;
	}
}
