/*
 * Decodes VipLevelSubject notifications into a VipLevelData and passes only its name field to a
 * StringCallback. Sends no request parameters.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import app.game.service.VipLevelSubject;
import app.protocol.VipLevelMessage;
import app.protocol.VipLevelMessage.VipLevelData;

public final class StringObserver extends NativeObserver {

	public static interface StringCallback{
		public void onString(String name);
	}

	private StringCallback listener = null;

	public StringObserver(StringCallback listener) {
		super(false);
		this.listener = listener;
	}
	
	@Override
	protected void parserAndTellListener(Bundle bundle) {
		VipLevelData d = new VipLevelData();
		byte[] body = VipLevelSubject.getResponseBytes(bundle);
		// Fills d in place, so name can be read only after this call.
		VipLevelMessage.parseVipLevel(body, d);
		this.listener.onString(d.name);
	}

	@Override
	public String getTargetName() {
		return VipLevelSubject.class.getName();
	}


	@Override
	public Bundle getParams() {
		return null;
	}

}
