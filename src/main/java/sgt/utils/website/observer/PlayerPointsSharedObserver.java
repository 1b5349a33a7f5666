/*
 * Observer of PlayerPointsSharedRequest with the same five-total callback shape as the plain
 * player points observer. The bytes of each delivered response are decoded by
 * PlayerPointBinaryParser.parsePlayerPointBinary into a fresh PlayerPoints. No request parameters
 * are sent. The private constructor selects synchronous mode, where deliver hands Bundles to
 * native code; the public one parses in Java on the delivering thread.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import app.game.service.PlayerPointsSharedRequest;
import app.protocol.PlayerPointBinaryParser;
import sgt.utils.website.model.PlayerPoints;

public final class PlayerPointsSharedObserver extends NativeObserver 
{
	public static interface PlayerPointsSharedCallback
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
	protected class PlayerPointsSharedRelay implements PlayerPointsSharedCallback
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

	private PlayerPointsSharedCallback callback = null;

	private PlayerPointsSharedObserver() {
		super(true);
		callback = new PlayerPointsSharedRelay();
	}

	public PlayerPointsSharedObserver(PlayerPointsSharedCallback callback) {
		super(false);
		this.callback = callback;
	}

	@Override
	public Bundle getParams() {
		return null;
	}

	@Override
	protected void parserAndTellListener(Bundle bundle) {
		// Every field starts at 0.0, so a total the binary parser does not set reaches the
		// callback as 0.0.
		PlayerPoints ds = new PlayerPoints();
		byte[] response = PlayerPointsSharedRequest.getResponse(bundle);
		PlayerPointBinaryParser.parsePlayerPointBinary(response, ds);

		// Argument order is available, vip, release, today bet, today present, not the declaration
		// order of PlayerPoints, and it must match the callback's parameter list.
		callback.onPlayerPoints(ds.availablePoints, ds.vipPoints, ds.releasePoints, ds.todayBetPoints, ds.todayPresentPoints);
	}

	@Override
	public String getTargetName() {
		return PlayerPointsSharedRequest.class.getName();
	}

	private native void onGetPlayerPoints(double aAvailablePoints, double aVipPoints, double aReleasePoint, double aTodayBetPoint, double aTodayPresentPoint);
}
