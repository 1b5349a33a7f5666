/*
 * Launch screen: it sets up the model, website, analytics and an AppsFlyer deep-link listener,
 * then after checks and two timed delays starts PreloadActivity with the extras it has gathered.
 * Each resume first checks notification permission; if notifications are off and the user has not
 * opted out, a settings prompt appears after 2 s. Otherwise routeAfterLaunch either shows a
 * developer-settings dialog or schedules the 1 s and 5 s steps. The paused flag, set in onPaused,
 * stops pending steps, and launchScheduled is reset there so the next resume schedules again. The
 * deep-link listener fills the deepLink fields that are forwarded to the preload page.
 */
package sgt.o8app.ui;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import app.util.AppLogger;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.pelvitix.laozi.MyApp;
import sgt.o8app.R;

import app.permission.PermissionRequest;

import org.json.JSONObject;

import sgt.o8app.dialog.NewCommonDialog;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.AppsFlyerHelper;
import sgt.o8app.main.RemoteConfigHelper;
import sgt.o8app.ui.common.AppLink;
import sgt.o8app.ui.common.CommonDialog;
import sgt.o8app.ui.common.OneLink;
import sgt.o8app.ui.common.QuestionnaireCodes;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.AdCounterRequest;

/**
 * 啟動畫面
 */
public class LaunchActivity extends BaseActivity
{
    /**
     * Intent extra keys. The same keys are read from the incoming intent and written onto the
     * PreloadActivity intent.
     */
    public static String SCHEME_EXTRA = "scheme";
    public static String HOST_EXTRA = "host";
    public static String PARAMS_EXTRA = "params";

    // deepLink
    public static String DEEP_LINK_SUB1_EXTRA = "deep_link_sub1";
    public static String DEEP_LINK_VALUE_EXTRA = "deep_link_value";
    public static String DEEP_LINK_ENTRANCE_EXTRA = "deep_link_entrance";

    /**
     * True while the page is paused. Each delayed step checks it and does nothing if set.
     */
    private boolean paused = false;
    /**
     * Keeps one resume from scheduling the delayed launch chain more than once; onPaused clears
     * it.
     */
    private boolean launchScheduled = false;
    private PermissionRequest pendingRequest = null;

    /**
     * These three start as defaults and change only when the AppsFlyer listener finds a link whose
     * click event has deep_link_sub1; otherwise PreloadActivity receives "", "" and "unKnow".
     */
    private String deepLinkSub1 = "";
    private String deepLinkValue = "";
    private String deepLinkEntrance = "unKnow";


    @Override
    protected int getLayoutResId()
    {
        return R.layout.activity_launch;
    }


    @Override
    protected String getPageName()
    {
        return getClass().getName();
    }

    @Override
    protected boolean allowsRecreate()
    {
        // The launch page always continues setup, even when the model is not yet ready, because
        // onInitialize is what creates it.
        return false;
    }

    @Override
    protected void onInitialize()
    {
        try {
            // A launcher intent arriving when this is not the task root means the app is already
            // running underneath, so this extra copy finishes at once. Any exception here is only
            // logged, and initialization continues.
            if(!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(getIntent().getAction())) {
                AppLogger.debugAndSend("isTaskRoot", "MemberID: "+ModelHelper.getInt(GlobalModel.ProfileKeys.memberId));
                finish();
                return;
            }
        } catch (Exception e){
            AppLogger.debugAndSend("isTaskRoot", "e: "+e);
        }


        // 設定模型與網站
        MyApp app = (MyApp) getApplication();
        // The model is created before the website is loaded, and both happen before any
        // ModelHelper value is read below.
        app.createModel();
        app.loadWebsite();

        //開啟Log
        AnalyticsHelper.eventLoggingEnabled = true;
        // isCheckedPrivacy only becomes true once a launch reaches the preload step, so a launch
        // abandoned earlier still counts as "first" next time.
        String isFirstTime = ModelHelper.getBoolean(GlobalModel.CacheKeys.isCheckedPrivacy)? "nofirst" : "first";
        AnalyticsHelper.logEventWithValue(getPageName(), "APP_Event_Start", isFirstTime);

        AnalyticsHelper.logMessageEvent("Logo頁", "Launch_Logo");

        // Subscribes the deep-link listener during initialization, before any resume schedules the
        // launch chain.
        initAppsFlyer();
    }

