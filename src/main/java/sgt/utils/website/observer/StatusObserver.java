/*
 * Handles KeepOnlineSubject notifications, which carry either an Fds message or an HTTP result. An
 * Fds message can signal stop or start to the StatusCallback, and a logout message also
 * disconnects the shared connection. An HTTP body is split into an update flag and result text,
 * and anything else is reported as the HTTP error message. Sends no request parameters.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import app.game.service.KeepOnlineSubject;
import app.protocol.LogoutMessage;
import app.webapi.ResultParser;

import org.json.JSONObject;

import sgt.utils.website.internal.ServiceRegistry;

public final class StatusObserver extends NativeObserver {
	
	public static interface StatusCallback{
		public void onFlagAndMessage(boolean flag, String message);
		public void onMessage(String message);
		public void onStop();
		public void onStart();
	}
	
	private StatusCallback listener = null;


	public StatusObserver(StatusCallback listener) {
		super(false);
		this.listener = listener;
	}
	

	@Override
	protected void parserAndTellListener(Bundle bundle) {
		if (KeepOnlineSubject.isFdsMsg(bundle)) {
			boolean asLogout = LogoutMessage.isAsLogout(KeepOnlineSubject.getFdsMsg(bundle));
			boolean logout = LogoutMessage.isLogout(KeepOnlineSubject.getFdsMsg(bundle));
			// asLogout takes priority: when both checks hold, onStop is called instead of onStart.
			// The connection is still dropped in that case, because the disconnect depends only on
			// logout.
			if (asLogout) {
				this.listener.onStop();
			} else if(logout){
				this.listener.onStart();
			}
			if (logout) {
				ServiceRegistry.getConnection().disconnect();
			}
		} else {
			if (KeepOnlineSubject.isHttpBody(bundle)) {
				JSONObject result = KeepOnlineSubject.getHttpBody(bundle);
				boolean flag = ResultParser.isUpdateLastAction(result);
				String message = ResultParser.getResult(result);
				this.listener.onFlagAndMessage(flag, message);
			} else {
				this.listener.onMessage(KeepOnlineSubject.getHttpError(bundle));
			}
		}
	}
	@Override
	public String getTargetName() {
		return KeepOnlineSubject.class.getName();
	}


	@Override
	public Bundle getParams() {
		return null;
	}

}
