/*
 * Drives swipe-to-reveal on SwipeExpandableListView rows. onTouch passes each event to the list
 * first. onDown then picks the row under the finger, onMove drags its front view once movement
 * passes the touch slop, and onUp decides by distance or speed whether to open or close the row
 * and animates it there. Open rows are tracked by position in opened and openedRight, which change
 * only when an animation ends, and the list hears each stage through its notify methods. The
 * listener from makeScrollListener can close all open rows while the list is dragged.
 */
package sgt.utils.ui.swipeexpandablelistview;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Touch handler of SwipeExpandableListView. A row's front view (frontViewId) slides sideways over
 * its back view (backViewId): a swipe past half the row, or a quick fling, opens the row, leaving
 * leftOffset or rightOffset pixels of the front view showing; another swipe or a tap closes it. A tap
 * on a closed row is reported as a front-view click. Only the reveal action is animated; the other
 * actions are kept for the list to read back.
 */
public class SwipeTouchListener implements View.OnTouchListener {

    public interface SwipeCloseCallback {
        void onCloseAll();
    }

    /**
     * Any other value, such as the default 1, allows opening both ways: onMove only blocks
     * rightward opening in mode 3 and leftward opening in mode 2.
     */
    private static final int SWIPE_MODE_NONE = 0;
    private static final int SWIPE_MODE_RIGHT = 2;
    private static final int SWIPE_MODE_LEFT = 3;

    private final SwipeExpandableListView list;
    private final int frontViewId;
    private final int backViewId;
    private final int slop;
    /**
     * Five times the platform's minimum fling speed, in pixels per second, so only a clearly fast
     * release counts as a fling.
     */
    private final int minFlingVelocity;

    private long animationTime;
    /**
     * Pixels of the front view left showing: leftOffset when a row opens to the left, rightOffset
     * when it opens to the right.
     */
    private float leftOffset = 0;
    private float rightOffset = 0;
    private int swipeActionLeft = 0;
    private int swipeActionRight = 0;
    private int swipeMode = 1;
    private boolean closesAllWhenListMoves = true;
    private boolean openOnLongPress = true;
    private int drawableChecked = 0;
    private int drawableUnchecked = 0;
    private boolean longClickFront = false;
    private boolean longClickBack = false;
    /**
     * True only while the list is in touch-scroll state; during that state onDown ignores new
     * touches.
     */
    private boolean listScrolling = false;
    private SwipeCloseCallback closeAllCallback = null;

    /**
     * openedRight is the subset of opened that was opened to the right, so a position in opened
     * but not in openedRight is open to the left.
     */
    private final Set<Integer> opened = new HashSet<>();
    private final Set<Integer> openedRight = new HashSet<>();
    private final List<Integer> selected = new ArrayList<>();

    /**
     * State of the current gesture, filled by onDown and cleared by reset. frontView stays null
     * when the touch missed a swipeable row, which makes onMove and onUp do nothing.
     */
    private float downX;
    private int downPosition = AdapterView.INVALID_POSITION;
    private View frontView = null;
    private boolean swiping = false;
    private VelocityTracker velocityTracker = null;

