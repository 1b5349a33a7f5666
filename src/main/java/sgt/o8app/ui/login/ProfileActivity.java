/*
 * Runs a sign-up form that either registers a new account, keyed by the phone number passed in or
 * by a typed account, or links the stored guest account to a typed account and password. Every
 * keystroke goes through inputWatcher, which validates all three fields and enables the title-bar
 * submit button only when all pass. On submit, clickListener sends DoRegisterRequest or
 * ConnectAccountRequest. Their callbacks chain through member-count update, logout or relogin, and
 * LoginCommand, then launch InitializeActivity for a result that onActivityResult turns into
 * RosterImportActivity or a forced logout. showDialog records dialogType, which the shared
 * dialogListener reads to decide what each button does.
 */
package sgt.o8app.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;

import com.pelvitix.laozi.MyApp;

import app.util.AppLogger;
import app.util.DeviceInfo;
import app.reporting.ErrorMessages;
import app.reporting.ErrorReporter;
import app.webapi.AccountLoginApi;
import app.webapi.LoginRequests;
import app.webapi.UpCountApi;

import java.util.Locale;
import java.util.regex.Pattern;

import profile.ActivityResultRouter;

import sgt.o8app.R;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.AppsFlyerHelper;
import sgt.o8app.receivers.NetworkConnectivityReceiver;
import sgt.o8app.ui.InitializeActivity;
import sgt.o8app.ui.LaunchActivity;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.PreloadActivity;
import sgt.o8app.ui.common.CommonDialog;
import sgt.o8app.ui.common.OneLink;
import sgt.utils.website.command.AppReloginCommand;
import sgt.utils.website.command.LoginCommand;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.ConnectAccountRequest;
import sgt.utils.website.request.DoLogoutRequest;
import sgt.utils.website.request.DoRegisterRequest;
import sgt.utils.website.request.SetMemberTalkCountRequest;

public class ProfileActivity extends BaseActivity {
    /**
     * Request code used each time InitializeActivity is started after a successful register, login
     * or relogin. onActivityResult handles only this code itself and forwards every other code to
     * ActivityResultRouter.
     */
    private final int registerRequestCode = 999;

    private RelativeLayout accountLayout =  null;
    private TextView accountText =  null;
    private TextView accountTitle =  null;
    private EditText accountEdit =  null;
    private EditText passwordEdit =  null;
    private EditText confirmPasswordEdit =  null;
    private ImageView passwordClearButton =  null;
    private ImageView confirmClearButton =  null;
    private RelativeLayout accountErrorLayout =  null;
    private RelativeLayout passwordErrorLayout =  null;
    private RelativeLayout confirmErrorLayout =  null;
    private TextView accountErrorText =  null;
    private TextView passwordErrorText =  null;
    private TextView confirmErrorText =  null;
    private TextView callLink =  null;

    /**
     * Selects the dialog layout and, through dialogType, what the shared dialogListener does on
     * each button. PASSWORD_ERROR and REGISTER_ERROR share ERROR's single-button layout, but only
     * ERROR leaves the screen when tapped.
     */
    private enum DialogType
    {
        EXIT,
        PASSWORD_ERROR,
        ERROR,
        REGISTER_ERROR,
        OTHER_DEVICE_LOGIN
    }

    /**
     * Written by every showDialog call and read later by dialogListener. If a second showDialog
     * runs before the user taps, the buttons of the first dialog act on the newer type.
     */
    private DialogType dialogType = DialogType.EXIT;

    /**
     * Filled from the "phone_number" extra in onInitialize and may be null if the extra is absent.
     * It is used as the account when usePhoneAccount is true, and isPasswordValid rejects any
     * password that contains it; containsText treats null or empty as no match.
     */
    private String phoneNumber = "";

    /**
     * Each of these three flags is recomputed by inputWatcher on every edit. updateSubmitState
     * enables submission only when all three are true.
     */
    private boolean accountValid = false;
    private boolean passwordValid = false;
    private boolean confirmValid = false;
    private boolean showGuestHint = false;
    /**
     * Become true the first time a field holds text. Later emptying that field then shows a hint,
     * while an untouched empty field on first display stays silent.
     */
    private boolean passwordTouched = false;
    private boolean confirmTouched = false;
    /**
     * Starts true and is only ever set to false, when the account field has text or the screen is
     * in guest-binding mode, so it never returns to true for this activity. It decides whether
     * DoRegisterRequest and registerCallback use phoneNumber or the typed account, and whether the
     * password may not contain the typed account.
     */
    private boolean usePhoneAccount = true;

    /**
     * Read from the "device_UUID" extra and passed only into DoRegisterRequest.
     */
    private String deviceUuid = null;
    private boolean isRegister = false;
    /**
     * Set true only after DoRegisterRequest succeeds. The login and relogin paths start
     * InitializeActivity with the same request code, so onActivityResult uses this flag to log
     * registration events only for real registrations.
     */
    private boolean registerDone = false;

    /**
     * Used to post the relogin work onto its thread and to schedule the 100 ms delays in
     * logoutCallback and logoutRetryRunnable.
     */
    private Handler handler = new Handler();

    /**
     * Attached to all three edit fields, so any keystroke re-validates every field, not just the
     * edited one. For example, changing the password after the confirmation is typed re-flags a
     * mismatch.
     */
    private TextWatcher inputWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // A non-empty account switches to account mode for good. isAccountValid writes the
            // error text itself when it fails, so this branch only toggles visibility.
            if(accountEdit.getText().toString().length() > 0)
            {
                usePhoneAccount = false;
                accountValid = false;
                if (isAccountValid())
                {
                    accountErrorText.setText("");
                    accountErrorLayout.setVisibility(View.INVISIBLE);
                    accountValid = true;
                }
                else
                {
                    accountErrorLayout.setVisibility(View.VISIBLE);
                    accountValid = false;
                }
            }
            else
            {
                // Empty account: in guest-binding mode the account stays invalid, which keeps
                // submit disabled until an account is typed. Otherwise only the hint text changes
                // and the layout's visibility is left as it was.
                if(ModelHelper.getString(GlobalModel.ProfileKeys.account).contains("@guest") && !isRegister)
                {
                    usePhoneAccount = false;
                    accountValid = false;
                    if (showGuestHint)
                    {
                        accountErrorLayout.setVisibility(View.VISIBLE);
                        accountErrorText.setText(R.string.VC_Chat_AccountHint);
                    }
                }
                else
                {
                    accountErrorText.setText(R.string.VC_Chat_MobileWrongFormatHint);
                    accountValid = false;
                }
            }

