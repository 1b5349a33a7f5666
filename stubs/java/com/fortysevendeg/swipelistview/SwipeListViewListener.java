// Stand-in for com.fortysevendeg.swipelistview.SwipeListViewListener which no registry serves: only
// the events this stand-in's SwipeListView sends.
package com.fortysevendeg.swipelistview;

import android.view.MotionEvent;
import android.view.View;

/**
 * The events this SwipeListView sends.
 */
public interface SwipeListViewListener {
    /**
     * Every touch event the list receives, before it handles it.
     */
    void onTouch(View view, MotionEvent event);

    void onStartOpen(int position, int action, boolean right);

    void onOpened(int position, boolean toRight);

    void onClosed(int position, boolean fromRight);

    void onClickFrontView(int position);

    void onListChanged();
}
