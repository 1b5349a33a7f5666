/*
 * Drives the phone-number verification step, both for new registrations and for binding a phone to
 * an existing account. The user enters a number and confirms it in a dialog. Showing the progress
 * dialog sends the SMS request, and a one-second countdown then limits resends. Entering the code
 * and pressing Next sends an authentication check. On success, a register run moves to
 * ProfileActivity, while a bind run first clears an event flag and then logs in, registers or
 * moves on. The logged-in outcome comes back through onActivityResult with request code 999.
 */
package sgt.o8app.ui.login;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import app.reporting.ErrorMessages;
import app.reporting.ErrorReporter;
import app.util.AppLogger;
import app.webapi.FlagStatusApi;
import app.webapi.LoginRequests;
import app.webapi.PhoneVerifyApi;

import com.facebook.login.LoginManager;
import com.pelvitix.laozi.MyApp;

import java.util.ArrayList;
import java.util.UUID;

import sgt.o8app.R;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.AppsFlyerHelper;
import sgt.o8app.main.ConnectivityObserver;
import sgt.o8app.main.CountryCodeLoader;
import sgt.o8app.receivers.NetworkConnectivityReceiver;
import sgt.o8app.ui.InitializeActivity;
import sgt.o8app.ui.LaunchActivity;
import sgt.o8app.ui.PreloadActivity;
import sgt.o8app.ui.common.CommonDialog;
import sgt.o8app.ui.common.CustomButton;
import sgt.o8app.ui.common.OneLink;
import sgt.o8app.ui.common.QuestionnaireData;
import sgt.o8app.ui.common.WebViewActivity;
import sgt.utils.website.command.LoginCommand;
import sgt.utils.website.command.MobileAuthenticateCommand;
import sgt.utils.website.model.GlobalModel.CacheKeys;
import sgt.utils.website.model.GlobalModel.ProfileKeys;
import sgt.utils.website.model.GlobalModel.XmppKeys;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.ClearFlagAndGivePointRequest;
import sgt.utils.website.request.DoAuthenticateCheckRequest;
import sgt.utils.website.request.DoLogoutRequest;
import sgt.utils.website.request.DoRegisterRequest;

/**
 * Every request picks its identity the same way: when isRegister is true, or the account does not
 * exist and sourceId is 2, the per-screen deviceUuid is sent as the account; otherwise the
 * passed-in account is sent. setupUi uses the same test to pick the title, and the back handlers
 * use its exact negation to pick which exit dialog to show.
 */
public class RegisterActivity extends BaseActivity{

	/**
	 * The type given to showDialog decides both the dialog's buttons and styling and what the
	 * shared dialogListener does when a button is pressed.
	 */
	private enum DialogType {
		CONFIRM, ALREADY_REGISTERED, WRONG_NUMBER_FORMAT,
		EXIT_REGISTER, AUTHENTICATE_FAIL, ERROR,EXIT_BIND_PHONE
	}

	private CustomButton countryButton = null;
	private CustomButton sendSmsButton = null;
	private EditText countryCodeInput = null;
	private EditText phoneInput = null;
	private EditText verifyCodeInput = null;
	private TextView hintText = null;
	private ImageView clearPhoneButton = null;
	private ImageView clearCodeButton = null;
	private TextView userRuleLink = null;
	private RelativeLayout phoneServiceLayout = null;
	private TextView privacyLink = null;

	/**
	 * Holds the type of the most recently shown dialog. dialogListener is shared, so a newer
	 * showDialog call changes what an older dialog's buttons do.
	 */
	private DialogType dialogType = DialogType.EXIT_REGISTER;
	private int countryCode = 0;
	/**
	 * Seconds shown on the send button while a countdown runs. It starts at 60, is reset to 60
	 * when it reaches zero, and is also reset after a successful verification.
	 */
	private int countdownSeconds = 60;
	/**
	 * Counts down by one each time a countdown reaches zero. From 99, the first 98 expiries
	 * re-enable sending, and the 99th leaves the button disabled with the too-many-resends text.
	 */
	private int resendCount = 99;
	private String phoneNumber = "";
	private Handler handler = new Handler();
	private boolean isRegister = false;
	private String account = null;
	private String password = null;
	private int sourceId = 1;
	private boolean accountExisted = false;
	/**
	 * Set once an SMS is sent. From then on, textWatcher no longer touches the phone field's
	 * buttons, so the countdown alone controls the send button.
	 */
	private boolean smsSent = false;
	private boolean countdownRunning = false;
	private ArrayList<String> pendingList = new ArrayList<>();
	/**
	 * Random per-screen identifier, created in onInitialize and sent in place of an account in the
	 * register-style requests.
	 */
	private String deviceUuid = null;
	/**
	 * Set after a successful registration so that onActivityResult logs registration completion
	 * again once InitializeActivity returns RESULT_OK.
	 */
	private boolean needAppsFlyerRecord = false;