            // The clear button gets its image and click listener only while there is text, so
            // tapping an empty clear button does nothing. isPasswordValid sets the specific
            // failure text.
            if(passwordEdit.getText().toString().length() > 0)
            {
                passwordTouched = true;
                passwordValid = false;

                passwordClearButton.setImageResource(R.drawable.x);
                passwordClearButton.setOnClickListener(clickListener);
                if (isPasswordValid())
                {
                    passwordErrorText.setText("");
                    passwordErrorLayout.setVisibility(View.INVISIBLE);
                    passwordValid = true;
                }
                else
                {
                    passwordErrorLayout.setVisibility(View.VISIBLE);
                    passwordValid = false;
                }
            }
            else
            {
                // Shows the empty-field hint only after the user has typed and then deleted
                // everything.
                if (passwordTouched) {
                    passwordErrorLayout.setVisibility(View.VISIBLE);
                    passwordErrorText.setText(R.string.VC_Chat_AccountHint);
                }
                passwordValid = false;

                passwordClearButton.setImageDrawable(null);
                passwordClearButton.setOnClickListener(null);
            }

            // Confirmation follows the same pattern as the password field. The mismatch text is
            // set here because passwordsMatch does not write any error text.
            if(confirmPasswordEdit.getText().toString().length() > 0)
            {
                confirmTouched = true;
                confirmValid = false;

                confirmClearButton.setImageResource(R.drawable.x);
                confirmClearButton.setOnClickListener(clickListener);
                if (passwordsMatch())
                {
                    confirmErrorLayout.setVisibility(View.INVISIBLE);
                    confirmErrorText.setText("");
                    confirmValid = true;
                }
                else
                {
                    confirmErrorLayout.setVisibility(View.VISIBLE);
                    confirmErrorText.setText(R.string.VC_Chat_PasswordMismatchHint);
                    confirmValid = false;
                }
            }
            else
            {
                if (confirmTouched) {
                    confirmErrorLayout.setVisibility(View.VISIBLE);
                    confirmErrorText.setText(R.string.VC_Chat_PasswordHint);
                }
                confirmValid = false;

                confirmClearButton.setImageDrawable(null);
                confirmClearButton.setOnClickListener(null);
            }

