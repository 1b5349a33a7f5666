/*
 * Observer of MaintainNotificationSubject that decodes each delivered response with
 * MaintainMessage.parseMaintain into a new list of MaintainNotice. It then passes that list to a
 * MaintainCallback. No request parameters are sent. The private constructor selects synchronous
 * mode, where deliver hands Bundles to native code; the public one parses in Java on the
 * delivering thread.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import app.game.service.MaintainNotificationSubject;
import app.protocol.MaintainMessage;
import sgt.utils.website.model.MaintainNotice;

import java.util.ArrayList;
import java.util.List;

public final class MaintainNotificationObserver extends NativeObserver {

	public static interface MaintainCallback {
		public void onNotification(List<MaintainNotice> list);
	}
	
	/**
	 * Forwards the list to native onGetMaintainNotification and prints any Throwable instead of
	 * letting it escape.
	 */
	protected class MaintainRelay implements MaintainCallback {		
		@Override
		public void onNotification(List<MaintainNotice> list) {
			try {
				onGetMaintainNotification(list);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	private MaintainCallback callback = null;
	private MaintainNotificationObserver() {
		super(true);
		callback = new MaintainRelay();   		
	}
	
	public MaintainNotificationObserver(MaintainCallback callback) {
		super(false);
		this.callback = callback;
	} 
	
	private native void onGetMaintainNotification(List<MaintainNotice> list);
	
	@Override
	public String getTargetName() {
		return MaintainNotificationSubject.class.getName();
	}

	@Override
	protected void parserAndTellListener(Bundle bundle) {
		// The parser fills this list in place; if it adds nothing, the callback gets an empty list
		// rather than null.
		ArrayList<MaintainNotice> list = new ArrayList<MaintainNotice>();
		byte[] response = MaintainNotificationSubject.getResponse(bundle);
		MaintainMessage.parseMaintain(response, list);
		callback.onNotification(list);
	}

	@Override
	public Bundle getParams() {
		return null;
	}

	
}
