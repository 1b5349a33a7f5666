/*
 * Lets the user type a purchase serial number and redeem it with GetNoVerifyRequest, then reports
 * the outcome in a single-button dialog. One click listener serves the title-bar back button, the
 * clear-input icon and the submit button. A text watcher shows or hides the clear icon as the
 * field fills or empties. Submitting shows a progress indicator, and each branch of submitCallback
 * dismisses it before any message appears. A successful redemption clears the field and writes the
 * treasure box count into the profile model.
 */
package sgt.o8app.ui.bank;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import app.base.BaseActivity;

import app.webapi.PincodeParser;

import sgt.o8app.R;
import sgt.o8app.ui.common.CommonDialog;
import sgt.o8app.ui.common.CustomButton;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.GetNoVerifyRequest;

public class PurchaseSerialActivity extends BaseActivity
{
    private EditText serialInput = null;
    private ImageView clearButton = null;
    private CustomButton submitButton = null;

    /**
     * Runs after every edit, including the setText("") calls in code, so the clear icon also
     * disappears after a clear or a successful redemption.
     */
    private TextWatcher serialTextWatcher = new TextWatcher()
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
                if (serialInput.getText().toString().length()>0) {
                    clearButton.setImageResource(R.drawable.clear_input_button);
                    clearButton.setOnClickListener(buttonClickListener);
                }
                else {
                    clearButton.setImageDrawable(null);
                    clearButton.setOnClickListener(null);
                }
            }
        };

    private View.OnClickListener buttonClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int id = v.getId();
                if (id==R.id.title_bar_back) {
                    finish();
                }
                else if (id==R.id.clear_input_button) {
                    // After clearing, focus and the soft keyboard return to the field; the flag 1
                    // is InputMethodManager.SHOW_IMPLICIT.
                    serialInput.setText("");
                    serialInput.requestFocus();
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(serialInput, 1);
                }
                else if (id==R.id.purchase_serial_button) {
                    showProgress(getString(R.string.submit_data));
                    // The serial text is sent as typed; the answer arrives in submitCallback,
                    // which closes the progress indicator.
                    GetNoVerifyRequest request = new GetNoVerifyRequest(submitCallback);
                    request.setParameter(serialInput.getText().toString());
                    request.send();
                }
            }
        };

    /**
     * Every button of the result dialog only closes it; nothing depends on which one was pressed.
     */
    private CommonDialog.NoOpButtonListener dialogButtonListener = new CommonDialog.NoOpButtonListener()
        {
            @Override
            public void onSingleClick()
            {
                dismissDialog();
            }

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
        };

    private void bindViews()
    {
        serialInput = (EditText) findViewById(R.id.serial_number_input);
        serialInput.addTextChangedListener(serialTextWatcher);
        clearButton = (ImageView) findViewById(R.id.clear_input_button);
        // The clear icon starts with no image and no listener, so it is invisible and inert until
        // the text watcher sees input.
        clearButton.setImageDrawable(null);
        clearButton.setOnClickListener(null);
        submitButton = (CustomButton) findViewById(R.id.purchase_serial_button);
        submitButton.setOnClickListener(buttonClickListener);
    }

    private void initViews()
    {
        setTitle(R.string.purchase_number);
        setBackListener(buttonClickListener);
        setRightVisible(false);
    }

    @Override
    protected String getPageName()
    {
        return this.getClass().getName();
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.o8_activity_purchase_serial_numnber;
    }

    @Override
    protected void onInitialize()
    {
        initViews();
        bindViews();
    }

    public void showMessage(String message)
    {
        // A response can come back after the activity has started finishing, and in that case no
        // dialog is shown.
        if (isFinishing())
            return;

        CommonDialog dialog = createCommonDialog(this, CommonDialog.Style.SINGLE);
        dialog.setTitleHtml(message);
        dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
        dialog.setSingleButtonStyle(R.drawable.save_button_enable, R.color.popup_dialog_button_text);
        dialog.setButtonListener(dialogButtonListener);
        dialog.show();
    }

    GetNoVerifyRequest.GetNoVerifyListener submitCallback = new GetNoVerifyRequest.GetNoVerifyListener()
        {
            @Override
            public void onFailure(String message)
            {
                dismissProgress();

                showMessage(getString(R.string.not_valid_serial_code));
            }

            @Override
            public void onSuccess(PincodeParser.PincodeResult result)
            {
                dismissProgress();

                // A redemption counts only when resultCode is 1 and at least one gift came back.
                // The first gift's result then chooses between the success path and that gift's
                // own resultMsg.
                if (result.resultCode==1 && result.gifts.size()>0) {
                    PincodeParser.PincodeGift gift = result.gifts.get(0);
                    switch (gift.result) {
                        case 1:
                            // 取得禮物類型為6的項目數值
                            int score = 0;
                            // The score is the itemValue of the first gift with giftType 6, which
                            // need not be gift 0. For example, gifts [type 3 value 50, type 6
                            // value 100] give 100. A list with no type 6 gift leaves 0 and shows
                            // purchase_zero_score.
                            for (PincodeParser.PincodeGift i : result.gifts) {
                                if (i.giftType==6) {
                                    score = i.itemValue;
                                    break;
                                }
                            }
                            if (score==0)
                                showMessage(getString(R.string.purchase_zero_score));
                            else
                                showMessage(getString(R.string.purchase_number_success_formator, score));

                            serialInput.setText("");
                            ModelHelper.setInt(GlobalModel.ProfileKeys.treasureBoxCount, 2);
                            break;

                        // Any other result on the first gift shows the server's resultMsg as is,
                        // and the field keeps its text so the user can edit it.
                        default:
                            showMessage(gift.resultMsg);
                            break;
                    }

                }
                else {
                    showMessage(getString(R.string.not_valid_serial_code));
                }
            }
        };
}