    public SwipeTouchListener(SwipeExpandableListView list, int frontViewId, int backViewId) {
        this.list = list;
        this.frontViewId = frontViewId;
        this.backViewId = backViewId;
        ViewConfiguration configuration = ViewConfiguration.get(list.getContext());
        slop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 5;
        animationTime = list.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public void setAnimationTime(long animationTime) {
        this.animationTime = animationTime;
    }

    public void setLeftOffset(float leftOffset) {
        this.leftOffset = leftOffset;
    }

    public void setRightOffset(float rightOffset) {
        this.rightOffset = rightOffset;
    }

    public void setSwipeActionLeft(int swipeActionLeft) {
        this.swipeActionLeft = swipeActionLeft;
    }

    public void setSwipeActionRight(int swipeActionRight) {
        this.swipeActionRight = swipeActionRight;
    }

    public int getSwipeActionLeft() {
        return swipeActionLeft;
    }

    public int getSwipeActionRight() {
        return swipeActionRight;
    }

    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    public boolean isSwipeEnabled() {
        return swipeMode != SWIPE_MODE_NONE;
    }

    public void setSwipeClosesAllItemsWhenListMoves(boolean closesAll) {
        closesAllWhenListMoves = closesAll;
    }

    public void setSwipeOpenOnLongPress(boolean openOnLongPress) {
        this.openOnLongPress = openOnLongPress;
    }

    public void setSwipeDrawableChecked(int drawableChecked) {
        this.drawableChecked = drawableChecked;
    }

    public void setSwipeDrawableUnchecked(int drawableUnchecked) {
        this.drawableUnchecked = drawableUnchecked;
    }

    public void setSwipeOnLongClickFront(boolean longClickFront) {
        this.longClickFront = longClickFront;
    }

    public void setSwipeOnLongClickBack(boolean longClickBack) {
        this.longClickBack = longClickBack;
    }

    /** Told when every row is closed: at once when none is open, else when closeOpenedItems has closed them. */
    public void setCloseAllCallback(SwipeCloseCallback callback) {
        closeAllCallback = callback;
        if (opened.isEmpty()) {
            callback.onCloseAll();
        }
    }

    public int getCountSelected() {
        return selected.size();
    }

    public List<Integer> getPositionsSelected() {
        // Returns a copy, so callers cannot change the selection through it.
        return new ArrayList<>(selected);
    }

    /** Forgets every open row and selection, for a new adapter. */
    public void resetItems() {
        opened.clear();
        openedRight.clear();
        selected.clear();
    }

    /** The rows may have moved, so every row is shown closed again. */
    public void onDataSetChanged() {
        resetItems();
        // Only rows currently laid out have their front view put back to 0 here.
        for (int i = 0; i < list.getChildCount(); i++) {
            View front = list.getChildAt(i).findViewById(frontViewId);
            if (front != null) {
                front.setTranslationX(0);
            }
        }
    }

    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A fling after the finger lifts is a different scroll state, so it clears
                // listScrolling and closes nothing.
                listScrolling = scrollState == SCROLL_STATE_TOUCH_SCROLL;
                if (listScrolling && closesAllWhenListMoves) {
                    closeOpenedItems();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    /** Slides every open row shut and tells the close-all callback. */
    public void closeOpenedItems() {
        if (opened.isEmpty()) {
            return;
        }
        // Iterates a copy because rows that are off screen are removed from opened inside the
        // loop.
        for (Integer position : new ArrayList<>(opened)) {
            View row = rowAt(position);
            View front = row == null ? null : row.findViewById(frontViewId);
            if (front != null) {
                // Each visible row slides back to 0 from the side it opened on, and it leaves
                // opened only when its animation ends.
                animate(front, position, false, openedRight.contains(position));
            } else {
                opened.remove(position);
                openedRight.remove(position);
            }
        }
        // The list notice and the callback come right away, before the close animations finish.
        list.notifyListClosed();
        if (closeAllCallback != null) {
            closeAllCallback.onCloseAll();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!isSwipeEnabled()) {
            return false;
        }
        // Every event goes to the list first, even ones this listener then ignores.
        list.dispatchTouch(view, event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(event);
            case MotionEvent.ACTION_MOVE:
                return onMove(event);
            case MotionEvent.ACTION_UP:
                return onUp(event);
            case MotionEvent.ACTION_CANCEL:
                reset();
                return false;
            default:
                return false;
        }
    }

    private boolean onDown(MotionEvent event) {
        if (listScrolling) {
            return false;
        }
        // Clears any earlier gesture and recycles its velocity tracker before a new one is
        // obtained.
        reset();
        Rect rect = new Rect();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // The first child whose hit rectangle holds the point is taken as the row; a row lacking
        // the front view or the back view is not tracked.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                int position = list.getPositionForView(child);
                View front = child.findViewById(frontViewId);
                if (front != null && child.findViewById(backViewId) != null) {
                    downPosition = position;
                    frontView = front;
                    downX = event.getRawX();
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                break;
            }
        }
        // Returns false so the list still handles the down for clicks and scrolling.
        return false;
    }

    private boolean onMove(MotionEvent event) {
        if (frontView == null || velocityTracker == null) {
            return false;
        }
        velocityTracker.addMovement(event);
        float deltaX = event.getRawX() - downX;
        boolean isOpen = opened.contains(downPosition);
        // Nothing moves until the finger passes the touch slop. An open row may always be dragged,
        // while a closed row needs both the mode and the list to allow that direction.
        if (!swiping && Math.abs(deltaX) > slop) {
            boolean toRight = deltaX > 0;
            boolean allowed = isOpen || (toRight ? swipeMode != SWIPE_MODE_LEFT && list.canOpenBack(downPosition)
                    : swipeMode != SWIPE_MODE_RIGHT && list.canOpenFront(downPosition));
            if (!allowed) {
                return false;
            }
            swiping = true;
            // From here on, the list's parents may not take over the gesture.
            list.requestDisallowInterceptTouchEvent(true);
            if (!isOpen) {
                list.notifyStartOpen();
            } else {
                list.notifyStartClose();
            }
        }
        if (swiping) {
            // An open row is dragged from its open position: on a 1080-pixel list, open to the
            // right with rightOffset 200, it starts at 880, and a 300-pixel drag left moves it to
            // 580.
            float base = isOpen ? openDistance(openedRight.contains(downPosition)) : 0;
            frontView.setTranslationX(base + deltaX);
            list.notifyOffset(downPosition, base + deltaX);
            return true;
        }
        return false;
    }

    private boolean onUp(MotionEvent event) {
        if (frontView == null || velocityTracker == null) {
            return false;
        }
        boolean wasSwiping = swiping;
        if (swiping) {
            velocityTracker.addMovement(event);
            velocityTracker.computeCurrentVelocity(1000);
            float deltaX = event.getRawX() - downX;
            boolean isOpen = opened.contains(downPosition);
            boolean fling = Math.abs(velocityTracker.getXVelocity()) > minFlingVelocity;
            // On a 1080-pixel list a drag must pass 540 pixels to count as far.
            boolean far = Math.abs(deltaX) > list.getWidth() / 2f;
            // An open row keeps the side it opened on; a closed row opens toward the drag.
            boolean toRight = isOpen ? openedRight.contains(downPosition) : deltaX > 0;
            // A fling or a far drag flips the row's state, whatever the direction; otherwise the
            // row goes back to where it was. On that list a closed row dragged 300 pixels right
            // slowly stays closed, and dragged 600 it opens to the right.
            boolean open = (fling || far) ? !isOpen : isOpen;
            animate(frontView, downPosition, open, toRight);
        } else if (opened.contains(downPosition)) {
            animate(frontView, downPosition, false, openedRight.contains(downPosition));
        } else {
            // A tap on a closed row is a front click; a tap on an open row closes it instead.
            list.notifyClickFront(downPosition);
        }
        reset();
        list.resetSwipeState();
        // A swipe consumes the up; a tap does not, so the list can still act on it.
        return wasSwiping;
    }

    private float openDistance(boolean toRight) {
        // With list width 1080, opening right with rightOffset 200 gives 880, and opening left
        // with leftOffset 200 gives -880.
        return toRight ? list.getWidth() - rightOffset : -(list.getWidth() - leftOffset);
    }

    private void animate(View front, final int position, final boolean open, final boolean toRight) {
        front.animate()
                .translationX(open ? openDistance(toRight) : 0)
                .setDuration(animationTime)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The open sets change only here, when the slide finishes, so a row in
                        // mid-animation still counts as it was before.
                        if (open) {
                            opened.add(position);
                            if (toRight) {
                                openedRight.add(position);
                            } else {
                                openedRight.remove(position);
                            }
                            list.notifyItemOpened(position, toRight);
                            list.notifyListOpened();
                        } else {
                            opened.remove(position);
                            openedRight.remove(position);
                            list.notifyItemClosed(position, toRight);
                        }
                    }
                });
    }

    private View rowAt(int position) {
        // Turns an adapter position into a child index: with first visible position 10, position
        // 12 gives child 2, and positions off screen give null.
        int index = position - list.getFirstVisiblePosition();
        return index >= 0 && index < list.getChildCount() ? list.getChildAt(index) : null;
    }

    private void reset() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        frontView = null;
        swiping = false;
        downPosition = AdapterView.INVALID_POSITION;
    }
}
