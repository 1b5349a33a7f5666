/*
 * Form for entering an exchange's recipient, phone and delivery address, pre-filled from saved
 * profile and invoice values. Two text inputs share one watcher that copies their text into
 * fields, and the address and zone id come back from AddressActivity. The title bar's submit
 * button is enabled only while all four values are non-empty. Submitting sends a
 * GiftCenterExchangeRequest using the act_id and type intent extras. The result message is shown
 * in a dialog whose button closes the screen.
 */
package sgt.o8app.ui.settings;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.BaseActivity;
import app.util.AppLogger;
import app.webapi.AddressParamsParser;

import sgt.o8app.R;
import sgt.o8app.ui.common.CommonDialog;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.GiftCenterExchangeRequest;

/**
 * exchange gift
 * 兌換記錄輸入兌換資料
 */
public class GiftRecordExchangeActivity extends BaseActivity {

    private EditText firstInput, secondInput;
    private RelativeLayout submitButton;
    private TextView addressView;

    /**
     * Current form values. The two inputs feed firstValue and secondValue, and AddressActivity's
     * result feeds addressValue and zoneId. isFormComplete checks all four.
     */
    private String firstValue = null, secondValue = null, addressValue = null, zoneId = null;

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Compares against the previous value before it is overwritten below. If a field had
            // text and the user has now cleared it, its hint is cleared too, so an emptied field
            // shows no placeholder.
            if (GiftRecordExchangeActivity.this.secondValue != null && !GiftRecordExchangeActivity.this.secondValue.isEmpty())
                if (secondInput.getText().toString().length() < 1)
                    secondInput.setHint("");

            if (GiftRecordExchangeActivity.this.firstValue != null && !GiftRecordExchangeActivity.this.firstValue.isEmpty())
                if (firstInput.getText().toString().length() < 1)
                    firstInput.setHint("");

            GiftRecordExchangeActivity.this.secondValue = secondInput.getText().toString();
            GiftRecordExchangeActivity.this.firstValue = firstInput.getText().toString();

