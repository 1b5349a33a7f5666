/*
 * A RecyclerView that scrolls itself. startPolling schedules a task two seconds out, and that task
 * then scrolls 2 pixels on both axes and reposts itself every 16 ms while both flags stay set. A
 * touch-down stops the loop, and nothing in this class restarts it, so callers must call
 * startPolling again.
 */
package sgt.o8app.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public class AutoPollRecyclerView extends RecyclerView {
    private final int touchSlop;
    RecyclerPollTask pollTask;
    private boolean polling;
    private boolean started;

    public AutoPollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pollTask = new RecyclerPollTask(this);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
    }

    public void startPolling() {
        // Cancelling first keeps a repeated call from leaving two chains of the task posted at
        // once.
        if (polling) stopPolling();
        started = true;
        polling = true;
        postDelayed(pollTask, 2000);
    }

    public void stopPolling() {
        polling = false;
        removeCallbacks(pollTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && polling) stopPolling();
        return super.dispatchTouchEvent(event);
    }

    /*
        處理滑動的task
     */
    static class RecyclerPollTask implements Runnable {
        /**
         * Held weakly so a still-posted task does not keep the view alive; run does nothing once
         * the view is collected.
         */
        private final WeakReference viewRef;

        public RecyclerPollTask(AutoPollRecyclerView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            AutoPollRecyclerView view = (AutoPollRecyclerView) viewRef.get();
            if (view != null) {
                if (view.polling && view.started) {
                    view.scrollBy(2, 2);
                    view.postDelayed(view.pollTask, 16);
                }
            }
        }
    }
}
