/*
 * Handles account-and-password login. inputWatcher enables the login button only when both fields
 * hold at least six characters. Pressing it shows a progress dialog whose show callback sends a
 * LoginCommand, using either the typed credentials or a preset code from the launching intent.
 * loginCallback and reLoginCallback store session, messaging and profile values in the shared
 * model on success, or turn failures into dialogs. dialogListener reads dialogType and
 * exitOnDismiss to decide whether to re-login, clear the cached code or finish, and
 * onActivityResult routes follow-up screens.
 */
package sgt.o8app.ui.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.reporting.ErrorMessages;

import app.reporting.ErrorReporter;

import app.util.AppLogger;

import app.webapi.LoginRequests;

import com.pelvitix.laozi.MyApp;

import sgt.o8app.R;
import sgt.o8app.dialog.NewCommonDialog;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.AppsFlyerHelper;
import sgt.o8app.main.BitFlags;
import sgt.o8app.receivers.NetworkConnectivityReceiver;
import sgt.o8app.ui.BaseActivity;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.common.CommonDialog;
import sgt.o8app.ui.common.CustomButton;
import sgt.o8app.ui.common.ReelGameWebViewActivity;
import sgt.o8app.ui.common.OneLink;
import sgt.o8app.ui.teach.TeachingActivity;
import sgt.utils.website.command.AppReloginCommand;
import sgt.utils.website.command.LoginCommand;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.DoLogoutRequest;

public class LoginActivity extends BaseActivity {

    private EditText accountField = null;
    private EditText passwordField = null;
    private CustomButton loginButton = null;
    private ImageView clearAccountButton = null;
    private ImageView clearPasswordButton = null;
    private TextView retrievePasswordLink = null;
    private ImageView backButton = null;
    /**
     * Taken from the launching intent's "code" extra; when it is non-empty, login sends it instead
     * of the typed account and password.
     */
    private String presetCode = null;
    /**
     * Recomputed by inputWatcher on every edit; login is enabled only while both flags are true.
     */
    private boolean accountValid = false;
    private boolean passwordValid = false;
    /**
     * Once set true, nothing here sets it back, so every later single-button dismissal finishes
     * the activity with RESULT_CANCELED.
     */
    private boolean exitOnDismiss = false;

    private enum DialogType {
        ALERT,
        OTHER_DEVICE_LOGIN,
        WEBVIEW_NEED_UPDATE,
    }

    /**
     * Records which dialog is showing, because one shared dialogListener serves every dialog and
     * must know which buttons it is answering; showDialog sets it.
     */
    private DialogType dialogType = DialogType.ALERT;

    /**
     * Bound to the looper of the thread that builds the activity, the main thread, and used to
     * post message dialogs from the login callbacks.
     */
    private Handler handler = new Handler();

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // One watcher serves both fields, so both flags are reset and rebuilt from the current
            // text on each edit. For example, account "abc123" (6 chars) with password "12345" (5)
            // leaves the button disabled, and a sixth password character enables it.
            accountValid = false;
            passwordValid = false;

            String account = accountField.getText().toString();
            if (account.length() > 0) {
                clearAccountButton.setImageResource(R.drawable.ic_close_default);
                clearAccountButton.setOnClickListener(clickListener);
                if (account.length() >= 6)
                    accountValid = true;
            } else {
                // An empty field hides the clear icon and removes its listener, so tapping the
                // blank spot does nothing.
                clearAccountButton.setImageDrawable(null);
                clearAccountButton.setOnClickListener(null);
            }

            String password = passwordField.getText().toString();
            if (password.length() > 0) {
                clearPasswordButton.setImageResource(R.drawable.ic_close_default);
                clearPasswordButton.setOnClickListener(clickListener);
                if (password.length() >= 6)
                    passwordValid = true;
            } else {
                clearPasswordButton.setImageDrawable(null);
                clearPasswordButton.setOnClickListener(null);
            }

            if (accountValid && passwordValid) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.retrieve_password:
                    Intent intent = new Intent(LoginActivity.this, RetrievePasswordActivity.class);
                    startActivityForResult(intent, 0);
                    break;

