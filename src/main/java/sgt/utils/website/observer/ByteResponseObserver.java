/*
 * Requests a result code from the MemberIndexRelay target and reports it to an IntCallback.
 * getParams packs the constructor's int and string into a new request bundle.
 * parserAndTellListener parses the "response" byte array and forwards GameItemMessage.result.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import app.game.service.MemberIndexRelay;
import app.protocol.GameItemMessage;

public class ByteResponseObserver extends NativeObserver {

	public static interface IntCallback{
		/**
		 * Receives the value of GameItemMessage.result after parsing.
		 */
		public void onResult(int msgId);
	}
	
	private int intParam = 0;
	private String stringParam = null;
	private IntCallback listener = null;

	public ByteResponseObserver(IntCallback listener, int intParam,
			String stringParam) {
		super(false);
		this.listener = listener;
		this.intParam = intParam;
		this.stringParam = stringParam;
	}

	@Override
	public Bundle getParams() {
		Bundle b = new Bundle();
		// A new bundle is built on each call, so changes to one returned bundle never reach later
		// requests.
		MemberIndexRelay.MemberIndexKeys.putMemberIndex(this.intParam, this.stringParam, b);
		return b;
	}

	@Override
	protected void parserAndTellListener(Bundle bundle) {
		// The callback reads GameItemMessage.result, which is accessed statically and set by this
		// parse. The parse must therefore run first.
		GameItemMessage.ResultMessage.parseResult(bundle.getByteArray("response"));
		this.listener.onResult(GameItemMessage.result);
	}

	@Override
	public String getTargetName() {
		return MemberIndexRelay.class.getName();
	}

}