	/**
	 * One listener serves every clickable view and is dispatched on view id, so it also serves as
	 * the back and Next listener registered in setupUi.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()){
				case R.id.bt_register_country_selection:
					// When the codes are not loaded yet, a fetch is started and a single-button
					// dialog is shown. The ALREADY_REGISTERED type is used only because its button
					// just dismisses.
					if( CountryCodeLoader.isCountryCodesLoaded() ) {
						Intent intent = new Intent(RegisterActivity.this, CountrySelectActivity.class);
						intent.putExtra("CountryList", CountryCodeLoader.getCountryCodes());
						startActivityForResult( intent , 0);
					} else {
						CountryCodeLoader.fetchCountryCodes();
						showDialog(getString(R.string.register_wrong_country_code), null, DialogType.ALREADY_REGISTERED);
					}
					break;
				case R.id.bt_register_send_sms:
					// The country field holds text such as "+886", and substring(1) drops the plus
					// sign, so countryCode becomes 886.
					countryCode = Integer.parseInt(countryCodeInput.getText().toString().substring(1));
					phoneNumber = phoneInput.getText().toString();
					// No SMS is sent yet. Confirming the CONFIRM dialog opens the progress dialog,
					// and its showListener sends the request.
					showConfirmDialog();
					if( isRegister)
						AnalyticsHelper.logEvent(getPageName(), "Register_Click_SendSMS");
					else
						AnalyticsHelper.logEvent(getPageName(), "BindMobile_Click_SendSMS");

					break;
				case R.id.iv_clear_phone:
					phoneInput.setText("");
					break;
				case R.id.iv_clear_code:
					verifyCodeInput.setText("");
					break;
				case R.id.rl_register_phone_service:
					// A device without a dialer throws ActivityNotFoundException, which is turned
					// into a toast instead of a crash.
					try{
						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse(getString(R.string.cs_center_mobile)));
						startActivity(intent);
					}catch(ActivityNotFoundException e){
						Toast.makeText(RegisterActivity.this, getString(R.string.toast_your_phone_cannot_call), Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.tv_user_rule:
					Intent intent = new Intent(RegisterActivity.this, WebViewActivity.class);
					intent.putExtra("title", getString(R.string.cs_center_user_rule));
					intent.putExtra("url", "https://static.example/mobile/Views/CSCenter/GP/userRule.html");
					startActivity(intent);
					break;
				case R.id.title_bar_back:
					// Bind mode (not the register-style identity) gets the exit-bind dialog and an
					// analytics event. Register-style runs get the quit-registration dialog.
					if ( !( isRegister ) && (accountExisted || sourceId != 2)) {
						AnalyticsHelper.logEvent(getPageName(), "phone_verify_page_return_click");
						showDialog(getString(R.string.bind_phone_exit_bind), null, DialogType.EXIT_BIND_PHONE);
					}else{
						showDialog(getString(R.string.register_sure_to_quit), null, DialogType.EXIT_REGISTER);
					}
					break;
				case R.id.title_bar_right:
					if( !isRegister ){
						AnalyticsHelper.logEventWithValue(getPageName(), "phone_number_verification_method", "after_binding");
						AnalyticsHelper.logEvent(getPageName(), "phone_verify_next_click");
					}
					// The progress stays up until authCallback either dismisses it on failure or
					// moves on to the next screen or request.
					showProgress(getString(R.string.register_auth_data));
					DoAuthenticateCheckRequest authRequest = new DoAuthenticateCheckRequest(authCallback);
					// The code is checked against the same identity the SMS was requested for,
					// either deviceUuid or account.
					if ( isRegister || (!accountExisted && sourceId == 2)) {
						authRequest.setParameter(verifyCodeInput.getText().toString(), deviceUuid, sourceId, deviceUuid);
					}else{
						authRequest.setParameter(verifyCodeInput.getText().toString(), account, sourceId, null);
					}
					authRequest.send();
					break;
			}
		}
	};

	/**
	 * Attached to both the phone and the code fields, so every edit in either one re-evaluates all
	 * buttons.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable arg0) {
			// Phone-field buttons only change before an SMS is sent. A phone of one character
			// shows the clear button but keeps sending disabled; two or more characters enable
			// sending.
			if (!smsSent) {
				sendSmsButton.setEnabled(false);
				sendSmsButton.setOnClickListener(null);
				if ( phoneInput.getText().toString().length() > 0 ){
					clearPhoneButton.setImageResource(R.drawable.clear_input_button);
					clearPhoneButton.setOnClickListener(clickListener);
					if ( phoneInput.getText().toString().length() >= 2 ) {
						sendSmsButton.setEnabled(true);
						sendSmsButton.setOnClickListener(clickListener);
					}
				}else{
					clearPhoneButton.setImageDrawable(null);
					clearPhoneButton.setOnClickListener(null);
				}
			}
			// The Next listener is removed first and re-attached only when the code has at least
			// four characters, so a shorter code cannot start the check.
			setRightListener(null);
			if ( verifyCodeInput.getText().toString().length() > 0 ) {
				clearCodeButton.setOnClickListener(clickListener);
				if ( verifyCodeInput.getText().toString().length() >= 4 ) {
					setRightEnabled(true);
					setRightListener(clickListener);
				}else{
					setRightEnabled(false);
				}
			}else{
				setRightEnabled(false);
				clearCodeButton.setOnClickListener(null);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
	};

	private CommonDialog.NoOpButtonListener dialogListener = new CommonDialog.NoOpButtonListener() {
		@Override
		public void onConfirmClick() {
			dismissDialog();
			switch(dialogType){
				case CONFIRM:
					// The SMS request is sent from showListener, so it starts only once the
					// progress dialog is actually on screen.
					showProgressDialog(getString(R.string.register_auth_data), showListener);
					break;
				case EXIT_BIND_PHONE:
					AnalyticsHelper.logEvent(getPageName(), "phone_verify_alert_btn2");
					break;
				default:
					break;
			}

		}

		@Override
		public void onCancelClick() {
			dismissDialog();
			switch(dialogType){
				case EXIT_REGISTER:
					LoginManager.getInstance().logOut();
					Intent intent = new Intent(RegisterActivity.this, PreloadActivity.class);
					intent.putExtra("is_need_logout", true);
					startActivity(intent);
					finish();
					break;
				case EXIT_BIND_PHONE:
					AnalyticsHelper.logEvent(getPageName(), "phone_verify_alert_btn1");
					finish();
					break;
				default:
					break;
			}

		}

		@Override
		public void onSingleClick() {
			dismissDialog();
			if ( dialogType == DialogType.ERROR ) {
				Intent intent = new Intent(RegisterActivity.this, PreloadActivity.class);
				intent.putExtra("is_need_logout", true);
				startActivity(intent);
				finish();
			}
		}
	};

	private DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {
		@Override
		public void onShow(DialogInterface dialog) {
			// Country code and number come from the values parsed in the send-SMS click, and the
			// identity follows the same register-or-bind test.
			MobileAuthenticateCommand request = new MobileAuthenticateCommand(phoneCheckCallback);
			if ( isRegister || (!accountExisted && sourceId == 2) ) {
				request.setParameter(""+countryCode, phoneNumber,
						deviceUuid, sourceId, deviceUuid, MyApp.getDeviceUniqueId());
			}else{
				request.setParameter(""+countryCode, phoneNumber,
						account, sourceId, null, MyApp.getDeviceUniqueId());
			}
			request.execute();
		}
	};

	private MobileAuthenticateCommand.MobileAuthenticateListener phoneCheckCallback = new MobileAuthenticateCommand.MobileAuthenticateListener() {
		@Override
		public void onSuccess(PhoneVerifyApi.PhoneVerifyResult result) {
			dismissProgress();
			int resultCode = result.resultCode;
			switch(resultCode){
				// Result code 0 means the SMS was sent. The phone field and country button are
				// locked, the code field is enabled, and the send button becomes a disabled
				// countdown label.
				case 0:
					// 簡訊發送成功
					AnalyticsHelper.logMessageEvent("發送簡訊", "Register_Sms");
					verifyCodeInput.setEnabled(true);
					verifyCodeInput.requestFocus();
					hintText.setBackgroundResource(R.drawable.one_step_view);
					phoneInput.setEnabled(false);
					clearPhoneButton.setImageResource(R.drawable.register_clear_input_button);
					clearPhoneButton.setOnClickListener(null);
					clearCodeButton.setImageResource(R.drawable.clear_input_button);
					clearCodeButton.setOnClickListener(clickListener);
					countryButton.setOnClickListener(null);
					sendSmsButton.setTextColor(getResources().getColor(R.color.gray_3));
					sendSmsButton.setText( getString(R.string.register_auth_sec, countdownSeconds));
					sendSmsButton.setBackgroundResource(R.drawable.custom_bt_bg_disable);
					sendSmsButton.setOnClickListener(null);
					sendSmsButton.setClickable(false);
					smsSent = true;
					countdownRunning = true;
					// Starts the first tick right away; countdownTask then reschedules itself
					// every second while smsSent and countdownRunning are true.
					handler.post(countdownTask);

					// A non-empty number from the server replaces the typed one. That is the value
					// later passed to ProfileActivity.
					if ( result.phoneNumber != null && result.phoneNumber.length() > 0 ) {
						phoneNumber = result.phoneNumber;
					}
					// When the response carries the code, it is shown and filled in. Through
					// textWatcher, a code of four or more characters then enables Next.
					if (result.verifyCode != null && result.verifyCode.length() > 0) {
						// 顯示一個toast
						Toast.makeText(RegisterActivity.this, result.verifyCode, Toast.LENGTH_LONG).show();
						// 自動填入驗證碼
						verifyCodeInput.setText(result.verifyCode);
					}
					break;
				// -2 shows an ERROR dialog, whose button logs out to PreloadActivity. Any other
				// non-zero code shows a dialog that only dismisses.
				case -2:
					showDialog(result.resultMessage, null, DialogType.ERROR);
					break;
				default:
					showDialog(result.resultMessage, null, DialogType.ALREADY_REGISTERED);
					break;
			}
		}

		@Override
		public void onError(String errorMessage) {
			AppLogger.error("receive phone check response Error:\n"+errorMessage);
			dismissProgress();
			// A message starting with "java.net." or a device that reports a connection gets the
			// generic network-error text. Otherwise the raw error message is shown.
			if( errorMessage.startsWith("java.net.") || NetworkConnectivityReceiver.isNetworkConnected(RegisterActivity.this) ){
				showDialog(getString(R.string.net_request_error), null, DialogType.ERROR);
			}else{
				showDialog(errorMessage, null, DialogType.ERROR);
			}
		}
	};

	private DoAuthenticateCheckRequest.Listener authCallback = new DoAuthenticateCheckRequest.Listener() {
		@Override
		public void onSuccess(int resultCode, String errorMessage) {
			if(resultCode == 0){
				// Stops the countdown and disables sending, so no further ticks or resends happen
				// after a correct code.
				countdownSeconds = 60;
				handler.removeCallbacks(countdownTask);
				sendSmsButton.setEnabled(false);
				AppsFlyerHelper.logEventWithParam(RegisterActivity.this, "marketing_phone_number_verification", "success", "yes");
				AnalyticsHelper.logEventWithValue(getPageName(), "phone_number_verification_success_method", isRegister ? "pre_binding" : "after_binding");
				if (isRegister) {
					AnalyticsHelper.logMessageEvent("驗證成功", "Register_Valid");
					if( isRegister )
						AnalyticsHelper.logEvent(getPageName(), "Register_Click_NextAccountPassword");
					else
						AnalyticsHelper.logEvent(getPageName(), "BindMobile_Click_NextAccountPassword");

					Intent intent = new Intent(RegisterActivity.this, ProfileActivity.class);
					intent.putExtra("phone_number", phoneNumber);
					intent.putExtra("device_UUID", deviceUuid);
					intent.putExtra("is_register", true);
					startActivity(intent);
					finish();
					dismissProgress();
				}else{
					// Bind runs first clear a flag on the server. bonusCallback continues the same
					// way whether this request succeeds or fails.
					ClearFlagAndGivePointRequest flagRequest = new ClearFlagAndGivePointRequest(bonusCallback);
					flagRequest.setParameter(131072L);
					flagRequest.send();
				}
			} else {
				// 顯示驗證碼錯誤的對話盒
				logAuthFailEvent();
				dismissProgress();
				showDialog(getString(R.string.bind_phone_auth_fail), null, DialogType.AUTHENTICATE_FAIL);
			}
		}

		@Override
		public void onError(String errorMessage) {
			AppLogger.error("receive authenticate check response Error:\n"+errorMessage);
			dismissProgress();
			if( errorMessage.startsWith("java.net.") || NetworkConnectivityReceiver.isNetworkConnected(RegisterActivity.this) ){
				showDialog(getString(R.string.net_request_error), null, DialogType.ERROR);
			}else{
				showDialog(errorMessage, null, DialogType.ERROR);
			}
		}

		// Picks the failure event name from the "comeFrom" extra: 0 through 4 map to specific
		// entry points, and anything else, including a missing extra (-1), uses the generic
		// phone-verify name.
		private void logAuthFailEvent(){
			int from = getIntent().getIntExtra("comeFrom", -1);
			if( from == 0 ) {
				AnalyticsHelper.logEvent(getPageName(), "phone_gamemenu_alert_btn3");
			}else if( from == 1 ) {
				AnalyticsHelper.logEvent(getPageName(), "phone_gameicon_alert_btn3");
			}else if( from == 2 ) {
				AnalyticsHelper.logEvent(getPageName(), "phone_bank_alert_btn3");
			}else if( from == 3) {
				AnalyticsHelper.logEvent(getPageName(), "phone_first_recharge_alert_btn3");
			}else if( from == 4) {
				AnalyticsHelper.logEvent(getPageName(), "phone_chessgameicon_alert_btn3");
			}else
				AnalyticsHelper.logEvent(getPageName(), "phone_verify_alert_btn3");
		}
	};

	private DoRegisterRequest.DoRegisterListener registerCallback = new DoRegisterRequest.DoRegisterListener() {
		@Override
		public void onError(String errorMessage) {
			AppLogger.error("receive register response Error:\n"+errorMessage);
			String errorMsg = errorMessage;
			if( errorMessage.startsWith("java.net.") ) {
				errorMsg = getString(R.string.net_request_error);
			}
			dismissProgress();
			showDialog(errorMsg, null, DialogType.ERROR);
		}

		@Override
		public void onSuccess(int result, String message, String account, String password, String cookieValue) {
			// Only result 1 counts as success. The returned account must be numeric, because it is
			// parsed into the current id.
			if(result == 1){
				ModelHelper.setInt(ProfileKeys.loginSource, sourceId);
				ModelHelper.setCurrentId(Integer.parseInt(account));
				ModelHelper.setString(CacheKeys.code, cookieValue);
				ModelHelper.setString(XmppKeys.account, account);
				ModelHelper.setString(XmppKeys.password, password);
				ModelHelper.setBoolean(ProfileKeys.isAuthMobile, true);

				// Inside this method, account is the returned parameter, so the screen's own
				// account field is reached through RegisterActivity.this.
				AppsFlyerHelper.logCompleteRegistration(RegisterActivity.this, sourceId, RegisterActivity.this.account);
				needAppsFlyerRecord = true;

				Intent intent = new Intent(RegisterActivity.this, InitializeActivity.class);
				intent.putExtra("IsWriteIntoAppsflyer", true);
				intent.putExtra("Source", sourceId);
				// The result comes back to onActivityResult as request 999, which opens the roster
				// import or resets and logs out.
				startActivityForResult(intent, 999);
			}else{
				dismissProgress();
				showDialog(message, null, DialogType.ERROR);
			}
		}
	};

	private LoginCommand.Listener loginCallback = new LoginCommand.Listener() {
		@Override
		public void onLoginResult(LoginRequests.LoginResult result) {
			int resultCode = result.result;
			// 1 stores the session as in registration but keeps the server's verified flag. 39
			// sends the stored account and password to ForceChangePasswordActivity instead.
			if (resultCode == 1) {
				ModelHelper.setInt(ProfileKeys.loginSource, sourceId);
				ModelHelper.setCurrentId(Integer.parseInt(result.imAccount));
				ModelHelper.setString(CacheKeys.code, result.code);
				ModelHelper.setString(XmppKeys.account, result.imAccount);
				ModelHelper.setString(XmppKeys.password, result.imPassword);
				ModelHelper.setString(ProfileKeys.account, account);
				ModelHelper.setBoolean(ProfileKeys.isAuthMobile, result.isVerified != 0);

				Intent intent = new Intent(RegisterActivity.this, InitializeActivity.class);

				RegisterActivity.this.startActivityForResult(intent, 999);
			} else if (resultCode == 39) {
				Intent intent = new Intent(RegisterActivity.this, ForceChangePasswordActivity.class);
				intent.putExtra("account", RegisterActivity.this.account);
				intent.putExtra("password", RegisterActivity.this.password);
				startActivity(intent);
				finish();
			} else {
				dismissProgress();
				showDialog(result.resultMessage, null, DialogType.ERROR);
			}
		}

		@Override
		public void onError(String message) {
			AppLogger.error("receive register response Error:\n" + message);
			String errorMsg = message;
			if (message.startsWith("java.net.")) {
				errorMsg = getString(R.string.net_request_error);
			}
			dismissProgress();
			showDialog(errorMsg, null, DialogType.ERROR);
		}

		@Override
		public void onWebsiteReady() {}

		@Override
		public void onDecryptedResponse(String message) {}
	};

	private ClearFlagAndGivePointRequest.ClearFlagAndGivePointListener bonusCallback = new ClearFlagAndGivePointRequest.ClearFlagAndGivePointListener() {
		@Override
		public void onSuccess(FlagStatusApi.FlagResult result) {
			// On result 301 the same value sent in the request is subtracted from the locally
			// stored webLoginEventFlag, so the cached flag follows the server.
			if(result.resultCode ==301){
				ModelHelper.setLong(ProfileKeys.webLoginEventFlag,
						ModelHelper.getLong(ProfileKeys.webLoginEventFlag) - 131072L
				);
			}
			// Existing accounts branch on the cached session code. With no code, the app logs in
			// with account and password. With a code and a guest account, it goes to
			// ProfileActivity to finish the profile. With a code and any other account, it logs in
			// again using the code.
			if (accountExisted) {
				String code = ModelHelper.getString(CacheKeys.code);
				if (code.equals("")) {
					ConnectivityObserver.stop();
					LoginCommand loginCommand = new LoginCommand(loginCallback);
					loginCommand.setParameter(account, password, sourceId,
							MyApp.getDeviceUniqueId(), AppConfig.getLabel(), AppConfig.readHostname(),
							AnalyticsHelper.getFirebaseInstanceId(), MyApp.getSerialNumber(), MyApp.getDeviceUniqueId());
					loginCommand.doLogout(true);
					loginCommand.execute();
				}else {
					if (ModelHelper.getString(ProfileKeys.account).contains("@guest")) {
						if( isRegister )
							AnalyticsHelper.logEvent(getPageName(), "Register_Click_NextAccountPassword");
						else
							AnalyticsHelper.logEvent(getPageName(), "BindMobile_Click_NextAccountPassword");

						Intent intent = new Intent(RegisterActivity.this, ProfileActivity.class);
						intent.putExtra("phone_number", phoneNumber);
						intent.putExtra("device_UUID", deviceUuid);
						intent.putExtra("is_register", false);
						startActivity(intent);
						finish();
					}else{
						ConnectivityObserver.stop();
						LoginCommand loginCommand = new LoginCommand(loginCallback);
						loginCommand.setParameter(code,
								MyApp.getDeviceUniqueId(), AppConfig.getLabel(), AppConfig.readHostname(),
								AnalyticsHelper.getFirebaseInstanceId(), MyApp.getSerialNumber(), MyApp.getDeviceUniqueId());
						loginCommand.doLogout(true);
						loginCommand.execute();
					}
				}
			}else{
				// Accounts that do not exist yet are registered with the deviceUuid, and the
				// result arrives in registerCallback.
				DoRegisterRequest registerRequest = new DoRegisterRequest(registerCallback);
				registerRequest.setParameter(account, password, sourceId,
						deviceUuid, MyApp.getDeviceUniqueId(), AnalyticsHelper.getFirebaseInstanceId(),
						MyApp.getSerialNumber(), MyApp.getDeviceUniqueId());
				registerRequest.send();
			}
		}

		@Override
		public void onError(String errorMessage) {
			AppLogger.error("get event bonus point response Error:\n"+errorMessage);
			if (accountExisted) {
				String code = ModelHelper.getString(CacheKeys.code);
				if (code.equals("")) {
					ConnectivityObserver.stop();
					LoginCommand loginCommand = new LoginCommand(loginCallback);
					loginCommand.setParameter(account, password, sourceId,
							MyApp.getDeviceUniqueId(), AppConfig.getLabel(), AppConfig.readHostname(),
							AnalyticsHelper.getFirebaseInstanceId(), MyApp.getSerialNumber(), MyApp.getDeviceUniqueId());
					loginCommand.doLogout(true);
					loginCommand.execute();
				}else {
					if (ModelHelper.getString(ProfileKeys.account).contains("@guest")) {
						if( isRegister )
							AnalyticsHelper.logEvent(getPageName(), "Register_Click_NextAccountPassword");
						else
							AnalyticsHelper.logEvent(getPageName(), "BindMobile_Click_NextAccountPassword");

						Intent intent = new Intent(RegisterActivity.this, ProfileActivity.class);
						intent.putExtra("phone_number", phoneNumber);
						intent.putExtra("device_UUID", deviceUuid);
						intent.putExtra("is_register", false);
						startActivity(intent);
						finish();
					}else{
						ConnectivityObserver.stop();
						LoginCommand loginCommand = new LoginCommand(loginCallback);
						loginCommand.setParameter(code,
								MyApp.getDeviceUniqueId(), AppConfig.getLabel(), AppConfig.readHostname(),
								AnalyticsHelper.getFirebaseInstanceId(), MyApp.getSerialNumber(), MyApp.getDeviceUniqueId());
						loginCommand.doLogout(true);
						loginCommand.execute();
					}
				}
			}else{
				DoRegisterRequest registerRequest = new DoRegisterRequest(registerCallback);
				registerRequest.setParameter(account, password, sourceId,
						deviceUuid, MyApp.getDeviceUniqueId(), AnalyticsHelper.getFirebaseInstanceId(),
						MyApp.getSerialNumber(), MyApp.getDeviceUniqueId());
				registerRequest.send();
			}
		}
	};

	/**
	 * Each tick shows the current seconds and then decrements. Starting from 60, the label runs 60
	 * down to 1, and the next tick at 0 resets to 60 and either re-enables resending or locks the
	 * button.
	 */
	private Runnable countdownTask = new Runnable() {
		@Override
		public void run() {
			// Removing pending ticks first means that if the task was posted twice, for example by
			// a new successful SMS, only one tick chain remains.
			handler.removeCallbacks(countdownTask);
			if( countdownSeconds == 0 ){
				countdownSeconds = 60;
				resendCount--;
				//resend allowed count exceeded
				if( resendCount ==0) {
					sendSmsButton.setTextColor(getResources().getColor(R.color.gray_3));
					sendSmsButton.setText(R.string.register_auth_resend_too_much);
					sendSmsButton.setBackgroundResource(R.drawable.custom_bt_bg_disable);
					sendSmsButton.setOnClickListener(null);
					sendSmsButton.setClickable(false);

				// resend allowed
				}else {
					sendSmsButton.setTextColor(getResources().getColor(R.color.gray_3));
					sendSmsButton.setText(R.string.register_auth_resend);
					sendSmsButton.setBackgroundResource(R.drawable.custom_bt_bg_normal);
					sendSmsButton.setOnClickListener(clickListener);
					sendSmsButton.setClickable(true);
				}
			}else if( countdownRunning ){
				if(smsSent){
					sendSmsButton.setText( getString(R.string.register_auth_sec, countdownSeconds));
					countdownSeconds--;
					handler.postDelayed(countdownTask, 1000);
				}
			}
		}
	};