            // Runs last so it sees all three freshly computed flags.
            updateSubmitState();
        }
    };

    /**
     * One listener serves the two clear buttons, the customer-service link, and the title-bar back
     * and right buttons, dispatched by view id. The right button reaches it only while
     * updateSubmitState has it enabled.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        public void onClick(View arg0)
        {
            switch (arg0.getId())
            {
                case R.id.iv_confirm_password_clear_button:
                    confirmPasswordEdit.setText("");
                    break;
                case R.id.iv_password_clear_button:
                    passwordEdit.setText("");
                    break;
                case R.id.register_to_customer_service_layout:
                    {
                        try
                        {
                            // ACTION_DIAL opens the dialer with the number filled in rather than
                            // placing the call. If no app handles it, ActivityNotFoundException is
                            // caught and a toast is shown instead.
                            Intent CallIntent = new Intent(Intent.ACTION_DIAL);
                            CallIntent.setData(Uri.parse(getString(R.string.CustomerServicePhone)));
                            startActivity(CallIntent);
                        }
                        catch (android.content.ActivityNotFoundException ex)
                        {
                            Toast.makeText(ProfileActivity.this, getString(2131755384), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case R.id.title_bar_back:
                    // In this EXIT dialog the cancel button clears the cached code and leaves to
                    // PreloadActivity with "is_need_logout". The confirm button only dismisses the
                    // dialog (see dialogListener).
                    showDialog(getString(R.string.VC_Common_AskExit), null, DialogType.EXIT);
                    break;
                case R.id.title_bar_right:
                    // The password is read once here and shared by whichever request is sent
                    // below.
                    String pwd = passwordEdit.getText().toString();

                    // Guest-binding path: sends the typed account and password through
                    // ConnectAccountRequest, whose reply goes to accountCheckCallback. Progress is
                    // shown first and dismissed again if the format check fails.
                    if(ModelHelper.getString(GlobalModel.ProfileKeys.account).contains("@guest") && !isRegister) {
                        showProgress(getString(R.string.Common_Loading));
                        String loginAccount = accountEdit.getText().toString();
                        // isAlphanumeric fails on any character outside 0-9a-zA-Z, so "abc_123"
                        // fails even though inputWatcher accepted it (length 6 or more with a
                        // letter). In this mode usePhoneAccount is always already false.
                        if (!usePhoneAccount && !isAlphanumeric(loginAccount))
                        {
                            // Logs the phone model, the rejected account text and isRegister
                            // before showing the format dialog.
                            AppLogger.debugAndSend("RegisterAccountNotMatch", "type:" + DeviceInfo.getInstance().getPhoneModel()+",acc:" + loginAccount + " ,IsRegister: "+isRegister);
                            dismissProgress();

                            CommonDialog dialog = createCommonDialog(ProfileActivity.this, CommonDialog.Style.SINGLE);
                            dialog.setTitleHtml(getString(R.string.VC_Chat_AccountWrongFormatHint));
                            dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                            dialog.setSingleButtonStyle(R.drawable.o8_button_gradient_middle, R.drawable.unionsbtn_hl);
                            dialog.setButtonListener(new CommonDialog.ButtonListener()
                            {
                                @Override
                                public void onSingleClick()
                                {
                                    dismissDialog();
                                }

                                @Override
                                public void onConfirmClick()
                                {
                                }

                                @Override
                                public void onCancelClick()
                                {
                                }
                            });
                            dialog.show();
                            return;
                        }

                        ConnectAccountRequest request = new ConnectAccountRequest(accountCheckCallback);
                        request.setParameter(loginAccount,pwd);
                        request.send();
                        return;
                    }

                    // Registration in account mode repeats the character check. In phone mode the
                    // account field is ignored, so no check is needed.
                    if(!usePhoneAccount)
                    {
                        if (!isAlphanumeric(accountEdit.getText().toString()))
                        {
                            AppLogger.debugAndSend("RegisterAccountNotMatch", "type:" + DeviceInfo.getInstance().getPhoneModel()+",acc:" + accountEdit.getText().toString() + " ,IsRegister: "+isRegister);

                            CommonDialog dialog = createCommonDialog(ProfileActivity.this, CommonDialog.Style.SINGLE);
                            dialog.setTitleHtml(getString(R.string.VC_Chat_AccountWrongFormatHint));
                            dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                            dialog.setSingleButtonStyle(R.drawable.o8_button_gradient_middle, R.drawable.unionsbtn_hl);
                            dialog.setButtonListener(new CommonDialog.ButtonListener()
                            {
                                @Override
                                public void onSingleClick()
                                {
                                    dismissDialog();
                                }

                                @Override
                                public void onConfirmClick()
                                {
                                }

                                @Override
                                public void onCancelClick()
                                {
                                }
                            });
                            dialog.show();
                            return;
                        }
                    }

                    // The two setParameter calls differ only in the first argument, phoneNumber or
                    // the typed account. registerCallback later stores that same choice as the
                    // profile account.
                    showProgress(getString(R.string.Common_Loading));
                    DoRegisterRequest request = new DoRegisterRequest(registerCallback);

                    if(usePhoneAccount)
                    {
                        request.setParameter(phoneNumber, pwd, 1,
                                deviceUuid, MyApp.getDeviceUniqueId(), AnalyticsHelper.getFirebaseInstanceId(),
                                MyApp.getSerialNumber(), MyApp.getDeviceUniqueId());
                    } else
                    {
                        request.setParameter(accountEdit.getText().toString(), pwd, 1, deviceUuid, MyApp.getDeviceUniqueId(), AnalyticsHelper.getFirebaseInstanceId(),
                                MyApp.getSerialNumber(), MyApp.getDeviceUniqueId());
                    }

                    request.send();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reply to DoRegisterRequest. A failure dismisses progress and shows a dialog. Success stores
     * the session values and moves on to InitializeActivity without dismissing progress;
     * onActivityResult dismisses it.
     */
    private DoRegisterRequest.DoRegisterListener registerCallback = new DoRegisterRequest.DoRegisterListener() {

        @Override
        public void onError(String error)
        {
            AppLogger.error("receive register response Error:\n" + error);

            AnalyticsHelper.logMessageEvent("註冊失敗", "Register_Fail");
            AnalyticsHelper.logEvent(getPageName(), "register_fail_count");

            dismissProgress();
            // Shows the fixed network-profile message when the error text starts with "java.net."
            // or the device reports a connection. Otherwise it shows the raw error text. The same
            // rule is used in accountCheckCallback.
            if(error.startsWith("java.net.") ||
                    NetworkConnectivityReceiver.isNetworkConnected(ProfileActivity.this))
            {
                showDialog(getString(R.string.TG_Common_Data_NetworkProfileErrorMessage), null, DialogType.ERROR);
            } else
            {
                showDialog(error, null, DialogType.ERROR);
            }
        }

        @Override
        public void onSuccess(int result, String resultMsg, String imId, String imPassword, String code)
        {
            // result 1 means success. It stores the IM id as the current id, login source 1, the
            // session code, the XMPP credentials, the mobile-auth flag as true, and the profile
            // account chosen by usePhoneAccount.
            if (result == 1) {
                ModelHelper.setCurrentId(Integer.parseInt(imId));
                ModelHelper.setInt(GlobalModel.ProfileKeys.loginSource, 1);
                ModelHelper.setString(GlobalModel.CacheKeys.code, code);
                ModelHelper.setString(GlobalModel.XmppKeys.account, imId);
                ModelHelper.setString(GlobalModel.XmppKeys.password, imPassword);
                ModelHelper.setBoolean(GlobalModel.ProfileKeys.isAuthMobile, true);


                if(usePhoneAccount)
                    ModelHelper.setString(GlobalModel.ProfileKeys.account, phoneNumber);
                else
                {
                    String account = accountEdit.getText().toString();
                    ModelHelper.setString(GlobalModel.ProfileKeys.account, account);
                }

                // The static debugMode flag is cleared as soon as it is seen, so these install
                // events are logged only while it stays true, once at most until something sets it
                // again.
                if (AnalyticsHelper.debugMode)
                {
                    AnalyticsHelper.debugMode = false;
                    AnalyticsHelper.logMessageEvent("安裝後首創帳", "InstallWithCreateAccount");
                    AnalyticsHelper.logMessageEvent("安裝創帳後首登(combine)", "InstallWithLogin");
                    AppsFlyerHelper.logCpaEvent(ProfileActivity.this, "login");
                }
                AnalyticsHelper.logMessageEvent("註冊成功", "All_CreateAccountSuccess");
                String loadingScreen = "sgt.o8app.ui.PreloadActivity";
                String loadingType = "new";
                AnalyticsHelper.logEventWithValue(loadingScreen, "Lobby_Event_Loading", loadingType);

                // Must be set before InitializeActivity returns, because onActivityResult reads it
                // to log the registration events.
                registerDone = true;
                // Hides the soft keyboard before switching screens, using the account field's
                // window token.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(accountEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                Intent intent = new Intent(ProfileActivity.this, InitializeActivity.class);
                // Only this register path passes "IsWriteIntoAppsflyer" and "Source" to
                // InitializeActivity; the login and relogin paths start it without extras.
                intent.putExtra("IsWriteIntoAppsflyer", true);
                intent.putExtra("Source", 1);
                ProfileActivity.this.startActivityForResult(intent, registerRequestCode);
            }
            else{ //註冊失败
                dismissProgress();
                AnalyticsHelper.logMessageEvent("註冊失敗", "Register_Fail");
                showDialog(resultMsg, null, DialogType.REGISTER_ERROR);
                AnalyticsHelper.logEvent(ProfileActivity.this.getPageName(), "register_fail_count");
            }
        }
    };

    /**
     * Reply to the guest-binding request. On success it saves the typed account as the profile
     * account and pushes the three stored send counters with SetMemberTalkCountRequest. Progress
     * stays up through that chain.
     */
    private ConnectAccountRequest.ConnectAccountListener accountCheckCallback = new ConnectAccountRequest.ConnectAccountListener() {

        @Override
        public void onError(String error) {
            AppLogger.error("receive register response Error:\n" + error);

            dismissProgress();
            if (error.startsWith("java.net.") ||
                    NetworkConnectivityReceiver.isNetworkConnected(ProfileActivity.this))
            {
                showDialog(getString(R.string.TG_Common_Data_NetworkProfileErrorMessage), null, DialogType.ERROR);
            } else
            {
                showDialog(error, null, DialogType.ERROR);
            }
        }

        @Override
        public void onSuccess(AccountLoginApi.AccountLoginResult result) {
            if (result.resultCode == 1) {
                String account = accountEdit.getText().toString();
                ModelHelper.setString(GlobalModel.ProfileKeys.account, account);

                SetMemberTalkCountRequest request = new SetMemberTalkCountRequest(memberInfoCallback);
                request.setParameter(ModelHelper.getInt(GlobalModel.ProfileKeys.publicSendCount),
                        ModelHelper.getInt(GlobalModel.ProfileKeys.privateSendCount),
                        ModelHelper.getInt(GlobalModel.ProfileKeys.onebyoneSendCount));
                request.send();
            } else {
                dismissProgress();
                showDialog(result.resultMsg, null, DialogType.REGISTER_ERROR);
            }
        }
    };


    /**
     * Both outcomes end the current session and sign in again with the typed credentials. If
     * NewMainActivity is absent or not running, it logs out and logoutCallback then runs
     * LoginCommand; otherwise it asks the main activity to relogin on the handler's thread.
     */
    private SetMemberTalkCountRequest.SetMemberTalkCountListener memberInfoCallback = new SetMemberTalkCountRequest.SetMemberTalkCountListener() {

        @Override
        public void onError(String error) {
            AppLogger.error("set member im info response Error:\n" + error);
            final NewMainActivity mainActivity = NewMainActivity.getInstance();
            if(mainActivity == null || !NewMainActivity.isRunning)
            {
                DoLogoutRequest request = new DoLogoutRequest(logoutCallback);
                request.send();
            }else {
                // Failure while the main activity runs: relogin is called with no target intent,
                // then logoutRetryRunnable polls every 100 ms until the main activity stops and
                // runs LoginCommand itself.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.warnAndSend("Logout", "ProfileActivity onError call logout , memberid: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId));
                        AppLogger.flushLogs();
                        mainActivity.relogin(null, false, true);

                        handler.postDelayed(logoutRetryRunnable, 100);
                    }
                });
            }
        }

        @Override
        public void onSuccess(UpCountApi.UpResult result) {

            final NewMainActivity mainActivity = NewMainActivity.getInstance();
            if(mainActivity == null || !NewMainActivity.isRunning)
            {
                DoLogoutRequest request = new DoLogoutRequest(logoutCallback);
                request.send();
            }else {
                // Success while the main activity runs: the typed password goes to
                // OneLink.setLastKey, relogin gets a LaunchActivity intent, and this screen
                // finishes. No LoginCommand is issued on this path.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.warnAndSend("Logout", "ProfileActivity call logout , memberid: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId));
                        AppLogger.flushLogs();

                        OneLink oneLinkManager = OneLink.INSTANCE;
                        oneLinkManager.setLastKey(passwordEdit.getText().toString());

                        Intent intent = new Intent(ProfileActivity.this, LaunchActivity.class);
                        mainActivity.relogin(intent, false, true);

                        finish();
                    }
                });
            }
        }
    };


    /**
     * Whether logout succeeds or fails, it continues to LoginCommand with the typed account and
     * password; only the success branch waits 100 ms first. The argument list matches
     * logoutRetryRunnable's.
     */
    private DoLogoutRequest.LogoutListener logoutCallback = new DoLogoutRequest.LogoutListener() {

        @Override
        public void onError(String error) {
            AppLogger.error("Logout response Error:\n" + error);

            LoginCommand command = new LoginCommand(loginCallback);
            command.setParameter(
                    accountEdit.getText().toString(),
                    passwordEdit.getText().toString(),
                    1, MyApp.getDeviceUniqueId(),
                    AppConfig.getLabel(),
                    AppConfig.readHostname(),
                    AnalyticsHelper.getFirebaseInstanceId(),
                    MyApp.getSerialNumber(), MyApp.getDeviceUniqueId());

            command.execute();
        }

        @Override
        public void onSuccess(int result) {
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    LoginCommand command = new LoginCommand(loginCallback);
                    command.setParameter(
                            accountEdit.getText().toString(),
                            passwordEdit.getText().toString(),
                            1, MyApp.getDeviceUniqueId(),
                            AppConfig.getLabel(),
                            AppConfig.readHostname(),
                            AnalyticsHelper.getFirebaseInstanceId(),
                            MyApp.getSerialNumber(), MyApp.getDeviceUniqueId());

                    command.execute();
                }
            }, 100);
        }
    };

    /**
     * Handles the LoginCommand reply. 1 stores the session and starts InitializeActivity. 7 or 19
     * offer an OTHER_DEVICE_LOGIN dialog whose confirm button runs AppReloginCommand. 39 hands the
     * typed credentials to ForceChangePasswordActivity. Any other result clears the cached code
     * and shows an ERROR dialog.
     */
    private LoginCommand.Listener loginCallback = new LoginCommand.Listener()
    {

        @Override
        public void onError(String error)
        {
            // Same message rule as the register callbacks, except that the fallback is the fixed
            // network-error string instead of the raw error text.
            AppLogger.error("receive login response Error:\n" + error);

            String errorMessage;
            if(error.startsWith("java.net.") ||
                    NetworkConnectivityReceiver.isNetworkConnected(ProfileActivity.this))
            {
                errorMessage = getString(R.string.TG_Common_Data_NetworkProfileErrorMessage);
            } else
            {
                errorMessage = getString(R.string.TG_Common_Data_NetworkErrorMessage);
            }

            dismissProgress();
            showDialog(errorMessage, null, DialogType.ERROR);
        }

        @Override
        public void onLoginResult(LoginRequests.LoginResult loginResult)
        {
            if(loginResult.result == 1)
            {
                AnalyticsHelper.logMessageEvent("綁定成功", "MobileBind_Success");
                ModelHelper.setInt(GlobalModel.ProfileKeys.loginSource, 1);
                ModelHelper.setCurrentId(Integer.parseInt(loginResult.imAccount));
                ModelHelper.setString(GlobalModel.CacheKeys.code, loginResult.code);
                ModelHelper.setString(GlobalModel.XmppKeys.account, loginResult.imAccount);
                ModelHelper.setString(GlobalModel.XmppKeys.password, loginResult.imPassword);
                ModelHelper.setString(GlobalModel.ProfileKeys.account, accountEdit.getText().toString());
                // Unlike registerCallback, which always stores true, the mobile-auth flag here
                // follows isVerified: 0 stores false, any other value stores true.
                ModelHelper.setBoolean(GlobalModel.ProfileKeys.isAuthMobile, loginResult.isVerified != 0);

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(accountEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                Intent intent = new Intent(ProfileActivity.this, InitializeActivity.class);
                // registerDone stays false on this path, so onActivityResult skips the
                // registration analytics. Progress stays shown until onActivityResult dismisses
                // it.
                startActivityForResult(intent, registerRequestCode);

            } else if(loginResult.result == 7
                    || (loginResult.result == 19))
            {
                // Progress is not dismissed here. Cancel dismisses it, while confirm leaves it up
                // for the relogin attempt.
                showDialog(loginResult.resultMessage, null, DialogType.OTHER_DEVICE_LOGIN);
            } else if (loginResult.result == 39)
            {
                // Finishing hands control to the password-change screen, so this form is not left
                // on the back stack.
                Intent intent = new Intent(ProfileActivity.this, ForceChangePasswordActivity.class);
                intent.putExtra("account", accountEdit.getText().toString());
                intent.putExtra("password", passwordEdit.getText().toString());
                startActivity(intent);
                finish();
            }
            else
            {
                ErrorMessages.logClearCode("10","執行登入回應失敗 [非 成功/後踢前/修改密碼 回應] " + ErrorMessages.getErrorMessage(loginResult.result));
                // Clears the cached session code to null before showing the failure, whose ERROR
                // dialog then leaves to PreloadActivity.
                ModelHelper.setString(GlobalModel.CacheKeys.code, null);

                dismissProgress();
                showDialog(loginResult.resultMessage, null, DialogType.ERROR);
            }
        }

        @Override
        public void onWebsiteReady() {

        }

        @Override
        public void onDecryptedResponse(String decryptedContent)
        {

        }
    };

    /**
     * Reply to the AppReloginCommand started by confirming the OTHER_DEVICE_LOGIN dialog. Its
     * error check matches only the unresolved-host prefix, narrower than the "java.net." prefix
     * used by the other callbacks.
     */
    private AppReloginCommand.ReloginListener reLoginCallback = new AppReloginCommand.ReloginListener() {

        @Override
        public void onError(String error) {
            AppLogger.error("receive relogin response Error:\n" + error);
            String errorMessage;
            if(error.startsWith("java.net.UnknownHostException: Unable to resolve host") ||
                    NetworkConnectivityReceiver.isNetworkConnected(ProfileActivity.this))
            {
                errorMessage = getString(R.string.TG_Common_Data_NetworkProfileErrorMessage);
            } else
            {
                errorMessage = getString(R.string.TG_Common_Data_NetworkErrorMessage);
            }

            dismissProgress();
            showDialog(errorMessage, null, DialogType.ERROR);
        }

        @Override
        public void onReloginResult(LoginRequests.LoginResult reloginResult) {
            // On success it stores the same session values as loginCallback and logs login events
            // before starting InitializeActivity.
            if (reloginResult.result == 1)
            {
                AnalyticsHelper.logMessageEvent("登入成功(ReLogin)", "Login_Success");
                AnalyticsHelper.logEvent("sgt.o8app.ui.PreloadActivity", "login_uid_state_success");
                AppsFlyerHelper.logEventWithParam(ProfileActivity.this, "marketing_login_not_first_time", "established_uid", "success");

                ModelHelper.setInt(GlobalModel.ProfileKeys.loginSource, 1);
                ModelHelper.setCurrentId(Integer.parseInt(reloginResult.imAccount));
                ModelHelper.setString(GlobalModel.CacheKeys.code, reloginResult.code);
                ModelHelper.setString(GlobalModel.XmppKeys.account, reloginResult.imAccount);
                ModelHelper.setString(GlobalModel.XmppKeys.password, reloginResult.imPassword);
                ModelHelper.setString(GlobalModel.ProfileKeys.account, accountEdit.getText().toString());
                ModelHelper.setBoolean(GlobalModel.ProfileKeys.isAuthMobile, reloginResult.isVerified != 0);

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(accountEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                Intent intent = new Intent(ProfileActivity.this, InitializeActivity.class);
                startActivityForResult(intent, registerRequestCode);
            }
            else
            {
                // Any non-1 relogin result clears the cached code and shows an ERROR dialog.
                ErrorMessages.logClearCode("11", "執行登入時回應後踢前，執行重登但回應失敗");
                ModelHelper.setString(GlobalModel.CacheKeys.code, null);

                dismissProgress();
                showDialog(reloginResult.resultMessage, null, DialogType.ERROR);
            }
        }

        @Override
        public void onDecrypted(String decryptedContent)
        {

        }
    };

    /**
     * Must run after isRegister is read in onInitialize, because the guest check below depends on
     * it. The clear buttons start with no image and no listener until inputWatcher sees text.
     */
    private void initViews()
    {   //passwordEdit
        passwordEdit = findViewById(R.id.et_password);
        passwordEdit.addTextChangedListener(inputWatcher);
        confirmPasswordEdit = findViewById(R.id.et_confirm_password);
        confirmPasswordEdit.addTextChangedListener(inputWatcher);
        passwordClearButton = findViewById(R.id.iv_password_clear_button);
        passwordClearButton.setImageDrawable(null);
        confirmClearButton = findViewById(R.id.iv_confirm_password_clear_button);
        confirmClearButton.setImageDrawable(null);
        //accountErrorLayout
        accountErrorLayout = findViewById(R.id.register_input_account_error_layout);
        accountErrorLayout.setVisibility(View.INVISIBLE);
        //accountErrorText
        accountErrorText = findViewById(R.id.register_input_account_error_text_view);
        accountErrorText.setText("");
        passwordErrorLayout = findViewById(R.id.register_input_password_error_layout);
        passwordErrorLayout.setVisibility(View.INVISIBLE);
        //passwordErrorText
        passwordErrorText = findViewById(R.id.register_input_password_error_text_view);
        passwordErrorText.setText("");
        confirmErrorLayout = findViewById(R.id.register_input_confirm_error_layout);
        confirmErrorLayout.setVisibility(View.INVISIBLE);
        //confirmErrorText
        confirmErrorText = findViewById(R.id.register_input_confirm_error_text_view);
        confirmErrorText.setText("");

        accountLayout = findViewById(R.id.register_input_account_layout);
        accountTitle = findViewById(R.id.register_input_account_title);
        accountText = findViewById(R.id.register_input_account_text_view);
        // Guest-binding mode shows the stored guest account read-only and hides the guest hint.
        // Otherwise the read-only row is removed with GONE, so it takes no space, and the title
        // asks for an account.
        if(ModelHelper.getString(GlobalModel.ProfileKeys.account).contains("@guest") && !isRegister)//guest帳號
        {
            ((TextView)findViewById(R.id.guest_hint_text_view)).setVisibility(View.INVISIBLE);
            accountText.setText(ModelHelper.getString(GlobalModel.ProfileKeys.account));
        } else
        {
            accountLayout.setVisibility(View.GONE);
            accountTitle.setText(R.string.VC_Register_InputAccount);
        }
        accountEdit = findViewById(R.id.et_input_account);
        accountEdit.addTextChangedListener(inputWatcher);

        callLink = findViewById(R.id.register_to_customer_service_layout);
        // Underlines and smooths the customer-service link text by setting flags on its Paint.
        callLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //底線
        callLink.getPaint().setAntiAlias(true); //平滑
        callLink.setOnClickListener(clickListener);

    }

    /**
     * Accepts six or more characters with at least one ASCII letter. For example, "12345a" passes,
     * while "123456" and "abc" fail. The error text is written only on failure; the caller clears
     * it on success.
     */
    private boolean isAccountValid()
    {
        String loginAccount = accountEdit.getText().toString();
        if (loginAccount.length() < 6
                || !containsLetter(loginAccount))
        {
            accountErrorText.setText(R.string.VC_Chat_AccountWrongFormatHint);
            return false;
        }

        return true;
    }

    /**
     * Checks run in order and the first failure sets its message. The password must have at least
     * 6 characters and an ASCII letter, must not contain the phone number or (in account mode) the
     * typed account, and must have at least four distinct characters. For example, "aaaa11" passes
     * the first two checks but has only 2 distinct characters.
     */
    private boolean isPasswordValid()
    {
        String loginAccount = accountEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        if(password.length() < 6)
        {
            passwordErrorText.setText(R.string.VC_Register_Tips_Error_Short);
            return false;
        }

        if(!containsLetter(password))
        {
            passwordErrorText.setText(R.string.VC_Register_Tips_Error_Letter);
            return false;
        }

        // The account is compared only in account mode. For example, account "abc123" rejects
        // password "xabc123y", but in phone mode the same password is allowed unless it contains
        // phoneNumber.
        if(containsText(password, phoneNumber) || (containsText(password, loginAccount) && !usePhoneAccount))
        {
            passwordErrorText.setText(R.string.VC_Register_Tips_Error_SamePassword);
            return false;
        }

        if(!hasFourDistinctChars(password))
        {
            passwordErrorText.setText(R.string.VC_Register_Tips_Error_Unique);
            return false;
        }

        return true;
    }

    /**
     * Called when InitializeActivity returns a non-OK result. It resets the whole model, clears
     * the cached code and sends a logout with no listener, so the reply is not handled here.
     */
    private void forceLogout()
    {
        ErrorReporter.setCustomKey2("ModelReset","ProfileActivity");
        ModelHelper.resetModel();

        ErrorMessages.logClearCode("08","初始化頁回來回應失敗，所以自動執行登出");
        ModelHelper.setString(GlobalModel.CacheKeys.code,null);
        DoLogoutRequest request = new DoLogoutRequest();
        request.send();
    }

    /**
     * Matches ASCII letters only, so a string made of digits and non-Latin characters counts as
     * having no letter.
     */
    private boolean containsLetter(String content)
    {
        Pattern pattern = Pattern.compile("[a-zA-Z]");
        return pattern.matcher(content).find();
    }

    /**
     * The empty check matters because String.indexOf of "" returns 0. Without it, an empty account
     * or phone number would match, and reject, every password.
     */
    private boolean containsText(String content, String text)
    {
        if(text == null || text.length() == 0)
        {
            return false;
        }

        return (content.indexOf(text) >= 0);
    }

    /**
     * Submit starts disabled and has no listener until updateSubmitState enables it. The title-bar
     * back button is routed to clickListener, which shows the EXIT dialog.
     */
    private void setupRegisterPage()
    {
        setTitle(R.string.VC_Account_AddTitle);
        trackScreenDelayed("register_step2_page", true);
        setBackListener(clickListener);
        setRightText(R.string.VC_Common_Register);
        setRightEnabled(false);
    }

    /**
     * Lowercases with the default locale, then collects distinct characters until it finds four.
     * It needs a non-empty string because charAt(0) would throw; callers reach it only after the
     * length check of 6. For example, "AaBb12" becomes "aabb12" and gives a, b, 1, 2, so it
     * returns true. "abab1a" gives only a, b, 1, so it returns false.
     */
    private boolean hasFourDistinctChars(String content)
    {
        content = content.toLowerCase(Locale.getDefault());

        // Four slots are enough because the loop breaks as soon as the fourth distinct character
        // is stored, so the index never goes past 3.
        int[] charHistoryArray = new int[4];
        int startIndex = 0;
        charHistoryArray[startIndex] = content.charAt(startIndex);

        int matchedSize = 1;
        for(int i = 1 ; i < content.length() ; i++)
        {
            boolean matched = false;

            for(int j = 0 ; j < matchedSize ; j++)
            {
                if(content.charAt(i) == charHistoryArray[j])
                {
                    matched = true;

                    break;
                }
            }

            if(!matched)
            {
                charHistoryArray[matchedSize] = content.charAt(i);
                matchedSize++;

                if(matchedSize == 4)
                {
                    break;
                }
            }
        }

        if(matchedSize == 4)
        {
            return true;
        }else
        {
            return false;
        }
    }

    /**
     * Removing the listener along with disabling the button means a disabled submit button can
     * never start a request.
     */
    private void updateSubmitState()
    {
        if (accountValid && passwordValid && confirmValid)
        {
            setRightEnabled(true);
            setRightListener(clickListener);
        }
        else
        {
            setRightEnabled(false);
            setRightListener(null);
        }
    }

    /**
     * Exact, case-sensitive comparison. Two empty strings would match, but inputWatcher calls this
     * only when the confirmation field has text.
     */
    private boolean passwordsMatch()
    {
        String password = passwordEdit.getText().toString();
        String confirmedPassword = confirmPasswordEdit.getText().toString();

        return confirmedPassword.equals(password);
    }

    /**
     * Leaves this screen for LaunchActivity.
     */
    @Override
    protected void finishActivity() {
        Intent intent = new Intent(ProfileActivity.this, LaunchActivity.class);
        startActivity(intent);
        finish();
        getPageName();
    }


    /**
     * The extras must be read before initViews, because isRegister selects the guest layout there.
     * setupRegisterPage runs first so the submit button starts disabled.
     */
    @Override
    protected void onInitialize()
    {
        Intent intent = getIntent();
        phoneNumber = intent.getStringExtra("phone_number");
        deviceUuid =  intent.getStringExtra("device_UUID");
        isRegister = intent.getBooleanExtra("is_register", false);
        setupRegisterPage();
        initViews();
    }

    @Override
    protected void onCustomAction(String msg) {
    }

    /**
     * Returns true when no character falls outside ASCII digits and letters, so an empty string
     * also returns true.
     */
    public boolean isAlphanumeric(String str) {
        Pattern pattern = Pattern.compile("[^0-9a-zA-Z]");
        return !pattern.matcher(str).find();
    }

    @Override
    protected String getPageName()
    {
        return this.getClass().getName();
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.register_step2_input_account;
    }

    /**
     * Does nothing if the activity is finishing. Otherwise it records the type for dialogListener
     * and builds the matching layout: EXIT and OTHER_DEVICE_LOGIN get two buttons, and the error
     * types get one.
     */
    public void showDialog(String desc, String providerName, DialogType type)
    {
        if (isFinishing()) return;
        dialogType = type;
        Dialog dialog = null;
        CommonDialog cdialog = null;
        switch (type)
        {
            case EXIT:
                cdialog = createCommonDialog(ProfileActivity.this, CommonDialog.Style.SINGLE);
                cdialog.setTitleHtml(desc);
                cdialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                cdialog.setCancelButtonStyle(R.drawable.of_button_gray_short, R.drawable.cancelbtn);
                cdialog.setConfirmButtonStyle(R.drawable.o8_button_gradient_short, R.drawable.unionsbtn_hl);
                cdialog.setButtonListener(dialogListener);
                dialog = cdialog;
                break;

            case OTHER_DEVICE_LOGIN:
                cdialog = createCommonDialog(ProfileActivity.this, CommonDialog.Style.SINGLE);
                cdialog.setTitleHtml(desc);
                cdialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                cdialog.setConfirmButtonStyle(R.drawable.o8_button_gradient_middle, R.drawable.unionsbtn_hl);
                cdialog.setCancelButtonStyle(R.drawable.of_button_gray, R.drawable.cancelbtn);
                cdialog.setButtonListener(dialogListener);
                dialog = cdialog;
                cdialog.show();
                break;

            case REGISTER_ERROR:
            case PASSWORD_ERROR:
            case ERROR:
                cdialog = createCommonDialog(ProfileActivity.this, CommonDialog.Style.SINGLE);
                cdialog.setTitleHtml(desc);
                cdialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                cdialog.setSingleButtonStyle(R.drawable.o8_button_gradient_middle, R.drawable.unionsbtn_hl);
                cdialog.setButtonListener(dialogListener);
                dialog = cdialog;
                break;

            default:
                break;
        }

        if(dialog != null)
        {   dialog.show();
        }
    }

    /**
     * Shared by every dialog built in showDialog. Each handler dismisses first, then acts on the
     * dialogType recorded when the dialog was shown.
     */
    private CommonDialog.NoOpButtonListener dialogListener = new CommonDialog.NoOpButtonListener()
    {
        @Override
        public void onCancelClick()
        {
            dismissDialog();
            // Cancel on ERROR or EXIT sets the cached code to an empty string and leaves for
            // PreloadActivity with "is_need_logout". Cancel on OTHER_DEVICE_LOGIN instead sets it
            // to null, dismisses progress and keeps the user on this form.
            if(dialogType == DialogType.ERROR || dialogType == DialogType.EXIT)
            {
                ModelHelper.setString(GlobalModel.CacheKeys.code, "");
            }

            if(ProfileActivity.this.dialogType == DialogType.ERROR
                    || ProfileActivity.this.dialogType == DialogType.EXIT)
            {
                Intent intent = new Intent(ProfileActivity.this, PreloadActivity.class);
                intent.putExtra("is_need_logout", true);
                startActivity(intent);
                finish();
            }else if(dialogType == DialogType.OTHER_DEVICE_LOGIN)
            {
                ErrorMessages.logClearCode("09","執行登入時回應後踢前，點擊取消按鈕不重登");
                ModelHelper.setString(GlobalModel.CacheKeys.code, null);

                dismissProgress();
            }
        }

        @Override
        public void onConfirmClick()
        {
            dismissDialog();
            // Only OTHER_DEVICE_LOGIN acts on confirm, by running AppReloginCommand, whose reply
            // goes to reLoginCallback. For EXIT, confirm just dismisses, so the user stays.
            if(dialogType == DialogType.OTHER_DEVICE_LOGIN) // relogin
            {
                AppReloginCommand command = new AppReloginCommand(reLoginCallback);
                command.execute();
            }
        }

        @Override
        public void onSingleClick()
        {
            // For ERROR, the single button leaves for PreloadActivity with a logout request,
            // without touching the cached code. REGISTER_ERROR and PASSWORD_ERROR only dismiss.
            dismissDialog();
            if(ProfileActivity.this.dialogType == DialogType.ERROR
                    || ProfileActivity.this.dialogType == DialogType.EXIT)
            {
                Intent intent = new Intent(ProfileActivity.this, PreloadActivity.class);
                intent.putExtra("is_need_logout", true);
                startActivity(intent);
                finish();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns early when isRecycled() reports true, so nothing below touches the screen.
        if(isRecycled()) return;

        if(requestCode == registerRequestCode)
        {
            dismissProgress();

            // RESULT_OK continues to RosterImportActivity, passing isRegister, and closes this
            // form. Any other result forces a logout and shows an ERROR dialog, whose button then
            // leads to PreloadActivity.
            if (resultCode == RESULT_OK)
            {
                if (registerDone)
                {
                    AppsFlyerHelper.logRegister(ProfileActivity.this);
                    AppsFlyerHelper.logNewRegister(this);
                    AnalyticsHelper.logMessageEvent("註冊成功", "Register_Done");
                    AppsFlyerHelper.logEventWithParam(ProfileActivity.this, "marketing_login_is_first_time", "new_uid", "success");

                    if (isRegister)
                    {
                        AnalyticsHelper.logEvent(sgt.o8app.ui.PreloadActivity.class.getName(), "Register_Click_NextFreind");
                    } else
                    {
                        AnalyticsHelper.logEvent(sgt.o8app.ui.PreloadActivity.class.getName(), "BindMobile_Click_NextFreind");
                    }
                }

                Intent intent = new Intent(this, RosterImportActivity.class);
                intent.putExtra("isRegister",isRegister);
                startActivity(intent);
                finish();
            } else
            {
                forceLogout();

                if(data != null)
                {
                    // Shows the "error_message" extra returned by InitializeActivity; when no data
                    // intent comes back, a generic exception string is shown instead.
                    showDialog(data.getStringExtra("error_message"), null, DialogType.ERROR);
                }else
                {
                    showDialog(getString(R.string.VC_General_ThrowException), null, DialogType.ERROR);
                }
            }

        } else
        {
            // Results for request codes other than 999 are forwarded to the shared
            // ActivityResultRouter.
            ActivityResultRouter.RouterHolder.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event)
    {
        // The back key shows the EXIT dialog and does not call super, so the default back handling
        // never closes the screen directly.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK)
        {
            showDialog(getString(R.string.VC_Common_AskExit), null, DialogType.EXIT);
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Polls every 100 ms, reposting itself while NewMainActivity exists and is running. Once it
     * stops, it signs in again with the typed credentials through LoginCommand, and loginCallback
     * handles the reply.
     */
    private Runnable logoutRetryRunnable = new Runnable() {
        @Override
        public void run()
        {
        if(NewMainActivity.getInstance() != null && NewMainActivity.isRunning)
        {
            handler.postDelayed(logoutRetryRunnable, 100);
        } else
        {
            LoginCommand command = new LoginCommand(loginCallback);
            command.setParameter(
                    accountEdit.getText().toString(),
                    passwordEdit.getText().toString(),
                    1, MyApp.getDeviceUniqueId(),
                    AppConfig.getLabel(),
                    AppConfig.readHostname(),
                    AnalyticsHelper.getFirebaseInstanceId(),
                    MyApp.getSerialNumber(), MyApp.getDeviceUniqueId());

            command.execute();
        }
        }
    };
}
