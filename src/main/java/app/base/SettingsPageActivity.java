/*
 * Gives each settings page a shared frame and lifecycle. When the model is ready, onCreate records
 * the page name, sets activity_base, registers for connection broadcasts, adds the scaled subclass
 * layout under the footer, then calls onInitData. Every setContentView variant scales by
 * ScaledHelper.getMinScale(), so ScaledHelper.init must run first, which onCreate and onResume
 * ensure. Broadcasts and the resume check route to onForceUpdate, onSessionExpired or
 * onOtherAction. The single progress fragment and the common dialog live in fields that onDestroy
 * tears down.
 */
package app.base;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.reporting.ErrorReporter;
import app.util.AppLogger;
import app.util.FullScreenHelper;
import app.util.ScaledHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelvitix.laozi.MyApp;
import com.pelvitix.laozi.R;

import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.AppConfig;
import sgt.o8app.ui.common.CommonDialog;
import sgt.o8app.ui.common.CustomButton;
import sgt.o8app.ui.common.MessageDialogFragment;
import sgt.o8app.ui.common.ViewScaler;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

/**
 * Base activity that places the subclass layout from getLayoutId() inside activity_base. The
 * subclass hooks (onStarted, onResumed, onPaused and so on) run only while isNotReady() is false.
 * Its subclasses are the pages that the settings dialog (SettingsDialogActivity) opens, directly or
 * through OptionActivity, and their web page WebViewActivityDialog, which the bank opens too.
 */
public abstract class SettingsPageActivity extends FragmentActivity {

    /**
     * ClassInitialize looks up the title, footer and action button, so these fields are null
     * before it runs and point to new views after each rebuild.
     */
    private TextView m$uiTitle = null;
    private View m$uiFooter = null;
    private CustomButton m$uiAction = null;
    /**
     * showProgress sets this field and only dismissProgress clears it, which keeps at most one
     * progress fragment.
     */
    private MessageDialogFragment m$dlgProgress = null;
    private CommonDialog m$dlgCommon = null;
    private boolean m$isRegisteredActionReceiver = false;

    private boolean m$forcePortrait = false;

    private Handler m$handler = null;

