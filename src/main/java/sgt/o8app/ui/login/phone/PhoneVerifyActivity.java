/*
 * Runs the phone login flow in two steps: sending an SMS code and then checking it. Tapping send
 * parses the country code and number and shows a confirm dialog. Confirming opens a progress
 * dialog, and that dialog's show callback sends the SMS request. On success the screen keeps the
 * returned uuid as verifyToken, locks phone entry, opens code entry and starts a countdown that
 * controls resending. Once the typed code reaches four characters, the title-bar right button
 * submits the token and code. A successful check passes the member list to
 * PhoneLoginLobbyActivity. The dialogType field links showDialog and dialogCallback: each dialog
 * records its type there, and the callback branches on it.
 */
package sgt.o8app.ui.login.phone;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import app.util.AppLogger;

import app.webapi.MemberVerifyApi;
import app.webapi.MobileLoginAuthApi;

import java.util.ArrayList;
import java.util.Locale;

import sgt.o8app.R;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.AppsFlyerHelper;
import sgt.o8app.main.CountryCodeLoader;
import sgt.o8app.receivers.NetworkConnectivityReceiver;
import sgt.o8app.ui.LaunchActivity;
import sgt.o8app.ui.PreloadActivity;
import sgt.o8app.ui.common.CommonDialog;
import sgt.o8app.ui.common.CustomButton;
import sgt.o8app.ui.login.CountrySelectActivity;
import sgt.utils.website.request.MobileLoginAuthCommand;

public class PhoneVerifyActivity extends BaseActivity {
    /**
     * Its background is switched to the inactive drawable once an SMS has been sent.
     */
    private TextView sendCodeView = null;
    private sgt.o8app.ui.common.CustomButton countryButton = null;
    private CustomButton sendSmsButton = null;
    private EditText countryCodeInput = null;
    private EditText phoneInput = null;
    private EditText verifyCodeInput = null;
    private ImageView clearPhoneButton = null;
    private ImageView clearCodeButton = null;
    private TextView resendLabel = null;
    /**
     * Holds the type of the dialog shown most recently; dialogCallback reads it, so only the
     * latest dialog's type decides what its buttons do.
     */
    private DialogType dialogType = DialogType.EXIT_PHONEVERIFY;
    /**
     * Filled when send is tapped by dropping the leading '+', e.g. "+81" gives 81; both the
     * confirm text and the SMS request use it.
     */
    private int countryCode = 0;
    /**
     * The server's end time minus the device clock; CountDownTimer calls onFinish straight away
     * when this is zero or negative.
     */
    private long countdownMillis = 0;
    /**
     * 剩餘可重發次數，歸零後發送按鈕保持停用
     */
    private int resendCount = 99;
    /**
     * Captured when send is tapped; the SMS request in showListener reads this value.
     */
    private String phoneNumber = "";
    private Handler handler = new Handler();
    private int unusedCounter = 1;
    /**
     * 簡訊發出後，輸入監聽不再切換發送按鈕
     */
    private boolean resendBlocked = false;
    /***判斷是否已發送簡訊*/
    private boolean smsSent = false;
    private ArrayList<String> tempList = new ArrayList<String>();
    /**
     * The uuid from a successful SMS request; it stays null until then and is sent together with
     * the typed code.
     */
    private String verifyToken = null;
    private boolean pendingFlag = false;

    /**
     * Foreground building and initialization.
     */
    @Override
    protected void onInitialize() {
        // smsSent is reset before the title bar and views are set up.
        smsSent = false;
        setupPhoneStep();
        initViews();

    }

