/*
 * Reads the member reserve-seat JSON array from MemberReserveSeatSubject notifications, logs it,
 * and converts it to SeatInfo entries with GameSeatApi. The entries are then passed to a
 * ReserveInfoCallback. Sends no request parameters.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import app.game.service.MemberReserveSeatSubject;
import app.util.AppLogger;
import app.webapi.GameSeatApi;
import app.webapi.GameSeatApi.SeatInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class ReserveInfoObserver extends NativeObserver {
	
	public static interface ReserveInfoCallback{
		public void onReserveInfo(List<SeatInfo> infos);
	}
	
	private ReserveInfoCallback listener = null;


	public ReserveInfoObserver(ReserveInfoCallback listener) {
		super(false);
		this.listener = listener;
	}
	

	@Override
	protected void parserAndTellListener(Bundle bundle) {
		try {
			JSONArray response = MemberReserveSeatSubject
					.parseJsonArray(bundle);
			// The trace runs before conversion, so the raw array is still logged when a later
			// JSONException skips the listener.
			AppLogger.trace("receive member reserve info: "
					+ response.toString());
			this.listener.onReserveInfo(GameSeatApi
					.parseSeatList(response));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public String getTargetName() {
		return MemberReserveSeatSubject.class.getName();
	}


	@Override
	public Bundle getParams() {
		return null;
	}

}
