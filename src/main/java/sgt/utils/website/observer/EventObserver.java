package sgt.utils.website.observer;

import android.os.Bundle;

import app.game.service.FdsConnectedRelay;

/**
 * Every FdsConnectedRelay notification fires onEvent. The bundle is never read and no params are
 * sent.
 */
public final class EventObserver extends NativeObserver {
	
	public static interface EventCallback{
		public void onEvent();
	}
	
	private EventCallback listener = null;

	public EventObserver(EventCallback listener) {
		super(false);
		this.listener = listener;
	}
	
	@Override
	public String getTargetName() {
		return FdsConnectedRelay.class.getName();
	}


	@Override
	public Bundle getParams() {
		return null;
	}


	@Override
	protected void parserAndTellListener(Bundle bundle) {
		this.listener.onEvent();
	}

}
