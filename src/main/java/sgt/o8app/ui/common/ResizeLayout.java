/*
 * A RelativeLayout that reports each size change to an optional listener after the superclass has
 * handled it.
 */
package sgt.o8app.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ResizeLayout extends RelativeLayout {
	
	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The listener is null until setOnResizeListener is called, and size changes before that
		// go unreported.
		if(resizeListener!=null)
			resizeListener.onResize(w, h, oldw, oldh);
	}
	
	@Override
	public boolean performClick(){
		return super.performClick();
	}
	
	private OnResizeListener resizeListener = null;	
	public interface OnResizeListener {
        void onResize(int w, int h, int oldw, int oldh);
    }
	
	public void setOnResizeListener(OnResizeListener mOnResizeListener) {
		resizeListener = mOnResizeListener;
    }
}
