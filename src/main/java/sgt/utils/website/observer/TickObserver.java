/*
 * Fires onTick on each SyncRelay notification, ignoring the bundle and sending no request
 * parameters.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import app.game.service.SyncRelay;

public class TickObserver extends NativeObserver {

public static interface TickCallback{
		
		public void onTick();
	}
	
	private TickCallback listener = null;

	public TickObserver(TickCallback listener) {
		super(false);
		this.listener = listener;
	}
	
	@Override
	public String getTargetName() {
		return SyncRelay.class.getName();
	}


	@Override
	public Bundle getParams() {
		return null;
	}


	@Override
	protected void parserAndTellListener(Bundle bundle) {
		// Only the arrival of a notification is signalled; nothing is parsed.
		this.listener.onTick();
	}

}
