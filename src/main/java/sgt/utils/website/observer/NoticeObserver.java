/*
 * Fires onNotice on each PingRelay notification. The bundle is never read and no request
 * parameters are sent.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import app.game.service.PingRelay;

public final class NoticeObserver extends NativeObserver {

	public static interface NoticeCallback{
		public void onNotice();
	}
	
	private NoticeCallback listener = null;

	public NoticeObserver(NoticeCallback listener) {
		super(false);
		this.listener = listener;
	}


	@Override
	public String getTargetName() {
		return PingRelay.class.getName();
	}


	@Override
	public Bundle getParams() {
		return null;
	}


	@Override
	protected void parserAndTellListener(Bundle bundle) {
		// No payload is forwarded, so the callback learns only that a notification arrived.
		this.listener.onNotice();
	}

}
