/*
 * Observer of PeriodicPoller that decodes the bytes of each delivered Bundle with GameEnable.parse
 * and passes the resulting list of GameEnable.Data to a GameEnableCallback. No request parameters
 * are sent. The private constructor selects synchronous mode, where deliver hands Bundles to
 * native code; the public one parses in Java on the delivering thread.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import java.util.List;

import app.game.service.PeriodicPoller;
import sgt.utils.website.fdsapi.GameEnable;

public final class GameEnableObserver extends NativeObserver {

	public static interface GameEnableCallback {
		public void onResult(List<GameEnable.Data> list);
	}
	
	/**
	 * Forwards the list to native onResponse without catching exceptions.
	 */
	protected class GameEnableRelay implements GameEnableCallback {		
		@Override
		public void onResult(List<sgt.utils.website.fdsapi.GameEnable.Data> list) {
			onResponse(list);
		}
	}
	
	private GameEnableCallback callback = null;
	
	private GameEnableObserver() {
		super(true);
		callback = new GameEnableRelay();
	}
	
	public GameEnableObserver(GameEnableCallback callback) {
		super(false);
		this.callback = callback;
	}	
	
	private native void onResponse(List<sgt.utils.website.fdsapi.GameEnable.Data> list);

	@Override
	public String getTargetName() {		
		return PeriodicPoller.class.getName();
	}

	@Override
	protected void parserAndTellListener(Bundle bundle) {
		
		// The callback receives whatever GameEnable.parse returns for these raw bytes.
		byte[] ret = PeriodicPoller.getBytes(bundle);
		List<sgt.utils.website.fdsapi.GameEnable.Data> list = sgt.utils.website.fdsapi.GameEnable.parse(ret);
		callback.onResult(list);
	}

	@Override
	public Bundle getParams() {
		return null;
	}
}
