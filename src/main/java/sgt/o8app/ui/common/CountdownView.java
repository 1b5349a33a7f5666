/*
 * Overlays a mm:ss countdown on the hosting Activity, shows it only during the last five minutes,
 * and plays a hide animation when time runs out. The caller sets times with setTime and then calls
 * resume, which starts a one-second tick on a main-thread Handler. Each tick lowers both
 * remainingTime and displayTime, redraws the text and posts itself again. updateRemaining can
 * resync displayTime from a new clock reading without touching remainingTime, so the shown digits
 * and the finish check can differ. When remainingTime goes below zero, onFinish stops the ticks
 * and starts the hide animation, whose end handler detaches the view and notifies the listener.
 */
package sgt.o8app.ui.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sgt.o8app.R;
import app.util.ScaledHelper;

import java.util.Locale;

public class CountdownView {
    private final Context context;
    private RelativeLayout rootLayout = null;
    private RelativeLayout contentLayout = null;
    private View contentView = null;
    private LinearLayout clickArea = null;
    private RelativeLayout.LayoutParams layoutParams = null;
    private TextView messageView = null;
    private LabelAtlasText countdownText = null;
    /**
     * Holds the absolute target time given to setTime, not a duration; updateRemaining subtracts
     * the current time from it.
     */
    private long totalTime = 0;
    /**
     * Drives showing, hiding and finishing; setTime clamps it at zero, so it never starts
     * negative.
     */
    private long remainingTime = 0;
    /**
     * The value drawn as mm:ss; it starts equal to remainingTime but may be negative or resynced
     * independently.
     */
    private long displayTime = 0;
    private Animation showAnimation = null;
    private Animation hideAnimation = null;
    private Handler handler = null;
    /**
     * 2 is also the value onFinish resets to; setState gives a message only for 0 and 1.
     */
    private int state = 2;
    private boolean warning = false;
    private boolean visible = false;
    private CountdownListener listener;
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {}
        @Override
        public void onAnimationEnd(Animation animation) {
            // Posted instead of run inline, so the view removal and listener call happen on a
            // later main-loop pass, after the animation callback has returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hideContent();
                    if(listener != null){
                        listener.onFinished();
                    }
                }
            });
        }
        @Override
        public void onAnimationRepeat(Animation animation) {}
    };
    /**
     * One-way latch: onFinish does its work once per instance, and nothing shown resets it.
     */
    private boolean finished = false;
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: setTime(0, 301000) sets both times to 301000; the first tick leaves 300000,
            // which is within five minutes, so showContent runs below.
            remainingTime = remainingTime - 1000;
            displayTime = displayTime - 1000;

            if( remainingTime >= 0){
                // displayTime can be negative after setTime or updateRemaining, so it is clamped
                // to avoid printing negative digits.
                if(displayTime < 0){ displayTime = 0; }

                // Minutes wrap at 60, so hours are dropped: 3725000 ms is 3725 s, shown as 02:05.
                int second = (int) ((displayTime / 1000) % 60);
                int minute = (int) ((displayTime / 1000 / 60) % 60);
                final String msg = String.format(Locale.getDefault(), "%02d:%02d", minute, second);
                countdownText.setText(msg);
                handler.postDelayed(tickRunnable, 1000);
            }
            else{
                onFinish();
            }

            // Only show the countdown during the last five minutes
            if(remainingTime > 300000 && visible){
                // Hiding through this animation also runs the end handler, which calls
                // listener.onFinished even though the countdown has not ended.
                playHideAnimation();
            }
            else if(remainingTime > 0 && remainingTime <= 300000 && !visible){
                showContent();
            }
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    public CountdownView(Context context, int style){
        this.context = context;

        // The Handler is bound to the main looper, so every tick runs on the UI thread and can
        // touch views directly.
        handler = new Handler(context.getMainLooper());
        handler.removeCallbacks(tickRunnable);

        // The context must be an Activity, or the cast below throws; this full-screen root stays
        // attached, and only contentView is added to it or removed from it.
        rootLayout = new RelativeLayout(context);
        ((Activity)context).addContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                           ViewGroup.LayoutParams.MATCH_PARENT));

        contentView = View.inflate(context, R.layout.activity_countdown_view, null);
        contentLayout = (RelativeLayout) contentView.findViewById(R.id.countdown_layout);
        clickArea = (LinearLayout) contentView.findViewById(R.id.count_down_area);
        messageView = (TextView) contentView.findViewById(R.id.textView_message);
        countdownText = (LabelAtlasText) contentView.findViewById(R.id.labelAtlasText_countdown);

        ViewScaler.scaleView(contentView, ScaledHelper.getMinScale());

        // Moves the panel down by the global Y offset, added on top of the margin from the layout
        // file.
        ViewGroup.MarginLayoutParams contentParams = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
        contentParams.topMargin = contentParams.topMargin + ScaledHelper.getOffsetY();
        contentLayout.setLayoutParams(contentParams);

        countdownText.setAtlas("00:00",
                R.drawable.text_atlas_countdown,
                (int) context.getResources().getDimension(R.dimen.point_countdown_atlas_width),
                (int) context.getResources().getDimension(R.dimen.point_countdown_atlas_height),
                '0');

        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Style 1 pushes the panel down by a scaled dimension; any other value leaves all margins
        // at zero.
        switch (style){
            case 0:
                break;
            case 1:
                layoutParams.topMargin = (int) (context.getResources().getDimension(R.dimen.countdown_margin_top) * ScaledHelper.getMinScale());
                break;
        }

        clickArea.setOnClickListener(clickListener);
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_dialog_show);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_dialog_hide);
        // Only the hide animation has a listener, so only hiding leads to detaching the view and
        // calling onFinished.
        hideAnimation.setAnimationListener(animationListener);
    }

    public void hideContent() {
        visible = false;
        rootLayout.removeAllViews();
    }

    /**
     * Example: currentTime 1000 and targetTime 61000 give 60000 ms for both times; a target
     * already passed gives a negative displayTime and a remainingTime of zero.
     */
    public void setTime(final long currentTime, final long targetTime){
        this.totalTime = targetTime;
        displayTime = targetTime - currentTime;
        remainingTime = displayTime;
        if(remainingTime < 0){remainingTime = 0; }
    }

    /**
     * Resets the button background and shows the digits on every call; warning becomes true only
     * for state 0.
     */
    public void setState(final int state){

        this.state = state;
        clickArea.setBackgroundResource(R.drawable.bg_menu_table_button_short);
        countdownText.setVisibility(View.VISIBLE);

        switch (this.state){
            case 0:
                messageView.setText(R.string.start_ordering);
                warning = true;
                break;
            case 1:
                messageView.setText(R.string.extend_ordering);
                warning = false;
                break;
            default:
                warning = false;
                break;
        }
    }

    /**
     * Changes only displayTime, so the digits follow the new clock while the finish timing still
     * follows remainingTime.
     */
    public void updateRemaining(final long currentTime){
        long timeRemaining = totalTime - currentTime;
        if(displayTime != timeRemaining){
            displayTime = timeRemaining;
        }
    }

    public void showContent(){
        // The guard keeps contentView from being added twice, because adding a view that already
        // has a parent throws.
        if(!visible){
            rootLayout.addView(contentView, layoutParams);
            rootLayout.startAnimation(showAnimation);
            visible = true;
        }
    }

    public void resume(){
        // Removes any pending tick first, so repeated resume calls do not run several timers at
        // once.
        handler.removeCallbacks(tickRunnable);

        final int second = (int) ((displayTime / 1000) % 60);
        final int minute = (int) ((displayTime / 1000 / 60) % 60);
        final String msg = String.format(Locale.getDefault(), "%02d:%02d", minute, second);
        // Draws the current value at once, so the text is right during the first second before any
        // tick runs.
        countdownText.setText(msg);

        // Unlike the tick, this check also shows the panel when remainingTime is exactly zero.
        if(remainingTime <= 300000){
            showContent();
        }

        handler.postDelayed(tickRunnable, 1000);
    }

    public void onFinish(){
        if(!finished){
            finished = true;
            handler.removeCallbacks(tickRunnable);
            playHideAnimation();
            state = 2;
            displayTime = 0;
        }
    }

    public int getState(){return state;}
    public void playHideAnimation(){ rootLayout.startAnimation(hideAnimation); }
    public boolean isWarning(){ return warning; }
    public void setListener(CountdownListener listener){ this.listener = listener; }
    public void setCallback(CountdownCallback callback){}
    public interface CountdownCallback{}
    public interface CountdownListener{
        void onFinished();
    }
}