    /**
     * Destroy resources.
     */
    @Override
    protected void onReleaseResources() {
        // Stops the timer so onTick and onFinish no longer touch the send button once the page is
        // released.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }


    /**
     * Opens LaunchActivity and then finishes, instead of only closing the screen.
     */
    @Override
    protected void finishActivity() {

        Intent intent = new Intent(PhoneVerifyActivity.this, LaunchActivity.class);
        startActivity(intent);
        finish();

    }

    /**
     * 按鈕點擊處理
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Intent intent;

            switch (view.getId()) {
                //返回按鈕
                case R.id.title_bar_back:
                    // Asks the user before leaving; the leave button is handled by the
                    // EXIT_PHONEVERIFY case in dialogCallback.
                    showDialog(getString(R.string.login_phoneverify_exit), null, DialogType.EXIT_PHONEVERIFY);
                    break;
                //選擇國別，從國別字碼庫中來
                case R.id.country_button:
                    // With codes loaded, opens the picker under request code 0, and
                    // onActivityResult handles the choice. Otherwise it starts a fetch and shows a
                    // single-button dialog that takes no further action.
                    if (CountryCodeLoader.isCountryCodesLoaded()) {

                        intent = new Intent(PhoneVerifyActivity.this, CountrySelectActivity.class);
                        intent.putExtra("CountryList", CountryCodeLoader.getCountryCodes());
                        startActivityForResult(intent, 0);

                    } else {
                        CountryCodeLoader.fetchCountryCodes();
                        showDialog(getString(R.string.dialog_error), null, DialogType.ALREADY_REGISTERED);
                    }
                    break;
                //送出簡訊
                case R.id.send_sms_button:

                    // The field must begin with '+' followed by digits, because the first
                    // character is cut off before parsing.
                    countryCode = Integer.parseInt(countryCodeInput.getText().toString().substring(1));
                    phoneNumber = phoneInput.getText().toString();

                    // Only shows the confirmation here; the SMS request itself waits for the
                    // confirm button.
                    showConfirmDialog();
                    AnalyticsHelper.logEvent(PhoneVerifyActivity.class.getName(), "PhoneLogin_Click_SendSMS");
                    break;
                //清除電話號碼
                case R.id.clear_phone_button:
                    phoneInput.setText("");
                    break;
                //清除認證碼
                case R.id.clear_code_button:
                    verifyCodeInput.setText("");
                    break;
                case R.id.customer_service:
                    try {
                        // Dials the customer service number; when no app handles ACTION_DIAL, a
                        // toast is shown instead.
                        intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(getString(R.string.lobby_customer_service_phone_number)));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(PhoneVerifyActivity.this, getString(R.string.not_found_about_dial),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

                case R.id.title_bar_right:

                    InputMethodManager imm = (InputMethodManager) PhoneVerifyActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard before the progress dialog covers the screen.
                    imm.hideSoftInputFromWindow(verifyCodeInput.getWindowToken(), 0);

                    showProgress(getString(R.string.progress_verifing));

                    // This is the request-package MobileLoginAuthCommand, which checks the code,
                    // unlike the command-package one that sends the SMS.
                    MobileLoginAuthCommand authCommand = new MobileLoginAuthCommand(PhoneVerifyActivity.this.authListener);
                    authCommand.setParameter(verifyToken, verifyCodeInput.getText().toString());
                    authCommand.execute();

                default:
                    break;
            }
        }
    };

    /**
     * 輸入監聽
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Both inputs share this watcher, so a change in either field re-evaluates both.
            // Before any SMS is sent, send is enabled only for a number of two or more characters:
            // "9" keeps it off, "91" turns it on. After resendBlocked is set, only the countdown
            // changes the send button.
            if (!resendBlocked) {
                sendSmsButton.setEnabled(false);
                sendSmsButton.setOnClickListener(null);

                if (phoneInput.getText().toString().length() > 0) {
                    clearPhoneButton.setImageResource(R.drawable.clear_text_button_selector);
                    clearPhoneButton.setOnClickListener(clickListener);

                    if (phoneInput.getText().toString().length() >= 2) {
                        sendSmsButton.setEnabled(true);
                        sendSmsButton.setOnClickListener(clickListener);
                    }
                } else {
                    clearPhoneButton.setImageDrawable(null);
                    clearPhoneButton.setOnClickListener(null);
                }
            }

            // The right button's listener is cleared first and restored only for a code of at
            // least four characters, so a three-character code cannot be submitted.
            setRightListener(null);

            if (verifyCodeInput.getText().toString().length() > 0) {
                clearCodeButton.setOnClickListener(clickListener);

                if (verifyCodeInput.getText().toString().length() >= 4) {
                    setRightEnabled(true);
                    setRightListener(clickListener);
                } else {
                    setRightEnabled(false);
                }
            } else {
                setRightEnabled(false);
                clearCodeButton.setOnClickListener(null);
            }
        }
    };

    /**
     * 顯示確認發送簡訊的對話框
     */
    private void showConfirmDialog() {
        // This local value shadows the phoneNumber field; for example, countryCode 81 and input
        // "9012" give "+819012".
        String phoneNumber = '+' + String.valueOf(countryCode) + phoneInput.getText().toString();
        // The title goes in the first argument and the prompt plus number in the second, which
        // showDialog styles for the CONFIRM type.
        showDialog(getString(R.string.Dialog_SMS_Confirm_title), getString(R.string.Dialog_SMS_Confirm_message_B) + '\n' + phoneNumber, DialogType.CONFIRM);
    }

    /**
     * 對話框按鈕回調
     */
    private CommonDialog.NoOpButtonListener dialogCallback = new CommonDialog.NoOpButtonListener() {
        @Override
        public void onSingleClick() {
            dismissDialog();

            // Only MAINTAIN dialogs act on their single button, going back to PreloadActivity;
            // every other single-button dialog just closes.
            switch (dialogType) {
                case MAINTAIN:
                    Intent intent = new Intent(PhoneVerifyActivity.this, PreloadActivity.class);
                    PhoneVerifyActivity.this.startActivity(intent);
                    finish();
                    break;
            }
        }

        @Override
        public void onCancelClick() {
            dismissDialog();
        }

        @Override
        public void onConfirmClick() {

            dismissDialog();

            switch (dialogType) {
                case CONFIRM://確認發送SMS認證碼
                    // The SMS request starts from showListener, only after the progress dialog is
                    // actually on screen.
                    showProgressDialog(getString(R.string.progress_verifing), showListener);
                    break;
                // The exit dialog's confirm is its leave button, back to PreloadActivity.
                case EXIT_PHONEVERIFY:
                    Intent intent = new Intent(PhoneVerifyActivity.this, PreloadActivity.class);
                    PhoneVerifyActivity.this.startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    /**
     * Sends the SMS request once the progress dialog is shown.
     */
    private DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {

        @Override
        public void onShow(DialogInterface arg0) {

            // This is the command-package class, not the imported request-package one used to
            // check the code.
            sgt.utils.website.command.MobileLoginAuthCommand command = new sgt.utils.website.command.MobileLoginAuthCommand(smsListener);
            // The country code is sent as a plain decimal string without the '+'.
            command.setParameter(String.valueOf(countryCode), phoneNumber);
            command.execute();
        }

    };

    /**
     * 發送簡訊結果
     */
    private sgt.utils.website.command.MobileLoginAuthCommand.MobileLoginAuthListener smsListener = new sgt.utils.website.command.MobileLoginAuthCommand.MobileLoginAuthListener() {
        @Override
        public void onError(String description) {
            AppLogger.error("receive phone check response Error:\n" + description);
            dismissProgress();

            // If the message starts with "java.net." or the device reports a connection, a generic
            // no-response text is shown; otherwise the error message itself becomes the dialog
            // title.
            if (description.startsWith("java.net.") || NetworkConnectivityReceiver.isNetworkConnected(PhoneVerifyActivity.this)) {
                showDialog(getString(R.string.progress_website_response_null), null, DialogType.ERROR);
            } else {
                showDialog(description, null, DialogType.ERROR);
            }
        }

        @Override
        public void onSuccess(MobileLoginAuthApi.VerifyStartResult result) {

            dismissProgress();

            switch (result.resultCode) {

                // Result codes 1 and -2 are handled the same way, as an SMS that was sent.
                case 1: // 成功
                case -2:

                    // Kept for the check step, which sends it along with the typed code.
                    verifyToken = result.uuid;
                    AnalyticsHelper.logMessageEvent("發送簡訊", "Register_Sms");
                    verifyCodeInput.setEnabled(true);
                    verifyCodeInput.requestFocus();
                    sendCodeView.setBackgroundResource(R.drawable.send2_inactive);
                    // Locks the phone number and country choice so that the code is checked
                    // against the number that was sent.
                    phoneInput.setEnabled(false);
                    clearPhoneButton.setImageResource(R.drawable.clear_text_button_disabled);
                    clearPhoneButton.setOnClickListener(null);
                    clearCodeButton.setImageResource(R.drawable.clear_text_button_selector);
                    clearCodeButton.setOnClickListener(clickListener);
                    countryButton.setOnClickListener(null);

                    // 距離可重發的剩餘時間
                    long endTime = result.verificationEndTime;
                    final long currentTime = System.currentTimeMillis();
                    // For example, an end time 60,000 ms after the device clock gives a 60-second
                    // countdown; any clock difference changes the length by the same amount.
                    countdownMillis = endTime - currentTime;

                    sendSmsButton.setTextColor(getResources().getColor(R.color.app_c30));
                    sendSmsButton.setBackgroundResource(R.drawable.common_button_inactive_selector);
                    sendSmsButton.setOnClickListener(null);
                    // The send button stays inactive until the countdown's onFinish turns it back
                    // on.
                    sendSmsButton.setClickable(false);

                    startCountdown();

                    // Set after the countdown starts, so later typing cannot turn the send button
                    // back on.
                    resendBlocked = true;
                    smsSent = true;//簡訊已發出
                    // The server's message is shown in a single-button ERROR dialog, which takes
                    // no further action.
                    showDialog(result.resultMsg, null, DialogType.ERROR);
                    break;

                case -1:
                case -4:
                    // A MAINTAIN dialog's button sends the user back to PreloadActivity.
                    showDialog(result.resultMsg, null, DialogType.MAINTAIN);
                    break;

                default:
                    showDialog(result.resultMsg, null, DialogType.ERROR);
                    break;
            }
        }
    };

    /**
     * 認證簡訊碼
     */
    private MobileLoginAuthCommand.MobileLoginAuthCommandListener authListener = new MobileLoginAuthCommand.MobileLoginAuthCommandListener() {
        @Override
        public void onError(String description) {
            AppLogger.error("receive authenticate check response Error:\n" + description);
            dismissProgress();

            if (description.startsWith("java.net.") || NetworkConnectivityReceiver.isNetworkConnected(PhoneVerifyActivity.this)) {
                showDialog(getString(R.string.progress_website_response_null), null, DialogType.ERROR);
            } else {
                showDialog(description, null, DialogType.ERROR);
            }
        }

        @Override
        public void onSuccess(MemberVerifyApi.MemberListResult result) {
            if (result.resultCode == 1) {

                sendSmsButton.setEnabled(false);
                AppsFlyerHelper.logEventWithParam(PhoneVerifyActivity.this, "marketing_phone_number_verification", "success", "yes");
                AnalyticsHelper.logMessageEvent("驗證成功", "Register_Valid");
                AnalyticsHelper.logEvent(PhoneVerifyActivity.class.getName(), "PhoneLogin_Click_NextLogin");

                Intent intent = new Intent(PhoneVerifyActivity.this, PhoneLoginLobbyActivity.class);
                ArrayList<LoginListParcelable> loginList = new ArrayList<LoginListParcelable>();
                // Each returned member becomes one parcelable entry, in the order the server sent
                // them; PhoneLoginLobbyActivity reads them back under "account_list".
                for (MemberVerifyApi.MemberInfo member : result.members) {
                    loginList.add(new LoginListParcelable(member));
                }
                intent.putParcelableArrayListExtra("account_list", loginList);
                startActivity(intent);

                finish();
                dismissProgress();
            } else {
                dismissProgress();
                // A failed check shows a single-button dialog and leaves code entry open, so the
                // user can try again.
                showDialog(result.resultMsg, null, DialogType.AUTHENTICATE_FAIL);
            }
        }
    };

    /**
     * 倒數計時
     */
    private CountDownTimer countDownTimer = null;

    /**
     * Cancels any earlier timer so that only one countdown updates the button; the timer ticks
     * every 1000 ms for countdownMillis.
     */
    private void startCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownTimer = new CountDownTimer(countdownMillis, 1000) {
            //抓取剩餘時間
            @Override
            public void onTick(long millisUntilFinished) {
                // The button label shows the remaining minutes and seconds on each tick.
                sendSmsButton.setText(formatRemaining(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                resendCount--;
                // While resends remain, the button is restored to a clickable resend button; at 0
                // it shows the no-resend text and stays inactive.
                if (resendCount != 0) {
                    sendSmsButton.setTextColor(getResources().getColor(R.color.app_c30));
                    sendSmsButton.setText(R.string.input_phone_resend_sms);
                    sendSmsButton.setBackgroundResource(R.drawable.common_button_selector);
                    sendSmsButton.setOnClickListener(clickListener);
                    sendSmsButton.setClickable(true);
                } else {
                    sendSmsButton.setTextColor(getResources().getColor(R.color.app_c30));
                    sendSmsButton.setText(R.string.login_phoneverify_button_no_resend);
                    sendSmsButton.setBackgroundResource(R.drawable.common_button_inactive_selector);
                    sendSmsButton.setOnClickListener(null);
                    sendSmsButton.setClickable(false);
                }
            }
        }.start();
    }

    /**
     * 將剩餘時間格式化為分秒
     */
    public String formatRemaining(final long millis) {
        // Splits the time into days, hours, minutes and seconds, but the label uses only minutes
        // and seconds. For example, 125,000 ms gives 2 and 5, while 3,725,000 ms gives hours 1,
        // minutes 2, seconds 5, so it also shows 2 and 5.
        int days = (int) (millis / (24 * 60 * 60 * 1000));
        int hours = (int) (millis / (60 * 60 * 1000) - days * 24);
        int minutes = (int) (millis / (60 * 1000) - days * 24 * 60 - hours * 60);
        int seconds = (int) (millis / (1000) - days * 24 * 60 * 60 - hours * 60 * 60 - minutes * 60);
        return String.format(Locale.getDefault(), this.getString(R.string.login_phoneverify_button_countdown_format),
                minutes, seconds);
    }

    /**
     * Show a dialog according to supplied dialogType.
     */
    public void showDialog(String title, String message, DialogType dialogType) {

        // Shows nothing once the activity is finishing.
        if (isFinishing()) {
            return;
        }

        // Stored before the dialog is built, so dialogCallback sees this dialog's type when a
        // button is pressed.
        this.dialogType = dialogType;

        CommonDialog dialog = null;

        switch (dialogType) {
            //確定離開
            case EXIT_PHONEVERIFY:
                dialog = createCommonDialog(this, CommonDialog.Style.SINGLE);
                dialog.setTitleHtml(title);
                dialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                dialog.setCancelButtonStyle(R.drawable.common_button_cancel, R.drawable.common_cancel_red_selector);
                dialog.setConfirmButtonStyle(R.drawable.common_button_leave, R.drawable.common_confirm_blue_selector);
                dialog.setButtonListener(dialogCallback);
                break;
            //確定發送簡訊
            case CONFIRM:
                SpannableString ss = new SpannableString(message);
                // The message needs at least 18 characters; the first 18 are drawn at 0.9 size and
                // the rest at 1.1.
                ss.setSpan(new RelativeSizeSpan(0.9f), 0, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new RelativeSizeSpan(1.1f), 18, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                dialog = createCommonDialog(this, CommonDialog.Style.NORMAL);
                dialog.setTitleHtml(title);
                dialog.setMessage(ss);
                dialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                dialog.setCancelButtonStyle(R.drawable.common_button_change, R.drawable.common_cancel_red_selector);
                dialog.setConfirmButtonStyle(R.drawable.common_button_confirm, R.drawable.common_confirm_blue_selector);
                dialog.setButtonListener(dialogCallback);
                break;

            // These types share one single-button layout and differ only in how dialogCallback
            // treats them.
            case ALREADY_REGISTERED://已經註冊會員
            case WRONG_NUMBER_FORMAT://號碼格式錯誤
            case AUTHENTICATE_FAIL:
            case ERROR:
            case MAINTAIN:
                dialog = createCommonDialog(this, CommonDialog.Style.SINGLE);
                dialog.setTitleHtml(title);
                dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                dialog.setSingleButtonStyle(R.drawable.common_button_confirm, R.drawable.common_confirm_blue_selector);
                dialog.setButtonListener(dialogCallback);
                break;
        }

        if (dialog != null) {
            dialog.show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (isWebsiteInitNeeded())
            return;

        switch (resultCode) {
            case RESULT_OK:
                // Expects the "Country" extra in the form "name:code"; for example, "X:81" sets
                // the button text to "X" and the code field to "+81".
                String beacon[] = data.getStringExtra("Country").split(":");
                if (beacon != null) {
                    countryButton.setText(beacon[0]);
                    countryCodeInput.setText("+" + beacon[1]);
                }
                break;
        }
    }

    /**
     * Sets up the title bar for the phone step. Called by onInitialize().
     */
    private void setupPhoneStep() {
        setTitle(R.string.login_phoneverify_title1);
        trackScreenDelayed("login_mobilesms_page", true);
        setBackListener(clickListener);
        setSubtitle(getString(R.string.login_phoneverify_prompt));
        // The right button stays disabled until the watcher sees a code of four or more
        // characters.
        setRightEnabled(false);
    }

    private void initViews() {
        verifyCodeInput = (EditText) findViewById(R.id.verifty_code_input);
        // Code entry stays disabled until an SMS request succeeds.
        verifyCodeInput.setEnabled(false);
        verifyCodeInput.addTextChangedListener(textWatcher);
        sendCodeView = (TextView) findViewById(R.id.send_verify_code);

        phoneInput = (EditText) findViewById(R.id.phone_input);
        phoneInput.requestFocus();
        // The phone field gets focus first and shares the watcher with the code field.
        phoneInput.addTextChangedListener(textWatcher);

        countryCodeInput = (EditText) findViewById(R.id.country_code_input);

        clearPhoneButton = (ImageView) findViewById(R.id.clear_phone_button);
        // The clear buttons start without an image; the watcher and the SMS result give them one.
        clearPhoneButton.setImageDrawable(null);

        clearCodeButton = (ImageView) findViewById(R.id.clear_code_button);
        clearCodeButton.setImageDrawable(null);

        countryButton = (CustomButton) findViewById(R.id.country_button);
        countryButton.setOnClickListener(clickListener);

        sendSmsButton = (CustomButton) findViewById(R.id.send_sms_button);
        // The send button starts disabled and without a listener; the watcher attaches one once
        // the number is long enough.
        sendSmsButton.setEnabled(false);

        resendLabel = (TextView) findViewById(R.id.label_customer_service);

        //設定底線
        resendLabel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        resendLabel.getPaint().setAntiAlias(true);
    }

    /**
     * showDialog uses every type, but dialogCallback acts only on CONFIRM, EXIT_PHONEVERIFY and
     * MAINTAIN.
     */
    private enum DialogType {CONFIRM, ALREADY_REGISTERED, WRONG_NUMBER_FORMAT,
                EXIT_PHONEVERIFY, AUTHENTICATE_FAIL, ERROR, MAINTAIN}


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Ignores the hardware back key, so leaving has to go through the title-bar back button
        // and its exit dialog.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResumed() {
        super.onResumed();
    }

    /** Page name of this screen. */
    @Override
    protected String getPageName() {
        return getClass().getName();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_phone_verify;
    }
}
