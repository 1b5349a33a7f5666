/*
 * Shows a prize result panel over the current activity, in a full-screen RelativeLayout added to
 * the activity's content when the popup is constructed. show adds the panel and plays the enter
 * animation. dismiss cancels any countdown and plays the exit animation, and the end of that
 * animation posts hide, which removes the panel and lets show add it again. startCountdown shows
 * the panel and dismisses it by itself after about sixteen seconds unless it is dismissed sooner.
 * All timing runs on a Handler bound to the main looper.
 */
package sgt.o8app.ui.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.ScaledHelper;
import com.pelvitix.laozi.R;

import java.text.DecimalFormat;

public class PrizePopup {
    private final Context context;
    private RelativeLayout rootLayout = null;
    private View popupView = null;
    private LinearLayout detailLayout = null;
    private RelativeLayout.LayoutParams layoutParams = null;
    private TextView rankView = null, prizeView = null, hintView = null;
    private ImageButton closeButton = null;
    private Animation enterAnimation = null, exitAnimation = null;
    private Handler handler = null;
    private long remainingMillis;
    private boolean shown = false;

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // hide is posted rather than called here, so the views are removed after this
            // animation callback has returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hide();
                }
            });
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            remainingMillis -= 1000;
            // Starting from 15000, the fifteenth tick leaves 0 and still reschedules; the
            // sixteenth gives -1000 and dismisses, about 16 seconds after startCountdown.
            if (remainingMillis >= 0) {
                handler.postDelayed(countdownTask, 1000);
            } else {
                dismiss();
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.close_button:
                    dismiss();
                    break;
            }
        }
    };

    public PrizePopup(Context context, int popupId) {
        this.context = context;
        handler = new Handler(context.getMainLooper());
        handler.removeCallbacks(countdownTask);

        // The context must be an Activity. Each instance adds its own overlay layer to it, and
        // that layer stays attached after hide; only its children are removed.
        rootLayout = new RelativeLayout(context);
        ((Activity) context).addContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        popupView = View.inflate(context, R.layout.prize_popup_layout, null);
        detailLayout = (LinearLayout) popupView.findViewById(R.id.detail_area_layout);
        rankView = (TextView) popupView.findViewById(R.id.rank_text);
        prizeView = (TextView) popupView.findViewById(R.id.prize_text);
        hintView = (TextView) popupView.findViewById(R.id.hint_text);
        closeButton = (ImageButton) popupView.findViewById(R.id.close_button);
        ViewScaler.scaleView(popupView, ScaledHelper.getMinScale());
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Popup id 0x01 gets a top margin from the dimension resource scaled by the minimum scale.
        // Other ids sit at the top-left of the overlay with no margin.
        switch (popupId) {
            case 0x01:
                int topMargin = (int) (context.getResources().getDimension(R.dimen.prize_popup_top_margin) * ScaledHelper.getMinScale());
                layoutParams.topMargin = topMargin;
                break;
            default:
                break;
        }
        hintView.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        enterAnimation = AnimationUtils.loadAnimation(context, R.anim.enter_anim);
        exitAnimation = AnimationUtils.loadAnimation(context, R.anim.exit_anim);
        // Only the exit animation has a listener, and its end is what triggers hide.
        exitAnimation.setAnimationListener(animationListener);
    }

    public void showResult(int hole, int rank, int prize, int dif, String event) {
        rankView.setText(String.format("第%d名", rank));
        // Groups digits in threes, so a prize of 1234567 shows as 1,234,567.
        DecimalFormat df = new DecimalFormat(",###");
        prizeView.setText(String.format("恭喜您~\n參加%s\n獲得獎金%s老幣", event, df.format(prize)));
    }

    public void show() {
        // The flag stops repeated calls from adding the same view twice, which a ViewGroup would
        // reject because the view already has a parent.
        if (!shown) {
            rootLayout.addView(popupView, layoutParams);
            rootLayout.startAnimation(enterAnimation);
            shown = true;
        }
    }

    public void startCountdown() {
        // Any pending tick is cleared first, so restarting the countdown never leaves two chains
        // of ticks running.
        handler.removeCallbacks(countdownTask);
        show();
        remainingMillis = 15 * 1000;
        handler.postDelayed(countdownTask, 1000);
    }

    public void dismiss() {
        handler.removeCallbacks(countdownTask);
        playExitAnimation();
    }

    public void playExitAnimation() {
        rootLayout.startAnimation(exitAnimation);
    }

    public void hide() {
        shown = false;
        rootLayout.removeAllViews();
    }

    public interface PopupListener {

    }

}
