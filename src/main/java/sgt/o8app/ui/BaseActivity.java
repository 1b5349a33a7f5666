/*
 * Shared base for the app's pages: it runs each page through one startup check and then setup,
 * fans lifecycle and broadcast events out to overridable hooks, and holds at most one progress
 * fragment and one common dialog for the page. onCreate first reports any restored state, then
 * marks the page recycled when the model is not ready and recreation is allowed; a recycled page
 * skips every hook and finishes itself on resume. Otherwise it kills the process if MyApp still
 * records this page name, then sets up scaling, layout, receivers, onInitialize and Crashlytics in
 * that order. The recorded page name is refreshed on each resume and cleared by a finishing pause.
 */
package sgt.o8app.ui;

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
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.reporting.ErrorReporter;
import app.util.AppLogger;
import app.util.FullScreenHelper;
import app.util.ScaledHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelvitix.laozi.MyApp;

import sgt.o8app.main.AppConfig;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.ui.common.CommonDialog;
import sgt.o8app.ui.common.MessageDialogFragment;
import sgt.o8app.ui.common.ViewScaler;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.ModelHelper;

/**
 *
 * 所有頁面的基礎活動界面；提供一些統一管理或共享的方法
 */
public abstract class BaseActivity extends AppCompatActivity
{
    /**
     * Receives the Configuration orientation value whenever onConfigurationChanged sees it differ
     * from the value last recorded.
     */
    public interface OrientationCallback{
        void onOrientationChanged(int orientation);
    }

    private MessageDialogFragment progressFragment = null;
    private CommonDialog dialog = null;
    /**
     * Set when onCreate returns early. While true, every subclass lifecycle hook is skipped and
     * onResume finishes the page. onDestroy then releases nothing, because receivers, layout and
     * onInitialize never ran.
     */
    private boolean recycled = false;
    /**
     * Guards against registering actionReceiver twice and tells onDestroy whether it must
     * unregister.
     */
    private boolean receiverRegistered = false;

    private boolean orientationLocked = false;
    private OrientationEventListener orientationListener = null;
    private Handler delayHandler = null;
    private OrientationCallback orientationCallback = null;
    /**
     * Stays -1 until setOrientationCallback copies the real orientation in, so the first
     * comparison is made against the orientation at registration time.
     */
    private int currentOrientation = -1;

    protected abstract int getLayoutResId();
    protected abstract String getPageName();

    protected void onInitialize(){

    }

    protected void onReleaseResources(){

    }

    protected void onPaused(){

    }

    protected void onResumed(){

    }

    protected void onStarted(){

    }

    protected void onStopped(){

    }

    protected void onRestarted(){

    }

    /**
     * Returning false makes onCreate continue setup even when the model is not ready, instead of
     * marking the page recycled.
     */
    protected boolean allowsRecreate(){
        return true;
    }

    /**
     * True when either the model is not ready or no WebsiteFacade instance exists yet.
     */
    protected boolean isWebsiteInitNeeded(){
        return !ModelHelper.isModelReady() || WebsiteFacade.getInstance() == null;
    }


    protected void onPrimaryAction(){

    }

    protected void onSecondaryAction(){

    }

    protected void onCustomAction(String action){

    }

    public void setOrientationLocked(boolean lock){
        this.orientationLocked = lock;
    }


    public void setOrientationCallback(OrientationCallback callback){
        // Snapshots the orientation now, so a later configuration change fires the callback only
        // if it really differs.
        this.currentOrientation = this.getResources().getConfiguration().orientation;
        this.orientationCallback = callback;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The callback runs before any lock rewrite, so it still sees landscape even when the lock
        // below turns it into portrait for super.
        if(orientationCallback != null && currentOrientation != newConfig.orientation){
            currentOrientation = newConfig.orientation;
            orientationCallback.onOrientationChanged(currentOrientation);
        }
        // When locked, a landscape configuration is passed to super as portrait.
        if(orientationLocked && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
            newConfig.setTo(newConfig);
        }
        super.onConfigurationChanged(newConfig);
    }

