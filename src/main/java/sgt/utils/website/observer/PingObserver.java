/*
 * Observer of PingRequest that carries no data: a delivered Bundle is not read and only triggers
 * PingCallback.onPing. No request parameters are sent. The private constructor selects synchronous
 * mode, and the public one calls back in Java on the delivering thread.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import app.game.service.PingRequest;

public final class PingObserver extends NativeObserver
{
	public static interface PingCallback
	{
		public void onPing();
	}
	
	protected class PingRelay implements PingCallback
	{	
		@Override
		public void onPing() {			
			onResponse();
		}
		
	}
	
	private PingCallback callback = null;
	
	private PingObserver() {
		super(true);
		callback = new PingRelay();		
	}
	
	public PingObserver(PingCallback callback) {
		super(false);
		this.callback = callback;
	}
	
	@Override
	public Bundle getParams() {
		return null;
	}	

	@Override
	public String getTargetName() {
		return PingRequest.class.getName();
	}

	@Override
	protected void parserAndTellListener(Bundle bundle) {
		callback.onPing();
	}
	
	private native void onResponse();
}
