/*
 * Lays out a horizontally swipeable row: the first child is the content, sized to this view's
 * width, and the other children sit side by side beyond its right edge, or its left edge when
 * rightMenu is false, revealed by scrolling this view. dispatchTouchEvent drags scrollX within the
 * menu range and on release animates open or closed by fling speed or drag distance.
 * onInterceptTouchEvent takes the gesture from children once it moves past the touch slop, or when
 * a tap should only close the menu. Two static fields are shared across all instances: openLayout
 * holds the row last opened, and touchLocked lets one instance own a gesture at a time.
 */
package sgt.o8app.customUI;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.pelvitix.laozi.R;

public class SwipeMenuLayout extends ViewGroup
{
    private View      contentView;
    /**
     * Taken from pointer index 0 on DOWN; the fling velocity is read for this pointer on UP.
     */
    private int       activePointerId;
    /**
     * Raw screen position of the previous MOVE, so each MOVE scrolls only by the delta since the
     * last event.
     */
    private PointF    lastTouchPoint           = new PointF();
    /**
     * Raw position at DOWN; the total horizontal travel from here decides interception and
     * swipedFar.
     */
    private PointF    downPoint                = new PointF();
    /**
     * Changes only when an animator ends, so during the 300 ms animation it lags behind
     * openLayout.
     */
    private boolean   isOpen;
    private boolean   tapCandidate             = true; // 用来放行点击事件
    private int       touchSlop;
    private int       maxFlingVelocity;
    /**
     * Scroll distance at which a slow release snaps open instead of closed, set in onMeasure to
     * 40% of menuWidth.
     */
    private int       snapThreshold;
    /** 用来判断是否允许处理事件 */
    private static boolean touchLocked                 = false;
    private int       maxChildHeight;
    /**
     * Sum of the measured widths of the visible children after the first; scrollX is kept within
     * 0..menuWidth, or -menuWidth..0 for a left menu.
     */
    private int       menuWidth;
    private boolean   rightMenu;
  
    private VelocityTracker velocityTracker;
    private boolean   swipeEnabled;
    /** 是否阻止其他侧滑动作 */
    private boolean   blockTouchWhenOther;
    /** 按下时关闭了其他项的菜单，且blockTouchWhenOther为true时，拦截本次触摸 */
    private boolean   touchBlocked;
    /** 是否滑动超过touchSlop的移动距离 */
    private boolean   swipedFar;
    private ValueAnimator openAnimator;
    private ValueAnimator closeAnimator;
    
