package sgt.utils.website.observer;

import android.os.Bundle;

import app.game.service.AppraisalSubject;

/**
 * Every AppraisalSubject notification fires onSignal. The bundle is never read and no params are
 * sent.
 */
public final class SignalObserver extends NativeObserver {
	
	public static interface SignalCallback{
		public void onSignal();
	}
	
	private SignalCallback listener = null;

	public SignalObserver(SignalCallback listener) {
		super(false);
		this.listener = listener;
	}
	
	@Override
	public String getTargetName() {
		return AppraisalSubject.class.getName();
	}


	@Override
	public Bundle getParams() {
		return null;
	}


	@Override
	protected void parserAndTellListener(Bundle bundle) {
		this.listener.onSignal();
	}

}
