/*
 * Observer of PassThroughRelay that reads the response bytes, extracts a member level with
 * MemberLevelMessage.getMemberLevel and passes that int to a LevelDataCallback. No request
 * parameters are sent. The private constructor selects synchronous mode, where deliver hands
 * Bundles to notifyNative; the public one parses in Java.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import app.game.service.PassThroughRelay;
import app.protocol.MemberLevelMessage;

public final class GetLevelDataObserver extends NativeObserver {

	public static interface LevelDataCallback {
		public void onLevelData(int level);
	}
	
	protected class LevelDataRelay implements LevelDataCallback {
		@Override
		public void onLevelData(int level) {
			// not forwarded; the native side is notified through notifyNative
		}
	}
	
	private LevelDataCallback callback = null;
	private GetLevelDataObserver() {
		super(true);
		callback = new LevelDataRelay();   		
	}
	
	public GetLevelDataObserver(LevelDataCallback callback) {
		super(false);
		this.callback = callback;
	} 
	private native void onGetLeveldata(int level);

	@Override
	public String getTargetName() {
		return PassThroughRelay.class.getName();
	}

	@Override
	protected void parserAndTellListener(Bundle bundle) {
		byte[] data = PassThroughRelay.getResponseBytes(bundle);
		// Whatever int getMemberLevel yields is forwarded as is, with no range check.
		int i = MemberLevelMessage.getMemberLevel(data);
		callback.onLevelData(i);
	}

	@Override
	public Bundle getParams() {
		return null;
	}
}
