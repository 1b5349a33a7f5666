/*
 * Each instance keeps its own last tap time, so two listeners never block each other. Example:
 * taps at 1000 ms and 1500 ms run once; a tap at 1700 ms runs again, because 1700 − 1000 = 700.
 */
package listener;

import android.view.View;

/**
 * Click listener that drops taps coming within 700 ms of its last one, so a double tap does not run
 * an action twice. It keeps its own last tap: callers run CommonUtils.isRapidClick again in
 * onSafeClick, which a shared check of the same tap a millisecond earlier would turn into a drop.
 */
public abstract class SafeClickListener implements View.OnClickListener {

    private long lastClickTime = 0;

    public abstract void onSafeClick(View view);

    @Override
    public void onClick(View view) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= 700) {
            lastClickTime = now;
            onSafeClick(view);
        }
    }
}
