/*
 * Runs a strict chain of asynchronous steps in which each listener starts the next one: the
 * bootstrap command, the mobile settings, the operation settings, the maintenance check, the
 * emulator check and finally the login. Only a bootstrap failure, maintenance or a refused
 * emulator stops the chain with a dialog; settings and check errors are logged and the chain goes
 * on. Login happens by stored code, through the login screen (request 1) or by free play, and all
 * three meet in startInitialize. The dialogType field links each dialog to the action of its
 * single button.
 */
package sgt.o8app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.util.AppLogger;
import app.util.DeviceInfo;
import app.webapi.IllegalSimulatorCheckV2Api;
import app.webapi.DeviceTokenApi;
import app.webapi.ItemLinkApi;
import app.webapi.ItemListParser;
import app.webapi.LoginRequests;

import com.pelvitix.laozi.MyApp;

import sgt.o8app.R;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.BitFlags;
import sgt.o8app.main.ConfigFacade;
import sgt.o8app.main.ConfigStore;
import sgt.o8app.main.SettingsCache;
import sgt.o8app.ui.common.CommonDialog;
import sgt.o8app.ui.common.ReelGameWebViewActivity;
import sgt.o8app.ui.login.LoginActivity;
import sgt.o8app.ui.login.RegisterActivity;
import sgt.o8app.ui.login.phone.PhoneVerifyActivity;
import sgt.o8app.ui.teach.TeachingActivity;
import sgt.utils.website.command.CheckAdIdCommand;
import sgt.utils.website.command.CheckMaintainCommand;
import sgt.utils.website.command.GetDpsDataInfoUrlCommand;
import sgt.utils.website.command.IllegalSimulatorCheckV2Command;
import sgt.utils.website.command.LoginCommand;
import sgt.utils.website.command.MobileTokenRegisterCommand;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.DoLogoutRequest;
import sgt.utils.website.request.GetMobileSettingRequest;
import sgt.utils.website.request.GetOperationMobileSettingRequest;

/**
 * 預載頁: the step after LaunchActivity and the screen every logout returns to. It prepares the
 * app (MyApp.initialize, the bootstrap that fills the website slots, the mobile and operation
 * settings), checks Play services, maintenance and emulators, then logs in with the stored code or
 * opens LoginActivity. A successful login runs InitializeActivity (request 999), and its result
 * picks the next screen: teaching, the reel-game page or the lobby. The login buttons stay hidden
 * until the checks pass.
 */
