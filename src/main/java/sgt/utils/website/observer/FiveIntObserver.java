/*
 * Decodes rank-reward notifications from RankRewardSubject into a RankRewardData and passes its
 * five int fields to a FiveIntCallback. No request parameters are sent, so getParams returns null.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import app.game.service.RankRewardSubject;
import app.protocol.RankRewardMessage.RankRewardData;
import app.protocol.RankRewardMessage.RankRewardParser;

public class FiveIntObserver extends NativeObserver {

	public static interface FiveIntCallback{
		public void onFiveInts(int gameId, int rank, int reward, int pointType, int activityId);
	}

	private FiveIntCallback listener = null;

	public FiveIntObserver(FiveIntCallback listener) {
		super(false);
		this.listener = listener;
	}
	@Override
	protected void parserAndTellListener(Bundle bundle) {
		// A new holder for each notification, filled in place by parseRankReward, so no values
		// carry over from an earlier call.
		RankRewardData rd = new RankRewardData();
		byte[] body = RankRewardSubject.getResponseBytes(bundle);
		RankRewardParser.parseRankReward(body, rd);
		this.listener.onFiveInts(rd.gameId, rd.rank, rd.reward, rd.pointType, rd.activityId);
	}

	@Override
	public String getTargetName() {
		return RankRewardSubject.class.getName();
	}


	@Override
	public Bundle getParams() {
		return null;
	}

}
