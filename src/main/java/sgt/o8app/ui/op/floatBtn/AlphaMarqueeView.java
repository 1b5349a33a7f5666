/*
 * A ViewFlipper whose in and out animations are fades, so each showNext crossfades from the
 * current child to the next.
 */
package sgt.o8app.ui.op.floatBtn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ViewFlipper;

/**
 * Shows one child at a time and fades to the next one on showNext. It does not flip by itself:
 * the float button's timer asks for each step. Children carry a Tag saying what they show.
 */
public class AlphaMarqueeView extends ViewFlipper {

    public enum Tag {
        TIME,
        TEXT,
        PROGRESS
    }

    public AlphaMarqueeView(Context context) {
        this(context, null);
    }

    public AlphaMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        // Both fades last 500 ms and run together, the old child fading out while the new one
        // fades in.
        fadeIn.setDuration(500);
        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(500);
        setInAnimation(fadeIn);
        setOutAnimation(fadeOut);
    }
}
