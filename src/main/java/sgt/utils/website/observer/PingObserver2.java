package sgt.utils.website.observer;

import android.os.Bundle;

import app.game.service.CommanderId1002Subject;

/**
 * Every CommanderId1002Subject notification fires onPing. The bundle is never read and no params are
 * sent.
 */
public final class PingObserver2 extends NativeObserver {
	
	public static interface PingCallback{
		public void onPing();
	}
	
	private PingCallback listener = null;

	public PingObserver2(PingCallback listener) {
		super(false);
		this.listener = listener;
	}
	
	@Override
	public String getTargetName() {
		return CommanderId1002Subject.class.getName();
	}


	@Override
	public Bundle getParams() {
		return null;
	}


	@Override
	protected void parserAndTellListener(Bundle bundle) {
		this.listener.onPing();
	}

}
