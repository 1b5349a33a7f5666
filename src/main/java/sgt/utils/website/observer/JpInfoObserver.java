/*
 * Observer of JpInfoSubject for one jpId. getParams stores jpId as the point type with
 * PointTypeHelper.setPointType. A delivered Bundle is read as a JSON array, converted by
 * GetJpInfo.parseJpInfo into ResponseData items and passed to the callback. The private
 * constructor selects synchronous mode, and the public one parses in Java on the delivering
 * thread.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.game.service.JpInfoSubject;
import sgt.utils.website.api.GetJpInfo;

public final class JpInfoObserver extends NativeObserver {

	public static interface JpInfoCallback {
		public void onResult(List<sgt.utils.website.api.GetJpInfo.ResponseData> list);
	}
	
	/**
	 * Forwards the list to native onResponse and prints any Throwable instead of letting it
	 * escape.
	 */
	protected class JpInfoRelay implements JpInfoCallback {		
		@Override
		public void onResult(List<sgt.utils.website.api.GetJpInfo.ResponseData> list) {
			try {
				onResponse(list);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	}
	
	private JpInfoCallback callback = null;
	/**
	 * -1 until a constructor sets it; it is sent as the point type on every request.
	 */
	private int jpId = -1;
	
	private JpInfoObserver(int jpId) {
		super(true);
		callback = new JpInfoRelay();
		this.jpId = jpId;
	}
	
	/**
	 * Non-synchronous: deliver parses each Bundle and calls this callback on the delivering
	 * thread.
	 */
	public JpInfoObserver(int jpId, JpInfoCallback callback) {
		super(false);
		this.jpId = jpId;
		this.callback = callback;
	}
	
	private native void onResponse(List<sgt.utils.website.api.GetJpInfo.ResponseData> list);

	@Override
	public String getTargetName() {
		return JpInfoSubject.class.getName();
	}

	@Override
	protected void parserAndTellListener(Bundle bundle) {
		try {
			JSONArray array = JpInfoSubject.parseJsonArray(bundle);
			List<sgt.utils.website.api.GetJpInfo.ResponseData> ls = GetJpInfo.parseJpInfo(array);
			callback.onResult(ls);
		} catch (JSONException e) {
			// An unreadable array ends here with only a printed trace; the callback is not called
			// for that delivery.
			e.printStackTrace();
		}
	}

	@Override
	public Bundle getParams() {
		Bundle data = new Bundle();
		JpInfoSubject.PointTypeHelper.setPointType(jpId, data);
		return data;
	}
}