	private void initViews() {
		verifyCodeInput = (EditText) findViewById(R.id.et_register_verification_code_input);
		verifyCodeInput.setEnabled(false);
		// The code field starts disabled and is enabled only after an SMS is sent, though it
		// already carries the shared watcher.
		verifyCodeInput.addTextChangedListener(textWatcher);
		hintText = (TextView)findViewById(R.id.tv_register_activity_hint);
		phoneInput = (EditText) findViewById(R.id.et_register_phone_input);
		phoneInput.requestFocus();
		phoneInput.addTextChangedListener(textWatcher);
		countryCodeInput = (EditText) findViewById(R.id.et_register_country_code_input);
		clearPhoneButton = (ImageView) findViewById(R.id.iv_clear_phone);
		clearPhoneButton.setImageDrawable(null);
		clearCodeButton = (ImageView) findViewById(R.id.iv_clear_code);
		clearCodeButton.setImageDrawable(null);
		countryButton = (CustomButton) findViewById(R.id.bt_register_country_selection);
		countryButton.setOnClickListener(clickListener);
		sendSmsButton = (CustomButton) findViewById(R.id.bt_register_send_sms);
		sendSmsButton.setEnabled(false);
		userRuleLink = (TextView)findViewById(R.id.tv_user_rule);
		userRuleLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		userRuleLink.getPaint().setAntiAlias(true);
		userRuleLink.setOnClickListener(clickListener);
		phoneServiceLayout = (RelativeLayout)findViewById(R.id.rl_register_phone_service);
		phoneServiceLayout.setOnClickListener(clickListener);
		privacyLink = (TextView)findViewById(R.id.tv_privacy);
		privacyLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		privacyLink.getPaint().setAntiAlias(true);
	}