                case R.id.clear_account:
                    accountField.setText("");
                    accountField.requestFocus();

                    // After clearing, focus returns to the field and the soft keyboard is
                    // requested so the user can retype at once.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(accountField, InputMethodManager.SHOW_IMPLICIT);
                    break;

                case R.id.clear_password:
                    passwordField.setText("");
                    passwordField.requestFocus();

                    InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm2.showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
                    break;

                case R.id.back_button:
                    setResult(RESULT_CANCELED);
                    finish();
                    break;

                case R.id.login_button:
                    // No request is sent here; loginShowListener sends it once the progress dialog
                    // is on screen.
                    AnalyticsHelper.logMessageEvent("\u5e33\u5bc6\u767b\u5165\u6309\u9215", "Login_Btn");
                    showProgressDialog(getString(R.string.processing), loginShowListener);

                default:
                    break;
            }
        }
    };

    private DialogInterface.OnShowListener loginShowListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface arg0) {
            // A null or empty preset code selects credential login; any other value selects code
            // login.
            if (presetCode == null || presetCode.length() == 0) {
                LoginCommand loginCommand = new LoginCommand(loginCallback);
                loginCommand.setParameter(
                        accountField.getText().toString(),
                        passwordField.getText().toString(),
                        1,
                        MyApp.getDeviceUniqueId(),
                        AppConfig.getLabel(),
                        AppConfig.readHostname(), AnalyticsHelper.getFirebaseInstanceId(), MyApp.getSerialNumber(), MyApp.getDeviceUniqueId());
                loginCommand.execute();
            } else {
                // Code login uses the shorter setParameter overload, which takes no account or
                // password.
                LoginCommand loginCommand = new LoginCommand(loginCallback);
                loginCommand.setParameter(
                        presetCode, MyApp.getDeviceUniqueId() , AppConfig.getLabel(),
                        AppConfig.readHostname(), AnalyticsHelper.getFirebaseInstanceId(), MyApp.getSerialNumber(), MyApp.getDeviceUniqueId());
                loginCommand.execute();
            }
        }
    };

    private CommonDialog.NoOpButtonListener dialogListener = new CommonDialog.NoOpButtonListener() {
        @Override
        public void onConfirmClick() {
            dismissDialog();
            // Confirm on the other-device prompt retries through AppReloginCommand; the progress
            // dialog stays up until reLoginCallback dismisses it.
            if (dialogType == DialogType.OTHER_DEVICE_LOGIN) {
                AppReloginCommand reloginCommand = new AppReloginCommand(reLoginCallback);
                reloginCommand.execute();
            }
        }

        @Override
        public void onCancelClick() {
            dismissDialog();
            // Cancel on that prompt drops the cached session code and closes the progress dialog
            // that was left open for this choice.
            if (dialogType == DialogType.OTHER_DEVICE_LOGIN) {
                ErrorMessages.logClearCode("05",
                        "\u9032\u884c\u6703\u54e1\u767b\u5165\u56de\u61c9\u72c0\u614b\u5f8c\u8e22\u524d\uff0c\u9ede\u64ca\u53d6\u6d88\u6309\u9215\u4e0d\u91cd\u767b");

                ModelHelper.setString(GlobalModel.CacheKeys.code, null);

                dismissProgress();
            }
        }

        @Override
        public void onSingleClick() {
            dismissDialog();
            // Single-button dialogs close the activity only when an earlier error or result set
            // exitOnDismiss.
            if (exitOnDismiss) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    };

    private LoginCommand.Listener loginCallback = new LoginCommand.Listener() {
        @Override
        public void onError(String message) {
            AnalyticsHelper.logMessageEvent("\u767b\u5165\u5931\u6557", "Login_Fail");

            String errorMessage = message;
            AppLogger.error("receive login response Error:" + "\n"
                    + message);

            // Android 7.0 (API 24) 以下的連線錯誤需提示更新
            DialogType messageType = DialogType.ALERT;
            // Host-resolution failures and HTTP 500s are matched anywhere in the message. On API
            // 24 and up they show as an unstable network. Below API 24 they become an update
            // prompt, are reported as a crash, and get " (500)" appended when the 500 text
            // matched. Either way, dismissing the dialog finishes the activity.
            if (message.contains("UnknownHostException: Unable to resolve host")
                    || message.contains("Http error code: 500")
            ) {
                if (Build.VERSION.SDK_INT >= 24) {
                    errorMessage = getString(R.string.login_failed_network_unstable);
                } else {
                    if (message.contains("Http error code: 500")) {
                        errorMessage = getString(R.string.login_failed_require_update) + " (500)";
                    } else {
                        errorMessage = getString(R.string.login_failed_require_update);
                    }

                    // showDialog renders WEBVIEW_NEED_UPDATE just like ALERT, and dialogListener
                    // acts only on OTHER_DEVICE_LOGIN, so this type changes nothing visible.
                    messageType = DialogType.WEBVIEW_NEED_UPDATE;

                    Exception exception = new Exception(errorMessage);
                    ErrorReporter.reportCrash(exception, null);
                }

                exitOnDismiss = true;
            } else if (message.startsWith("java.net.")
                    || NetworkConnectivityReceiver.isNetworkConnected(LoginActivity.this)) {
                // 須檢查本裝置網路是否連線
                errorMessage = getString(R.string.login_failed_network_unstable);
                // Reached for any other java.net error, or whenever the device reports a
                // connection, so failures that happen with the network up also read as unstable
                // and exit on dismissal.
                exitOnDismiss = true;
            } else {
                // Only errors outside java.net with no connection reach this branch, and its
                // dialog leaves the activity open for another try.
                errorMessage = getString(R.string.login_failed_connection_error);
            }
            // The progress dialog is closed before the error dialog opens, so the two are never
            // shown together.
            dismissProgress();
            showDialog(errorMessage, null, messageType);
        }

        @Override
        public void onWebsiteReady() {
        }

        @Override
        public void onLoginResult(final LoginRequests.LoginResult loginResult) {
            if (loginResult.result == 1) {
                // debugMode works as a one-shot flag: clearing it before logging means the
                // install-time events fire only on the first success while it is still set.
                if (AnalyticsHelper.debugMode) {
                    AnalyticsHelper.debugMode = false;
                    AnalyticsHelper.logMessageEvent("\u5b89\u88dd\u5f8c\u9996\u767b", "Login_SuccessByInstall");
                    AnalyticsHelper.logMessageEvent("\u5b89\u88dd\u5f8c\u9996\u767b(all)", "InstallWithLogin");
                }
                AnalyticsHelper.logMessageEvent("\u767b\u5165\u6210\u529f", "Login_Success");

                AnalyticsHelper.logEventWithValue("sgt.o8app.ui.PreloadActivity", "Lobby_Event_Loading", "old");

                AppsFlyerHelper.logEventWithParam(LoginActivity.this, "marketing_login_not_first_time", "established_uid", "success");

                ModelHelper.setInt(GlobalModel.ProfileKeys.loginSource, 1);
                // imAccount must be a decimal integer string; otherwise Integer.parseInt throws
                // NumberFormatException before any of the values below are stored.
                ModelHelper.setCurrentId(Integer.parseInt(loginResult.imAccount));

                ModelHelper.setString(GlobalModel.CacheKeys.code, loginResult.code);
                ModelHelper.setString(GlobalModel.XmppKeys.account, loginResult.imAccount);
                ModelHelper.setString(GlobalModel.XmppKeys.password, loginResult.imPassword);

                // The account saved is whatever the field holds, so code or OneLink logins store
                // the prefilled or typed text rather than a server value.
                ModelHelper.setString(GlobalModel.ProfileKeys.account, accountField.getText().toString());
                ModelHelper.setBoolean(GlobalModel.ProfileKeys.isAuthMobile, loginResult.isVerified != 0);

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(accountField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // Closing the keyboard before finishing keeps it from lingering over the caller's
                // screen.
                setResult(RESULT_OK);
                finish();
            } else if (loginResult.result == 7 || loginResult.result == 19) {
                showDialog(loginResult.resultMessage, null, DialogType.OTHER_DEVICE_LOGIN);
            } else if (loginResult.result == 39) {
                // Code 39 hands the typed account and password to ForceChangePasswordActivity; no
                // result is set before finishing on this path.
                Intent intent = new Intent(LoginActivity.this, ForceChangePasswordActivity.class);
                intent.putExtra("account", accountField.getText().toString());
                intent.putExtra("password", passwordField.getText().toString());
                startActivity(intent);
                finish();
            } else {
                AnalyticsHelper.logMessageEvent("\u767b\u5165\u5931\u6557", "Login_Fail");
                // 6.會員登入回應失敗 [非 成功/後踢前/變更密碼 回應]
                ErrorMessages.logClearCode("06",
                        "\u6703\u54e1\u767b\u5165\u56de\u61c9\u5931\u6557[\u975e \u6210\u529f/\u5f8c\u8e22\u524d/\u8b8a\u66f4\u5bc6\u78bc \u56de\u61c9] "
                        + ErrorMessages.getErrorMessage(loginResult.result));

                // Every other code clears the cached session code, so no stale code outlives a
                // failed login.
                ModelHelper.setString(GlobalModel.CacheKeys.code, null);
                dismissProgress();

                // The message dialog is posted to the handler, so it runs on the handler's thread
                // after the current callback returns.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showMessageDialog(loginResult.resultMessage);
                    }
                });
            }
        }

        @Override
        public void onDecryptedResponse(String xml) {
        }
    };

    private AppReloginCommand.ReloginListener reLoginCallback = new AppReloginCommand.ReloginListener() {
        @Override
        public void onError(String message) {
            AnalyticsHelper.logMessageEvent("\u767b\u5165\u5931\u6557(ReLogin)", "Login_Fail");
            AppLogger.error("receive relogin response Error:" + "\n" + message);
            String errorMessage;
            // Unlike loginCallback, this needs the host-resolution text at the start of the
            // message and has no API-level or HTTP 500 branch; a reported connection still counts
            // as unstable and exits on dismissal.
            if (message.startsWith("java.net.UnknownHostException: Unable to resolve host")
                    || NetworkConnectivityReceiver.isNetworkConnected(LoginActivity.this)) {
                errorMessage = getString(R.string.login_failed_network_unstable);
                exitOnDismiss = true;
            } else {
                errorMessage = getString(R.string.login_failed_connection_error);
            }
            dismissProgress();
            showDialog(errorMessage, null, DialogType.ALERT);
        }

        @Override
        public void onDecrypted(String xml) {
        }

        @Override
        public void onReloginResult(final LoginRequests.LoginResult loginResult) {
            // Success stores the same model values as loginCallback's success path but logs only
            // the re-login success event.
            if (loginResult.result == 1) {
                AnalyticsHelper.logMessageEvent("\u767b\u5165\u6210\u529f(ReLogin)", "Login_Success");
                ModelHelper.setInt(GlobalModel.ProfileKeys.loginSource, 1);
                ModelHelper.setCurrentId(Integer.parseInt(loginResult.imAccount));

                ModelHelper.setString(GlobalModel.CacheKeys.code, loginResult.code);
                ModelHelper.setString(GlobalModel.XmppKeys.account, loginResult.imAccount);
                ModelHelper.setString(GlobalModel.XmppKeys.password, loginResult.imPassword);

                ModelHelper.setString(GlobalModel.ProfileKeys.account, accountField.getText().toString());
                ModelHelper.setBoolean(GlobalModel.ProfileKeys.isAuthMobile, loginResult.isVerified != 0);

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(accountField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                setResult(RESULT_OK);
                finish();
            } else {
                AnalyticsHelper.logMessageEvent("\u767b\u5165\u5931\u6557(ReLogin)", "Login_Fail");
                // 7.進行會員登入回應狀態後踢前，點擊重登按鈕，但是重登失敗
                ErrorMessages.logClearCode("07",
                        "\u9032\u884c\u6703\u54e1\u767b\u5165\u56de\u61c9\u72c0\u614b\u5f8c\u8e22\u524d\uff0c\u9ede\u64ca\u91cd\u767b\u6309\u9215\uff0c\u4f46\u662f\u91cd\u767b\u5931\u6557 "
                        + ErrorMessages.getErrorMessage(loginResult.result));

                // A failed re-login clears the cached code, the same as a failed first login.
                ModelHelper.setString(GlobalModel.CacheKeys.code, null);

                dismissProgress();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showMessageDialog(loginResult.resultMessage);
                    }
                });

            }
        }
    };

    /**
     * Clears the shared model and then sends a logout request, used when the follow-up screen
     * returns without RESULT_OK.
     */
    private void resetSession() {
        ModelHelper.resetModel();
        DoLogoutRequest doLogoutRequest = new DoLogoutRequest();
        doLogoutRequest.send();
    }

    private void initViews() {
        accountField = (EditText) findViewById(R.id.account);
        passwordField = (EditText) findViewById(R.id.password);
        loginButton = (CustomButton) findViewById(R.id.login_button);
        clearAccountButton = (ImageView) findViewById(R.id.clear_account);
        clearPasswordButton = (ImageView) findViewById(R.id.clear_password);
        retrievePasswordLink = (TextView) findViewById(R.id.retrieve_password);
        backButton = (ImageView) findViewById(R.id.back_button);

        // The watchers are attached before the account is prefilled below, so that setText runs
        // afterTextChanged and the clear icon and validity match the prefilled value.
        accountField.addTextChangedListener(inputWatcher);
        passwordField.addTextChangedListener(inputWatcher);

        // Both clear icons start hidden; inputWatcher shows them once their fields hold text.
        clearAccountButton.setImageDrawable(null);
        clearPasswordButton.setImageDrawable(null);

        loginButton.setOnClickListener(clickListener);
        // The button starts disabled and only inputWatcher enables it.
        loginButton.setEnabled(false);
        retrievePasswordLink.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        // A missing "account" extra gives null, which TextView.setText shows as empty text.
        accountField.setText(getIntent().getStringExtra("account"));

        OneLink oneLink = OneLink.INSTANCE;
        // A pending OneLink key triggers an immediate login using the prefilled account and the
        // key in the password slot, with no progress dialog shown first.
        if (oneLink.getLastKey() != null) {
            findViewById(R.id.one_link_logo).setVisibility(View.GONE);

            LoginCommand loginCommand = new LoginCommand(loginCallback);
            loginCommand.setParameter(accountField.getText().toString(), oneLink.getLastKey(), 1, MyApp.getDeviceUniqueId(),
                    AppConfig.getLabel(),
                    AppConfig.readHostname(), AnalyticsHelper.getFirebaseInstanceId(),
                    MyApp.getSerialNumber(), MyApp.getDeviceUniqueId());
            loginCommand.execute();
            // The key is cleared after sending, so the automatic login fires only once.
            oneLink.setLastKey(null);
        }
    }

    /**
     * Shows a single small red-button dialog for server-supplied result messages; it does not
     * touch dialogType or exitOnDismiss.
     */
    private void showMessageDialog(String error) {
        new NewCommonDialog.DialogBuilder(error, R.drawable.custom_button_small_red)
                .setButtonSize(NewCommonDialog.SingleButtonSize.SMALL)
                .create(this, null)
                .show();
    }

    @Override
    protected void finishActivity() {
        // exitOnDismiss is set before finishing so any dialog dismissed afterwards also takes the
        // exit path.
        exitOnDismiss = true;
        setResult(RESULT_CANCELED);
        finish();
    }

    public void showDialog(String message, String remotePromptUrl, DialogType dt) {
        // Returns without showing anything once the activity is finishing, so callbacks that
        // arrive late open no dialog.
        if (isFinishing()) {
            return;
        }
        // dialogType is stored before the dialog is built because dialogListener reads it when a
        // button is pressed.
        dialogType = dt;
        switch (dt) {
            // Both types share the single-button layout, so the update prompt looks the same as a
            // plain alert.
            case WEBVIEW_NEED_UPDATE:
            case ALERT: {
                CommonDialog commonDialog = createCommonDialog(this, CommonDialog.Style.SINGLE);
                commonDialog.setTitleHtml(message);
                commonDialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                commonDialog.setSingleButtonStyle(R.drawable.custom_button_small_red, R.drawable.ui_warning);
                commonDialog.setButtonListener(dialogListener);
                commonDialog.show();
            }
            break;
            case OTHER_DEVICE_LOGIN: {
                CommonDialog commonDialog = createCommonDialog(this, CommonDialog.Style.SINGLE);
                commonDialog.setTitleHtml(message);
                commonDialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                commonDialog.setConfirmButtonStyle(R.drawable.custom_button_small_red, R.drawable.ui_warning);
                commonDialog.setCancelButtonStyle(R.drawable.custom_button_small_bg, R.drawable.main_blue);
                commonDialog.setButtonListener(dialogListener);

                commonDialog.show();
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the website needs re-initialising, the result is dropped after logging device
        // details, so no routing below happens.
        if (isWebsiteInitNeeded()) {
            String log = "MemberID: " + ModelHelper.currentId + " / deviceName:" + Build.DEVICE + " / deviceModel:" + Build.MODEL + " / deviceSystemVersion:" + Build.VERSION.RELEASE + " / 背景被回收6";
            AppLogger.debugAndSend("Recyclered", log);
            return;
        }
        switch (requestCode) {
            // For request 999, RESULT_OK leads to a next screen chosen by the profile event flags;
            // any other result resets the session and shows an error dialog that exits on
            // dismissal.
            case 999:
                dismissProgress();
                if (resultCode == RESULT_OK) {
                    final long eventFlags = ModelHelper.getLong(GlobalModel.ProfileKeys.webLoginEventFlag);
                    Intent mainIntent;
                    // Bits are tested in order, so bit 16 wins: flags with bits 16 and 0 both set
                    // open TeachingActivity, not the reel web view.
                    if (BitFlags.hasBit16(eventFlags)) {
                        // 進入教學頁面
                        mainIntent = new Intent(LoginActivity.this, TeachingActivity.class);
                    } else if (BitFlags.hasBit0(eventFlags) || BitFlags.hasBit1(eventFlags) || BitFlags.hasBit4(eventFlags) || BitFlags.hasBit5(eventFlags)) {
                        mainIntent = new Intent(LoginActivity.this, ReelGameWebViewActivity.class);
                    } else {
                        mainIntent = new Intent(LoginActivity.this, NewMainActivity.class);
                        // SINGLE_TOP with REORDER_TO_FRONT lets an existing main-screen instance
                        // come forward instead of stacking a new one.
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                    startActivity(mainIntent);
                    finish();
                } else {
                    resetSession();

                    exitOnDismiss = true;
                    // The callee's "error_message" extra is shown when data exists; with no data,
                    // the default failure text is used.
                    if (data != null) {
                        showDialog(data.getStringExtra("error_message"), null, DialogType.ALERT);
                    } else {
                        showDialog(getString(R.string.login_failed_default), null, DialogType.ALERT);
                    }
                }
                break;

            default:
                // This branch handles every other request code, including 0 from
                // RetrievePasswordActivity; on RESULT_OK data must be non-null, since
                // getBooleanExtra is called on it directly.
                if (resultCode == RESULT_OK) {
                    if (data.getBooleanExtra("is_back_to_preload", false)) {
                        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        View view = getCurrentFocus();
                        // The keyboard is hidden only when some view holds focus, though the
                        // window token comes from accountField.
                        if (view != null) {
                            im.hideSoftInputFromWindow(accountField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        setResult(RESULT_CANCELED);
                        finish();
                    } else {
                        // Any other OK result clears both fields, which through inputWatcher
                        // disables the login button again.
                        accountField.setText("");
                        passwordField.setText("");
                    }
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with RESULT_CANCELED and returns false instead of passing the key to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onInitialize() {
        AppLogger.debug("component LoginActivity", "LoginActivity.onCreate ...");

        Intent intent = getIntent();
        // Read once at start; loginShowListener checks it each time login is pressed.
        presetCode = intent.getStringExtra("code");
        initViews();
    }

    @Override
    protected void onCustomAction(String action) {

    }

    @Override
    protected String getPageName() {
        return getClass().getName();
    }

}
