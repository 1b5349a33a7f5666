// Stand-in for com.fortysevendeg.swipelistview.SwipeListView which no registry serves: a ListView
// whose rows slide sideways to show what lies under them.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A row's front view is its last
 * child (drawn on top); a swipe past a third of the row width opens it, leaving offsetLeft pixels
 * of the front view showing. A tap opens nothing: it closes an open row, or else reports
 * onClickFrontView.
 */
public class SwipeListView extends ListView {
    /**
     * Told when closeOpenedItems(listener) has closed the open row.
     */
    public interface OnCloseAllListener {
        void onCloseAll();
    }

    private SwipeListViewListener listener = null;
    private long animationTime = 200;
    private float offsetLeft = 0;
    private final int touchSlop;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping = false;
    private int openedPosition = INVALID_POSITION;
    private boolean openedRight = false;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListViewListener(SwipeListViewListener listener) {
        this.listener = listener;
    }

    public void setAnimationTime(long animationTime) {
        this.animationTime = animationTime;
    }

    /**
     * Width in pixels of the front view left showing when a row is open.
     */
    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    /**
     * Long presses open nothing in this stand-in.
     */
    public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
    }

    public void setSwipeOnLongClickFront(boolean swipeOnLongClickFront) {
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openedPosition = INVALID_POSITION;
        super.setAdapter(adapter);
        if (listener != null) {
            // Sent once per setAdapter here; the library instead watches the adapter with a
            // data-set observer and sends onListChanged on each change of its data.
            listener.onListChanged();
        }
    }

    /**
     * Slides the open row, if any, back shut.
     */
    public void closeOpenedItems() {
        if (openedPosition != INVALID_POSITION) {
            View front = frontView(openedPosition);
            if (front != null) {
                front.animate().translationX(0).setDuration(animationTime);
            }
            int position = openedPosition;
            openedPosition = INVALID_POSITION;
            if (listener != null) {
                listener.onClosed(position, openedRight);
            }
        }
    }

    /**
     * Closes the open row, if any, then tells listener.
     */
    public void closeOpenedItems(OnCloseAllListener listener) {
        closeOpenedItems();
        listener.onCloseAll();
    }

    /**
     * The row under the last touch down, or INVALID_POSITION.
     */
    public int getDownPosition() {
        return downPosition;
    }

    /**
     * A row whose views take clicks themselves gets the touches first: the list still sees the
     * press and the lift (a tap on the row), and takes over a sideways drag as a swipe.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onTouch(this, event);
                }
                pressed(event);
                break;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getX() - downX;
                if (downPosition != INVALID_POSITION && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onTouch(this, event);
                }
                lifted(event);
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null) {
            listener.onTouch(this, event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed(event);
                break;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getX() - downX;
                if (!swiping && downPosition != INVALID_POSITION && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    swiping = true;
                    if (listener != null) {
                        listener.onStartOpen(downPosition, 0, dx > 0);
                    }
                }
                if (swiping) {
                    View front = frontView(downPosition);
                    if (front != null) {
                        front.setTranslationX(dx);
                    }
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                float dx = event.getX() - downX;
                if (swiping) {
                    swiping = false;
                    View front = frontView(downPosition);
                    if (front != null && Math.abs(dx) > getWidth() / 3f) {
                        float open = Math.max(0, front.getWidth() - offsetLeft);
                        front.animate().translationX(dx > 0 ? open : -open).setDuration(animationTime);
                        if (openedPosition != downPosition) {
                            closeOpenedItems();
                        }
                        openedPosition = downPosition;
                        openedRight = dx > 0;
                        if (listener != null) {
                            listener.onOpened(downPosition, openedRight);
                        }
                    } else if (front != null) {
                        front.animate().translationX(0).setDuration(animationTime);
                    }
                    return true;
                }
                lifted(event);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    View front = frontView(downPosition);
                    if (front != null) {
                        front.animate().translationX(0).setDuration(animationTime);
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /** A press: where it went down and on which row. */
    private void pressed(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        downPosition = pointToPosition((int) downX, (int) downY);
        swiping = false;
    }

    /** A lift that has not moved from the press is a tap: it closes the open row, else taps the row. */
    private void lifted(MotionEvent event) {
        if (downPosition != INVALID_POSITION && Math.abs(event.getX() - downX) <= touchSlop
                && Math.abs(event.getY() - downY) <= touchSlop) {
            if (openedPosition != INVALID_POSITION) {
                closeOpenedItems();
            } else if (listener != null) {
                listener.onClickFrontView(downPosition);
            }
        }
    }

    /**
     * Takes the row's last child as the front view, where the library finds it by the id given in
     * the list's swipeFrontView attribute.
     */
    private View frontView(int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 0) {
            ViewGroup group = (ViewGroup) row;
            return group.getChildAt(group.getChildCount() - 1);
        }
        return row;
    }
}
