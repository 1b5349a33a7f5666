/*
 * Observer of VideoLiveNotificationSubject that decodes each delivered response with
 * VideoLiveMessage.parseVideoLive into a fresh LiveNotification. It then passes the notify value
 * to a LiveNotificationCallback. No request parameters are sent. The private constructor selects
 * synchronous mode, where deliver hands Bundles to native code; the public one parses in Java on
 * the delivering thread.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import app.game.service.VideoLiveNotificationSubject;
import app.protocol.VideoLiveMessage;
import sgt.utils.website.model.LiveNotification;

public final class LoadVideoLiveNotificationObserver extends NativeObserver {

	public static interface LiveNotificationCallback {
		public void onNotification(int i);
	}
	
	/**
	 * Forwards the value to native onLoadVideoLiveNotification and prints any Throwable instead of
	 * letting it escape.
	 */
	protected class LiveNotificationRelay implements LiveNotificationCallback {
		
		@Override
		public void onNotification(int i) {
			try {
				onLoadVideoLiveNotification(i);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	private LiveNotificationCallback callback = null;
	private LoadVideoLiveNotificationObserver() {
		super(true);
		callback = new LiveNotificationRelay();   		
	}
	
	public LoadVideoLiveNotificationObserver(LiveNotificationCallback callback) {
		super(false);
		this.callback = callback;
	} 		
	
	private native void onLoadVideoLiveNotification(int i);

	@Override
	public String getTargetName() {
		return VideoLiveNotificationSubject.class.getName();
	}

	@Override
	protected void parserAndTellListener(Bundle bundle) {
		// notify starts at 0 in a new LiveNotification, so 0 is passed on if the parser leaves it
		// unset.
		LiveNotification live = new LiveNotification();
		byte[] response = VideoLiveNotificationSubject.getResponse(bundle);
		VideoLiveMessage.parseVideoLive(response, live);
		callback.onNotification(live.notify);
	}

	@Override
	public Bundle getParams() {		
		return null;
	}

	
}
