/*
 * Observer of MarqueeSubject that turns each delivered Bundle into a
 * MarqueeManager.MarqueePlayData with MarqueeSubject.getMarqueeData and passes it to a
 * MarqueeCallback. getParams returns null, so it sends no request parameters. The public
 * constructor takes a Handler, so NativeObserver.deliver posts the parsing and the callback onto
 * that Handler's thread.
 */
package sgt.utils.website.observer;

import android.os.Bundle;
import android.os.Handler;

import app.game.service.MarqueeSubject;
import sgt.utils.website.model.MarqueeManager;

public final class CompositeMarqueeObserver extends NativeObserver 
{
	public static interface MarqueeCallback
	{
		public void onMarqueeChanged(MarqueeManager.MarqueePlayData ds);
	}
	
	/**
	 * Serialises the play data with toJSONString, wraps the string in MarqueePlayJsonData and
	 * passes that to native onChangeMarqueeByJson.
	 */
	protected class MarqueeRelay implements MarqueeCallback
	{
		@Override
		public void onMarqueeChanged(MarqueeManager.MarqueePlayData ds) {
			MarqueeManager.MarqueePlayJsonData p = new MarqueeManager.MarqueePlayJsonData(ds.toJSONString());
			onChangeMarqueeByJson(p);
		}
		
	}
	
	private MarqueeCallback callback = null;
	
	/**
	 * Synchronous mode: deliver sends each Bundle to notifyNative.
	 */
	private CompositeMarqueeObserver() {
		super(true);
		callback = new MarqueeRelay();		
	}
	
	/**
	 * With a null handler, deliver falls back to parsing and calling back on the delivering
	 * thread.
	 */
	public CompositeMarqueeObserver(MarqueeCallback callback, Handler handler) {
		super(handler);
		this.callback = callback;
	} 
	
	@Override
	public Bundle getParams() {
		return null;
	}
	
	@Override
	protected void parserAndTellListener(Bundle bundle) {		
		MarqueeManager.MarqueePlayData ds = MarqueeSubject.getMarqueeData(bundle);
		callback.onMarqueeChanged(ds);
	}

	@Override
	public String getTargetName() {
		return MarqueeSubject.class.getName();
	}

	private native void onChangeMarquee(MarqueeManager.MarqueePlayData ds);
	private native void onChangeMarqueeByJson(MarqueeManager.MarqueePlayJsonData json);
}
