/*
 * Base for pages with a data-binding layout. Subclasses do their setup in onBindingReady, which
 * runs once the bound layout is already the content view, and savedInstanceState is passed through
 * unchanged. This class owns any orientation listener a subclass sets: a replaced listener is
 * disabled, and onDestroy disables the last one.
 */
package app.base;

import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import sgt.o8app.main.AnalyticsHelper;

/**
 * Page whose layout is a data-binding layout: onCreate inflates getLayoutId() through
 * DataBindingUtil and hands the binding to onBindingReady. A page whose isImmersive() answers true
 * hides the status and navigation bars whenever it has focus.
 */
public abstract class BaseBindingActivity<B extends ViewDataBinding> extends AppCompatActivity {

    private OrientationEventListener orientationListener = null;

    protected abstract int getLayoutId();

    protected abstract void onBindingReady(Bundle savedInstanceState, B binding);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isImmersive()) {
            hideSystemBars();
        }
        B binding = DataBindingUtil.setContentView(this, getLayoutId());
        onBindingReady(savedInstanceState, binding);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bars can reappear while the window lacks focus, for example behind a dialog, so the
        // flags are applied again each time focus returns.
        if (hasFocus && isImmersive()) {
            hideSystemBars();
        }
    }

    /**
     * Replaces any earlier listener. The listener runs until the page is destroyed.
     */
    protected void setOrientationListener(OrientationEventListener listener) {
        if (orientationListener != null) {
            orientationListener.disable();
        }
        orientationListener = listener;
        // A listener that cannot detect orientation is still stored but never enabled, and a null
        // listener throws NullPointerException.
        if (listener.canDetectOrientation()) {
            listener.enable();
        }
    }

    protected void trackPage(String pageName) {
        AnalyticsHelper.logScreenView(pageName);
    }

    @Override
    protected void onDestroy() {
        // Disabling unregisters the sensor callbacks, so the listener stops receiving them once
        // the page is gone.
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
        super.onDestroy();
    }

    /**
     * With IMMERSIVE_STICKY, a swipe shows the bars only briefly. The LAYOUT flags lay the content
     * out as if the bars were hidden, so it does not shift when they appear.
     */
    private void hideSystemBars() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }
}
