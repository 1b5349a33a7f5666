/*
 * Shows a notification banner in a full-screen overlay that the constructor adds to the activity,
 * which means the context must be an Activity. bind fills the icon and HTML message, and show
 * slides the banner in and starts a countdown on the main-looper handler. When the countdown runs
 * out or close is tapped, the slide-out animation starts; its end removes the banner views, and
 * 5000 ms later hideTask tells NotificationQueue to move to the next item.
 */
package sgt.o8app.ui.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.ScaledHelper;
import sgt.o8app.R;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.ImageLoader;
import sgt.o8app.main.NotificationQueue;

public class ToastNotification {
    private final Context context;
    /**
     * Used only as the value in analytics events.
     */
    String imageUrl;

    private RelativeLayout toast = null;
    private View top = null;
    private RelativeLayout.LayoutParams params = null;

    private RelativeLayout toast_content_layout = null;
    private ImageView toast_icon = null;
    private TextView toast_message = null;
    private ImageButton toast_close = null;

    private Animation slide_in = null;
    private Animation slide_out = null;
    private Handler handler = null;
    /**
     * Keeps animateIn from adding the banner view twice; removeViews resets it so the same
     * instance can be shown again.
     */
    private boolean shown = false;
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // The first tick comes 100 ms after show, with 5000 ms remaining. Ticks then leave
            // 4000, 3000, 2000, 1000 and 0, with 0 still reposting, and the tick after that
            // reaches -1000 and dismisses, about 5.1 s after show.
            remaining_millis -= 1000;
            if (remaining_millis >= 0) {
                handler.postDelayed(countdownTask, 1000);
            } else {
                dismissNow();
            }
        }
    };

    private long remaining_millis;

    private View.OnClickListener clickEvents = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A close tap dismisses at once; a tap on the content is only logged and leaves the
            // countdown running.
            if (v.equals(toast_close)) {
                AnalyticsHelper.logEventWithValue(getClass().getName(), "toast_notification_close_success", imageUrl);
                dismissNow();
            } else if (v.equals(toast_content_layout)) {
                AnalyticsHelper.logEventWithValue(getClass().getName(), "toast_notification_click_success", imageUrl);
            }

        }
    };

    private Animation.AnimationListener AniingListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Views are removed in a posted runnable rather than inside the animation callback.
            handler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            removeViews();
                        }
                    });

        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Starts the slide-out immediately but tells the queue only 5000 ms later, so the next
     * notification starts after the banner has left.
     */
    private void hideAfterDelay() {
        toast.startAnimation(slide_out);
        handler.postDelayed(hideTask, 5000);
    }

    private void animateIn() {
        if (!shown) {
            toast.addView(top, params);
            toast.startAnimation(slide_in);
            shown = true;
            AnalyticsHelper.logEventWithValue(getClass().getName(), "toast_notification_success", imageUrl);
        }
    }

    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            // Removes any other pending copy, so the queue is told only once for this hide.
            handler.removeCallbacks(hideTask);
            NotificationQueue.onItemFinished();
        }
    };

    /**
     * Stops the countdown first so that it cannot call hideAfterDelay a second time.
     */
    private void dismissNow() {
        handler.removeCallbacks(countdownTask);
        hideAfterDelay();
    }

    public void removeViews() {
        shown = false;
        toast.removeAllViews();
    }
    public void bind(String url, String message) {
        imageUrl = url;
        ImageLoader.loadImage(url, toast_icon, (int) (context.getResources().getDimension(R.dimen.ghost_link_width) * ScaledHelper.getDpScale()),
                (int) (context.getResources().getDimension(R.dimen.ghost_link_height) * ScaledHelper.getDpScale()), 0, 0, R.mipmap.ic_launcher, R.mipmap.ic_launcher);
        // The message is parsed as HTML, so markup in it is rendered rather than shown as text.
        toast_message.setText(Html.fromHtml(message));
    }

    public void show() {
        // Removing the old countdown lets a repeated show restart the full 5000 ms instead of
        // running two countdowns.
        handler.removeCallbacks(countdownTask);
        animateIn();
        final int time = 5000;
        remaining_millis = time;
        handler.postDelayed(countdownTask, 100);
    }


    public ToastNotification(Context context, int index) {
        this.context = context;
        // Handler on the main looper, so all countdown and hide steps run on the UI thread.
        handler = new Handler(context.getMainLooper());

        handler.removeCallbacks(countdownTask);
        toast = new RelativeLayout(context);
        ((Activity) context).addContentView(toast, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        top = View.inflate(context, R.layout.layout_toast_notification, null);
        toast_content_layout = top.findViewById(R.id.toast_content_layout);
        toast_icon = top.findViewById(R.id.toast_icon);
        toast_message = top.findViewById(R.id.toast_message);
        toast_close = top.findViewById(R.id.toast_close);
        toast_close.setOnClickListener(clickEvents);
        toast_content_layout.setOnClickListener(clickEvents);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        //設定動畫效果
        slide_in = AnimationUtils.loadAnimation(context, R.anim.anim_slide_in);
        slide_out = AnimationUtils.loadAnimation(context, R.anim.anim_slide_out);
        // Only slide_out has a listener, because its end is what removes the banner.
        slide_out.setAnimationListener(AniingListener);
    }
}
