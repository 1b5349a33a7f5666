/*
 * Base for the website requests: subclasses call deliver() from their Volley callbacks, and a flag
 * fixed at construction routes the result either to native code or to the subclass's
 * parserAndTellListener().
 */
package sgt.utils.website.request;

public abstract class NativeRequest {
	
	
	private boolean useNative = false;
	
	protected NativeRequest(final boolean useNative) {
		this.useNative = useNative;
	}
	
	// hands the result either to native code or to parserAndTellListener()
	protected final void deliver() {
		if (useNative) {
			try {
				responseNative();
			} catch (final Throwable t) {
				t.printStackTrace();
			}
		} else {
			parserAndTellListener();
		}
	}
	
	protected abstract void parserAndTellListener();
	
	private native void responseNative();
	
	
}
