package com.gongwen.marqueen;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the gongwen marquee library, which no registry serves: makes one view per data item
 * for a SimpleMarqueeView to flip through.
 */
public abstract class MarqueeFactory<T extends View, E> {

    protected Context mContext;
    private List<T> mViews = new ArrayList<>();
    private SimpleMarqueeView<E> marqueeView = null;

    public MarqueeFactory(Context context) {
        mContext = context;
    }

    protected abstract T generateMarqueeItemView(E data);

    public void setData(List<E> datas) {
        mViews = new ArrayList<>();
        for (E data : datas) {
            mViews.add(generateMarqueeItemView(data));
        }
        if (marqueeView != null) {
            marqueeView.showViews(mViews);
        }
    }

    public List<T> getMarqueeViews() {
        return mViews;
    }

    void attach(SimpleMarqueeView<E> view) {
        marqueeView = view;
    }
}
