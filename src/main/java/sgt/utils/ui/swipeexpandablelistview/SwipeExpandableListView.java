/*
 * Builds a swipeable expandable list. Layout attributes, or fallback view ids, configure one
 * SwipeTouchListener, which is installed as the touch listener and supplies the scroll listener.
 * onInterceptTouchEvent decides for each gesture whether the handler or the list keeps the
 * touches. The protected notify and can-open methods pass events to the registered
 * SwipeExpandableListViewListener. The public setters and getters pass straight through to the
 * handler, so they rely on the constructor having run initAttributes.
 */
package sgt.utils.ui.swipeexpandablelistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewConfigurationCompat;

import app.util.AppLogger;

import com.pelvitix.laozi.R;

import java.util.List;

import swipe.SwipeExpandableListViewListener;

/**
 * ExpandableListView that hands touches to a SwipeTouchListener and passes its events on to a
 * SwipeExpandableListViewListener. Each notify method drops the event when no listener is set, and
 * most also drop it when the position is INVALID_POSITION.
 */
public class SwipeExpandableListView extends ExpandableListView {
  
  /**
   * Set through setCloseAllListener, which wraps it in the handler's SwipeCloseCallback.
   */
  public interface OnCloseAllListener {
    public void onCloseAll();
  }

  /**
   * Null until setSwipeListViewListener is called. While it is null, notifications are dropped and
   * the can-open checks return false.
   */
  private SwipeExpandableListViewListener listener;

  /**
   * Created once in initAttributes and never replaced.
   */
  private SwipeTouchListener swipeHandler;

  // 0: at rest, 1: swiping horizontally, 2: scrolling vertically
  private int swipeState = 0;
  /**
   * Scaled paging touch slop. The finger must move more than this many pixels on one axis before
   * determineSwipeDirection picks a state.
   */
  private int touchSlop;
  /**
   * Reference point of the gesture. It is set on ACTION_DOWN and moved each time a direction is
   * picked.
   */
  private float downX;
  private float downY;

  /**
   * Ids of the front and back views inside each row. Both are nonzero once initAttributes returns,
   * or construction has thrown.
   */
  int frontViewId = 0;
  int backViewId = 0;

