/*
 * Decodes activity notifications from ActivitySubject into an ActivityData and hands its activity
 * id, open state, game id and group id to a FourIntCallback. Sends no request parameters.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import app.game.service.ActivitySubject;
import app.protocol.ActivityMessage.ActivityData;
import app.protocol.ActivityMessage.ActivityParser;

public class FourIntObserver extends NativeObserver {

	public static interface FourIntCallback{
		public void onFourInts(int activityId, int openState, int gameId, int groupId);
	}

	private FourIntCallback listener = null;

	public FourIntObserver(FourIntCallback listener) {
		super(false);
		this.listener = listener;
	}
	
	@Override
	protected void parserAndTellListener(Bundle bundle) {
		ActivityData ad = new ActivityData();
		byte[] body = ActivitySubject.getResponseBytes(bundle);
		// Fills ad in place, so its fields must be read only after this call returns.
		ActivityParser.parseActivity(body, ad);
		this.listener.onFourInts(ad.activityId, ad.openState, ad.gameId, ad.groupId);
	}

	@Override
	public String getTargetName() {
		return ActivitySubject.class.getName();
	}


	@Override
	public Bundle getParams() {
		return null;
	}

}
