package com.gongwen.marqueen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * Stand-in for the gongwen marquee library, which no registry serves: a ViewFlipper that shows the
 * views of its MarqueeFactory one after another, sliding up every three seconds once startFlipping
 * is called.
 */
public class SimpleMarqueeView<E> extends ViewFlipper {

    public SimpleMarqueeView(Context context) {
        this(context, null);
    }

    public SimpleMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
        setInAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        setOutAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
    }

    public void setMarqueeFactory(MarqueeFactory<? extends View, E> factory) {
        factory.attach(this);
        showViews(factory.getMarqueeViews());
    }

    void showViews(List<? extends View> views) {
        stopFlipping();
        removeAllViews();
        for (View view : views) {
            addView(view);
        }
    }
}