public class PreloadActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for LoginActivity. onActivityResult starts the initialisation only when this
     * request comes back with RESULT_OK.
     */
    private static final int LOGIN_REQUEST_CODE = 1;
    private static final int INITIALIZE_REQUEST_CODE = 999;

    /**
     * Chooses what the single dialog button does after the dialog closes; dialogListener reads it.
     */
    private enum DialogType {
        ALERT,
        RETRY,
        MAINTAIN,
    }

    /**
     * Container of the login choices. onInitialize hides it, and it is shown whenever the user
     * must pick a way to log in: after a refused code, on opening the login screen, and after a
     * failed initialisation.
     */
    private View loginButtons = null;
    private TextView maintainText = null;
    private VersionUpdateHelper versionHelper = null;
    /**
     * showDialog sets this just before the dialog appears, and the button reads it. Only the
     * latest dialog's type counts. It starts as ALERT, whose button only closes.
     */
    private DialogType dialogType = DialogType.ALERT;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_preload;
    }

    @Override
    protected String getPageName() {
        return getClass().getName();
    }

    @Override
    protected void onInitialize() {
        ((MyApp) getApplication()).initialize();
        SettingsCache.init(getApplicationContext());
        ConfigStore.init(getApplicationContext());
        ConfigFacade.init(getApplicationContext());

        loginButtons = findViewById(R.id.preload_ll_login_btn);
        maintainText = findViewById(R.id.preload_tv_maintain);
        findViewById(R.id.preload_btn_account).setOnClickListener(this);
        findViewById(R.id.preload_btn_free).setOnClickListener(this);
        findViewById(R.id.preload_btn_phone).setOnClickListener(this);
        findViewById(R.id.preload_btn_register).setOnClickListener(this);
        findViewById(R.id.preload_tv_chooseEnvironment).setOnClickListener(this);
        ((TextView) findViewById(R.id.preload_tv_version)).setText(getString(R.string.version_string, getVersionName()));
        // Both views start hidden on every creation, whatever the layout declares. openLogin, the
        // failed initialisation and the maintenance answer show them again.
        loginButtons.setVisibility(View.GONE);
        maintainText.setVisibility(View.GONE);

        // Screens that end a session come back here with is_need_logout: a running lobby is logged
        // out through its own logout, otherwise the stored code is dropped so no auto login follows.
        if (getIntent().getBooleanExtra("is_need_logout", false)) {
            // This runs before the bootstrap starts. In the branch without a lobby the code is
            // cleared here, so startLogin later finds none and opens the login screen.
            logout();
        }

        versionHelper = new VersionUpdateHelper(this);
        // Without Play services the helper shows Google's dialog, which closes this page.
        if (versionHelper.checkPlayServices()) {
            // If this returns false, no request is sent at all; the chain starts only here.
            startBootstrap();
        }
    }

    @Override
    protected boolean allowsRecreate() {
        return false;
    }

    @Override
    protected void onReleaseResources() {
        // versionHelper is null if release comes before onInitialize has created it.
        if (versionHelper != null) {
            versionHelper.release();
        }
    }

    private String getVersionName() {
        try {
            // A failed lookup shows an empty version instead of stopping the page.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    private void logout() {
        NewMainActivity lobby = NewMainActivity.getInstance();
        // NewMainActivity.getInstance is null when no lobby is running. That case falls to the
        // branch that clears the code and sends the logout request itself.
        if (lobby != null) {
            lobby.relogin(null, false, true);
        } else {
            // The code is cleared before the request goes out, so the stored session is gone
            // whether or not the request succeeds.
            ModelHelper.setString(GlobalModel.CacheKeys.code, null);
            new DoLogoutRequest().send();
        }
    }

    // ---- checks, in order: bootstrap, settings, maintenance, emulator, then login

    private void startBootstrap() {
        // One progress indicator covers the whole chain. Each branch that ends the chain (a
        // dialog, the login screen or the initialisation result) dismisses it.
        showProgress(getString(R.string.public_loading));
        GetDpsDataInfoUrlCommand command = new GetDpsDataInfoUrlCommand(bootstrapListener);
        // The system property laozi.bootstrap.url, when set, replaces the built-in bootstrap URL;
        // the start command and the tests point it at the local stand-in server.
        command.setParameter(System.getProperty("laozi.bootstrap.url"));
        command.execute();
    }

    /**
     * Only onSuccess moves the chain on. The raw response is ignored, and the three values passed
     * to onSuccess are not read here.
     */
    private GetDpsDataInfoUrlCommand.DpsDataInfoListener bootstrapListener = new GetDpsDataInfoUrlCommand.DpsDataInfoListener() {
        @Override
        public void onRawResponse(String rawData) {
        }

        @Override
        public void onSuccess(String cdnDomain, String latest_date_code, String dps_data_info_url) {
            // The ad-id report has no callback; it runs beside the plain settings requests.
            new CheckAdIdCommand().execute();
            // The settings requests run one after another from here. Each listener starts the next
            // step whether its own request succeeded or failed.
            new GetMobileSettingRequest(mobileSettingListener).send();
        }

        @Override
        public void onFailure(String error_msg) {
            AppLogger.error("GetDpsDataInfoUrlCommand response Error:\n" + error_msg);
            dismissProgress();
            // RETRY makes the dialog button rerun startBootstrap. This is the only failure in the
            // chain the user can try again from this page.
            showDialog(getString(R.string.login_failed_network_unstable), DialogType.RETRY);
        }
    };

    private GetMobileSettingRequest.Listener mobileSettingListener = new GetMobileSettingRequest.Listener() {
        @Override
        public void onSuccess(ItemListParser.ItemListResult itemListResult) {
            // Only resultCode 1 replaces the cached settings, for example 1 loads the items and 0
            // keeps the old ones. Either way the chain moves on below.
            if (itemListResult.resultCode == 1) {
                SettingsCache.load(itemListResult.items);
                ConfigFacade.updateSource();
            }
            // Reached after every success, whatever the resultCode, so the operation settings are
            // always requested next.
            new GetOperationMobileSettingRequest(operationSettingListener).send();
        }

        @Override
        public void onError(String message) {
            // The cached or remote values stay in use.
            AppLogger.error("GetMobileSettingRequest response Error:\n" + message);
            new GetOperationMobileSettingRequest(operationSettingListener).send();
        }
    };

    private GetOperationMobileSettingRequest.GetOperationMobileSettingListener operationSettingListener = new GetOperationMobileSettingRequest.GetOperationMobileSettingListener() {
        @Override
        public void onSuccess(ItemLinkApi.ItemLinkResult result) {
            // Same rule as the mobile settings: resultCode 1 loads the items, and any other code
            // keeps the stored ones.
            if (result.resultCode == 1) {
                ConfigStore.load(result.items);
            }
            // The maintenance check follows whatever the result; onError below starts it as well.
            new CheckMaintainCommand(maintainListener).execute();
        }

        @Override
        public void onError(String errorMessage) {
            AppLogger.error("GetOperationMobileSettingRequest response Error:\n" + errorMessage);
            new CheckMaintainCommand(maintainListener).execute();
        }
    };

    private CheckMaintainCommand.CheckMaintainListener maintainListener = new CheckMaintainCommand.CheckMaintainListener() {
        @Override
        public void onDataReceived(String result) {
        }

        @Override
        public void onError(String errorMsg) {
            AppLogger.error("CheckMaintainCommand response Error:\n" + errorMsg);
            // A failed maintenance check does not block anything: the chain goes on as if there
            // were no maintenance.
            checkSimulator();
        }

        @Override
        public void onMaintainStatus(boolean isMaintain) {
            // Maintenance ends the chain here. The notice stays on the page behind the dialog, and
            // the MAINTAIN button finishes this activity. The login buttons stay hidden.
            if (isMaintain) {
                dismissProgress();
                maintainText.setText(R.string.preload_maintain);
                maintainText.setVisibility(View.VISIBLE);
                showDialog(getString(R.string.preload_maintain), DialogType.MAINTAIN);
            } else {
                checkSimulator();
            }
        }
    };

    /**
     * Emulators are reported with the device details; the server decides whether they may play.
     */
    private void checkSimulator() {
        // Devices that are not emulators skip the server check and go straight to login.
        if (DeviceInfo.getInstance().checkEmulator()) {
            IllegalSimulatorCheckV2Command command = new IllegalSimulatorCheckV2Command(simulatorListener);
            command.setParameter(DeviceInfo.getInstance().getDeviceJson(), MyApp.getDeviceUniqueId());
            command.execute();
        } else {
            startLogin();
        }
    }

    private IllegalSimulatorCheckV2Command.IllegalSimulatorCheckV2Listener simulatorListener = new IllegalSimulatorCheckV2Command.IllegalSimulatorCheckV2Listener() {
        @Override
        public void onSuccess(IllegalSimulatorCheckV2Api.DeviceResult result) {
            // resultCode 1 lets the device continue to login. Any other code stops the chain with
            // a MAINTAIN dialog, whose button finishes the page.
            if (result.resultCode == 1) {
                startLogin();
            } else {
                dismissProgress();
                showDialog(getString(R.string.illegal_trader_prevention_is_emulator), DialogType.MAINTAIN);
            }
        }

        @Override
        public void onFailure(String error_msg) {
            AppLogger.error("IllegalSimulatorCheckV2Command response Error:\n" + error_msg);
            // A failed check is logged and the login goes ahead, as with a pass.
            startLogin();
        }
    };

    // ---- login

    /**
     * A stored code (from the last login, or set by the phone-login account list) logs in at once;
     * otherwise the login screen opens.
     */
    private void startLogin() {
        String code = ModelHelper.getString(GlobalModel.CacheKeys.code);
        // A null or empty code counts as no code.
        if (code != null && code.length() > 0) {
            LoginCommand loginCommand = new LoginCommand(codeLoginCallback);
            loginCommand.setParameter(code, MyApp.getDeviceUniqueId(), AppConfig.getLabel(),
                    AppConfig.readHostname(), AnalyticsHelper.getFirebaseInstanceId(), MyApp.getSerialNumber(), MyApp.getDeviceUniqueId());
            loginCommand.execute();
        } else {
            // The chain's progress is dismissed before the login screen opens. The login screen's
            // own result then decides what follows.
            dismissProgress();
            openLogin();
        }
    }

    private void openLogin() {
        // The buttons are shown before LoginActivity opens, so they are already on this page if
        // the user leaves the login screen without logging in.
        loginButtons.setVisibility(View.VISIBLE);
        Intent intent = new Intent(this, LoginActivity.class);
        // Prefills the login screen with the last stored account name, which free play also sets.
        intent.putExtra("account", ModelHelper.getString(GlobalModel.ProfileKeys.account));
        startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    private void startInitialize() {
        // This progress stays until the INITIALIZE_REQUEST_CODE result arrives in
        // onActivityResult, which dismisses it on both outcomes.
        showProgress(getString(R.string.public_loading));
        startActivityForResult(new Intent(this, InitializeActivity.class), INITIALIZE_REQUEST_CODE);
    }

    /**
     * Stores the session the way LoginActivity does; the account name and login source stay as
     * they were stored with the code.
     */
    private void storeLogin(LoginRequests.LoginResult loginResult) {
        // imAccount must be a decimal integer string: "102345" sets current id 102345. Any other
        // value throws NumberFormatException here, before anything is stored.
        ModelHelper.setCurrentId(Integer.parseInt(loginResult.imAccount));
        ModelHelper.setString(GlobalModel.CacheKeys.code, loginResult.code);
        ModelHelper.setString(GlobalModel.XmppKeys.account, loginResult.imAccount);
        ModelHelper.setString(GlobalModel.XmppKeys.password, loginResult.imPassword);
        // isVerified becomes a boolean: 0 is false and any other value is true.
        ModelHelper.setBoolean(GlobalModel.ProfileKeys.isAuthMobile, loginResult.isVerified != 0);
    }

    private LoginCommand.Listener codeLoginCallback = new LoginCommand.Listener() {
        @Override
        public void onError(String message) {
            AppLogger.error("receive code login response Error:\n" + message);
            dismissProgress();
            openLogin();
        }

        @Override
        public void onWebsiteReady() {
        }

        @Override
        public void onDecryptedResponse(String response) {
        }

        @Override
        public void onLoginResult(LoginRequests.LoginResult loginResult) {
            // Only result 1 counts as success. Every other value is handled like a refused code.
            if (loginResult.result == 1) {
                storeLogin(loginResult);
                // The session is stored before InitializeActivity starts, so that screen finds the
                // code and the messaging credentials in place.
                startInitialize();
            } else {
                // An expired or refused code is dropped; the user logs in again.
                ModelHelper.setString(GlobalModel.CacheKeys.code, null);
                dismissProgress();
                openLogin();
            }
        }
    };

    // ---- free play: a device-token account, then a login with it

    private MobileTokenRegisterCommand.MobileTokenRegisterListener freePlayListener = new MobileTokenRegisterCommand.MobileTokenRegisterListener() {
        @Override
        public void onSuccess(DeviceTokenApi.DeviceTokenResult result) {
            // resultCode 1 means a new account was created. Any other code shows the server's
            // resultMsg in an ALERT, which only closes.
            if (result.resultCode == 1) {
                // The new account name is stored before its login starts, so openLogin can prefill
                // it even if that login then fails.
                ModelHelper.setString(GlobalModel.ProfileKeys.account, result.newAccount);
                LoginCommand loginCommand = new LoginCommand(freeLoginCallback);
                loginCommand.setParameter(result.newAccount, result.deviceTokenId, 1, MyApp.getDeviceUniqueId(),
                        AppConfig.getLabel(), AppConfig.readHostname(), AnalyticsHelper.getFirebaseInstanceId(),
                        MyApp.getSerialNumber(), MyApp.getDeviceUniqueId());
                loginCommand.execute();
            } else {
                dismissProgress();
                showDialog(result.resultMsg, DialogType.ALERT);
            }
        }

        @Override
        public void onError(String msg) {
            AppLogger.error("MobileTokenRegisterCommand response Error:\n" + msg);
            dismissProgress();
            // Unlike the bootstrap failure, this uses ALERT, so the user taps free play again
            // instead of rerunning the chain.
            showDialog(getString(R.string.login_failed_network_unstable), DialogType.ALERT);
        }
    };

    private LoginCommand.Listener freeLoginCallback = new LoginCommand.Listener() {
        @Override
        public void onError(String message) {
            AppLogger.error("receive free play login response Error:\n" + message);
            dismissProgress();
            showDialog(getString(R.string.login_failed_network_unstable), DialogType.ALERT);
        }

        @Override
        public void onWebsiteReady() {
        }

        @Override
        public void onDecryptedResponse(String response) {
        }

        @Override
        public void onLoginResult(LoginRequests.LoginResult loginResult) {
            if (loginResult.result == 1) {
                // loginSource is set only on this path, because storeLogin does not touch it. The
                // code login keeps whatever value was stored with the code.
                ModelHelper.setInt(GlobalModel.ProfileKeys.loginSource, 1);
                storeLogin(loginResult);
                startInitialize();
            } else {
                dismissProgress();
                // A refused free-play login shows the server's resultMessage, and the buttons stay
                // as they are so the user can pick another way.
                showDialog(loginResult.resultMessage, DialogType.ALERT);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.preload_btn_account:
                // Opens the same login screen with request 1, so its result goes through
                // onActivityResult just like the automatic path.
                openLogin();
                break;

            case R.id.preload_btn_free:
                // Free play shows its own progress because it starts from a button, outside the
                // startup chain.
                showProgress(getString(R.string.public_loading));
                MobileTokenRegisterCommand command = new MobileTokenRegisterCommand(freePlayListener);
                command.setParameter(MyApp.getDeviceUniqueId(), MyApp.getDeviceUniqueId(), "0");
                command.execute();
                break;

            case R.id.preload_btn_phone:
                // The phone, register and environment screens start without a request code, so
                // their outcome never reaches onActivityResult here.
                startActivity(new Intent(this, PhoneVerifyActivity.class));
                break;

            case R.id.preload_btn_register: {
                Intent intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("is_register", true);
                startActivity(intent);
            }
            break;

            case R.id.preload_tv_chooseEnvironment:
                startActivity(new Intent(this, EnvironmentActivity.class));
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first, so BaseActivity receives every result before this page checks its own
        // two codes.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LOGIN_REQUEST_CODE:
                // Leaving the login screen without a login keeps this page with its buttons.
                if (resultCode == RESULT_OK) {
                    startInitialize();
                }
                break;

            case INITIALIZE_REQUEST_CODE:
                // The progress shown by startInitialize is dismissed whatever the outcome.
                dismissProgress();
                if (resultCode == RESULT_OK) {
                    openNextScreen();
                } else {
                    // A failed initialisation ends the session, as LoginActivity does.
                    ModelHelper.setString(GlobalModel.CacheKeys.code, null);
                    new DoLogoutRequest().send();
                    // The buttons are shown again so the user can log in by hand after the session
                    // has been dropped.
                    loginButtons.setVisibility(View.VISIBLE);
                    // InitializeActivity may give its reason in the error_message extra. When data
                    // or that extra is missing, the default failure text is shown instead.
                    if (data != null && data.getStringExtra("error_message") != null) {
                        showDialog(data.getStringExtra("error_message"), DialogType.ALERT);
                    } else {
                        showDialog(getString(R.string.login_failed_default), DialogType.ALERT);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Bit 16 of the web login flags opens the teaching screen, any of bits 0, 1, 4 or 5 the
     * reel-game page, otherwise the lobby, which also gets the push and deep-link extras that
     * LaunchActivity passed here (on its chat tab for a push's chat).
     */
    private void openNextScreen() {
        final long eventFlags = ModelHelper.getLong(GlobalModel.ProfileKeys.webLoginEventFlag);
        Intent intent;
        // Bit 16 is checked first, so it wins over the reel-game bits. For example, flags with
        // bits 16 and 0 both set open the teaching screen.
        if (BitFlags.hasBit16(eventFlags)) {
            intent = new Intent(this, TeachingActivity.class);
        } else if (BitFlags.hasBit0(eventFlags) || BitFlags.hasBit1(eventFlags) || BitFlags.hasBit4(eventFlags) || BitFlags.hasBit5(eventFlags)) {
            intent = new Intent(this, ReelGameWebViewActivity.class);
        } else {
            intent = new Intent(this, NewMainActivity.class);
            // SINGLE_TOP together with REORDER_TO_FRONT brings a lobby that already exists to the
            // front instead of stacking a second one. That lobby then receives these extras
            // through onNewIntent.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Extras missing from the launch intent are copied as null.
            intent.putExtra("from_jid", getIntent().getStringExtra("from_jid"));
            intent.putExtra("to_jid", getIntent().getStringExtra("to_jid"));
            // A push's chat or room is opened from the chat tab (RealTimeFragment hands the
            // connection's news to handleJidLink), so the lobby opens on that tab.
            if (getIntent().getStringExtra("from_jid") != null) {
                intent.putExtra("page_index", NewMainActivity.Tab.CHAT.ordinal());
            }
            intent.putExtra(LaunchActivity.DEEP_LINK_SUB1_EXTRA, getIntent().getStringExtra(LaunchActivity.DEEP_LINK_SUB1_EXTRA));
            intent.putExtra(LaunchActivity.DEEP_LINK_VALUE_EXTRA, getIntent().getStringExtra(LaunchActivity.DEEP_LINK_VALUE_EXTRA));
        }
        startActivity(intent);
        // The page finishes once the next screen has started, so Back does not return here.
        finish();
    }

    private void showDialog(String message, DialogType type) {
        // No dialog is shown once the activity is finishing, because its window is going away.
        if (isFinishing()) {
            return;
        }
        dialogType = type;
        CommonDialog dialog = createCommonDialog(this, CommonDialog.Style.SINGLE);
        dialog.setTitleHtml(message);
        dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
        dialog.setSingleButtonStyle(R.drawable.custom_button_small_red, R.drawable.ui_warning);
        dialog.setButtonListener(dialogListener);
        dialog.show();
    }

    /**
     * RETRY runs the bootstrap again; MAINTAIN closes the app's start; ALERT just closes.
     */
    private CommonDialog.NoOpButtonListener dialogListener = new CommonDialog.NoOpButtonListener() {
        @Override
        public void onSingleClick() {
            // The dialog closes before the action runs, so a RETRY that fails again can show a new
            // dialog. ALERT does nothing beyond closing.
            dismissDialog();
            if (dialogType == DialogType.RETRY) {
                startBootstrap();
            } else if (dialogType == DialogType.MAINTAIN) {
                // Finishing here leaves the app without this page's start flow. It is reached
                // after maintenance or a refused emulator.
                finish();
            }
        }
    };
}
