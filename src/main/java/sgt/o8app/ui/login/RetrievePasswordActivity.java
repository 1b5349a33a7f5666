/*
 * Collects a country code, a phone number and an optional search input, then sends a password
 * retrieval request and shows the result in a dialog. Text watchers keep phoneFilled and
 * inputFilled current and call updateSubmitButton, which enables sending only when these flags and
 * countryValid are all true. The phone and account tabs toggle mutually exclusive modes; with
 * neither active, the input field is disabled and mirrors the phone number. Pressing send shows a
 * progress dialog whose show listener fires RetrievePasswordCommand. Its callback then opens a
 * single-button dialog, and dialogType with closeAfterError decides whether that button finishes
 * the activity.
 */
package sgt.o8app.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import app.util.AppLogger;

import java.util.ArrayList;

import sgt.o8app.R;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.CountryCodeLoader;
import sgt.o8app.receivers.NetworkConnectivityReceiver;
import sgt.o8app.ui.common.CommonDialog;
import sgt.o8app.ui.common.CustomButton;
import sgt.utils.website.command.RetrievePasswordCommand;

public class RetrievePasswordActivity extends BaseActivity
{
	/**
	 * Request codes that tell the two child results apart in onActivityResult.
	 */
	private static final int CALL_SELECT_COUNTRY = 0;
	private static final int CALL_SELECT_RECLAIM_WAY = 1;

	private ScrollView scrollView = null;
	private CustomButton reclaimButton = null;
	private CustomButton countryButton = null;
	private EditText countryCodeEdit = null;
	private EditText phoneEdit = null;
	private RelativeLayout modeContainer = null;
	private EditText inputEdit = null;
	private ImageView clearPhoneIcon = null;
	private ImageView clearInputIcon = null;
	private TextView modeLabel = null;
	private LinearLayout phoneModeTab = null;
	private LinearLayout accountModeTab = null;
	private ImageView phoneRadio = null;
	private ImageView accountRadio = null;
	private CustomButton submitButton = null;
	private TextView helpLink = null;

	/**
	 * Index chosen in ReclaimPasswordActivity. It is sent there as "ReclaimWay", read back from
	 * "ReclaimSelected", and passed to the server as reclaimWay + 1, so index 0 goes out as 1.
	 */
	private int reclaimWay = 0;
	private DialogType dialogType = DialogType.SEND;

	/**
	 * Starts true and is set true again on every country pick; it is one of the three conditions
	 * for enabling send.
	 */
	private boolean countryValid = true;
	private boolean phoneFilled = false;
	private boolean inputFilled = false;
	private boolean phoneMode = false;
	private boolean accountMode = false;
	/**
	 * Set when an error is put down to the network; dismissing that error dialog then also closes
	 * the activity with RESULT_OK.
	 */
	private boolean closeAfterError = false;
	/**
	 * Country code strings exempt from the leading zero. They are compared with the whole country
	 * code field text, which includes its '+'.
	 */
	private ArrayList<String> noLeadingZeroCodes = new ArrayList<String>();

	// 0:phone 1:account 2:nickname
	private int searchMode = 0;

	@Override
	protected int getLayoutResId()
	{
		return R.layout.activity_retrieve_password;
	}

	/**
	 * One watcher class serves both fields: viewId selects which field's branch runs, and every
	 * change ends in updateSubmitButton.
	 */
	private class InputTextWatcher implements TextWatcher
	{
		private int viewId;

		public InputTextWatcher(int id)
		{
			viewId = id;
		}

		@Override
		public void afterTextChanged(Editable paramEditable)
		{
			switch (viewId)
			{
			case R.id.et_phone:
				// With no mode active, the disabled input field mirrors the phone number, so
				// inputFilled follows the phone. For example, phone "912345678" gives input
				// "0912345678" unless the country code is exempt, while "0912" is copied
				// unchanged. This setText fires the et_input branch of the other watcher before
				// phoneFilled is updated below.
				if (!phoneMode && !accountMode)
				{
					String phone = phoneEdit.getText().toString();
					if (phone != null && phone.length() > 0 && !isNoLeadingZeroCountry() && phone.charAt(0) != '0')
					{
						phone = "0" + phone;
					}
					inputEdit.setText(phone);
				}

				if (phoneEdit.getText().toString().length() > 0)
				{
					clearPhoneIcon.setImageResource(R.drawable.btn_clear_text_black);
					clearPhoneIcon.setOnClickListener(clickListener);
					phoneFilled = true;
				}
				else
				{
					clearPhoneIcon.setImageDrawable(null);
					clearPhoneIcon.setOnClickListener(null);
					phoneFilled = false;
				}
				
				break;
			case R.id.et_input:
				if (inputEdit.getText().toString().length() > 0)
				{
					// The clear icon is offered only in phone mode, though inputFilled is tracked
					// in every mode.
					if (phoneMode)
					{
						clearInputIcon.setImageResource(R.drawable.btn_clear_text_black);
						clearInputIcon.setOnClickListener(clickListener);
					}
					inputFilled = true;
				}
				else
				{
					clearInputIcon.setImageDrawable(null);
					clearInputIcon.setOnClickListener(null);
					inputFilled = false;
				}
				
				break;
			default:
			}
			
			updateSubmitButton();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(final CharSequence s, int start, int before, int count)
		{
		}
	}

