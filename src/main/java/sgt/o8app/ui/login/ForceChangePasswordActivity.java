/*
 * Runs a forced password change and then logs in automatically. The activity reads the account
 * from its intent, plus an optional "code" reset token. Without a token it also reads the previous
 * password. One TextWatcher, shared by all four inputs, recomputes the validity flags after every
 * edit, and from them enables the send-code button and the title-bar submit button. Sending a code
 * locks the password fields and starts a 60-second Handler countdown before a resend is allowed.
 * Submitting calls ChangePasswordSubmitCommand; on success it logs in with the new password,
 * stores the session in ModelHelper and opens InitializeActivity for result 999, whose outcome
 * picks the next screen. Every dialog records its DialogType in a field that the shared dialog
 * listener reads when a button is pressed.
 */
package sgt.o8app.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.BaseActivity;

import app.reporting.ErrorReporter;

import app.util.AppLogger;
import app.util.CommonUtils;

import app.webapi.LoginRequests;

import com.pelvitix.laozi.MyApp;
import com.pelvitix.laozi.R;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.AppsFlyerHelper;
import sgt.o8app.main.BitFlags;
import sgt.o8app.receivers.NetworkConnectivityReceiver;
import sgt.o8app.ui.InitializeActivity;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.PreloadActivity;
import sgt.o8app.ui.common.CommonDialog;
import sgt.o8app.ui.common.CustomButton;
import sgt.o8app.ui.common.ReelGameWebViewActivity;
import sgt.o8app.ui.teach.TeachingActivity;
import sgt.utils.website.command.AppReloginCommand;
import sgt.utils.website.command.ChangePasswordSendVerifyCommand;
import sgt.utils.website.command.ChangePasswordSubmitCommand;
import sgt.utils.website.command.LoginCommand;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.DoLogoutRequest;

public class ForceChangePasswordActivity extends BaseActivity {

    /**
     * Selects both the dialog layout in showDialog and the reaction in dialogListener: FINISH and
     * ERROR show one button, while OTHER_DEVICE_LOGIN shows OK and cancel.
     */
    private enum DialogType {
        FINISH,
        ERROR,
        OTHER_DEVICE_LOGIN
    }

    private TextView accountText = null;
    private EditText oldPasswordEdit = null;
    private EditText newPasswordEdit = null;
    private EditText confirmPasswordEdit = null;
    private EditText verificationCodeEdit = null;

    private ImageView clearOldButton = null;
    private ImageView clearNewButton = null;
    private ImageView clearConfirmButton = null;
    private ImageView clearCodeButton = null;

    private RelativeLayout oldPasswordHintLayout = null;
    private RelativeLayout newPasswordHintLayout = null;
    private RelativeLayout confirmPasswordHintLayout = null;
    private CustomButton sendCodeButton = null;
    private TextView oldPasswordError = null;
    private TextView newPasswordError = null;
    private TextView confirmPasswordError = null;

    /**
     * Overwritten by every showDialog call and read later by dialogListener; the FINISH default
     * makes a single-button dialog return to PreloadActivity.
     */
    private DialogType dialogType = DialogType.FINISH;
    /**
     * Becomes true the first time the old-password field loses focus; from then on the watcher
     * accepts that field's text even while another field has focus.
     */
    private boolean oldPasswordUnfocused = false;

    /**
     * Rewritten by the watcher on each edit; the three password flags gate the send-code button,
     * and all four flags gate submission.
     */
    private boolean oldPasswordValid = false;
    private boolean newPasswordValid = false;
    private boolean confirmPasswordValid = false;
    private boolean codeFilled = false;
    /**
     * These flags keep an empty field from showing its error until the user has typed into it at
     * least once.
     */
    private boolean newPasswordTouched = false;
    private boolean confirmPasswordTouched = false;

    /**
     * Seconds left in the current resend countdown; shown on the button, decremented once per tick
     * and reset to 60 when it reaches zero.
     */
    private int countdownSeconds = 60;
    /**
     * Decremented at the end of each countdown; once it reaches zero the send button stays
     * disabled. Starting at 99, the button is re-enabled 98 times, allowing 99 sends in total.
     */
    private int remainingResends = 99;
    /**
     * The no-argument Handler binds to the creating thread's Looper, which is the UI thread here,
     * so countdownRunnable may update views directly.
     */
    private Handler handler = new Handler();
    /**
     * The countdown keeps ticking only while both flags are true; verifyCallback sets them
     * together just before the first tick.
     */
    private boolean countdownRunning = false;
    private boolean countdownActive = false;
    /**
     * Reset token from the intent; when it is non-empty, both commands receive it instead of the
     * account along with a true flag, and the old password is not prefilled.
     */
    private String resetCode = null;
    /**
     * When true, the single button of any later dialog returns to PreloadActivity; this class only
     * ever sets it to true.
     */
    private boolean exitOnDialogDismiss = false;