    public SwipeMenuLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }
    
    /**
     * All three flags default to true and are overridden only by attributes actually set; getIndex
     * gives the position within the styleable array, which is compared directly with 0, 1 and 2.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) 
    {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        swipeEnabled = true;
        blockTouchWhenOther = true;
        rightMenu = true;
        
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SwipeMenuLayout, defStyleAttr, 0);
        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) 
        {
            int attr = typedArray.getIndex(i);
            if (attr == 2) 
            {
                swipeEnabled = typedArray.getBoolean(attr, true);
            } 
            else if(attr == 0)
            {
                blockTouchWhenOther = typedArray.getBoolean(attr, true);
            }
            else if(attr == 1)
            {
                rightMenu = typedArray.getBoolean(attr, true);
            }
        }
        
        typedArray.recycle();
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (!swipeEnabled)
        {
            return super.onInterceptTouchEvent(ev);
        }
        
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_MOVE:
            {
                // Once the finger has travelled past the slop from DOWN, the rest of the gesture
                // goes to this view's dispatch handling and children get a cancel.
                if (Math.abs(ev.getRawX() - downPoint.x) > touchSlop) 
                {
                    // 如果滑动过，停止传播事件
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                if (rightMenu) 
                {
                    // ev.getX is relative to this view's left edge, so getWidth() - getScrollX()
                    // is where the menu starts on screen: width 1000 with scrollX 300 means a
                    // release below x 700 landed on the content, which closes the menu and is kept
                    // from the content.
                    if (getScrollX() > touchSlop && ev.getX() < getWidth() - getScrollX()) 
                    {
                        if (tapCandidate)  // maybe a tap event.
                        {
                            smoothClose();
                        }
                        return true;
                    }
                }
                else 
                {
                    // For a left menu the content starts at -getScrollX(): with scrollX -300, a
                    // release beyond x 300 landed on the content.
                    if (-getScrollX() > touchSlop && ev.getX() > -getScrollX()) 
                    {
                        if (tapCandidate)  // maybe a tap event.
                        {
                            smoothClose();
                        }
                        return true;
                    }
                }
                // dispatchTouchEvent sets swipedFar in its UP case before calling super, which
                // calls this method, so a swipe release is taken from children and cannot become
                // their click.
                if (swipedFar)  // swiped far away
                {
                    return true;
                }
            }
        }
        // Set on DOWN when another row had to be closed and blockTouchWhenOther is true; the whole
        // gesture is then kept from the children.
        if (touchBlocked) // blocked by other layout's touch event.
        { 
            return true;
        }
        return super.onInterceptTouchEvent(ev); // 采用默认拦截行为
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        if (!swipeEnabled) 
        {
            // Swipe may be turned off mid-gesture, so the lock taken on DOWN is still released.
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
            {
                releaseVelocityTracker();
                touchLocked = false;
            }
            return super.dispatchTouchEvent(event);
        }
        trackVelocity(event);
        VelocityTracker vt = velocityTracker;
        
        switch (event.getAction()) 
        {
            case MotionEvent.ACTION_DOWN: 
            {
                swipedFar = false;
                tapCandidate = true;
                touchBlocked = false;
                // Another row, or this one, still holds the shared lock, so this DOWN is refused
                // and the rest of the gesture is not delivered here.
                if (touchLocked)
                {
                    return false;
                }
                touchLocked = true;
                lastTouchPoint.set(event.getRawX(), event.getRawY());
                downPoint.set(event.getRawX(), event.getRawY());
                // Closing the other open row on DOWN means only one menu is open at a time.
                if (openLayout != null && openLayout != this) 
                {
                    openLayout.smoothClose(); 		// 如果其他项有item展开,先将其闭合掉
                    touchBlocked = blockTouchWhenOther; // 如果设置了blockTouchWhenOther为true,就不执行本次当前item点击事件
                }
                activePointerId = event.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_MOVE: 
            {
                // While blocked, moves neither scroll this row nor clear tapCandidate.
                if (touchBlocked) {
                    return super.dispatchTouchEvent(event);
                }
                
                // Positive when the finger moves left: last x 500 and current x 480 give 20, and
                // scrollBy(20) moves the content left to reveal a right menu.
                float dragDistanceX = lastTouchPoint.x - event.getRawX();
                
                if(Math.abs(dragDistanceX) > 10 || Math.abs(getScrollX()) > 0)
                {
                    
                }
                
                // Compares the delta of a single move, not the total from DOWN, so only a fast
                // step clears tapCandidate.
                if (Math.abs(dragDistanceX) > touchSlop)
                {
                    tapCandidate = false;
                }
                // content is dragging
                scrollBy((int)dragDistanceX, 0); 
    
                //如果设置的是右侧菜单，菜单显示在右边
                if(rightMenu)
                {
                    // Clamps the scroll to 0..menuWidth, so dragging can neither pull the content
                    // right nor past the end of the menu.
                    if (getScrollX() < 0)
                    {
                        scrollTo(0, 0);
                    }
                    if (getScrollX() > menuWidth)
                    {
                        scrollTo(menuWidth, 0);
                    }
                }
                else
                {
                    // Mirror of the right-menu clamp: the scroll stays within -menuWidth..0.
                    if (getScrollX() < -menuWidth)
                    {
                        scrollTo(-menuWidth, 0);
                    }
                    if (getScrollX() > 0)
                    {
                        scrollTo(0, 0);
                    }
                }
                
                lastTouchPoint.set(event.getRawX(), event.getRawY());
                break;
            }
            // CANCEL has no break and falls into UP, so a cancelled gesture still settles the row
            // and releases the lock.
            case MotionEvent.ACTION_CANCEL:
            {
            }
            case MotionEvent.ACTION_UP: 
            {
                //如果判断滑动距离过大就设置标记为拉动过远
                //即认定照成菜单滑动事件
                if (Math.abs(event.getRawX() - downPoint.x) > touchSlop) 
                {
                    swipedFar = true;
                }
                if (!touchBlocked)  // skip when touch event has been blocked.
                {
                    // Units of 1000 give pixels per second, capped at the system's maximum fling
                    // velocity.
                    vt.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velX = vt.getXVelocity(activePointerId);
                    float absVelX = Math.abs(velX);
                    // Faster than 1000 px/s counts as a fling and ignores distance: a leftward
                    // fling (negative velocity) opens a right menu or closes a left one.
                    if (absVelX > 1000) 
                    {
                        if (velX < -1000)
                        {
                            // fling
                            if(rightMenu)
                            {
                                smoothOpen(); // left
                            }
                            else
                            {
                                smoothClose(); // left
                            }
                        }
                        else 
                        {
                            // fling
                            if(rightMenu)
                            {
                                smoothClose(); // right
                            }
                            else
                            {
                                smoothOpen(); // right
                            }
                        }
                    } 
                    else 
                    {
                        // A slow release snaps by distance: with menuWidth 300 the threshold is
                        // 120, so a scroll of 150 opens and 100 closes.
                        if (absScrollX() > snapThreshold)
                        {
                            // drag
                            smoothOpen();
                        }
                        else 
                        {
                            // drag
                            smoothClose();
                        }
                    }
                }
                // Releasing here, for both UP and CANCEL, lets the next DOWN on any row take the
                // lock.
                releaseVelocityTracker();
                touchLocked = false;
                break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private void trackVelocity(MotionEvent event) 
    {
        // Created lazily on the first event after each release, so every gesture starts with fresh
        // samples.
        if (velocityTracker == null) 
        {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }
    
    private void releaseVelocityTracker() 
    {
        if (velocityTracker != null)
        {
            velocityTracker.clear();
            // The tracker is pooled; after recycle it must not be used, hence the field is nulled.
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
    
    private int absScrollX()
    {
        return Math.abs(getScrollX());
    }
    
    @Override
    public boolean performLongClick()
    {
        // A long press is ignored while the row is scrolled past the slop, so dragging cannot also
        // fire a long click.
        if (absScrollX() > touchSlop)
        {
            return false;
        }
        return super.performLongClick();
    }

    /**
     * Set by smoothOpen to the row being opened; read on DOWN to close another row and cleared by
     * the close paths.
     */
    private static SwipeMenuLayout openLayout;
    
    public static SwipeMenuLayout getViewCache()
    {
        return openLayout;
    }
    
    public void quickClose()
    {
        // Acts only on the recorded open row and jumps straight to 0 without animating, leaving
        // isOpen as it was.
        if (this == openLayout) 
        {
            cancelAnimators();
            openLayout.scrollTo(0, 0);
            openLayout = null;
        }
    }
    
    /**
     * Stops any running animator so two animators do not drive scrollX at the same time.
     */
    private void cancelAnimators()
    {
        if (closeAnimator != null && closeAnimator.isRunning())
        {
            closeAnimator.cancel();
        }
        if (openAnimator != null && openAnimator.isRunning())
        {
            openAnimator.cancel();
        }
    }
    
    public void smoothClose()
    {
        // Clears the shared reference first, whatever row it held, and re-enables long clicks on
        // the content.
        openLayout = null;
        
        if(contentView != null)
        {
            contentView.setLongClickable(true);
        }
        
        cancelAnimators();
        // Animates from the current scroll, so closing from a half-dragged position takes the same
        // 300 ms as from fully open.
        closeAnimator = ValueAnimator.ofInt(getScrollX(), 0);
        closeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {

            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                scrollTo((int) animation.getAnimatedValue(), 0);
            }
        });
        closeAnimator.setInterpolator(new AccelerateInterpolator());
        closeAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                isOpen = false;
            }
        });
        closeAnimator.setDuration(300).start();
    }
    
    public void smoothOpen()
    {
        // Records this row as the open one and disables long clicks on the content while the menu
        // shows.
        openLayout = this;
        
        if(contentView != null)
        {
            contentView.setLongClickable(false);
        }
        
        cancelAnimators();
        if(rightMenu)
        {
            // The target sign follows the side: positive scroll reveals a right menu, negative a
            // left one.
            openAnimator = ValueAnimator.ofInt(getScrollX(), menuWidth);
        }
        else
        {
            openAnimator = ValueAnimator.ofInt(getScrollX(), -menuWidth);
        }
        
        openAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                scrollTo((int) animation.getAnimatedValue(), 0);
            }
        });
        // The overshoot curve goes briefly past the target before settling, so scrollX can exceed
        // menuWidth for a moment.
        openAnimator.setInterpolator(new OvershootInterpolator());
        openAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                isOpen = true;
            }
        });
        openAnimator.setDuration(300).start();
    }
    
    @Override
    protected void onDetachedFromWindow()
    {
        // Closing on detach keeps the static reference from pointing at a view that has left the
        // window.
        if (this == openLayout)
        {
            openLayout.smoothClose();
            openLayout = null;
        }
        super.onDetachedFromWindow();
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        final int childCount = getChildCount();
        // left and right both start at the left padding: content and right-menu children advance
        // left rightwards, left-menu children advance right leftwards.
        int left = 0 + getPaddingLeft();
        int right = 0 + getPaddingLeft();
        for (int i = 0; i < childCount; i++)
        {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
            {
                continue;
            }
            
            // Chosen by index, not by visible order: the content must be child 0, and a gone child
            // 0 makes child 1 a menu item.
            if (i == 0)
            {
                child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
                left += child.getMeasuredWidth();
            }
            else
            {
                if(!rightMenu)
                {
                    // Left-menu children end at the padding edge and stack into negative x: widths
                    // 150 and 150 place them at -150..0 and -300..-150.
                    child.layout(right - child.getMeasuredWidth(), getPaddingTop(), right, getPaddingTop() + child.getMeasuredHeight());
                    right -= child.getMeasuredWidth();
                }
                else
                {
                    // Right-menu children stack past the content: content width 1000 and two
                    // 150-wide items place them at 1000..1150 and 1150..1300.
                    child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
                    left += child.getMeasuredWidth();
                }
            }
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Making this view and each child clickable lets the row receive the full touch stream
        // instead of only DOWN.
        setClickable(true);
        
        menuWidth = 0;
        maxChildHeight = 0;
        
        final int childCount = getChildCount();
        // MATCH_PARENT heights can only be resolved once this view's own height is known, which is
        // not the case unless the height spec is exact.
        final boolean measureMatchParentChildren = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY;
        boolean needRemeasure = false;
        int maxWidth = 0;
        
        for (int i = 0; i < childCount; i++) 
        {
            View child = getChildAt(i);
            child.setClickable(true);
            if (child.getVisibility() == GONE)
            {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
            if (measureMatchParentChildren && lp.height == LayoutParams.MATCH_PARENT)
            {
                needRemeasure = true;
            }
            if (i > 0)
            {
                menuWidth += child.getMeasuredWidth();
            }
            else
            {
                // contentView is set only when child 0 is visible; smoothOpen and smoothClose
                // check it for null.
                contentView = child;
                maxWidth = child.getMeasuredWidth();
            }
        }
        
        // 测量本身的大小
        setMeasuredDimension(maxWidth + getPaddingLeft() + getPaddingRight(), maxChildHeight + getPaddingTop() + getPaddingBottom());
        
        // Integer arithmetic: menuWidth 305 gives 1220 / 10 = 122.
        snapThreshold = menuWidth * 4 / 10;
        if (needRemeasure)
        {
            remeasureMatchParentChildren(childCount, widthMeasureSpec);
        }
    }

    private void remeasureMatchParentChildren(int childCount, int widthMeasureSpec)
    {
        // Uses this view's height, now the tallest child plus padding, as an exact height spec.
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < childCount; i++)
        {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            if (lp.height == LayoutParams.MATCH_PARENT)
            {
                int oldWidth = lp.width;
                // The width is pinned to the first measured width for the second pass and then
                // restored, so only the height changes.
                lp.width = child.getMeasuredWidth();
                measureChildWithMargins(child, widthMeasureSpec, 0, height, 0);
                lp.width = oldWidth;
            }
        }
    }

    /**
     * Children inflated from XML get MarginLayoutParams, which onMeasure and the remeasure step
     * cast to.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs)
    {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * When false, touch handling falls back to the plain ViewGroup path; dispatchTouchEvent still
     * releases the shared lock on UP or CANCEL.
     */
    public void setSwipeEnable(boolean enable)
    {
        swipeEnabled = enable;
    }
}
