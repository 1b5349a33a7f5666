/*
 * Observer of PlayerPointsRequest that decodes each delivered response with
 * PlayerPointMessage.parsePlayerPoint into a fresh PlayerPoints. It then passes the five totals to
 * a PlayerPointsCallback. No request parameters are sent. The private constructor selects
 * synchronous mode, where deliver hands Bundles to native code; the public one parses in Java on
 * the delivering thread.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import app.game.service.PlayerPointsRequest;
import app.protocol.PlayerPointMessage;
import sgt.utils.website.model.PlayerPoints;

public final class PlayerPointsObserver extends NativeObserver 
{
	public static interface PlayerPointsCallback
	{
		/**
		 * Player Points
		 * @param aAvailablePoints, aVipPoints, aReleasePoint, aTodayBetPoint, aTodayPresentPoint
		 */
		public void onPlayerPoints(double aAvailablePoints, double aVipPoints, double aReleasePoint, double aTodayBetPoint, double aTodayPresentPoint);
	}
	
	/**
	 * Forwards the five values, in the same order, to native onGetPlayerPoints and prints any
	 * Throwable instead of letting it escape.
	 */
	protected class PlayerPointsRelay implements PlayerPointsCallback
	{
		@Override
		public void onPlayerPoints(double aAvailablePoints, double aVipPoints, double aReleasePoint, double aTodayBetPoint, double aTodayPresentPoint) {
			try {
				onGetPlayerPoints(aAvailablePoints, aVipPoints, aReleasePoint, aTodayBetPoint, aTodayPresentPoint);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	private PlayerPointsCallback callback = null;
	
	private PlayerPointsObserver() {
		super(true);
		callback = new PlayerPointsRelay();		
	}
	
	public PlayerPointsObserver(PlayerPointsCallback callback) {
		super(false);
		this.callback = callback;
	}
	
	@Override
	public Bundle getParams() {
		return null;
	}
	
	@Override
	protected void parserAndTellListener(Bundle bundle) {
		// Every field starts at 0.0, so a total the parser does not set reaches the callback as
		// 0.0.
		PlayerPoints ds = new PlayerPoints();
		byte[] response = PlayerPointsRequest.getResponse(bundle);
		PlayerPointMessage.parsePlayerPoint(response, ds);
		
		// Arguments go as available, vip, release, today bet, today present, which differs from
		// the field order in PlayerPoints; swapping two here would pass a total under the wrong
		// name with no error.
		callback.onPlayerPoints(ds.availablePoints, ds.vipPoints, ds.releasePoints, ds.todayBetPoints, ds.todayPresentPoints);
	}

	@Override
	public String getTargetName() {
		return PlayerPointsRequest.class.getName();
	}

	private native void onGetPlayerPoints(double aAvailablePoints, double aVipPoints, double aReleasePoint, double aTodayBetPoint, double aTodayPresentPoint);
}