	/**
	 * Registered on the input field. When the finger lifts, it focuses the field and forces the
	 * keyboard. After 110 ms it scrolls to the bottom and focuses the field again, since
	 * fullScroll can move focus. Returning false lets the EditText handle the touch as well.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private OnTouchListener touchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(final View paramView, MotionEvent paramMotionEvent)
		{
			if (paramMotionEvent.getAction() == MotionEvent.ACTION_UP)
			{
				// 把焦點拉回edittext
				if (paramView.getId() == R.id.et_input)
				{
					inputEdit.requestFocus();

					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
				}
				else
				{
					phoneEdit.requestFocus();

					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(phoneEdit, InputMethodManager.SHOW_FORCED);
				}

				new Handler(getMainLooper()).postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						scrollView.fullScroll(View.FOCUS_DOWN);
						if (paramView.getId() == R.id.et_input)
						{
							inputEdit.requestFocus();
						}
						else
						{
							phoneEdit.requestFocus();
						}
					}
				}, 110L);
			}

			return false;
		}
	};

	private void bindViews()
	{
		scrollView = (ScrollView) findViewById(R.id.sv_scroll);
		reclaimButton = (CustomButton) findViewById(R.id.btn_reclaim);
		countryButton = (CustomButton) findViewById(R.id.btn_country);
		countryCodeEdit = (EditText) findViewById(R.id.et_country_code);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		inputEdit = (EditText) findViewById(R.id.et_input);
		modeLabel = (TextView) findViewById(R.id.tv_input_mode);
		clearPhoneIcon = (ImageView) findViewById(R.id.btn_clear_phone);
		clearInputIcon = (ImageView) findViewById(R.id.btn_clear_input);
		modeContainer = (RelativeLayout) findViewById(R.id.rl_input_mode);
		phoneModeTab = (LinearLayout) findViewById(R.id.ll_mode_phone);
		phoneRadio = (ImageView) findViewById(R.id.iv_mode_phone);
		accountModeTab = (LinearLayout) findViewById(R.id.ll_mode_account);
		accountRadio = (ImageView) findViewById(R.id.iv_mode_account);

		// Clear icons start blank; the watchers show an icon together with its click handler once
		// that field has text.
		clearPhoneIcon.setImageDrawable(null);
		clearInputIcon.setImageDrawable(null);

		// 監聽

		phoneEdit.addTextChangedListener(new InputTextWatcher(phoneEdit.getId()));
		phoneEdit.requestFocus();

		inputEdit.addTextChangedListener(new InputTextWatcher(inputEdit.getId()));
		inputEdit.setOnTouchListener(touchListener);

		helpLink = (TextView) findViewById(R.id.tv_help);
		helpLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		helpLink.getPaint().setAntiAlias(true);
		helpLink.setOnClickListener(clickListener);

		countryButton.setOnClickListener(clickListener);
		reclaimButton.setOnClickListener(clickListener);
		phoneModeTab.setOnClickListener(clickListener);
		accountModeTab.setOnClickListener(clickListener);

		// Applies the dimmed tint for the starting state, where neither mode is active.
		updateModeHighlight();
	}

	private OnClickListener clickListener = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
			case R.id.title_bar_back:
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;
			case R.id.tv_help:
				try
				{
					Intent intent = new Intent(Intent.ACTION_DIAL);
					// Opens the dialer with the service number resource; on a device without a
					// dialer app, a toast is shown instead.
					intent.setData(Uri.parse(getString(R.string.www_url_service_phone_number)));
					startActivity(intent);
				}
				catch (ActivityNotFoundException err)
				{
					Toast toast = Toast.makeText(RetrievePasswordActivity.this, RetrievePasswordActivity.this.getString(R.string.URL_NO_DIALER), Toast.LENGTH_SHORT);
					toast.show();
				}

				break;
			case R.id.btn_country:
				// The country list opens only after the loader has codes. Otherwise a refetch
				// starts and an error dialog appears, and dismissing it keeps the activity open
				// unless an earlier network error set closeAfterError.
				if (CountryCodeLoader.isCountryCodesLoaded())
				{
					Intent intent = new Intent(RetrievePasswordActivity.this, CountrySelectActivity.class);
					intent.putExtra("CountryList", CountryCodeLoader.getCountryCodes());
					startActivityForResult(intent, CALL_SELECT_COUNTRY);
				}
				else
				{
					// Try to get country codes again.
					CountryCodeLoader.fetchCountryCodes();

					String message = getString(R.string.country_code_null);
					showDialog(message, null, DialogType.ERROR);
				}

				break;
			case R.id.btn_reclaim:
				Intent intent = new Intent(RetrievePasswordActivity.this, ReclaimPasswordActivity.class);
				// The int index goes out under "ReclaimWay"; the child answers with a display
				// string under that same key and the index under "ReclaimSelected".
				intent.putExtra("ReclaimWay", reclaimWay);
				startActivityForResult(intent, CALL_SELECT_RECLAIM_WAY);
				break;
			case R.id.btn_send:
				startSendRequest();
				break;
			case R.id.ll_mode_phone:
				// A tap toggles this tab's mode and always turns the other mode off, so the two
				// flags are never both true. Turning phone mode on sets searchMode to 1 and
				// empties the input. That drops inputFilled and disables send until something is
				// typed.
				phoneMode = !phoneMode;
				accountMode = false;
				modeLabel.setText(R.string.retrieve_password_mode_phone);
				updateModeHighlight();
				if (phoneMode)
				{
					searchMode = 1;

					phoneRadio.setImageResource(R.drawable.ic_radio_on);
					accountRadio.setImageResource(R.drawable.ic_radio_off);

					inputEdit.setText("");
					inputEdit.setHint(getString(R.string.retrieve_password_input_phone_hint));
					inputEdit.setTextColor(getResources().getColor(R.color.input_hint_color));

					inputEdit.requestFocus();

					InputMethodManager inputManager = (InputMethodManager) RetrievePasswordActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);

					inputEdit.setEnabled(true);
				}
				else
				{
					phoneRadio.setImageResource(R.drawable.ic_radio_off);
					clearInputIcon.setImageDrawable(null);
					clearInputIcon.setOnClickListener(null);
					// Leaving phone mode restores the disabled mirror of the phone number,
					// formatted by the same rule the phone watcher uses.
					inputEdit.setText(formatPhoneNumber());
					inputEdit.setTextColor(getResources().getColor(R.color.dark1));
					phoneEdit.requestFocus();

					InputMethodManager inputManager = (InputMethodManager) RetrievePasswordActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(phoneEdit, InputMethodManager.SHOW_FORCED);

					inputEdit.setEnabled(false);
				}

				// The same delayed scroll and refocus as in the touch listener, aimed at whichever
				// field the new mode left active.
				new Handler(getMainLooper()).postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						scrollView.fullScroll(View.FOCUS_DOWN);
						if (phoneMode)
						{
							inputEdit.requestFocus();
						}
						else
						{
							phoneEdit.requestFocus();
						}
					}
				}, 110L);

				break;
			case R.id.ll_mode_account:
				accountMode = !accountMode;
				phoneMode = false;
				modeLabel.setText(R.string.retrieve_password_mode_account);
				updateModeHighlight();

				if (accountMode)
				{
					// Account mode sends searchMode 2; turning it off below resets searchMode to
					// 0.
					searchMode = 2;

					accountRadio.setImageResource(R.drawable.ic_radio_on);
					phoneRadio.setImageResource(R.drawable.ic_radio_off);

					inputEdit.setText("");
					inputEdit.setHint(getString(R.string.retrieve_password_input_account_hint));
					inputEdit.requestFocus();

					InputMethodManager inputManager = (InputMethodManager) RetrievePasswordActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);

					inputEdit.setEnabled(true);
				}
				else
				{
					searchMode = 0;
					accountRadio.setImageResource(R.drawable.ic_radio_off);
					inputEdit.setText(formatPhoneNumber());
					inputEdit.setTextColor(getResources().getColor(R.color.dark1));
					inputEdit.requestFocus();

					InputMethodManager inputManager = (InputMethodManager) RetrievePasswordActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);

					inputEdit.setEnabled(false);
				}

				break;
			case R.id.btn_clear_phone:
				phoneEdit.setText("");
				phoneEdit.requestFocus();

				InputMethodManager inputManager = (InputMethodManager) RetrievePasswordActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				// SHOW_IMPLICIT is a softer keyboard request than the SHOW_FORCED used for the
				// mode tabs.
				inputManager.showSoftInput(phoneEdit, InputMethodManager.SHOW_IMPLICIT);
				break;
			case R.id.btn_clear_input:
				inputEdit.setText("");
				inputEdit.requestFocus();

				InputMethodManager inputManager2 = (InputMethodManager) RetrievePasswordActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager2.showSoftInput(inputEdit, InputMethodManager.SHOW_IMPLICIT);
				break;
			default:
			}
		}
	};

	/**
	 * Applies the phone watcher's rule: "0" is prepended to a non-empty number that doesn't
	 * already start with 0, unless the country code is exempt. An empty number stays empty.
	 */
	private String formatPhoneNumber()
	{
		String phone = phoneEdit.getText().toString();
		if (phone != null && phone.length() > 0 && !isNoLeadingZeroCountry() && phone.charAt(0) != '0')
		{
			phone = "0" + phone;
		}
		return phone;
	}

