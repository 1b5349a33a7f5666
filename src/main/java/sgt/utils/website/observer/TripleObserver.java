/*
 * Decodes AnnouncementRelay notifications into an AnnouncementData and passes its platform,
 * announcement id and creation date to a TripleCallback. Sends no request parameters.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import app.game.service.AnnouncementRelay;
import app.protocol.AnnouncementMessage.AnnouncementData;
import app.protocol.AnnouncementMessage.AnnouncementParser;

public class TripleObserver extends NativeObserver {

	public static interface TripleCallback{
		public void onTriple(String platform, int activityId, String date);
	}

	private TripleCallback listener = null;

	public TripleObserver(TripleCallback listener) {
		super(false);
		this.listener = listener;
	}
	
	@Override
	protected void parserAndTellListener(Bundle bundle) {
		AnnouncementData ad = new AnnouncementData();
		byte[] body = AnnouncementRelay.getResponseBytes(bundle);
		AnnouncementParser.parseAnnouncement(body, ad);
		// The announcement id arrives as the callback's activityId argument, and createDate
		// arrives as date.
		this.listener.onTriple(ad.platform, ad.announcementId, ad.createDate);
	}

	@Override
	public String getTargetName() {
		return AnnouncementRelay.class.getName();
	}


	@Override
	public Bundle getParams() {
		return null;
	}

}