    @Override
    protected void onResumed()
    {
        trackScreen("launch_page");

        // Sent on every resume while the intent carries IsAppLink=true, not only once.
        if (getIntent().getBooleanExtra("IsAppLink", false)) {
            // 顯示之前進行計數
            new AdCounterRequest().send();
        }

        // Cleared before any scheduling, so steps posted from this resume can run.
        paused = false;

        // 未關閉提醒時，先確認通知權限
        if(!ModelHelper.getBoolean(GlobalModel.CacheKeys.dontNotifyAgain)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                if (notificationManager.areNotificationsEnabled()) {
                    routeAfterLaunch();
                } else {
                    LaunchActivity activity = this;
                    new Handler(getMainLooper()).postDelayed(() -> activity.showNotificationSettingsPrompt(), 2000);
                }
            } else {
                NotificationManagerCompat notification = NotificationManagerCompat.from(this);
                if (notification.areNotificationsEnabled()) {
                    routeAfterLaunch();
                } else {
                    LaunchActivity activity = this;
                    new Handler(getMainLooper()).postDelayed(() ->
                            activity.showNotificationSettingsPromptLegacy(), 2000);
                }
            }
        }else {
            routeAfterLaunch();
        }
    }

    private void routeAfterLaunch() {
        // The development dialog replaces the launch only when remote config asks for the check
        // and the system setting is on; then no preload is scheduled from this call.
        if (RemoteConfigHelper.shouldCheckAlwaysFinishActivities() && isAlwaysFinishActivities()) {
            showDelayedDevelopmentDialog();
        } else {
            openPreloadAfterDelay();
        }
    }

    private void openPreloadAfterDelay() {
        // AF事件紀錄
        AppsFlyerHelper.logCpaEvent(this, "launch");

        // 若已安排 Handler，則無需進行動作
        if (launchScheduled) {
            return;
        }
        launchScheduled = true;

        AnalyticsHelper.fetchFirebaseInstanceId();

        // 一秒後開始背景載入，再過五秒進入預載頁 //
        final Handler loadingHandler = new Handler(getMainLooper());
        // Example timing with notifications on: resume at 0 s, background loading is tracked at 1
        // s, and PreloadActivity starts at 6 s, provided the page is not paused when each step
        // runs.
        loadingHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // 不在後台時，才有進行的必要 //
                if(paused == false)
                {
                    AnalyticsHelper.logMessageEvent("賭場頁", "Launch_Hall");
                    trackScreen("background_loading_page");
                    final Handler loadingHandler = new Handler(getMainLooper());
                    loadingHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the page may have been paused during the 5 s
                            // wait.
                            if(paused == false) {
                                // 複製進入預載所需的資料 //
                                String fromJid = getIntent().getStringExtra("from_jid");
                                String toJid = getIntent().getStringExtra("to_jid");
                                String msgid = getIntent().getStringExtra("msgid");

                                String scheme = getIntent().getStringExtra(SCHEME_EXTRA);
                                String host = getIntent().getStringExtra(HOST_EXTRA);
                                String params = getIntent().getStringExtra(PARAMS_EXTRA);

                                // These locals shadow the fields of the same names. The intent's
                                // sub1 and value feed OneLink here, while the extras sent on to
                                // PreloadActivity come from the fields the deep-link listener set.
                                String deepLinkSub1 = getIntent().getStringExtra(DEEP_LINK_SUB1_EXTRA);
                                String deepLinkValue = getIntent().getStringExtra(DEEP_LINK_VALUE_EXTRA);
                                String game_id = getIntent().getStringExtra("applink_gameid");

                                if (!TextUtils.isEmpty(deepLinkSub1)) {
                                    // A sub1 missing from the questionnaire code map is stored
                                    // with type id 0.
                                    Integer typeid = QuestionnaireCodes.INSTANCE.getQuestionnaireCodes().get(deepLinkSub1);
                                    if (typeid == null) {
                                        typeid = 0;
                                    }
                                    OneLink.INSTANCE.set(deepLinkSub1, deepLinkValue, typeid);
                                }

                                if(!TextUtils.isEmpty(game_id)){
                                    String group_id = getIntent().getStringExtra("applink_groupid");
                                    String params_string = getIntent().getStringExtra("shareLinkParamsString");
                                    // When applink_gameid is present, both ids must be decimal
                                    // integer strings. Otherwise the app link is not set and the
                                    // launch continues to PreloadActivity.
                                    try {
                                        AppLink.INSTANCE.set(Integer.parseInt(game_id), Integer.parseInt(group_id), params_string, true);
                                    } catch (NumberFormatException e) {
                                        AppLogger.error("LaunchActivity", "applink ids not numeric: " + e);
                                    }
                                }
                                // fromNotification
                                boolean isFromNotification = getIntent().getBooleanExtra("launchByNotification", false);
                                // Only launches whose intent has launchByNotification=true log the
                                // notification success event.
                                if (isFromNotification) {
                                    String category = getPageName();
                                    String label = "push_notification_primary_success";
                                    AnalyticsHelper.logEvent(category, label);
                                }


                                // 傳遞給預載頁的資料 //
                                Intent intent = new Intent();
                                intent.putExtra("from_jid", fromJid);
                                intent.putExtra("to_jid", toJid);
                                intent.putExtra("msgid", msgid);
                                intent.putExtra(SCHEME_EXTRA, scheme);
                                intent.putExtra(HOST_EXTRA, host);
                                intent.putExtra(PARAMS_EXTRA, params);
                                // Read through LaunchActivity.this to reach the fields rather than
                                // the shadowing locals.
                                intent.putExtra(DEEP_LINK_SUB1_EXTRA, LaunchActivity.this.deepLinkSub1);
                                intent.putExtra(DEEP_LINK_VALUE_EXTRA, LaunchActivity.this.deepLinkValue);
                                intent.putExtra(DEEP_LINK_ENTRANCE_EXTRA, deepLinkEntrance);
                                // 首次啟動判斷與事件紀錄
                                boolean isCheckedPrivacy = ModelHelper.getBoolean(GlobalModel.CacheKeys.isCheckedPrivacy);
                                // On the first launch to reach this point the flag is set true, so
                                // every later launch takes the not-first branch and also clears
                                // isNeedDialogShow.
                                if (isCheckedPrivacy) {
                                    AppsFlyerHelper.logEventWithParam(LaunchActivity.this, "marketing_lunch_not_first_time", "not_first_time", "success");
                                    ModelHelper.setBoolean(GlobalModel.CacheKeys.isNeedDialogShow,false);
                                    AnalyticsHelper.logEventWithValue(getPageName(), "APP_Event_Loading", "nofirst");
                                } else {
                                    ModelHelper.setBoolean(GlobalModel.CacheKeys.isCheckedPrivacy, true);
                                    AnalyticsHelper.logMessageEvent("政策頁", "Launch_Privacy");
                                    AppsFlyerHelper.logEventWithParam(LaunchActivity.this, "marketing_lunch_is_first_time", "is_first_time", "success");

                                    AnalyticsHelper.logEventWithValue(getPageName(), "APP_Event_Loading", "first");

                                }
                                AnalyticsHelper.logMessageEvent("登入頁", "Launch_Preload");
                                intent.setClass(LaunchActivity.this, PreloadActivity.class);
                                startActivity(intent);
                                // The launch page finishes as the preload page opens; the
                                // transition override comes right after startActivity.
                                finish();
                                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                            }
                        }
                    }, 5000);
                }
            }
        }, 1000);
    }


    private void openNotificationSettings()
    {
        // 取得程式資訊
        ApplicationInfo application = getApplicationInfo();

        // 開啟通知設定，失敗時改開應用程式詳細資訊
        try
        {
            // Package name and uid are supplied under several extra keys on the same intent.
            final Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", application.packageName);
            intent.putExtra("android.provider.extra.APP_PACKAGE", application.packageName);
            intent.putExtra("app_uid", application.uid);

            startActivity(intent);
        }
        catch(final Throwable er)
        {
            er.printStackTrace();

            // If the notification-settings screen cannot be started, the app-details settings page
            // for this package is opened instead.
            final Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", application.packageName, null));

            startActivity(intent);
        }
    }

    private void openDevelopmentSettings(NewCommonDialog dialog, NewCommonDialog.WitchBtn witchBtn) {
        // Both parameters are unused; the signature matches the callback expected by
        // NewCommonDialog.create.
        startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
    }
    private void showDevelopmentDialog(){
        // The dialog shows the development-settings hint text with the allow image; its callback
        // opens developer settings.
        NewCommonDialog.DialogBuilder builder = new NewCommonDialog.DialogBuilder(getString(R.string.home_general_hint_had_development_settings),R.drawable.img_allow);
        builder.create(this, this::openDevelopmentSettings).show();
    }

    /**
     * Subscribes a listener that records deep-link data into this activity's fields for the
     * preload handoff.
     */
    private void initAppsFlyer() {
        AppsFlyerLib instance = AppsFlyerLib.getInstance();
        instance.setDebugLog(true);
        instance.setMinTimeBetweenSessions(0);
        AppsFlyerLib.getInstance().setAppInviteOneLink("ONELINK_TEMPLATE_ID");
        DeepLinkListener listener = new DeepLinkListener() {
            @Override
            public void onDeepLinking(@NonNull DeepLinkResult deepLinkResult) {

                DeepLinkResult.Status dlStatus = deepLinkResult.getStatus();
                // Only FOUND continues; NOT_FOUND and any error log a message and return without
                // changing the fields.
                if (dlStatus == DeepLinkResult.Status.FOUND) {
                    AppLogger.error("DEBUG_ONELINK","Deep link found");
                } else if (dlStatus == DeepLinkResult.Status.NOT_FOUND) {
                    AppLogger.error("DEBUG_ONELINK","Deep link not found");
                    return;
                } else {
                    // dlStatus == DeepLinkResult.Status.ERROR
                    DeepLinkResult.Error dlError = deepLinkResult.getError();
                    AppLogger.error("DEBUG_ONELINK","There was an error getting Deep Link data: " + dlError.toString());
                    return;
                }

                final DeepLink deepLink = deepLinkResult.getDeepLink();

                // Calling toString on the link doubles as a null check; the catch returns when no
                // DeepLink object came back.
                try {
                    AppLogger.error("DEBUG_ONELINK","The DeepLink data is: " + deepLink.toString());
                } catch (Exception e) {
                    AppLogger.error("DEBUG_ONELINK","DeepLink data came back null");
                    return;
                }
                if (deepLink.isDeferred()) {
                    AppLogger.error("DEBUG_ONELINK","This is a deferred deep link");
                } else {
                    AppLogger.error("DEBUG_ONELINK","This is a direct deep link");
                }

                // Any exception while reading the link values is logged, and the fields may be
                // left unchanged.
                try {
                    String deepLinkValue = deepLink.getDeepLinkValue();
                    JSONObject clickEventJson = deepLink.getClickEvent();
                    if(clickEventJson.has("deep_link_sub2")){
                        String referrerID = deepLink.getStringValue("deep_link_sub2");
                        AppLogger.error("DEBUG_ONELINK","The referrerID is: " + referrerID);
                    }else{
                        AppLogger.error("DEBUG_ONELINK","deep_link_sub2/Referrer ID not found");
                    }
                    // Deeplink路由取值
                    if(deepLinkValue != null && !deepLinkValue.equals("")){
                        // 有找到新的連結
                    }else{
                        //deepLinkValue是null，改以舊連結的fruit_name重新取值
                        AppLogger.error("DEBUG_ONELINK","deep_link_value returned null");
                        // Falls back to the fruit_name value; if that is also null or empty, the
                        // listener returns without changing the fields.
                        deepLinkValue = deepLink.getStringValue("fruit_name");
                        if(deepLinkValue != null && !deepLinkValue.equals("")){
                            // 使用的是舊版的連結
                            AppLogger.error("DEBUG_ONELINK","fruit_name is " + deepLinkValue + ". This is an old link");
                        }else{
                            // 找不到任何連結結果
                            AppLogger.error("DEBUG_ONELINK","could not find fruit name");
                            return;
                        }
                    }

                    AppLogger.error("DEBUG_ONELINK","The DeepLink will route to: " + deepLinkValue);

                    // The fields, and the entrance label "oneLinkListener", are set only when the
                    // click event also contains deep_link_sub1.
                    if(clickEventJson.has("deep_link_sub1")){
                        String idStr = deepLink.getStringValue("deep_link_sub1");
                        deepLinkSub1 = idStr;
                        LaunchActivity.this.deepLinkValue = deepLinkValue;
                        LaunchActivity.this.deepLinkEntrance = "oneLinkListener";
                    }
                } catch (Exception e) {
                    AppLogger.error("DEBUG_ONELINK","There's been an error: " + e.toString());
                }
            }
        };
        instance.subscribeForDeepLink(listener);
    }
    private void showNotificationSettingsPrompt(){
        showConfirmDialog(getString(R.string.push_notification_setting));
    }

    private void showNotificationSettingsPromptLegacy(){
        showConfirmDialog(getString(R.string.push_notification_setting));
    }

    private void showConfirmDialog(String titleString){
        CommonDialog dialog = createCommonDialog(this, CommonDialog.Style.SINGLE);
        dialog.setTitleHtml(titleString);
        dialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
        // The numeric arguments are resource ids passed as they stand; the cancel button also gets
        // alpha 0.5.
        dialog.setCancelButtonStyleAlpha(2131231065, 2131231055, 0.5f);
        dialog.setConfirmButtonStyle(2131231076, 2131231057);
        dialog.setButtonListener(commonDialogListener);
        dialog.show();
    }

    private final CommonDialog.ButtonListener commonDialogListener = new CommonDialog.ButtonListener() {
        @Override
        public void onCancelClick() {
            // Cancelling stores dontNotifyAgain, so later resumes skip the prompt, and continues
            // the launch at once.
            ModelHelper.setBoolean(GlobalModel.CacheKeys.dontNotifyAgain, true);
            dismissDialog();
            routeAfterLaunch();
        }

        @Override
        public void onConfirmClick() {
            // Confirming does not continue the launch. It resumes when the user returns and
            // onResumed checks the permission again.
            dismissDialog();
            // 開啟通知設定
            openNotificationSettings();
        }

        @Override
        public void onSingleClick() {
            // Only dismisses; the launch does not continue from this button.
            dismissDialog();
        }
    };
    /**
     * Mirrors a checkbox into dontNotifyAgain: checked stores true and unchecked stores false.
     */
    private final CommonDialog.CheckChangeListener privacyDialogListener = new CommonDialog.CheckChangeListener() {
        @Override
        public void onChecked() {
            ModelHelper.setBoolean(GlobalModel.CacheKeys.dontNotifyAgain, true);
        }

        @Override
        public void onUnchecked() {
            ModelHelper.setBoolean(GlobalModel.CacheKeys.dontNotifyAgain, false);
        }
    };

    private boolean isAlwaysFinishActivities() {
        // Defaults to -1 when the setting is absent, so only a value of exactly 1 counts as
        // enabled.
        return Settings.Global.getInt(getContentResolver(),
                Settings.Global.ALWAYS_FINISH_ACTIVITIES, -1) == 1;
    }

    private void showDelayedDevelopmentDialog() {
        LaunchActivity activity = this;
        // The development dialog appears 2000 ms after routing, matching the delay of the
        // notification prompt.
        new Handler(getMainLooper()).postDelayed(() -> activity.showDevelopmentDialog(), 2000);
    }

    @Override
    protected void onPaused()
    {
        // Stops any pending launch steps, and lets the next resume schedule a fresh chain.
        paused = true;
        launchScheduled = false; // 啟動計劃需重設
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // The back key is not passed to the superclass handler on this page.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
