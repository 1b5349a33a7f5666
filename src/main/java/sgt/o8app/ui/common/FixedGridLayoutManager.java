/*
 * A GridLayoutManager that catches IndexOutOfBoundsException thrown while laying out children,
 * reports it to Firebase Crashlytics and prints it instead of crashing, and turns off predictive
 * item animations.
 */
package sgt.o8app.ui.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FixedGridLayoutManager extends GridLayoutManager {

    public FixedGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public FixedGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The new Throwable carries the caught exception only as message text, so Crashlytics
            // records this method's stack, not the original one.
            FirebaseCrashlytics.getInstance().recordException(new Throwable("FixedGridLayoutManager err : " + e));
            e.printStackTrace();
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // false makes RecyclerView skip the pre-layout pass that predictive item animations need.
        return false;
    }
}
