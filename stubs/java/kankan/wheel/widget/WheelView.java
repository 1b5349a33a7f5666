package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Stand-in for the kankan android-wheel library, which no registry serves. It shows the current
 * item in the middle of visibleItems rows; dragging up or down by one row height moves the current
 * item by one, and each change is reported to the changing listeners. It has no fling, so
 * stopScrolling has nothing to stop.
 */
public class WheelView extends LinearLayout {

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    /**
     * Unlike kankan's wheel, which is a plain View that paints its rows itself, this one is a
     * vertical LinearLayout whose rows are child views, rebuilt on every change.
     */
    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        invalidateWheel();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * The animated flag is ignored here: the item changes at once, while kankan's wheel scrolls to
     * it with its scroller when the flag is set.
     */
    public void setCurrentItem(int index, boolean animated) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        if (index < 0 || index >= count) {
            return;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, currentItem);
            }
            invalidateWheel();
        }
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        invalidateWheel();
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    public void setWheelForeground(int resource) {
        // Rows are drawn without a foreground overlay.
    }

    public void setDrawShadows(boolean drawShadows) {
        // Rows are drawn without shadows.
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void stopScrolling() {
        // Nothing scrolls by itself.
    }

    private void invalidateWheel() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        // As in kankan's wheel, a shorter adapter leaves the current item as it is (the owner
        // moves it with setCurrentItem, which tells the listeners); only the rows shown stop at
        // the last item.
        int shown = Math.min(currentItem, Math.max(0, count - 1));
        int half = visibleItems / 2;
        for (int i = shown - half; i <= shown + half; i++) {
            View row = (i >= 0 && i < count) ? viewAdapter.getItem(i, null, this) : null;
            if (row == null) {
                row = new View(getContext());
            }
            row.setAlpha(i == shown ? 1f : 0.5f);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewAdapter == null || getChildCount() == 0) {
            return false;
        }
        float rowHeight = (float) getHeight() / getChildCount();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (rowHeight > 0) {
                    int rows = (int) ((lastY - event.getY()) / rowHeight);
                    if (rows != 0) {
                        int target = Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, currentItem + rows));
                        lastY -= rows * rowHeight;
                        setCurrentItem(target, true);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