    protected void registerReceivers()
    {
        // A second call is a no-op until onDestroy clears the flag.
        if (receiverRegistered)
            return;

        receiverRegistered = true;

        IntentFilter actions = new IntentFilter();
        actions.addAction(AppConfig.BroadcastActions.fdsConnected);
        actions.addAction(AppConfig.BroadcastActions.connectionClosed);
        actions.addAction(AppConfig.BroadcastActions.connectionError);
        actions.addAction(AppConfig.BroadcastActions.normalConnection);
        actions.addAction(AppConfig.BroadcastActions.loggedOut);
        actions.addAction(AppConfig.BroadcastActions.forceKick);
        actions.addAction(AppConfig.BroadcastActions.otherDeviceLogIn);
        actions.addAction(AppConfig.BroadcastActions.serverMaintain);

        // The eight actions are dispatched by actionReceiver: two reach dedicated hooks and the
        // rest reach onCustomAction.
        registerReceiver(actionReceiver, actions);
    }

    public void initCrashlytics(){
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        ModelHelper.setErrorCallback(ErrorReporter.getCrashListener());

    }

    protected void trackScreen(String aTitle)
    {
        // Logs at once; trackScreenDelayed with true waits 1000 ms instead.
        trackScreenDelayed(aTitle, false);
    }

    protected void trackScreenDelayed(final String aTitle, boolean delay)
    {
        if (delay) {
            // Each delayed call replaces the stored handler, so the field only refers to the most
            // recent one.
            delayHandler = new Handler();
            delayHandler.postDelayed(() -> trackScreenNow(aTitle), 1000);
        }else {
            AnalyticsHelper.logScreenView(aTitle);
        }
    }
    private static void trackScreenNow(String title)
    {
        AnalyticsHelper.logScreenView(title);
    }

    public void showProgress(String label)
    {
        showProgressDialog(label, null);
    }

    public void showProgressDialog(String label, DialogInterface.OnShowListener listener)
    {
        // If a fragment is already held, only its message changes, so calling this repeatedly
        // never stacks dialogs.
        MessageDialogFragment progressFragment = this.progressFragment;
        if (progressFragment == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // If none is held but the manager still has a fragment under this tag, nothing is
            // shown and the field stays null.
            if (fragmentManager.findFragmentByTag("progressFragment") == null) {
                this.progressFragment = MessageDialogFragment.newInstance(label, ScaledHelper.getMinScale(), listener);
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(this.progressFragment, "progressFragment");
                // Allowing state loss lets the progress dialog be added even after the activity
                // state has been saved.
                ft.commitAllowingStateLoss();
            }
        }else{
            progressFragment.setMessage(label);
        }
    }

    public void dismissProgress()
    {
        // Clearing the field lets the next showProgressDialog create a fresh fragment.
        if (progressFragment != null) {
            progressFragment.dismissAllowingStateLoss();
            progressFragment = null;
        }
    }

    protected CommonDialog createCommonDialog(Context context, CommonDialog.Style style){
        // Any earlier dialog is dismissed first, so the page holds at most one CommonDialog at a
        // time.
        dismissDialog();
        dialog = new CommonDialog(context, style, ScaledHelper.getMinScale());
        return dialog;
    }

    public void dismissDialog(){
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle arg0) {
        // Runs before super.onCreate, so the fix applies before the activity is set up.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && FullScreenHelper.needsOrientationFix(this)) {
            // Android 8.0 全屏模式下橫豎切換會崩潰，先行處理
            FullScreenHelper.applyOrientationFix(this);
            AppLogger.debug("api 26 全屏橫豎切換 crash");
        }
        super.onCreate(arg0);

        // A non-null bundle means the system is restoring this page; it is reported as a crash and
        // logged with device details, but setup continues.
        if (arg0 != null){
            ErrorReporter.reportCrash(new Exception(getPageName() + "Class onSaveInstanceState = false"), null);
            AppLogger.debugAndSend("SAVED_INSTANCE_STATE", ModelHelper.currentId + " / " + Build.BRAND + "_" + Build.MODEL
                    + " / Android" + Build.VERSION.RELEASE + " / " + getPageName() + " Class savedInstanceState != null");
        }

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        ErrorReporter.logDeviceInfo(this);

