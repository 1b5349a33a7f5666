/*
 * Adds an empty full-screen RelativeLayout on top of an Activity's content so that subclasses can
 * place layers in it. The add is posted to a Handler on the main looper, so the layout may not be
 * attached yet when the constructor returns. Clicks that reach clickListener are passed to the
 * OverlayCallback's onAction.
 */
package sgt.o8app.ui.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

public class ContentOverlay {
    protected RelativeLayout contentLayout = null;
    protected Handler handler = null;
    protected OverlayCallback callback = null;
    /**
     * Subclasses attach this to their views; callback is not null-checked, so it must be non-null
     * by the time a click arrives.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            callback.onAction();
        }
    };
    private Context context = null;
    private RelativeLayout rootLayout = null;
    private Button actionButton = null;

    public ContentOverlay(Context context, OverlayCallback callback) {
        this.context = context;
        this.callback = callback;
        // Because the Handler uses the main looper, posted work runs on the UI thread even when
        // the constructor is called from another thread.
        this.handler = new Handler(this.context.getMainLooper());
        contentLayout = new RelativeLayout(context);             //主藏板，用來放任何圖層。
        // The context must be an Activity, since addContentView is an Activity method and the cast
        // fails otherwise.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                ((Activity) ContentOverlay.this.context).addContentView(
                        contentLayout,
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
    }

    public interface OverlayCallback {
        public void onAction();
    }
}