	private void updateSubmitButton()
	{
		// The click listener is attached only while the button is enabled, so a disabled send
		// button has no handler to start a request.
		if (phoneFilled && inputFilled && countryValid)
		{
			submitButton.setEnabled(true);
			submitButton.setOnClickListener(clickListener);
		}
		else
		{
			submitButton.setEnabled(false);
			submitButton.setOnClickListener(null);
		}
	}

	private void bindSubmitButton()
	{
		// Starts disabled; updateSubmitButton is the only place that enables it.
		submitButton = (CustomButton) findViewById(R.id.btn_send);
		submitButton.setEnabled(false);
	}

	private void initTopBar()
	{
		setTitle(R.string.retrieve_password_title);
		setBackListener(clickListener);
		setBackText(getString(R.string.retrieve_password_ok));
		setRightVisible(false);
	}

	private boolean isNoLeadingZeroCountry()
	{
		String countryCode = countryCodeEdit.getText().toString();
		return noLeadingZeroCodes.contains(countryCode);
	}

	private void updateModeHighlight()
	{
		// LightingColorFilter multiplies each color channel. 0xFF leaves the background unchanged
		// when a mode is active, while 0x80 roughly halves each channel and dims it when neither
		// mode is.
		if (phoneMode | accountMode)
		{
			modeContainer.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0x00000000));
		}
		else if (!phoneMode && !accountMode)
		{
			modeContainer.getBackground().setColorFilter(new LightingColorFilter(0x88808080, 0x00000000));
		}
	}

	protected void onBackAction()
	{
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	/**
	 * A SEND dialog closes the activity when dismissed; an ERROR dialog does so only when
	 * closeAfterError is set.
	 */
	private enum DialogType
	{
		SEND, ERROR
	}

	/**
	 * The request starts only once the progress dialog is on screen. substring(1) drops the
	 * leading '+', so "+886" is sent as "886". The reclaim index is sent one-based.
	 */
	private DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener()
	{
		@Override
		public void onShow(final DialogInterface di)
		{
			String phone = phoneEdit.getText().toString();

			// Send RetrievePassword command.
			RetrievePasswordCommand command = new RetrievePasswordCommand(requestCallback);
			command.setParameter(inputEdit.getText().toString(), phone, countryCodeEdit.getText().toString().substring(1), searchMode, reclaimWay + 1);
			command.execute();
		}
	};

	private CommonDialog.NoOpButtonListener dialogCallback = new CommonDialog.NoOpButtonListener()
	{
		@Override
		public void onCancelClick()
		{
			dismissDialog();
		}

		@Override
		public void onConfirmClick()
		{
			dismissDialog();
		}

		@Override
		public void onSingleClick()
		{
			dismissDialog();

			// A successful send always closes the activity with RESULT_OK; an error closes it only
			// after a network failure.
			if (dialogType == DialogType.SEND)
			{
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);

				finish();
			}
			else
			{
				if (closeAfterError)
				{
					Intent intent = new Intent();
					setResult(Activity.RESULT_OK, intent);

					finish();
				}
			}
		}
	};

	private RetrievePasswordCommand.Listener requestCallback = new RetrievePasswordCommand.Listener()
	{
		@Override
		public void onError(final String message)
		{
			// 回應失敗
			AnalyticsHelper.logMessageEvent("回應失敗", "RetrievePassword_Fail");

			String msg = message;
			// A message starting with "java.net.", or any error while the device is offline, is
			// replaced by a generic network error text and marks the activity to close after the
			// dialog. Other messages are shown as they are.
			if (msg.startsWith("java.net.") || !NetworkConnectivityReceiver.isNetworkConnected(RetrievePasswordActivity.this))
			{
				msg = getString(R.string.network_not_connect_error);
				closeAfterError = true;
			}

			dismissProgress();
			showDialog(msg, null, DialogType.ERROR);
		}

		@Override
		public void onPasswordRetrieved(final int errorCode, final String message)
		{
			dismissProgress();

			// Zero means success: it logs the reclaim method, the search mode and the valid
			// result, then shows the server message in a SEND dialog. Any other code shows the
			// message in an ERROR dialog.
			if (errorCode == 0)
			{
				// 資料填寫正確
				AnalyticsHelper.logMessageEvent(reclaimWay == 0 ? "Sms" : "Mail",
						"RetrievePassword_GetMode");
				AnalyticsHelper.logMessageEvent(searchMode == 0 ? "Phone" : searchMode == 1 ? "Account" : "Nickname",
						"RetrievePassword_SearchMode");
				AnalyticsHelper.logMessageEvent("資料填寫正確", "RetrievePassword_Valid");

				// 取回密碼成功
				showDialog(message, null, DialogType.SEND);
			}
			else
			{
				// 資料填寫錯誤
				AnalyticsHelper.logMessageEvent("資料填寫錯誤", "RetrievePassword_Invalid");

				showDialog(message, null, DialogType.ERROR);
			}
		}
	};

	public void showDialog(final String message, final String title, final DialogType type)
	{
		// Skips the dialog once the activity is finishing. dialogType is stored before showing
		// because dialogCallback reads it when the button is pressed. Both types build the same
		// single-button dialog, with the message as its HTML title.
		if (isFinishing()) return;

		this.dialogType = type;
		CommonDialog dialog = null;

		switch (type)
		{
		case SEND:
		case ERROR:
			dialog = createCommonDialog(this, CommonDialog.Style.SINGLE);
			dialog.setTitleHtml(message);
			dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
			dialog.setSingleButtonStyle(R.drawable.ripple_button_blue, R.drawable.button_text_white);
			dialog.setButtonListener(dialogCallback);
			break;
		}

		if (dialog != null) dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled child changes nothing, so the previous country and reclaim method stay.
		if (resultCode != Activity.RESULT_OK)
		{
			return;
		}

		switch (requestCode)
		{
			case CALL_SELECT_RECLAIM_WAY:
				reclaimButton.setText(data.getStringExtra("ReclaimWay"));
				reclaimWay = data.getIntExtra("ReclaimSelected", reclaimWay);
				break;
			case CALL_SELECT_COUNTRY:
				String country = data.getStringExtra("Country");
				// Country results take the form "name:code". For example, "Name:886" sets the
				// button to "Name" and the code field to "+886", whose '+' showListener later
				// strips.
				String []split = country.split(":");
				if (split != null)
				{
					countryButton.setText(split[0]);
					countryCodeEdit.setText("+" + split[1]);
					countryValid = true;
				}
				break;
			default:
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key cancels like the title bar back button; returning false after finish skips
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			setResult(Activity.RESULT_CANCELED);
			finish();
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onInitialize()
	{
		AppLogger.debug("component RetrievePasswordActivity", "RetrievePasswordActivity.onCreate ...");

		// Set up the top bar.
		initTopBar();

		// Initialize components.
		bindSubmitButton();
		// submitButton must already be bound, because every watcher that bindViews registers ends
		// in updateSubmitButton, which uses it.
		bindViews();
	}

	@Override
	protected void onResumed()
	{
		trackScreen("retrieve_password_page");
	}

	private void startSendRequest()
	{
		// showListener sends the request once this progress dialog appears.
		showProgressDialog(getString(R.string.processing), showListener);
	}

	@Override
	protected String getPageName()
	{
		return getClass().getName();
	}
}
