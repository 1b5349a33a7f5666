package sgt.utils.website.observer;

import android.os.Bundle;
import android.os.Handler;

/**
 * Base of every observer. The constructor chosen fixes the delivery path: native, Java on the
 * calling thread, or Java posted to a Handler.
 */
public abstract class NativeObserver implements IObserver {
	
	private boolean isSynchronous = false;
	Handler handler = null;
	/**
	 * Passes the bundle to the native observer object that belongs to this observer.
	 */
	private native void notifyNative(Bundle params);

	/**
	 * @param isSynchronous true to hand bundles to native code, false to parse them in Java
	 */
	protected NativeObserver(boolean isSynchronous) {
		this.isSynchronous = isSynchronous;		
	}
	
	/**
	 * This leaves isSynchronous false, so delivery always goes through parserAndTellListener.
	 */
	protected NativeObserver(Handler handler) {
		this.handler = handler;
	}
	
	@Override
	public final void deliver(final Bundle bundle) {
		// Locking on this serializes deliveries. With a handler, the lock covers only the posting,
		// not the later parse.
		synchronized (this) {			
			if (isSynchronous) {
				try {
					notifyNative(bundle);
				} catch (Throwable e) {
					e.printStackTrace();
				}			
			} else {
				// without a handler the listener is called on the current thread
				if (handler == null) {
					parserAndTellListener(bundle);
				} else {
					handler.post(new Runnable() {					
						@Override
						public void run() {
							parserAndTellListener(bundle);
						}
					});
				}
			}
		}		
	}
	
	protected abstract void parserAndTellListener(Bundle bundle);
}
