/*
 * Inflates each subclass's layout scaled to the screen and runs the subclass onSafe* hooks only
 * while the model is ready and the website facade exists. Each framework callback calls super
 * first, checks isNotReady() and then forwards to its onSafe* hook. onDestroy is the exception: it
 * calls super last and uses m$initialized instead of the readiness check. m$initialized records
 * whether onSafeCreate ran, so onDestroy can pair onSafeDestroy with it. ScaledHelper is
 * initialised both when the view is created and on every resume.
 */
package app.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.util.ScaledHelper;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.ui.common.ViewScaler;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.ModelHelper;

/**
 * Base fragment that scales its inflated layout. The onSafe* hooks run only while isNotReady() is
 * false, except onSafeDestroy, which runs whenever onSafeCreate ran.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set only after onCreate's readiness check passes, and cleared in onDestroy, so onSafeDestroy
     * runs at most once for each onSafeCreate.
     */
    protected boolean m$initialized = false;
    private Handler m$handler = null;

    protected abstract int getLayoutId();

    protected void onSafeCreate() {

    }

    protected void onSafeResume() {

    }

    protected void onSafePause() {

    }

    protected void onSafeDestroy() {

    }

    protected void onSafeStart() {

    }

    protected void onSafeStop() {

    }

    /**
     * Runs action on the UI thread only while the host activity is attached and not finishing;
     * otherwise the action is dropped without notice.
     */
    protected void runOnUiThreadSafe(final Runnable action) {
        final FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(action);
        }
    }

    /**
     * Same guard as runOnUiThreadSafe: the broadcast is skipped when the fragment has no activity
     * or it is finishing.
     */
    protected void sendBroadcastSafe(final Intent app_intent) {
        final FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.sendBroadcast(app_intent);
        }
    }

    /**
     * Logs szTitle as an analytics screen view, either at once or one second later through a
     * Handler bound to the calling thread's looper.
     */
    protected void showMessage(String szTitle, boolean isDelayed) {
        if (isDelayed) {
            m$handler = new Handler();
            m$handler.postDelayed(() -> showDelayedMessage(szTitle), 1000);
        } else {
            AnalyticsHelper.logScreenView(szTitle);
        }
    }

    private static void showDelayedMessage(String delayedMessage) {
        AnalyticsHelper.logScreenView(delayedMessage);
    }

    protected void showMessageNow(String szMessage) {
        this.showMessage(szMessage, false);
    }

    public void onKeyPressed(int keyCode, KeyEvent event) {

    }

    public void onScaleChanged(String szUiElement, double fHorizontalScale, double fVerticalScale) {

    }

    public void onReady() {

    }

    public void onRelease() {

    }

    /**
     * Evaluated again by every lifecycle hook rather than cached, so readiness can change between
     * callbacks.
     */
    protected boolean isNotReady() {
        return !ModelHelper.isModelReady() || WebsiteFacade.getInstance() == null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isNotReady()) {
            return;
        }
        m$initialized = true;
        this.onSafeCreate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Initialised before inflating because onCreateView runs before the first onResume, and
        // the scale must be known here.
        ScaledHelper.init(this.getContext());
        final View view = inflater.inflate(getLayoutId(), container, false);
        // One factor, the smaller of the two scales, is applied to both axes, so the layout keeps
        // its proportions.
        ViewScaler.scaleView(view, ScaledHelper.getMinScale());
        return view;
    }

    @Override
    public void onDestroy() {
        if (m$initialized) {
            this.onSafeDestroy();
        }
        m$initialized = false;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (isNotReady()) {
            return;
        }
        this.onSafePause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the scale before the readiness check, so this happens even when onSafeResume
        // is skipped.
        ScaledHelper.init(this.getContext());

        if (isNotReady()) {
            return;
        }
        this.onSafeResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isNotReady()) {
            return;
        }
        this.onSafeStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isNotReady()) {
            return;
        }
        this.onSafeStop();
    }
}