	private void showConfirmDialog() {
		String str1 = getString(R.string.register_confirm_number_content);
		// Shows the number as "+" followed by the parsed country code and the typed phone, for
		// example "+886912345678".
		String str2 = "+"+countryCode+phoneInput.getText().toString();
		showDialog(getString(R.string.register_confirm_number), str1+"\n"+str2, DialogType.CONFIRM);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.register_activity;
	}

	@Override
	protected void onInitialize() {
		// A new UUID is made each time the screen is initialised, so a recreated screen sends a
		// different identity.
		deviceUuid = UUID.randomUUID().toString();

		isRegister = getIntent().getBooleanExtra("is_register", false);
		sourceId = getIntent().getIntExtra("source_id", 1);
		account = getIntent().getStringExtra("account");
		password = getIntent().getStringExtra("password");
		accountExisted = getIntent().getBooleanExtra("account_existed", false);
		countdownRunning = false;
		// setupUi runs before initViews, so the title-bar Next button is disabled before any
		// watcher can enable it.
		setupUi();
		initViews();
	}

	@Override
	protected void onResumed() {
		super.onResumed();

		OneLink oneLink = OneLink.INSTANCE;
		// When a questionnaire link is pending, the phone field is pre-filled from its TEL part
		// and its title and messages are shown in a single-button dialog. The link state is reset
		// only when that button is pressed.
		if( oneLink.isKey("questionnaire") ) {
			AppsFlyerHelper.logEventWithParam(this, "marketing_phone_verify", "success", "yes");
			phoneInput.setText( oneLink.getPart(QuestionnaireData.TEL.ordinal()) );
			final CommonDialog dialog = createCommonDialog(this, CommonDialog.Style.SINGLE);
			dialog.setTitleHtml( "" + Html.fromHtml(
					"<![CDATA[<p><br/><br/><strong>" +
							oneLink.getPart(QuestionnaireData.TITLE.ordinal()) +
							"</strong></span><br/><br/><small><small>" +
							oneLink.getPart(QuestionnaireData.MSG1.ordinal()) +
							"</small></small><br/><small><small>" +
							oneLink.getPart(QuestionnaireData.MSG2.ordinal()) +
							"</small></small></p>]]>"
			) );
			dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
			dialog.setSingleButtonStyle(R.drawable.custom_bt_bg_register, R.drawable.custom_bt_bg_normal);
			dialog.setButtonListener(new CommonDialog.NoOpButtonListener() {
				@Override
				public void onSingleClick() {
					OneLink.INSTANCE.reset();
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	@Override
	protected void onReleaseResources() {
		// Drops any scheduled tick so countdownTask does not update views after release.
		handler.removeCallbacks(countdownTask);
	}

	@Override
	protected String getPageName() {
		return getClass().getName();
	}

	@Override
	protected void finishActivity() {
		startActivity(new Intent(this, LaunchActivity.class));
		finish();
	}

	public void showDialog(String title, String message, DialogType type) {
		// Returns without showing anything while the activity is finishing. dialogType is updated
		// only when a dialog is actually shown.
		if ( !isFinishing() ==false)
			return;
		dialogType = type;
		CommonDialog dialog = null;
		SpannableString tmpStr;
		switch (type) {
		case CONFIRM:
			tmpStr  = new SpannableString( message );
			// Fixed offsets: the first 18 characters of the message are drawn at 0.9 size and the
			// rest at 1.1.
			tmpStr.setSpan( new RelativeSizeSpan(0.9f), 0, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tmpStr.setSpan( new RelativeSizeSpan(1.1f), 18, tmpStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			dialog = createCommonDialog(this, CommonDialog.Style.NORMAL);
			dialog.setTitleHtml(title);
			dialog.setMessage( tmpStr );
			dialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
			dialog.setCancelButtonStyle(R.drawable.custom_bt_bg_modify, R.drawable.custom_bt_bg_cancel_normal);
			dialog.setConfirmButtonStyle(R.drawable.custom_bt_bg_alert, R.drawable.custom_bt_bg_normal);
			dialog.setButtonListener(dialogListener);
			break;
		case ALREADY_REGISTERED:
		case WRONG_NUMBER_FORMAT:
		case AUTHENTICATE_FAIL:
		case ERROR:
			dialog = createCommonDialog(this, CommonDialog.Style.SINGLE);
			dialog.setTitleHtml(title);
			dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
			dialog.setSingleButtonStyle(R.drawable.custom_bt_bg_alert, R.drawable.custom_bt_bg_normal);
			dialog.setButtonListener(dialogListener);
			break;
		case EXIT_REGISTER:
			dialog = createCommonDialog(this, CommonDialog.Style.SINGLE);
			dialog.setTitleHtml(title);
			dialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
			dialog.setCancelButtonStyle(R.drawable.custom_bt_bg_cancel, R.drawable.custom_bt_bg_cancel_normal);
			dialog.setConfirmButtonStyle(R.drawable.custom_bt_bg_return, R.drawable.custom_bt_bg_normal);
			dialog.setButtonListener(dialogListener);
			break;
		case EXIT_BIND_PHONE:
			dialog = createCommonDialog(this, CommonDialog.Style.SINGLE);
			dialog.setTitleHtml(title);
			dialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
			dialog.setCancelButtonStyle(R.drawable.custom_bt_bg_cancel, R.drawable.custom_bt_bg_cancel_normal);
			dialog.setConfirmButtonStyle(R.drawable.custom_bt_bg_login, R.drawable.custom_bt_bg_normal);
			dialog.setButtonListener(dialogListener);
			break;
		}
		if ( dialog != null )
			dialog.show();
	}
	
	/**
	 * The model is reset before the session code is cleared and the server logout is sent, and
	 * LoginManager is logged out last.
	 */
	private void resetModelAndLogout() {
		ErrorReporter.setCustomKey2("ModelReset", "RegisterActivity");
		ModelHelper.resetModel();
		ErrorMessages.logClearCode("12", "初始化頁回來回應失敗，所以自動執行登出");
		ModelHelper.setString(CacheKeys.code, null);
		DoLogoutRequest logoutRequest = new DoLogoutRequest();
		logoutRequest.send();	
		LoginManager.getInstance().logOut(); // 確保登出
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are ignored once the activity is recycled, so no views are touched after
		// release.
		if(isRecycled()){ return; }

		switch (requestCode) {
			case 999:
				dismissProgress();
				// RESULT_OK continues to RosterImportActivity. Any other result resets the model,
				// logs out and shows the returned error_message, or a generic message when no data
				// came back.
				if (resultCode == RESULT_OK) {
					if( needAppsFlyerRecord ) {
						AppsFlyerHelper.logCompleteRegistration(RegisterActivity.this, sourceId, this.account);
					}

					// to roster import
					Intent roster = new Intent(this, RosterImportActivity.class);
					roster.putExtra("isRegister", isRegister);
					startActivity(roster);
					finish();
				} else {
					resetModelAndLogout();
					if ( data != null ) {
						showDialog(data.getStringExtra("error_message"), null, DialogType.ERROR);
					} else {
						showDialog(getString(R.string.receive_message_error), null, DialogType.ERROR);
					}
				}
				return;
		}

		// Any request other than 999 is treated as the country picker (request 0). It returns
		// "name:code", so "Taiwan:886" sets the button to "Taiwan" and the field to "+886".
		if (resultCode == RESULT_OK) {
			String[] mobileInfo = data.getStringExtra("Country").split(":");
			if ( mobileInfo != null ) {
				countryButton.setText(mobileInfo[0]);
				countryCodeInput.setText("+"+mobileInfo[1]);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Same choice as the title-bar back button, made here for the hardware back key.
			if(!(isRegister) && (accountExisted || sourceId!=2)) {
				showDialog(getString(R.string.bind_phone_exit_bind), null, DialogType.EXIT_BIND_PHONE);
			}else{
				showDialog(getString(R.string.register_sure_to_quit), null, DialogType.EXIT_REGISTER);
			}
			// The base back handling is skipped, so the shown dialog decides whether the screen is
			// left.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void setupUi() {
		// Register-style runs get the register title and the step-1 screen name; bind runs get the
		// phone-bind title and the phone_verify_page screen name. Next stays disabled until
		// textWatcher sees a code of at least four characters.
		if (isRegister || (!accountExisted && sourceId == 2)) {
			setTitle(R.string.register_register);
			trackScreenDelayed("register_step1_page", true);
		}else {
			setTitle(R.string.profile_phone_bind);
			trackScreenDelayed("phone_verify_page", true);
		}
		setBackListener(clickListener);
		setRightText(R.string.register_next_step);
		setRightEnabled(false);
	}
	
}