        // Stops before layout and receivers are set up; onResume then finishes the recycled page.
        if (!ModelHelper.isModelReady() && allowsRecreate()) {
            setRecycled(true);
            ErrorReporter.setDebugValue("isRecycle", true);
            return;
        }
        ErrorReporter.setDebugValue("isRecycle", recycled);


        // Must run before setContentView below, because the setContentView overrides scale views
        // by ScaledHelper.getMinScale.
        ScaledHelper.init(this);

        String resumePageName = MyApp.getPageName();
        // If the stored name equals this page, for example a page recreated without finishing
        // first, the event is reported and the process is killed. MyApp.getPageName must not
        // return null here.
        if (resumePageName.equals(this.getPageName())){
            AppLogger.debugAndSend("SAVED_INSTANCE_STATE", ModelHelper.currentId + " / " + Build.BRAND + "_" + Build.MODEL
                    + " / Android" + Build.VERSION.RELEASE + " / " + resumePageName + " Class ReCreated");
            ErrorReporter.reportCrash(new Exception(resumePageName + "Class ReCreated " + (arg0 == null)), null);
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
        // Order matters: the name is stored, then the layout is set, then receivers are registered
        // before onInitialize runs, so subclass setup can already receive broadcasts.
        MyApp.setPageName(this.getPageName());
        setContentView(getLayoutResId());
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        registerReceivers();
        onInitialize();
        initCrashlytics();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (recycled){
            return;
        }

        onStarted();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scaling is refreshed on every resume, not only in onCreate.
        ScaledHelper.init(this);
        // Refreshed on every resume, so MyApp holds the page most recently brought to the
        // foreground, until onPause clears it as that page closes.
        MyApp.setPageName(this.getPageName());
        // A recycled page never calls onResumed; it closes itself here.
        if (recycled) {
            finishActivity();
            return;
        }

        onResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A page that is closing gives up the stored name, so opening it again later is not taken
        // as a recreation.
        if (isFinishing() && getPageName().equals(MyApp.getPageName())) {
            MyApp.setPageName("");
        }

        if (recycled)
            return;

        onPaused();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (recycled)
            return;

        onStopped();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (recycled)
            return;

        onRestarted();
    }

    @Override
    protected void onDestroy()
    {
        // Skipped for recycled pages, since nothing was registered or created for them.
        if (!recycled) {
            if (receiverRegistered) {
                receiverRegistered = false;
                unregisterReceiver(actionReceiver);
            }
            dismissProgress();
            dismissDialog();
            onReleaseResources();
        }
        super.onDestroy();
    }

    public boolean hasDialog() {
        return dialog != null;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates the layout and passes it through the View overload, so resource layouts are
        // scaled too.
        setContentView(View.inflate(this, layoutResID, null));
    }


    @Override
    public void setContentView(View view) {
        // Scales the whole view tree before it is attached.
        ViewScaler.scaleView(view, ScaledHelper.getMinScale());
        super.setContentView(view);
    }


    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        ViewScaler.scaleView(view, ScaledHelper.getMinScale());
        // The supplied layout params are scaled as well as the view.
        ViewScaler.scaleLayoutParams(layoutParams, ScaledHelper.getMinScale());
        super.setContentView(view, layoutParams);
    }

    // 處理活動模型與網站連線所監聽的廣播訊息處理
    private BroadcastReceiver actionReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // fdsConnected goes to onPrimaryAction and normalConnection to onSecondaryAction; each
            // other registered action (closed, error, logged out, kick, other-device login,
            // maintenance) goes to onCustomAction with its action string.
            final String action = intent.getAction();

            // 是否為連線成功訊息
            if(action.equals(AppConfig.BroadcastActions.fdsConnected))
            {
                // 額外進行處理 //
                onPrimaryAction();
            }
            // 是否為正常登入
            else if(action.equals(AppConfig.BroadcastActions.normalConnection))
            {
                // 額外進行處理 //
                onSecondaryAction();
            }
            else{
                onCustomAction(action);
            }
        }
    };

    protected void finishActivity()
    {
        finish();
    }


    /**
     * Only onCreate sets this in the shown code; the flag is checked by every lifecycle override.
     */
    protected void setRecycled(Boolean value)
    {
        recycled = value;
    }





}