    @Override
    protected void onInitialize() {
        // getStringExtra returns null when the extra is absent, and the later checks treat null
        // like an empty token. This must run before initViews, which reads resetCode to decide on
        // the prefill.
        resetCode = getIntent().getStringExtra("code");
        setupTitleBar();
        initViews();
    }

    @Override
    protected void onReleaseResources() {
        // Removes any queued countdown tick so the runnable cannot update sendCodeButton after
        // resources are released.
        handler.removeCallbacks(countdownRunnable);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_force_change_password;
    }

    @Override
    protected String getPageName() {
        return getClass().getName();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the base class reports that website initialisation is needed, the result is ignored
        // here.
        if (isWebsiteInitNeeded()) {
            return;
        }

        // 999 is the request code used by both loginCallback and reloginCallback when they start
        // InitializeActivity.
        if (requestCode == 999) {
            dismissProgress();
            if (resultCode == RESULT_OK) {
                AnalyticsHelper.logMessageEvent("\u521d\u59cb\u5316\u6210\u529f(Force)", "Initial_Success");
                Intent intent;
                // Bit 16 takes priority over bits 0 and 1; a flag with bits 0 and 16 both set
                // opens TeachingActivity, not the reel game page.
                long webLoginEventFlag = ModelHelper.getLong(GlobalModel.ProfileKeys.webLoginEventFlag);
                if (BitFlags.hasBit16(webLoginEventFlag)) {
                    intent = new Intent(ForceChangePasswordActivity.this, TeachingActivity.class);
                } else if (BitFlags.hasBit0(webLoginEventFlag) || BitFlags.hasBit1(webLoginEventFlag)) {
                    intent = new Intent(ForceChangePasswordActivity.this, ReelGameWebViewActivity.class);
                } else {
                    intent = new Intent(ForceChangePasswordActivity.this, NewMainActivity.class);
                    // The two flags are distinct single bits, so adding them gives the same value
                    // as OR-ing them.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                            + Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                }
                startActivity(intent);
                finish();
            } else {
                AnalyticsHelper.logMessageEvent("\u521d\u59cb\u5316\u5931\u6557(Force)", "Initial_Fail");
                // A failed initialisation resets the session model and sends a logout;
                // exitOnDialogDismiss then makes the error dialog's button leave for
                // PreloadActivity.
                resetModel();
                exitOnDialogDismiss = true;
                // Uses the error_message extra when result data exists, otherwise a fixed string.
                if (data != null) {
                    showDialog(data.getStringExtra("error_message"), null, DialogType.ERROR);
                } else {
                    showDialog(getString(R.string.ms7512), null, DialogType.ERROR);
                }
            }
        }
    }

    private void initViews() {
        accountText = (TextView) findViewById(R.id.accountText);
        accountText.setText(getIntent().getStringExtra("account"));

        oldPasswordEdit = (EditText) findViewById(R.id.oldPasswordEdit);
        // Only the plain account flow prefills the old password. The text is set before the
        // watcher is attached, so the prefill does not run validation.
        if (resetCode == null || resetCode.length() == 0) {
            oldPasswordEdit.setText(getIntent().getStringExtra("password"));
        }
        oldPasswordEdit.requestFocus();
        oldPasswordEdit.addTextChangedListener(textWatcher);
        // Losing focus clears the old-password hint and sets oldPasswordValid; the clear icon and
        // its listener appear only when the field has text.
        oldPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    oldPasswordUnfocused = true;
                    if (oldPasswordEdit.getText().toString().length() > 0) {
                        clearOldButton.setImageResource(R.drawable.btn_agree_confirm_popup_btn_close_n_01_n);
                        clearOldButton.setOnClickListener(clickListener);
                    } else {
                        clearOldButton.setOnClickListener(null);
                        clearOldButton.setImageDrawable(null);
                    }

                    oldPasswordError.setText("");
                    oldPasswordHintLayout.setVisibility(View.INVISIBLE);
                    oldPasswordValid = true;
                }
            }
        });
        newPasswordEdit = (EditText) findViewById(R.id.newPasswordEdit);
        newPasswordEdit.addTextChangedListener(textWatcher);
        confirmPasswordEdit = (EditText) findViewById(R.id.confirmPasswordEdit);
        confirmPasswordEdit.addTextChangedListener(textWatcher);
        verificationCodeEdit = (EditText) findViewById(R.id.verificationCodeEdit);
        verificationCodeEdit.addTextChangedListener(textWatcher);

        clearOldButton = (ImageView) findViewById(R.id.clearOldButton);
        // At startup the clear icon mirrors the prefilled text: icon and listener when text
        // exists, neither when the field is empty.
        if (oldPasswordEdit.getText().toString().length() > 0) {
            clearOldButton.setImageResource(R.drawable.btn_agree_confirm_popup_btn_close_n_01_n);
            clearOldButton.setOnClickListener(clickListener);
        } else {
            clearOldButton.setOnClickListener(null);
            clearOldButton.setImageDrawable(null);
        }
        // These clear buttons start with no image even though a listener is set; the watcher
        // replaces or removes both on the first edit.
        clearNewButton = (ImageView) findViewById(R.id.clearNewButton);
        clearNewButton.setOnClickListener(clickListener);
        clearNewButton.setImageDrawable(null);
        clearConfirmButton = (ImageView) findViewById(R.id.clearConfirmButton);
        clearConfirmButton.setOnClickListener(clickListener);
        clearConfirmButton.setImageDrawable(null);
        clearCodeButton = (ImageView) findViewById(R.id.clearCodeButton);
        clearCodeButton.setOnClickListener(clickListener);
        clearCodeButton.setImageDrawable(null);

        oldPasswordHintLayout = (RelativeLayout) findViewById(R.id.oldPasswordHintLayout);
        oldPasswordHintLayout.setVisibility(View.INVISIBLE);
        oldPasswordError = (TextView) findViewById(R.id.oldPasswordError);
        // Error texts are preset but their hint layouts are hidden, so nothing shows until the
        // watcher makes a layout visible.
        oldPasswordError.setText(R.string.ms7509);
        newPasswordHintLayout = (RelativeLayout) findViewById(R.id.newPasswordHintLayout);
        newPasswordHintLayout.setVisibility(View.INVISIBLE);
        newPasswordError = (TextView) findViewById(R.id.newPasswordError);
        newPasswordError.setText(R.string.ms7509);
        confirmPasswordHintLayout = (RelativeLayout) findViewById(R.id.confirmPasswordHintLayout);
        confirmPasswordHintLayout.setVisibility(View.INVISIBLE);
        confirmPasswordError = (TextView) findViewById(R.id.confirmPasswordError);
        confirmPasswordError.setText(R.string.ms7502);

        sendCodeButton = (CustomButton) findViewById(R.id.sendCodeButton);
        sendCodeButton.setOnClickListener(clickListener);
        // Stays disabled until updateSendButtonState sees all three passwords valid.
        sendCodeButton.setEnabled(false);
    }

    /**
     * Every change in any field re-evaluates all fields, so editing one can change another's
     * error. For example, changing the old password to equal the new one shows ms7508 under the
     * new-password field.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            // The old password counts as valid when it is non-empty and the field either has focus
            // or has been left once; otherwise its hint shows and its clear icon is removed.
            if ((oldPasswordUnfocused || oldPasswordEdit.hasFocus()) && oldPasswordEdit.getText().toString().length() > 0) {
                oldPasswordValid = false;
                clearOldButton.setImageResource(R.drawable.btn_agree_confirm_popup_btn_close_n_01_n);
                clearOldButton.setOnClickListener(clickListener);
                oldPasswordError.setText("");
                oldPasswordHintLayout.setVisibility(View.INVISIBLE);
                oldPasswordValid = true;
            } else {
                oldPasswordHintLayout.setVisibility(View.VISIBLE);
                oldPasswordError.setText(R.string.ms7509);
                oldPasswordValid = false;
                clearOldButton.setImageDrawable(null);
                clearOldButton.setOnClickListener(null);
            }

            // A non-empty new password is first compared with the old one. Only a different value
            // goes through validateNewPassword, which also writes the message of the failed rule.
            if (newPasswordEdit.getText().toString().length() > 0) {
                // Typing a new password while the old one is empty brings up the old-password
                // hint.
                if (oldPasswordEdit.getText().toString().length() == 0) {
                    oldPasswordHintLayout.setVisibility(View.VISIBLE);
                    oldPasswordError.setText(R.string.ms7509);
                }
                if (newPasswordEdit.getText().toString().equals(oldPasswordEdit.getText().toString())) {
                    newPasswordHintLayout.setVisibility(View.VISIBLE);
                    newPasswordError.setText(R.string.ms7508);
                    newPasswordValid = false;
                } else {
                    // The field is marked touched only when the new password differs from the old
                    // one.
                    newPasswordTouched = true;
                    newPasswordValid = false;
                    clearNewButton.setImageResource(R.drawable.btn_agree_confirm_popup_btn_close_n_01_n);
                    clearNewButton.setOnClickListener(clickListener);
                    if (validateNewPassword(newPasswordEdit.getText().toString(), newPasswordError)) {
                        newPasswordError.setText("");
                        newPasswordHintLayout.setVisibility(View.INVISIBLE);
                        newPasswordValid = true;
                    } else {
                        newPasswordHintLayout.setVisibility(View.VISIBLE);
                        newPasswordValid = false;
                    }
                }
            } else {
                // Emptying the new password shows the empty-field message only if the field was
                // touched before.
                if (newPasswordTouched) {
                    newPasswordHintLayout.setVisibility(View.VISIBLE);
                    newPasswordError.setText(R.string.ms7509);
                }
                newPasswordValid = false;
                clearNewButton.setImageDrawable(null);
                clearNewButton.setOnClickListener(null);
            }

            // Matching is checked against the current new password on every pass, so editing the
            // new password afterwards can invalidate an earlier match.
            if (confirmPasswordEdit.getText().toString().length() > 0) {
                confirmPasswordTouched = true;
                confirmPasswordValid = false;
                clearConfirmButton.setImageResource(R.drawable.btn_agree_confirm_popup_btn_close_n_01_n);
                clearConfirmButton.setOnClickListener(clickListener);
                if (isConfirmMatching()) {
                    confirmPasswordHintLayout.setVisibility(View.INVISIBLE);
                    confirmPasswordError.setText("");
                    confirmPasswordValid = true;
                } else {
                    confirmPasswordHintLayout.setVisibility(View.VISIBLE);
                    confirmPasswordError.setText(R.string.ms7503);
                    confirmPasswordValid = false;
                }
            } else {
                // For the confirmation this branch changes the error text's visibility rather than
                // the hint layout's.
                if (confirmPasswordTouched) {
                    confirmPasswordError.setVisibility(View.VISIBLE);
                    confirmPasswordError.setText(R.string.ms7502);
                }
                confirmPasswordValid = false;
                clearConfirmButton.setImageDrawable(null);
                clearConfirmButton.setOnClickListener(null);
            }

            // The verification code is only checked for non-empty text here.
            if (verificationCodeEdit.getText().toString().length() > 0) {
                clearCodeButton.setImageResource(R.drawable.btn_agree_confirm_popup_btn_close_n_01_n);
                clearCodeButton.setOnClickListener(clickListener);
                codeFilled = true;
            } else {
                codeFilled = false;
                clearCodeButton.setImageDrawable(null);
                clearCodeButton.setOnClickListener(null);
            }

            // Both updates run after every flag is recomputed, so the buttons reflect this pass's
            // results.
            updateSubmitState();
            updateSendButtonState();
        }
    };

    /**
     * Submission also needs the code; disabling removes the listener as well, so a tap does
     * nothing.
     */
    private void updateSubmitState() {
        if (oldPasswordValid && newPasswordValid && confirmPasswordValid && codeFilled) {
            setRightEnabled(true);
            setRightListener(clickListener);
        } else {
            setRightEnabled(false);
            setRightListener(null);
        }
    }

    private void updateSendButtonState() {
        if (oldPasswordValid && newPasswordValid && confirmPasswordValid) {
            sendCodeButton.setEnabled(true);
        } else {
            sendCodeButton.setEnabled(false);
        }
    }

    /**
     * Rules are tried in order, and the first failure writes its message into textView and returns
     * false. The rules are: fewer than 6 characters (ms7511), no ASCII letter (ms7505), contains
     * the displayed account (ms7504), fewer than 4 distinct characters (ms7510). For example,
     * "abc12" fails on length and "123456" fails the letter rule. The length rule also guarantees
     * hasEnoughDistinctChars never receives an empty string.
     */
    private boolean validateNewPassword(String password, TextView textView) {
        if (password.length() < 6) {
            textView.setText(R.string.ms7511);
            return false;
        }
        if (!containsLetter(password)) {
            textView.setText(R.string.ms7505);
            return false;
        }
        if (containsAccount(password, accountText.getText().toString())) {
            textView.setText(R.string.ms7504);
            return false;
        }
        if (!hasEnoughDistinctChars(password)) {
            textView.setText(R.string.ms7510);
            return false;
        }
        return true;
    }

    /**
     * Exact, case-sensitive comparison; the watcher calls it only when the confirmation is
     * non-empty.
     */
    private boolean isConfirmMatching() {
        String newPassword = newPasswordEdit.getText().toString();
        return confirmPasswordEdit.getText().toString().equals(newPassword);
    }

    /**
     * Records a custom key with the error reporter, then clears the model and sends a logout
     * request.
     */
    private void resetModel() {
        ErrorReporter.setCustomKey2("ModelReset", "ForceChangePasswordActivity");
        ModelHelper.resetModel();
        new DoLogoutRequest().send();
    }

    /**
     * Serves the clear buttons, the send-code button and both title-bar buttons, distinguishing
     * them by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            // Rapid repeated taps are dropped before any branch runs.
            if (CommonUtils.isRapidClick()) {
                return;
            }
            if (id == R.id.clearOldButton) {
                // Clearing a field fires the shared watcher, which revalidates it and updates both
                // buttons.
                oldPasswordEdit.setText("");
            } else if (id == R.id.clearNewButton) {
                newPasswordEdit.setText("");
            } else if (id == R.id.clearConfirmButton) {
                confirmPasswordEdit.setText("");
            } else if (id == R.id.clearCodeButton) {
                verificationCodeEdit.setText("");
            } else if (id == R.id.sendCodeButton) {
                showProgress(getString(R.string.ms6602));
                ChangePasswordSendVerifyCommand changePasswordSendVerifyCommand = new ChangePasswordSendVerifyCommand(verifyCallback);
                // With a reset token the command receives the token and true; otherwise it
                // receives the displayed account and false. Both the old and new passwords are
                // sent.
                if (resetCode != null && resetCode.length() > 0) {
                    changePasswordSendVerifyCommand.setParameter(resetCode,
                            oldPasswordEdit.getText().toString(),
                            newPasswordEdit.getText().toString(),
                            true);
                } else {
                    changePasswordSendVerifyCommand.setParameter(accountText.getText().toString(),
                            oldPasswordEdit.getText().toString(),
                            newPasswordEdit.getText().toString(),
                            false);
                }
                changePasswordSendVerifyCommand.execute();
            } else if (id == R.id.title_bar_back) {
                // Back always opens PreloadActivity and closes this screen.
                Intent intent = new Intent(ForceChangePasswordActivity.this, PreloadActivity.class);
                startActivity(intent);
                ForceChangePasswordActivity.this.finish();
            } else if (id == R.id.title_bar_right) {
                // This progress indicator is not dismissed when the submit succeeds, so it stays
                // up through the follow-on login until onActivityResult or a failure path removes
                // it.
                showProgress(getString(R.string.ms6602));
                ChangePasswordSubmitCommand changePasswordSubmitCommand = new ChangePasswordSubmitCommand(resetCallback);
                if (resetCode != null && resetCode.length() > 0) {
                    changePasswordSubmitCommand.setParameter(resetCode,
                            oldPasswordEdit.getText().toString(),
                            newPasswordEdit.getText().toString(),
                            true,
                            verificationCodeEdit.getText().toString());
                } else {
                    changePasswordSubmitCommand.setParameter(accountText.getText().toString(),
                            oldPasswordEdit.getText().toString(),
                            newPasswordEdit.getText().toString(),
                            false,
                            verificationCodeEdit.getText().toString());
                }
                changePasswordSubmitCommand.execute();
            }
        }
    };

    /**
     * The right button starts disabled; updateSubmitState replaces its listener on the first text
     * change.
     */
    private void setupTitleBar() {
        setTitle(R.string.pic5076);
        setBackListener(clickListener);
        setRightText(R.string.ms7506);
        setRightListener(clickListener);
        setRightEnabled(false);
    }

    private ChangePasswordSendVerifyCommand.ChangePasswordSendVerifyListener verifyCallback = new ChangePasswordSendVerifyCommand.ChangePasswordSendVerifyListener() {
        @Override
        public void onResult(int result, String message) {
            dismissProgress();
            // Result 1 means the code was sent. The three password fields and their clear buttons
            // are locked so the values sent with the code cannot change, and the button shows the
            // starting count.
            if (result == 1) {
                verificationCodeEdit.requestFocus();
                oldPasswordEdit.setEnabled(false);
                newPasswordEdit.setEnabled(false);
                confirmPasswordEdit.setEnabled(false);
                clearOldButton.setImageResource(R.drawable.change_password_clear_disable);
                clearOldButton.setOnClickListener(null);
                clearNewButton.setImageResource(R.drawable.change_password_clear_disable);
                clearNewButton.setOnClickListener(null);
                clearConfirmButton.setImageResource(R.drawable.change_password_clear_disable);
                clearConfirmButton.setOnClickListener(null);
                sendCodeButton.setTextColor(getResources().getColor(R.color.change_password_text_code));
                sendCodeButton.setText(getString(R.string.ms7514, countdownSeconds));
                sendCodeButton.setBackgroundResource(R.drawable.btn_black_change_password_n_01_d);
                sendCodeButton.setOnClickListener(null);
                sendCodeButton.setClickable(false);
                countdownActive = true;
                countdownRunning = true;
                // post runs the first tick immediately; each later tick is posted 1000 ms after
                // the previous one.
                handler.post(countdownRunnable);
            } else {
                showDialog(message, null, DialogType.ERROR);
            }
        }

        @Override
        public void onError(String errorMessage) {
            AppLogger.error("receive phone check response Error:\n" + errorMessage);
            dismissProgress();
            // The raw error is shown only when it is not a java.net exception and the device
            // reports no network; every other case shows the generic pic5098 text.
            if (!errorMessage.startsWith("java.net.") &&
                    !NetworkConnectivityReceiver.isNetworkConnected(ForceChangePasswordActivity.this)) {
                showDialog(errorMessage, null, DialogType.ERROR);
            } else {
                showDialog(getString(R.string.pic5098), null, DialogType.ERROR);
            }
        }
    };

    private ChangePasswordSubmitCommand.ChangePasswordSubmitListener resetCallback = new ChangePasswordSubmitCommand.ChangePasswordSubmitListener() {
        @Override
        public void onResult(int result, String message) {
            // Here 0 means success, unlike the send and login results where 1 does. On success the
            // app logs straight in with the displayed account and the new password.
            if (result == 0) {
                LoginCommand loginCommand = new LoginCommand(loginCallback);
                loginCommand.setParameter(accountText.getText().toString(),
                        newPasswordEdit.getText().toString(),
                        1,
                        MyApp.getDeviceUniqueId(),
                        AppConfig.getLabel(),
                        AppConfig.readHostname(),
                        AnalyticsHelper.getFirebaseInstanceId(),
                        MyApp.getSerialNumber(),
                        MyApp.getDeviceUniqueId());
                loginCommand.execute();
            } else {
                dismissProgress();
                showDialog(message, null, DialogType.ERROR);
            }
        }

        @Override
        public void onError(String errorMessage) {
            AppLogger.error("receive phone check response Error:\n" + errorMessage);
            dismissProgress();
            if (!errorMessage.startsWith("java.net.") &&
                    !NetworkConnectivityReceiver.isNetworkConnected(ForceChangePasswordActivity.this)) {
                showDialog(errorMessage, null, DialogType.ERROR);
            } else {
                showDialog(getString(R.string.pic5098), null, DialogType.ERROR);
            }
        }
    };

    private LoginCommand.Listener loginCallback = new LoginCommand.Listener() {
        @Override
        public void onError(String errorMessage) {
            AnalyticsHelper.logMessageEvent("\u767b\u5165\u5931\u6557(Force)", "Login_Fail");
            AppLogger.error("receive login response Error:\n" + errorMessage);

            String message;
            // This test is the reverse of the change-password callbacks: pic5098 when the error is
            // a java.net exception or the network is up, and pic5095 only for other errors while
            // offline.
            if (errorMessage.startsWith("java.net.") ||
                    NetworkConnectivityReceiver.isNetworkConnected(ForceChangePasswordActivity.this)) {
                message = getString(R.string.pic5098);
            } else {
                message = getString(R.string.pic5095);
            }
            // Any login error makes the dialog's button leave for PreloadActivity.
            exitOnDialogDismiss = true;
            dismissProgress();
            showDialog(message, null, DialogType.ERROR);
        }

        @Override
        public void onWebsiteReady() {
        }

        @Override
        public void onDecryptedResponse(String decrypt) {
        }

        @Override
        public void onLoginResult(LoginRequests.LoginResult result) {

            // Session values are written to ModelHelper before InitializeActivity starts.
            // imAccount must be decimal integer text, or Integer.parseInt throws
            // NumberFormatException.
            if (result.result == 1) {
                AnalyticsHelper.logMessageEvent("\u767b\u5165\u6210\u529f(Force)", "Login_Success");
                AnalyticsHelper.logEventWithValue(PreloadActivity.class.getName(), "Lobby_Event_Loading", "old");
                AppsFlyerHelper.logEventWithParam(ForceChangePasswordActivity.this, "marketing_login_not_first_time", "established_uid", "success");
                ModelHelper.setInt(GlobalModel.ProfileKeys.loginSource, 1);
                ModelHelper.setCurrentId(Integer.parseInt(result.imAccount));
                ModelHelper.setString(GlobalModel.CacheKeys.code, result.code);
                ModelHelper.setString(GlobalModel.XmppKeys.account, result.imAccount);
                ModelHelper.setString(GlobalModel.XmppKeys.password, result.imPassword);
                ModelHelper.setString(GlobalModel.ProfileKeys.account, accountText.getText().toString());
                ModelHelper.setBoolean(GlobalModel.ProfileKeys.isAuthMobile, (result.isVerified != 0));
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is hidden through the account view's window token before this
                // screen is left.
                imm.hideSoftInputFromWindow(accountText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                Intent intent = new Intent(ForceChangePasswordActivity.this, InitializeActivity.class);
                ForceChangePasswordActivity.this.startActivityForResult(intent, 999);
            } else if (result.result == 7 || result.result == 19) {
                showDialog(result.resultMessage, null, DialogType.OTHER_DEVICE_LOGIN);
            } else if (result.result == 39) {
                // showDialog is called before finish() because it shows nothing once isFinishing()
                // is true.
                exitOnDialogDismiss = true;
                showDialog(result.resultMessage, null, DialogType.ERROR);
                finish();
            } else {
                AnalyticsHelper.logMessageEvent("\u767b\u5165\u5931\u6557(Force)", "Login_Fail");
                exitOnDialogDismiss = true;
                // Any other result clears the cached code, and the dialog's button leaves the
                // screen.
                ModelHelper.setString(GlobalModel.CacheKeys.code, null);
                dismissProgress();
                showDialog(result.resultMessage, null, DialogType.ERROR);
            }
        }
    };

    /**
     * Repeats loginCallback's success and failure handling, with its own analytics labels, for the
     * relogin started from the OTHER_DEVICE_LOGIN dialog.
     */
    private AppReloginCommand.ReloginListener reloginCallback = new AppReloginCommand.ReloginListener() {
        @Override
        public void onReloginResult(LoginRequests.LoginResult result) {
            if (result.result == 1) {
                AnalyticsHelper.logMessageEvent("\u767b\u5165\u6210\u529f(Force_ReLogin)", "Login_Success");
                AnalyticsHelper.logEventWithValue(PreloadActivity.class.getName(), "Lobby_Event_Loading", "old");
                AppsFlyerHelper.logEventWithParam(ForceChangePasswordActivity.this, "marketing_login_not_first_time", "established_uid", "success");
                ModelHelper.setInt(GlobalModel.ProfileKeys.loginSource, 1);
                ModelHelper.setCurrentId(Integer.parseInt(result.imAccount));
                ModelHelper.setString(GlobalModel.CacheKeys.code, result.code);
                ModelHelper.setString(GlobalModel.XmppKeys.account, result.imAccount);
                ModelHelper.setString(GlobalModel.XmppKeys.password, result.imPassword);
                ModelHelper.setString(GlobalModel.ProfileKeys.account, accountText.getText().toString());
                ModelHelper.setBoolean(GlobalModel.ProfileKeys.isAuthMobile, (result.isVerified != 0));
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(accountText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                Intent intent = new Intent(ForceChangePasswordActivity.this, InitializeActivity.class);
                ForceChangePasswordActivity.this.startActivityForResult(intent, 999);
            } else {
                AnalyticsHelper.logMessageEvent("\u767b\u5165\u5931\u6557(Force_ReLogin)", "Login_Fail");
                exitOnDialogDismiss = true;
                ModelHelper.setString(GlobalModel.CacheKeys.code, null);
                dismissProgress();
                showDialog(result.resultMessage, null, DialogType.ERROR);
            }
        }

        @Override
        public void onError(String errorMessage) {
            AnalyticsHelper.logMessageEvent("\u767b\u5165\u5931\u6557(Force_ReLogin)", "Login_Fail");
            AppLogger.error("receive relogin response Error:\n" + errorMessage);

            String message;
            // Only a host-resolution failure or a connected network picks pic5098; any other error
            // while offline shows pic5095.
            if (errorMessage.startsWith("java.net.UnknownHostException: Unable to resolve host") ||
                    NetworkConnectivityReceiver.isNetworkConnected(ForceChangePasswordActivity.this)) {
                message = getString(R.string.pic5098);
            } else {
                message = getString(R.string.pic5095);
            }
            exitOnDialogDismiss = true;
            dismissProgress();
            showDialog(message, null, DialogType.ERROR);
        }

        @Override
        public void onDecrypted(String decrypt) {
        }
    };

    /**
     * Matches only ASCII letters, and one anywhere is enough: "12345a" passes, while a password
     * made only of non-Latin letters does not.
     */
    private static boolean containsLetter(String str) {
        String regex = "[a-zA-Z]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        return m.find();
    }

    /**
     * Case-sensitive substring test; an empty account never matches, so the rule is skipped when
     * no account was passed in.
     */
    private static boolean containsAccount(String str, String substr) {
        if (substr == null || substr.length() == 0) {
            return false;
        } else {
            return (str.indexOf(substr) >= 0);
        }
    }

    /**
     * Each handler reads the dialogType field set by the most recent showDialog call.
     */
    private CommonDialog.NoOpButtonListener dialogListener = new CommonDialog.NoOpButtonListener() {
        @Override
        public void onConfirmClick() {
            dismissDialog();
            // Only OTHER_DEVICE_LOGIN reacts to confirm, by starting a relogin whose result goes
            // to reloginCallback.
            switch (dialogType) {
                case OTHER_DEVICE_LOGIN: {
                    AppReloginCommand reloginCommand = new AppReloginCommand(reloginCallback);
                    reloginCommand.execute();
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onCancelClick() {
            // Cancelling the other-device dialog clears the cached code, removes the progress
            // indicator still shown from submission, and returns to PreloadActivity.
            dismissDialog();
            if (dialogType == DialogType.OTHER_DEVICE_LOGIN) {
                ModelHelper.setString(GlobalModel.CacheKeys.code, null);
                dismissProgress();
                Intent intent = new Intent(ForceChangePasswordActivity.this, PreloadActivity.class);
                startActivity(intent);
                ForceChangePasswordActivity.this.finish();
            }
        }

        @Override
        public void onSingleClick() {
            dismissDialog();
            // A FINISH dialog, or any dialog shown after exitOnDialogDismiss was set, leaves for
            // PreloadActivity; otherwise the user stays on this screen to correct the input.
            if (dialogType == DialogType.FINISH || exitOnDialogDismiss) {
                Intent intent = new Intent(ForceChangePasswordActivity.this, PreloadActivity.class);
                startActivity(intent);
                ForceChangePasswordActivity.this.finish();
            }
        }
    };

    // True once the password holds at least four different characters, ignoring case
    private static boolean hasEnoughDistinctChars(String str) {
        // Lowercasing uses the default locale, and charAt(0) assumes a non-empty string, which the
        // caller's length rule ensures.
        String lowerStr = str.toLowerCase(Locale.getDefault());
        int[] distinctChars = new int[4];
        int count = 0;
        distinctChars[count++] = lowerStr.charAt(0);
        // The 4-slot array cannot overflow because the method returns as soon as a fourth distinct
        // character is stored. For example, "aAbBcc" lowercases to "aabbcc", which has only a, b
        // and c, so the result is false; "abcabd" finds d at index 5 and returns true.
        for (int i = 1; i < lowerStr.length(); i++) {
            boolean alreadyExists = false;
            for (int k = 0; k < count; k++) {
                if (lowerStr.charAt(i) == distinctChars[k]) {
                    alreadyExists = true;
                    break;
                }
            }
            if (!alreadyExists) {
                distinctChars[count++] = lowerStr.charAt(i);
                if (count == 4) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void showDialog(String message, String buttonText, DialogType dialogType) {
        // Returns without showing anything once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        // The type is stored before the dialog is built, so dialogListener sees the type of the
        // dialog on screen.
        this.dialogType = dialogType;
        Dialog dialog = null;
        // Both cases use the same style and listener; they differ only in button mode and button
        // styling.
        switch (dialogType) {
            case FINISH:
            case ERROR: {
                CommonDialog dlg = createCommonDialog(this, CommonDialog.Style.SINGLE);
                dlg.setTitleHtml(message);
                dlg.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                dlg.setSingleButtonStyle(R.drawable.btn_black, R.drawable.common_btn_black_text);
                dlg.setButtonListener(dialogListener);
                dialog = dlg;
                break;
            }
            case OTHER_DEVICE_LOGIN: {
                CommonDialog dlg = createCommonDialog(this, CommonDialog.Style.SINGLE);
                dlg.setTitleHtml(message);
                dlg.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                dlg.setConfirmButtonStyle(R.drawable.btn_black, R.drawable.common_btn_black_text);
                dlg.setCancelButtonStyle(R.drawable.btn_transparent, R.drawable.common_btn_transparent_text);
                dlg.setButtonListener(dialogListener);
                dialog = dlg;
                break;
            }
        }
        dialog.show();
    }

    /**
     * Each tick first removes pending copies of itself, so only one tick is queued at a time.
     * Starting from 60, the button shows 60 down to 1, one number per second. The tick after
     * showing 1 finds zero, resets the count to 60 and decrements remainingResends.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            // At zero the button is re-enabled with ms7513 while resends remain; otherwise it
            // shows ms7516 and stays unclickable.
            if (countdownSeconds == 0) {
                countdownSeconds = 60;
                remainingResends--;
                if (remainingResends != 0) {
                    sendCodeButton.setTextColor(getResources().getColor(R.color.change_password_text_code));
                    sendCodeButton.setText(R.string.ms7513);
                    sendCodeButton.setBackgroundResource(R.drawable.btn_black_change_password_n_01_n);
                    sendCodeButton.setOnClickListener(clickListener);
                    sendCodeButton.setClickable(true);
                } else {
                    sendCodeButton.setTextColor(getResources().getColor(R.color.change_password_text_code));
                    sendCodeButton.setText(R.string.ms7516);
                    sendCodeButton.setBackgroundResource(R.drawable.btn_black_change_password_n_01_d);
                    sendCodeButton.setOnClickListener(null);
                    sendCodeButton.setClickable(false);
                }
            } else if (countdownRunning && countdownActive) {
                sendCodeButton.setText(getString(R.string.ms7514, countdownSeconds));
                countdownSeconds--;
                handler.postDelayed(this, 1000);
            }
        }
    };
}
