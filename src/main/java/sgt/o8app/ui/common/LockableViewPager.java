/*
 * A ViewPager whose swiping can be turned off with setCanScroll(false). When off, it never
 * intercepts touches from its children and consumes its own touch events without acting on them,
 * so the page stays put while children still get their taps. setCurrentItem and scrollTo are not
 * blocked, so code can still change pages.
 */
package sgt.o8app.ui.common;

import android.content.Context;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class LockableViewPager extends ViewPager {
    private boolean scrollEnabled = true;

    public LockableViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (scrollEnabled) {
            return super.onInterceptTouchEvent(event);
        } else {
            // Returning false lets child views receive the whole gesture.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollEnabled) {
            return super.onTouchEvent(ev);
        } else {
            // Returning true claims the event so it does not pass to views behind the pager, but
            // the pager itself does not scroll.
            return true;
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    public void setCanScroll(boolean canScroll) {
        this.scrollEnabled = canScroll;
    }
}