  public SwipeExpandableListView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    initAttributes(attrs);
  }

  /**
   * The two axes are tested separately. When both exceed the slop in one move, the vertical test
   * runs second and wins. With a slop of 16, a move 20 px across and 5 px down gives state 1,
   * while 20 across and 30 down gives state 2. Distances are truncated to int first, so 16.9 px
   * does not exceed 16.
   */
  private void determineSwipeDirection(final float x, final float y) {
    final boolean horizontalSwipe = (int) Math.abs(x - downX) > touchSlop;
    final boolean verticalSwipe = (int) Math.abs(y - downY) > touchSlop;
    if (horizontalSwipe) {
      swipeState = 1;
      downX = x;
      downY = y;
    }
    if (verticalSwipe) {
      swipeState = 2;
      downX = x;
      downY = y;
    }
  }

  /**
   * Without attributes the defaults apply: mode 1, no swipe actions, zero offsets, and both
   * close-all-when-the-list-moves and open-on-long-press switched on.
   */
  private void initAttributes(final AttributeSet attrs) {
    long animationTime = 0;
    float leftOffset = 0;
    float rightOffset = 0;
    int swipeActionLeft = 0;
    int swipeActionRight = 0;
    int swipeMode = 1;
    boolean swipeCloseAllItemsWhenMoveList = true;
    boolean swipeOpenOnLongPress = true;
    int swipeDrawableChecked = 0;
    int swipeDrawableUnchecked = 0;
    boolean swipeOnLongClickFront = false;
    boolean swipeOnLongClickBack = false;

    if (attrs != null) {
      final TypedArray styled = getContext().obtainStyledAttributes(attrs, R.styleable.SwipeListView);
      // Each numeric index is a position inside R.styleable.SwipeListView, so which attribute a
      // read returns depends on that styleable's order.
      swipeMode = styled.getInt(8, 1);
      swipeActionLeft = styled.getInt(0, 0);
      swipeActionRight = styled.getInt(1, 0);
      leftOffset = styled.getDimension(9, 0);
      rightOffset = styled.getDimension(10, 0);
      swipeOpenOnLongPress = styled.getBoolean(13, true);
      animationTime = styled.getInteger(2, 0);
      swipeCloseAllItemsWhenMoveList = styled.getBoolean(4, true);
      swipeDrawableChecked = styled.getResourceId(5, 0);
      swipeDrawableUnchecked = styled.getResourceId(6, 0);
      frontViewId = styled.getResourceId(7, 0);
      backViewId = styled.getResourceId(3, 0);
      swipeOnLongClickFront = styled.getBoolean(12, false);
      swipeOnLongClickBack = styled.getBoolean(11, false);
      styled.recycle();
    }
    // If either id is missing, both are replaced by the swipelist_frontview and swipelist_backview
    // ids from the app package. If either of those is also absent, the constructor throws a
    // RuntimeException.
    if (frontViewId == 0 || backViewId == 0) {
      frontViewId = getContext().getResources()
          .getIdentifier("swipelist_frontview", "id", getContext().getPackageName());
      backViewId = getContext().getResources()
          .getIdentifier("swipelist_backview", "id", getContext().getPackageName());
      if (frontViewId == 0 || backViewId == 0) {
        throw new RuntimeException(String.format(
            "You forgot the attributes swipeFrontView or swipeBackView. You can add this attributes or use '%s' and '%s' identifiers",
            "swipelist_frontview", "swipelist_backview"));
      }
    }

    final ViewConfiguration configuration = ViewConfiguration.get(getContext());
    touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
    swipeHandler = new SwipeTouchListener(this, frontViewId, backViewId);
    // A zero time, as when the attribute is missing, leaves the handler's own animation time in
    // place.
    if (animationTime > 0) {
      swipeHandler.setAnimationTime(animationTime);
    }
    swipeHandler.setRightOffset(rightOffset);
    swipeHandler.setLeftOffset(leftOffset);
    swipeHandler.setSwipeActionLeft(swipeActionLeft);
    swipeHandler.setSwipeActionRight(swipeActionRight);
    swipeHandler.setSwipeMode(swipeMode);
    swipeHandler.setSwipeClosesAllItemsWhenListMoves(swipeCloseAllItemsWhenMoveList);
    swipeHandler.setSwipeOpenOnLongPress(swipeOpenOnLongPress);
    swipeHandler.setSwipeDrawableChecked(swipeDrawableChecked);
    swipeHandler.setSwipeDrawableUnchecked(swipeDrawableUnchecked);
    swipeHandler.setSwipeOnLongClickFront(swipeOnLongClickFront);
    swipeHandler.setSwipeOnLongClickBack(swipeOnLongClickBack);

    // One handler both receives the touches and supplies the scroll listener, so it sees taps and
    // list scrolling alike.
    this.setOnTouchListener(swipeHandler);
    this.setOnScrollListener(swipeHandler.makeScrollListener());
  }

  protected void dispatchTouch(final View v, final MotionEvent event) {
    if (listener != null) {
      listener.onTouch(v, event);
    }
  }

  protected void notifyChoiceChanged(final int childPosition, final boolean checked) {
    if (listener != null && childPosition != AdapterView.INVALID_POSITION) {
      listener.onChoiceChanged(childPosition, checked);
    }
  }

  protected void notifyClickBack(final int position) {
    if (listener != null && position != AdapterView.INVALID_POSITION) {
      listener.onClickBackView(position);
    }
  }

  protected void notifyClickFront(final int position) {
    if (listener != null && position != AdapterView.INVALID_POSITION) {
      listener.onClickFrontView(position);
    }
  }

  /**
   * Forwarded with no position check, unlike the single-position notifications.
   */
  protected void notifyDismissed(final int[] reverseSortedPositions) {
    if (listener != null) {
      listener.onDismiss(reverseSortedPositions);
    }
  }

  protected void notifyItemChecked(final int position, final boolean checked) {
    if (listener != null && position != AdapterView.INVALID_POSITION) {
      listener.onItemChecked(position, checked);
    }
  }

  protected void notifyItemChoice(final int groupPosition, final int childPosition, final boolean checked) {
    if (listener != null && groupPosition != AdapterView.INVALID_POSITION) {
      listener.onItemChoice(groupPosition, childPosition, checked);
    }
  }

  /**
   * Only the group position is checked; the boolean is passed on unchanged.
   */
  protected void notifyItemClosed(final int groupPosition, final boolean childPosition) {
    if (listener != null && groupPosition != AdapterView.INVALID_POSITION) {
      listener.onClosed(groupPosition, childPosition);
    }
  }

  protected void notifyItemOpened(final int childPosition, final boolean toEnd) {
    if (listener != null && childPosition != AdapterView.INVALID_POSITION) {
      listener.onOpened(childPosition, toEnd);
    }
  }

  protected void notifyListChanged() {
    if (listener != null) {
      listener.onListChanged();
    }
  }

  protected void notifyListClosed() {
    if (listener != null) {
      listener.onListClosed();
    }
  }

  protected void notifyListOpened() {
    if (listener != null) {
      listener.onListOpened();
    }
  }

  protected void notifyOffset(final int groupPosition, final float leftOffset) {
    if (listener != null && groupPosition != AdapterView.INVALID_POSITION) {
      listener.onMove(groupPosition, leftOffset);
    }
  }

  protected void notifyStartClose() {
    if (listener != null) {
      listener.onStartClose();
    }
  }

  protected void notifyStartOpen() {
    if (listener != null) {
      listener.onStartOpen();
    }
  }

  /**
   * Returns false when no listener is set or the position is invalid.
   */
  protected boolean canOpenBack(final int groupPosition) {
    if (listener != null && groupPosition != AdapterView.INVALID_POSITION) {
      return listener.canOpenBack(groupPosition);
    } else {
      return false;
    }
  }

  protected boolean canOpenFront(final int groupPosition) {
    if (listener != null && groupPosition != AdapterView.INVALID_POSITION) {
      return listener.canOpenFront(groupPosition);
    } else {
      return false;
    }
  }

  /**
   * The listener does the mapping. Without a listener, or for INVALID_POSITION, the result is
   * INVALID_POSITION.
   */
  protected int getFlatPosition(final int position) {
    if (listener != null && position != AdapterView.INVALID_POSITION) {
      return listener.getFlatPosition(position);
    }
    return AdapterView.INVALID_POSITION;
  }

  /**
   * In the horizontal state every event goes to the handler, and its result decides interception.
   * Otherwise DOWN reaches both the handler and the list, resets the state and records the start
   * point without intercepting. MOVE intercepts once a vertical scroll is detected. UP lets the
   * handler finish and intercepts only after a vertical scroll. CANCEL returns to rest and falls
   * through to the list. When the view or swiping is disabled, the list handles events alone.
   */
  @Override
  public boolean onInterceptTouchEvent(final MotionEvent ev) {
    final int action = MotionEventCompat.getActionMasked(ev);
    final float x = ev.getX();
    final float y = ev.getY();
    if (isEnabled() && swipeHandler.isSwipeEnabled()) {
      if (swipeState == 1) {
        return swipeHandler.onTouch(this, ev);
      }
      switch (action) {
        case MotionEvent.ACTION_DOWN:
          swipeHandler.onTouch(this, ev);
          // The list also sees the down event, so its own scroll tracking has a start point even
          // though false is returned.
          super.onInterceptTouchEvent(ev);
          swipeState = 0;
          downX = x;
          downY = y;
          return false;
        case MotionEvent.ACTION_MOVE:
          determineSwipeDirection(x, y);
          return swipeState == 2;
        case MotionEvent.ACTION_UP:
          swipeHandler.onTouch(this, ev);
          return swipeState == 2;
        case MotionEvent.ACTION_CANCEL:
          swipeState = 0;
          break;
      }
    }
    return super.onInterceptTouchEvent(ev);
  }

  public int getCountSelected() {
    return swipeHandler.getCountSelected();
  }

  public List<Integer> getPositionsSelected() {
    return swipeHandler.getPositionsSelected();
  }

  public int getSwipeActionLeft() {
    return swipeHandler.getSwipeActionLeft();
  }

  public int getSwipeActionRight() {
    return swipeHandler.getSwipeActionRight();
  }

  /**
   * Clears the handler's item state for the new adapter, then observes data changes so that both
   * the listener and the handler hear each change. A null adapter throws at the registration step.
   */
  @Override
  public void setAdapter(final ExpandableListAdapter adapter) {
    super.setAdapter(adapter);
    swipeHandler.resetItems();
    adapter.registerDataSetObserver(new DataSetObserver() {
      @Override
      public void onChanged() {
        AppLogger.info("onChanged");
        notifyListChanged();
        swipeHandler.onDataSetChanged();
      }
    });
  }

  public void setAnimationTime(final long animationTime) {
    swipeHandler.setAnimationTime(animationTime);
  }

  /**
   * The listener is captured inside the callback. A null listener is accepted here but throws when
   * onCloseAll runs.
   */
  public void setCloseAllListener(final OnCloseAllListener closeAllListener) {
    swipeHandler.setCloseAllCallback(new SwipeTouchListener.SwipeCloseCallback() {
      @Override
      public void onCloseAll() {
        closeAllListener.onCloseAll();
      }
    });
  }

  public void setOffsetLeft(final float offsetLeft) {
    swipeHandler.setLeftOffset(offsetLeft);
  }

  public void setOffsetRight(final float offsetRight) {
    swipeHandler.setRightOffset(offsetRight);
  }

  public void setSwipeActionLeft(final int action) {
    swipeHandler.setSwipeActionLeft(action);
  }

  public void setSwipeActionRight(final int action) {
    swipeHandler.setSwipeActionRight(action);
  }

  public void setSwipeCloseAllItemsWhenMoveList(final boolean swipeCloseAllItemsWhenMoveList) {
    swipeHandler.setSwipeClosesAllItemsWhenListMoves(swipeCloseAllItemsWhenMoveList);
  }

  /**
   * Passing null clears the listener, after which all notifications are dropped.
   */
  public void setSwipeListViewListener(final SwipeExpandableListViewListener listener) {
    this.listener = listener;
  }

  public void setSwipeMode(final int swipeMode) {
    swipeHandler.setSwipeMode(swipeMode);
  }

  public void setSwipeOnLongClickBack(final boolean enabled) {
    swipeHandler.setSwipeOnLongClickBack(enabled);
  }

  public void setSwipeOnLongClickFront(final boolean enabled) {
    swipeHandler.setSwipeOnLongClickFront(enabled);
  }

  public void setSwipeOpenOnLongPress(final boolean swipeOpenOnLongPress) {
    swipeHandler.setSwipeOpenOnLongPress(swipeOpenOnLongPress);
  }

  /**
   * onInterceptTouchEvent never leaves the horizontal state by itself, because in that state each
   * event goes straight to the handler. This is how the state returns to rest.
   */
  public void resetSwipeState() {
    swipeState = 0;
  }
}