    /**
     * Only fdsConnected and normalConnection have their own hooks. Every other registered action,
     * such as forceKick or serverMaintain, goes to onOtherAction, which finishes the activity by
     * default.
     */
    private BroadcastReceiver m$recvLoginAction = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter matches only the eight actions added in registerActionReceiver, so the
            // action here is always one of those.
            String szAction = intent.getAction();
            if (szAction.equals(AppConfig.BroadcastActions.fdsConnected)) {
                onForceUpdate();
            } else if (szAction.equals(AppConfig.BroadcastActions.normalConnection)) {
                onSessionExpired();
            } else {
                onOtherAction(szAction);
            }
        }
    };

    /**
     * Looks up the frame's views and adds the subclass layout to contentView. It runs from
     * onCreate and again after each rebuild in onConfigurationChanged, so it must work on a
     * freshly set activity_base.
     */
    @SuppressLint({"ResourceAsColor"})
    private void
    ClassInitialize() {

        m$uiTitle = findViewById(R.id.text_title);
        m$uiFooter = findViewById(R.id.footerLayout);
        m$uiAction = findViewById(R.id.button_action);
        // The subclass layout is attached with addView, not setContentView, so it has to be scaled
        // here with the same factor.
        double scale = ScaledHelper.getMinScale();
        // Throws ClassCastException if contentView is not a RelativeLayout.
        ViewGroup uiContainer = (RelativeLayout) findViewById(R.id.contentView);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // RelativeLayout's BELOW rule takes effect only when footerLayout is a sibling inside
        // contentView.
        layoutParams.addRule(RelativeLayout.BELOW, R.id.footerLayout);
        // It is inflated without a parent, so the root layout attributes of the subclass layout
        // are dropped and the params above apply instead.
        final View layoutView = LayoutInflater.from(this).inflate(getLayoutId(), null, false);
        ViewScaler.scaleView(layoutView, scale);
        uiContainer.addView(layoutView, layoutParams);
    }

    public void dismissProgress() {
        if (m$dlgProgress != null) {
            // dismissAllowingStateLoss still works after onSaveInstanceState, where a plain
            // dismiss would throw.
            m$dlgProgress.dismissAllowingStateLoss();
            m$dlgProgress = null;
        }
    }

    /**
     * The flag stops a second registration of the same receiver. onDestroy unregisters only when
     * the flag is set.
     */
    protected void registerActionReceiver() {
        if (!m$isRegisteredActionReceiver) {
            m$isRegisteredActionReceiver = true;
            final IntentFilter filter = new IntentFilter();
            filter.addAction(AppConfig.BroadcastActions.fdsConnected);
            filter.addAction(AppConfig.BroadcastActions.connectionClosed);
            filter.addAction(AppConfig.BroadcastActions.connectionError);
            filter.addAction(AppConfig.BroadcastActions.normalConnection);
            filter.addAction(AppConfig.BroadcastActions.loggedOut);
            filter.addAction(AppConfig.BroadcastActions.forceKick);
            filter.addAction(AppConfig.BroadcastActions.otherDeviceLogIn);
            filter.addAction(AppConfig.BroadcastActions.serverMaintain);

            // The receiver is registered for the activity's whole lifetime, not per start and
            // stop, so broadcasts also reach a page in the background.
            registerReceiver(m$recvLoginAction, filter);
        }
    }

    /**
     * Logs szTitle as a screen view, either now or after 1000 ms. Each delayed call replaces
     * m$handler, but runnables posted earlier still run.
     */
    protected void showMessage(String szTitle, boolean isDelayed) {
        if (isDelayed) {
            m$handler = new Handler();
            // The lambda captures only szTitle and calls a static method, so it holds no reference
            // to the activity, yet it still runs after the activity is destroyed.
            m$handler.postDelayed(() -> showDelayedMessage(szTitle), 1000);
        } else {
            AnalyticsHelper.logScreenView(szTitle);
        }
    }

    private static void showDelayedMessage(String delayedMessage) {
        AnalyticsHelper.logScreenView(delayedMessage);
    }

    public boolean hasDialog() {
        // This reflects the field, not whether the dialog is showing, so it stays true until
        // dismissDialog runs.
        return m$dlgCommon != null;
    }

    /**
     * INVISIBLE keeps the footer's space, so the content laid out below it does not move.
     */
    public void setFooterVisible(boolean isVisible) {
        m$uiFooter.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    protected void exit() {
        // onResume calls this for a page whose model is not ready, so overriding it changes what
        // happens to that page.
        this.finish();
    }

    public void setActionListener(View.OnClickListener listener) {
        m$uiAction.setOnClickListener(listener);
    }

    /**
     * This name is stored as the current page in MyApp. Opening a page while the same name is
     * still recorded triggers the recreate check in onCreate, which kills the process.
     */
    protected abstract String getActivityName();

    /**
     * ClassInitialize inflates this layout into contentView each time the frame is built.
     */
    protected abstract int getLayoutId();

    /**
     * This runs once, at the end of onCreate after the frame and receiver exist, and is not called
     * again after a configuration rebuild.
     */
    protected void onInitData() {

    }

    protected void showMessageNow(String szMessage) {
        this.showMessage(szMessage, false);
    }

    /**
     * The title's parent must be a LinearLayout, or the cast throws. Width 0 leaves the width to
     * the LinearLayout's weight distribution.
     */
    public void showTitle(String szText) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.m$uiTitle.getLayoutParams();
        layoutParams.width = 0;
        this.m$uiTitle.setLayoutParams(layoutParams);
        this.m$uiTitle.setGravity(Gravity.CENTER);
        this.m$uiTitle.setText(szText);
    }

    public void showTitle(int nResId) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.m$uiTitle.getLayoutParams();
        layoutParams.width = 0;
        this.m$uiTitle.setLayoutParams(layoutParams);
        this.m$uiTitle.setGravity(Gravity.CENTER);
        this.m$uiTitle.setText(nResId);
    }

    public void showProgress(String szText) {

        this.showProgress(szText, null);
    }

    /**
     * At most one progress fragment is kept. While one exists, later calls only change its
     * message. The "progressFragment" tag check avoids adding a second one when the manager
     * already holds that tag.
     */
    public void showProgress(String szText, final DialogInterface.OnShowListener delayedProgress) {
        if (m$dlgProgress == null) {
            // The fragment gets the current minimum scale, so it matches the scaled page.
            m$dlgProgress = MessageDialogFragment.newInstance(szText, ScaledHelper.getMinScale(), delayedProgress);
            final FragmentManager fragmentManager = getSupportFragmentManager();
            if (!m$dlgProgress.isAdded() && (fragmentManager.findFragmentByTag("progressFragment") == null)) {
                fragmentManager.beginTransaction().remove(m$dlgProgress).commitAllowingStateLoss();
                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(m$dlgProgress, "progressFragment");
                // Allowing state loss avoids a throw after onSaveInstanceState, but the added
                // fragment may then be missing after a restore.
                transaction.commitAllowingStateLoss();
            }
        } else {
            // Only the message changes here, and a show listener passed in this call is ignored.
            m$dlgProgress.setMessage(szText);
        }
    }

    /**
     * Default for connectionClosed, connectionError, loggedOut, forceKick, otherDeviceLogIn and
     * serverMaintain, and for a nonzero networkState in onResume.
     */
    protected void onOtherAction(String szAction) {
        this.finish();
    }

    protected void onPaused() {

    }

    protected void onResumed() {

    }

    protected void onRestarted() {

    }

    protected void onStarted() {

    }

    protected void onStopped() {

    }

    /**
     * This is empty by default, so the normalConnection broadcast is ignored unless a subclass
     * overrides it.
     */
    protected void onSessionExpired() {

    }

    /**
     * This is empty by default, so the fdsConnected broadcast does nothing unless a subclass
     * overrides it.
     */
    protected void onForceUpdate() {

    }

    /**
     * This is the last subclass hook. onDestroy calls it after the receiver, progress and dialog
     * are released, and only while the model is still ready.
     */
    protected void onReleaseResources() {

    }

    protected boolean isNotReady() {
        // It needs both the global model and the WebsiteFacade instance. It is re-evaluated on
        // every call, so the answer can change between lifecycle steps.
        return !ModelHelper.isModelReady() || WebsiteFacade.getInstance() == null;
    }

    /**
     * Without portrait forcing, the whole base layout is rebuilt and the subclass layout is
     * inflated again. Views a subclass looked up earlier are then detached.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (m$forcePortrait) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
                newConfig.setTo(newConfig);
            }
            super.onConfigurationChanged(newConfig);
        } else {
            super.onConfigurationChanged(newConfig);
            // This goes through setContentView(int), so the new frame is scaled like the first
            // one. The title text and any views a subclass looked up start over.
            setContentView(R.layout.activity_base);
            ClassInitialize();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Workaround applied before super.onCreate on API 26 only
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O
                && FullScreenHelper.needsOrientationFix(this)
        ) {
            FullScreenHelper.applyOrientationFix(this);
            AppLogger.debug("api 26 全屏橫豎切換 crash");
        }
        super.onCreate(savedInstanceState);

        // Both this and the device-info log run before the readiness check, so they also happen
        // for pages that exit early.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        ErrorReporter.logDeviceInfo(this);

        // When not ready, the activity has no content view and no receiver. onResume then finishes
        // it.
        if (isNotReady()) {
            return;
        }

        // This must run before setContentView below, because every content view is scaled with
        // ScaledHelper.getMinScale().
        ScaledHelper.init(this);
        // Recreated while still recorded as the current activity: report it and kill the process
        if (MyApp.getPageName().equals(getActivityName())) {
            // For example, name "Lobby" with no saved state gives "LobbyClass ReCreated true".
            String reason = MyApp.getPageName() + "Class ReCreated " + (savedInstanceState == null);
            ErrorReporter.reportCrash(new Exception(reason), null);
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
        // The name is recorded after the check, so the next page creation compares against it.
        MyApp.setPageName(getActivityName());
        // The frame is set first, because ClassInitialize below looks up contentView and the title
        // views inside it.
        setContentView(R.layout.activity_base);
        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Registered before onInitData, so broadcasts during setup already reach the hooks.
        registerActionReceiver();

        ClassInitialize();

        onInitData();
    }

    public void dismissDialog() {
        if (m$dlgCommon != null) {
            m$dlgCommon.dismiss();
            m$dlgCommon = null;
        }
    }


    /**
     * Inflated here so the layout goes through setContentView(View) and gets scaled.
     */
    @Override
    public void setContentView(int layoutResID) {
        View contentView = View.inflate(this, layoutResID, null);
        setContentView(contentView);
    }

    /**
     * Replaces any previous dialog, so hasDialog() and dismissDialog() track only the latest one.
     */
    protected CommonDialog createDialog(final Context context, CommonDialog.Style style) {
        dismissDialog();
        // The dialog is built on the given context, which need not be this activity, but this
        // field tracks it either way.
        m$dlgCommon = new CommonDialog(context, style, ScaledHelper.getMinScale());
        return m$dlgCommon;
    }

    @Override
    public void setContentView(View view) {
        // This uses the factor from the most recent ScaledHelper.init call.
        ViewScaler.scaleView(view, ScaledHelper.getMinScale());
        super.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        ViewScaler.scaleView(view, ScaledHelper.getMinScale());
        // The params are scaled too, so explicit sizes match the scaled view.
        ViewScaler.scaleLayoutParams(layoutParams, ScaledHelper.getMinScale());

        super.setContentView(view, layoutParams);
    }

    @Override
    protected void onDestroy() {
        // Cleanup and onReleaseResources run only when ready, matching onCreate, which registers
        // only when ready.
        if (!isNotReady()) {

            // The flag check matters because unregisterReceiver throws IllegalArgumentException
            // for a receiver that was never registered.
            if (m$isRegisteredActionReceiver) {
                m$isRegisteredActionReceiver = false;
                this.unregisterReceiver(m$recvLoginAction);
            }

            // Progress and dialog are closed before onReleaseResources, so the subclass hook sees
            // both fields already cleared.
            dismissProgress();

            dismissDialog();

            this.onReleaseResources();
        }
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back finishes with no transition animation and returns false instead of passing
                // the key on.
                finish();
                overridePendingTransition(0, 0);
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // When the model is not ready, the hooks are skipped but the page stays open; only
        // onResume exits in that case.
        if (isNotReady()) {
            return;
        }
        this.onPaused();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (isNotReady()) {
            return;
        }
        this.onRestarted();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unlike in onCreate, the scale is initialised here before the readiness check.
        ScaledHelper.init(this);
        // Recorded before the readiness check, so the name is updated even when the activity then
        // exits.
        MyApp.setPageName(getActivityName());
        if (isNotReady()) {
            this.exit();
            return;
        }
        // The subclass hook runs before the network check, so onOtherAction may finish the page
        // right after onResumed.
        this.onResumed();

        // Any nonzero network state is treated as a closed connection.
        if (ModelHelper.getInt(GlobalModel.CacheKeys.networkState) != 0) {
            // For example, a network state of 1 makes the default onOtherAction finish the page on
            // every resume until the state returns to 0.
            onOtherAction(AppConfig.BroadcastActions.connectionClosed);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super is not called, so no instance state is saved
        String msg = "outState is null: " + (outState == null);
        // This only writes a custom key; a non-null bundle gives "outState is null: false".
        ErrorReporter.setCustomKey2("onSaveInstanceState", msg);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (isNotReady()) {
            return;
        }
        this.onStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (isNotReady()) {
            return;
        }
        this.onStopped();
    }

}