            // Recomputed on every edit of either input, so deleting a character can disable submit
            // again.
            setRightEnabled(isFormComplete());
        }
    };

    /**
     * Shared by both inputs: a focused input gets dark grey text, and an unfocused one gets grey
     * text.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int id = v.getId();
            if (hasFocus) {
                if (id == R.id.gift_record_exchange_first) {
                    firstInput.setTextColor(getResources().getColor(R.color.stringDarkGrey));
                } else if (id == R.id.gift_record_exchange_second) {
                    secondInput.setTextColor(getResources().getColor(R.color.stringDarkGrey));
                }
            } else {
                if (id == R.id.gift_record_exchange_first) {
                    firstInput.setTextColor(getResources().getColor(R.color.grey));
                } else if (id == R.id.gift_record_exchange_second) {
                    secondInput.setTextColor(getResources().getColor(R.color.grey));
                }
            }
        }
    };

    /**
     * One listener serves the back button, the title bar's right button and the address row,
     * switching on the view id.
     */
    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.title_bar_back)
                GiftRecordExchangeActivity.this.finish();
            else if (v.getId() == R.id.title_bar_right) { // submit
                long actId = getIntent().getLongExtra("act_id", 0);
                int type = getIntent().getIntExtra("type", 0);
                GiftCenterExchangeRequest request = new GiftCenterExchangeRequest(exchangeCallback);
                // All values come from the fields at click time. The last argument is always an
                // empty string.
                request.setParameter(actId, type, zoneId, addressValue, firstValue, secondValue, "");
                request.send();
            } else if(v.getId() == R.id.gift_record_exchange_address_bt) { // setting address
                Intent intent = new Intent(GiftRecordExchangeActivity.this, AddressActivity.class);
                intent.putExtra("Source",1);
                // Request code 1 is the code onActivityResult checks to read the chosen zone and
                // address.
                startActivityForResult(intent, 1);
            }
        }
    };

    /**
     * Used by both the success and failure dialogs, so either result closes the screen when
     * acknowledged.
     */
    private CommonDialog.NoOpButtonListener dialogListener = new CommonDialog.NoOpButtonListener() {

        @Override
        public void onSingleClick() {
            dismissDialog();
            finish();
        }
    };

    /**
     * On failure a fixed message is shown. On success the server's resultMsg is shown whatever its
     * content.
     */
    GiftCenterExchangeRequest.GiftCenterExchangeListener exchangeCallback = new GiftCenterExchangeRequest.GiftCenterExchangeListener() {
        @Override
        public void onFailure(String message) {
            AppLogger.warn("gift exchange fail: " + message);
            showDialog(getString(R.string.gift_exchange_fail));
        }

        @Override
        public void onSuccess(AddressParamsParser.SubmitResult result) {
            showDialog(result.resultMsg);
        }
    };

    /**
     * loadSavedValues runs before the watchers are attached, so pre-filling the inputs does not
     * trigger afterTextChanged.
     */
    private void initViews() {
        firstInput = (EditText) findViewById(R.id.gift_record_exchange_first);
        secondInput = (EditText) findViewById(R.id.gift_record_exchange_second);
        submitButton = (RelativeLayout) findViewById(R.id.gift_record_exchange_address_bt);
        addressView = (TextView) findViewById(R.id.gift_record_exchange_address);

        loadSavedValues();

        firstInput.setOnFocusChangeListener(focusListener);
        firstInput.addTextChangedListener(inputWatcher);
        secondInput.setOnFocusChangeListener(focusListener);
        secondInput.addTextChangedListener(inputWatcher);
        submitButton.setOnClickListener(submitListener);
    }

    /**
     * Requires all four values to be non-null and non-empty. Placeholder text in the address view
     * does not count, because addressValue stays empty.
     */
    private boolean isFormComplete() {
        boolean isComplete = firstValue != null && !firstValue.isEmpty() && secondValue != null && !secondValue.isEmpty()
                && addressValue != null && !addressValue.isEmpty() && zoneId != null && !zoneId.isEmpty();
        return isComplete;
    }

    @Override
    protected String getPageName() {
        return getClass().getName();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_gift_record_exchange;
    }

    @Override
    protected void onInitialize() {
        // The toolbar is set up first, so its initial disabled state is then replaced by the
        // recomputed one in loadSavedValues.
        setupToolbar();
        initViews();
    }

    /**
     * 設置 {@link BaseActivity} 預設標題列
     */
    private void setupToolbar() {
        setTitle(R.string.menu_exchange);
        setBackListener(submitListener);
        setRightText(R.string.submit);
        setRightListener(submitListener);
        // Starts disabled. It is recomputed from saved values once initViews runs.
        setRightEnabled(false);
    }

    /**
     * Reads recipient, phone, address and postal code from the global model. A non-empty value
     * becomes the field's text, otherwise a grey placeholder is shown. Text is grey unless the
     * input already has focus.
     */
    private void loadSavedValues() {
        firstValue = ModelHelper.getString(GlobalModel.InvoiceKeys.recipient);
        secondValue = ModelHelper.getString(GlobalModel.InvoiceKeys.phone);
        addressValue = ModelHelper.getString(GlobalModel.ProfileKeys.address);
        zoneId = ModelHelper.getString(GlobalModel.ProfileKeys.postalCode);

        if (!firstInput.isFocused())
            firstInput.setTextColor(getResources().getColor(R.color.grey));
        if (firstValue != null && !firstValue.isEmpty()) {
            firstInput.setText(firstValue);
        } else {
            firstInput.setHintTextColor(getResources().getColor(R.color.grey));
            firstInput.setHint(R.string.gift_record_exchange_first_plh);
        }

        if (!secondInput.isFocused())
            secondInput.setTextColor(getResources().getColor(R.color.grey));
        if (secondValue != null && !secondValue.isEmpty()) {
            secondInput.setText(secondValue);
        } else {
            secondInput.setHintTextColor(getResources().getColor(R.color.grey));
            secondInput.setHint(R.string.gift_record_exchange_first_plh);
        }

        addressView.setTextColor(getResources().getColor(R.color.grey));
        if (addressValue != null && !addressValue.isEmpty()) {
            addressView.setText(addressValue);
        } else {
            // With no saved address, the placeholder is shown as real text in the address view.
            addressView.setText(R.string.gift_record_exchange_first_plh);
        }

        setRightEnabled(isFormComplete());
    }

    /**
     * Returns without showing anything if the activity is finishing. Otherwise it posts to the UI
     * thread and replaces any open dialog.
     */
    private void showDialog(final String content1) {
        if (isFinishing()) {
            AppLogger.warn("wanna show dialog when GiftRecordActivity has been finished.");
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();

                CommonDialog dialog = createCommonDialog(GiftRecordExchangeActivity.this, CommonDialog.Style.SINGLE);
                dialog.setTitleHtml(content1);
                dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                dialog.setSingleButtonStyle(R.drawable.dialog_red_btn, R.drawable.dialog_red_btn_text_color);
                dialog.setButtonListener(dialogListener);
                dialog.show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns before reading any result when isWebsiteInitNeeded() is true.
        if (isWebsiteInitNeeded()) return;

        if (resultCode == RESULT_OK) {
            // Only the address request (code 1) is handled here. It updates the zone, the address
            // and the submit state together.
            if(requestCode == 1){
                zoneId = data.getStringExtra("OutZoneId");
                addressValue = data. getStringExtra("OutAddress");
                addressView.setText(addressValue);
                setRightEnabled(isFormComplete());
            }
        }
    }
}
