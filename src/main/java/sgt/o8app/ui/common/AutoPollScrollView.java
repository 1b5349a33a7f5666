/*
 * A HorizontalScrollView that scrolls itself rightward at a speed tied to elapsed time. After a
 * two-second delay, a task scrolls by elapsed milliseconds times speed and reposts every 25 ms
 * while polling is set. When the view can no longer scroll right, polling stops. Two seconds later
 * it jumps back to the left edge and starts again, so the scrolling loops.
 */
package sgt.o8app.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import app.util.FullScreenHelper;

import java.lang.ref.WeakReference;

public class AutoPollScrollView extends HorizontalScrollView {
    private final long frameDelay = 25;
    private ScrollPollTask scrollTask;
    private boolean polling;
    private float speed = 0.2f;
    private long lastTickTime;

    public AutoPollScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollTask = new ScrollPollTask(this);
        // Dividing by the screen scale gives fewer pixels per millisecond on a larger scale: at
        // 0.2 and scale 2, a 25 ms tick yields (int) 2.5 = 2 pixels.
        speed /= FullScreenHelper.getScale(context);
    }

    public void startPolling() {
        if (polling) stopPolling();
        polling = true;
        postDelayed(scrollTask, 2000);
        // Set two seconds ahead so that the first tick, which runs about two seconds later, sees a
        // delta near zero instead of counting the initial wait.
        lastTickTime = System.currentTimeMillis() + 2000;
    }

    public void stopPolling() {
        polling = false;
        removeCallbacks(scrollTask);
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (!canScrollHorizontally(1)) {
            stopPolling();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    fullScroll(HorizontalScrollView.FOCUS_LEFT);
                    startPolling();
                }
            }, 2000);
        }
    }

    /*
        處理滑動的task
     */
    class ScrollPollTask implements Runnable {
        private final WeakReference viewRef;

        public ScrollPollTask(AutoPollScrollView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            long currentTime = System.currentTimeMillis();
            long deltaTime = currentTime - lastTickTime;
            lastTickTime = currentTime;

            AutoPollScrollView view = (AutoPollScrollView) viewRef.get();
            if (view != null) {
                if (polling) {
                    // The product is truncated, so at speed 0.2 a tick shorter than 5 ms moves
                    // nothing.
                    view.scrollBy((int) (deltaTime * speed), 0);
                }
                if (polling) view.postDelayed(view.scrollTask, frameDelay);
            }
        }
    }
}
