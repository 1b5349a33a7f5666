/*
 * Runs a change-password form with three fields: the current password, a new password and its
 * confirmation. One TextWatcher is attached to all three fields and re-validates every field on
 * each edit. It draws each row's error icon, message and background, records three validity flags,
 * and then enables the submit button only when all three flags are true. A focus listener repaints
 * the rows as focus moves, using the same flags plus two "touched" flags. Submitting sends the old
 * and new password in an EditPassWordRequest, and its callback shows a single-button dialog whose
 * DialogType decides whether closing it also closes the screen.
 */
package sgt.o8app.ui.settings;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AppLogger;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sgt.o8app.R;
import sgt.o8app.ui.BaseActivity;
import sgt.o8app.ui.common.CommonDialog;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.EditPassWordRequest;

public class ChangePasswordActivity extends BaseActivity {
    private TextView titleView = null;
    private RelativeLayout oldPasswordLayout = null, newPasswordLayout = null, confirmPasswordLayout = null;
    private EditText oldPasswordField = null, newPasswordField = null, confirmPasswordField = null;
    private ImageView oldPasswordErrorIcon = null, newPasswordErrorIcon = null, confirmPasswordErrorIcon = null,
            closeButton = null;
    private TextView oldPasswordErrorText = null, newPasswordErrorText = null, confirmPasswordErrorText = null;
    private ImageButton submitButton = null;
    /**
     * Set by showDialog before each dialog is shown and read by dialogCallback; FINISH means
     * dismissing the dialog also finishes the activity.
     */
    private DialogType dialogType = ChangePasswordActivity.DialogType.FINISH;
    private boolean submitEnabled = false;
    /**
     * Written by the text watcher (and, for the old password, also by the focus listener) and
     * combined only in updateSubmitState.
     */
    private boolean oldPasswordValid = false, newPasswordValid = false, confirmPasswordValid = false;
    /**
     * Become true the first time the new or confirm field holds text and are never set back, so an
     * empty field only shows an error after the user typed in it and then cleared it.
     */
    private boolean newPasswordTouched = false, confirmPasswordTouched = false;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // 检查原密码
            if (oldPasswordField.getText().toString().length() > 0) {
                oldPasswordValid = false;
                oldPasswordErrorText.setText("");
                oldPasswordErrorIcon.setVisibility(View.GONE);
                // A valid row keeps the highlighted background only while it has focus; otherwise
                // it goes back to the default background.
                int layout = oldPasswordField.isFocused() ? R.drawable.rect_edit_row_drawable_hight_selected
                        : R.drawable.rect_edit_row_drawable_default;
                oldPasswordLayout.setBackgroundResource(layout);
                oldPasswordValid = true;
            } else {
                oldPasswordErrorIcon.setVisibility(View.VISIBLE);
                oldPasswordErrorText.setText(R.string.checkAccountBindHint);
                oldPasswordLayout.setBackgroundResource(R.drawable.rect_edit_row_drawable_error);
                oldPasswordValid = false;
            }

            // 比较新密码
            if (newPasswordField.getText().toString().length() > 0) {
                newPasswordTouched = true;
                newPasswordValid = false;

                // 验证密码正确性
                if (validatePassword(newPasswordField.getText().toString(), newPasswordErrorText)) {
                    // 密码可用 清空错误消息
                    newPasswordErrorText.setText("");
                    newPasswordErrorIcon.setVisibility(View.GONE);
                    int layout = newPasswordField.isFocused() ? R.drawable.rect_edit_row_drawable_hight_selected
                            : R.drawable.rect_edit_row_drawable_default;
                    newPasswordLayout.setBackgroundResource(layout);
                    newPasswordValid = true;
                } else {
                    // 密码不可用
                    newPasswordErrorIcon.setVisibility(View.VISIBLE);
                    newPasswordLayout.setBackgroundResource(R.drawable.rect_edit_row_drawable_error);
                    newPasswordValid = false;
                }
            } else {
                // An empty field that was never filled stays neutral; one that had text and was
                // cleared shows the empty-field message. Either way it counts as invalid.
                if (newPasswordTouched) {
                    newPasswordErrorIcon.setVisibility(View.VISIBLE);
                    newPasswordLayout.setBackgroundResource(R.drawable.rect_edit_row_drawable_error);
                    newPasswordErrorText.setText(R.string.checkAccountBindHint);
                }
                newPasswordValid = false;
            }

            // 比较确认密码
            if (confirmPasswordField.getText().toString().length() > 0) {
                confirmPasswordTouched = true;
                confirmPasswordValid = false;

                // 验证确认密码正确性
                if (isConfirmMatching()) {
                    // 密码与确认密码匹配 清空错误消息
                    confirmPasswordErrorIcon.setVisibility(View.INVISIBLE);
                    confirmPasswordErrorText.setText("");
                    int layout = confirmPasswordField.isFocused() ? R.drawable.rect_edit_row_drawable_hight_selected
                            : R.drawable.rect_edit_row_drawable_default;
                    confirmPasswordLayout.setBackgroundResource(layout);
                    confirmPasswordValid = true;
                } else {
                    // 密码与确认密码不匹配
                    confirmPasswordErrorIcon.setVisibility(View.VISIBLE);
                    confirmPasswordErrorText.setText(R.string.checkConfirmPasswordInconsistent);
                    confirmPasswordLayout.setBackgroundResource(R.drawable.rect_edit_row_drawable_error);
                    confirmPasswordValid = false;
                }
            } else {
                if (confirmPasswordTouched) {
                    confirmPasswordErrorText.setVisibility(View.VISIBLE);
                    confirmPasswordErrorText.setText(R.string.checkConfirmPasswordEmpty);
                    confirmPasswordLayout.setBackgroundResource(R.drawable.rect_edit_row_drawable_error);
                }
                confirmPasswordValid = false;
            }

            // 更新按钮状态
            updateSubmitState();
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clearing a field with setText("") fires the shared text watcher, so the row is
            // re-validated and the submit button refreshed just like after a manual edit.
            int i = view.getId();
            if (i == R.id.clearOldPasswordButton)// 清除原密码
            {
                oldPasswordField.setText("");
            } else if (i == R.id.clearNewPasswordButton)// 清除新密码
            {
                newPasswordField.setText("");
            } else if (i == R.id.clearConfirmPasswordButton)// 清除确认密码
            {
                confirmPasswordField.setText("");
            } else if (i == R.id.titleActionLeft) {
                // 返回
                finish();
            } else if (i == R.id.closeButton) {
                finish();
            } else if (i == R.id.submitButton) {
                // The progress indicator shown here is dismissed in both onError and onResult of
                // responseCallback.
                showProgress(getString(R.string.data_sending_ing));
                EditPassWordRequest request = new EditPassWordRequest(responseCallback);
                // Sends the text of the old and new fields only; the confirmation is not sent,
                // because submit is enabled only after it matched.
                request.setParameter(oldPasswordField.getText().toString(), newPasswordField.getText().toString());
                request.send();
            }
        }
    };
    private CommonDialog.ButtonListener dialogCallback = new CommonDialog.ButtonListener() {
        @Override
        public void onSingleClick() {
            dismissDialog();

            // 因为这里为关闭画面操作，需要判断当前是哪一种对话框
            if (dialogType == ChangePasswordActivity.DialogType.FINISH) {
                finish();
            }
        }

        @Override
        public void onCancelClick() {

            dismissDialog();
        }

        @Override
        public void onConfirmClick() {
            dismissDialog();
        }
    };
    private EditPassWordRequest.EditPassWordListener responseCallback = new EditPassWordRequest.EditPassWordListener() {
        @Override
        public void onError(String error) {
            // The raw error is only logged; the user sees a generic message in an ERROR dialog,
            // which keeps the form open.
            AppLogger.error("receive change profile response Error:\n" + error);
            ChangePasswordActivity.this.dismissProgress();
            showDialog(ChangePasswordActivity.this.getString(R.string.gdata_error_others), null, DialogType.ERROR);
        }

        @Override
        public void onResult(int intResult, String result) {
            // 解除阻断面板画面
            ChangePasswordActivity.this.dismissProgress();
            // A result code of 0 counts as success; any other code shows the result text from the
            // request as the error message.
            if (intResult == 0) {
                showDialog(ChangePasswordActivity.this.getString(R.string.password_changed), null, DialogType.FINISH);
            } else {
                showDialog(result, null, DialogType.ERROR);
            }
        }
    };
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Gaining focus always highlights the row, even one that currently shows an error; the
            // error background returns on blur or on the next edit.
            if (hasFocus) {
                switch (v.getId()) {
                    case R.id.oldPasswordField:
                        oldPasswordLayout.setBackgroundResource(R.drawable.rect_edit_row_drawable_hight_selected);
                        break;
                    case R.id.newPasswordField:
                        newPasswordLayout.setBackgroundResource(R.drawable.rect_edit_row_drawable_hight_selected);
                        break;
                    case R.id.confirmPasswordField: {
                        confirmPasswordLayout.setBackgroundResource(R.drawable.rect_edit_row_drawable_hight_selected);
                        break;
                    }
                }
            } else {
                switch (v.getId()) {
                    case R.id.newPasswordField: {
                        // On blur the new and confirm rows show the error background only when
                        // touched and currently invalid, so untouched empty fields stay neutral.
                        newPasswordLayout.setBackgroundResource((newPasswordTouched && !newPasswordValid) ? R.drawable.rect_edit_row_drawable_error
                                : R.drawable.rect_edit_row_drawable_default);
                        break;
                    }
                    case R.id.confirmPasswordField: {
                        confirmPasswordLayout.setBackgroundResource((confirmPasswordTouched && !confirmPasswordValid) ? R.drawable.rect_edit_row_drawable_error
                                : R.drawable.rect_edit_row_drawable_default);
                        break;
                    }
                    case R.id.oldPasswordField:
                        oldPasswordLayout.setBackgroundResource(R.drawable.rect_edit_row_drawable_default);
                        // The old password row also checks emptiness on blur, so leaving an empty
                        // old field shows the error even if nothing was typed anywhere.
                        if (oldPasswordField.getText().toString().isEmpty()) {
                            oldPasswordErrorText.setText(ChangePasswordActivity.this.getString(R.string.checkAccountBindHint));
                            oldPasswordErrorIcon.setVisibility(View.VISIBLE);
                            oldPasswordLayout.setBackgroundResource(R.drawable.rect_edit_row_drawable_error);
                            oldPasswordValid = false;
                        }
                        break;
                }
            }
        }
    };

    private void updateSubmitState() {
        // Called at the end of every text change; the button is enabled only when all three
        // validity flags are true.
        if (oldPasswordValid && newPasswordValid && confirmPasswordValid) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    private boolean isConfirmMatching() {
        String str1 = newPasswordField.getText().toString();
        String str2 = confirmPasswordField.getText().toString();
        // Exact, case-sensitive comparison of the confirmation with the current new password text.
        return str2.equals(str1);
    }

    /**
     * Checks the rules in order and stops at the first failure, writing its message into
     * invalidTextView. The password needs at least 6 characters, at least one ASCII letter and at
     * least 4 distinct characters, and it must not contain the stored member account. For example,
     * "abc12" fails on length, "123456" fails on letters, and "aaaa11" fails on variety (only a
     * and 1), while "abc123" passes the first three rules.
     */
    private boolean validatePassword(String str, TextView invalidTextView) {

        // 至少6位
        if (str.length() < 6) {
            invalidTextView.setText(R.string.passwordLengthNotenough);
            return false;
        }

        // 必须包含字母
        if (!hasLetter(str)) {
            invalidTextView.setText(R.string.passwordMustContainLetters);
            return false;
        }

        // 必须不少于4种
        if (!hasEnoughCharVariety(str)) {
            invalidTextView.setText(R.string.passwordHasEnoughVariety);
            return false;
        }

        // 密码不能包含内部账号
        if (str.contains(ModelHelper.getString(GlobalModel.ProfileKeys.memberAccount))) {
            invalidTextView.setText(R.string.passwordContainsAccount);
            return false;
        }
        return true;
    }

    private boolean hasLetter(String str) {
        // Only ASCII letters match, so a password of non-Latin letters plus digits fails this
        // rule.
        Pattern p = Pattern.compile("[a-zA-Z]");
        Matcher m = p.matcher(str);
        return m.find();
    }

    /**
     * Looks up every view and attaches the listeners; it must run before any watcher or listener
     * fires, since they all dereference these fields.
     */
    private void initViews() {
        // 标题
        titleView = (TextView) findViewById(R.id.titleTextView);
        titleView.setText(getResources().getString(R.string.reset_password_finish_title));
        // 密码编辑框
        oldPasswordLayout = (RelativeLayout) findViewById(R.id.oldPasswordLayout);
        newPasswordLayout = (RelativeLayout) findViewById(R.id.newPasswordLayout);
        confirmPasswordLayout = (RelativeLayout) findViewById(R.id.confirmPasswordLayout);

        oldPasswordField = (EditText) findViewById(R.id.oldPasswordField);
        // Focus is requested before the focus listener is attached, so this initial focus does not
        // trigger the highlight from focusListener.
        oldPasswordField.requestFocus();
        oldPasswordField.addTextChangedListener(textWatcher);
        oldPasswordField.setOnFocusChangeListener(focusListener);

        newPasswordField = (EditText) findViewById(R.id.newPasswordField);
        newPasswordField.addTextChangedListener(textWatcher);
        newPasswordField.setOnFocusChangeListener(focusListener);

        confirmPasswordField = (EditText) findViewById(R.id.confirmPasswordField);
        confirmPasswordField.addTextChangedListener(textWatcher);
        confirmPasswordField.setOnFocusChangeListener(focusListener);

        oldPasswordErrorText = (TextView) findViewById(R.id.oldPasswordErrorTextView);
        newPasswordErrorText = (TextView) findViewById(R.id.newPasswordErrorTextView);
        confirmPasswordErrorText = (TextView) findViewById(R.id.confirmPasswordErrorTextView);

        oldPasswordErrorIcon = (ImageView) findViewById(R.id.oldPasswordErrorIcon);
        // Error icons start hidden and submit starts disabled, so the form opens neutral until the
        // first edit.
        oldPasswordErrorIcon.setVisibility(View.GONE);
        newPasswordErrorIcon = (ImageView) findViewById(R.id.newPasswordErrorIcon);
        newPasswordErrorIcon.setVisibility(View.GONE);
        confirmPasswordErrorIcon = (ImageView) findViewById(R.id.confirmPasswordErrorIcon);
        confirmPasswordErrorIcon.setVisibility(View.GONE);
        submitButton = (ImageButton) findViewById(R.id.submitButton);
        submitButton.setOnClickListener(clickListener);
        submitButton.setEnabled(false);
        closeButton = (ImageView) findViewById(R.id.closeButton);

        closeButton.setOnClickListener(clickListener);
    }

    @Override
    protected String getPageName() {
        return getClass().getName();
    }

    /**
     * Counts distinct characters case-insensitively (lowercased with the default locale) and
     * returns true as soon as a fourth distinct one is seen. For example, "aAb1c" becomes "aab1c",
     * which adds a, b, 1 and then c, returning true. It reads charAt(0) without a check, so it
     * relies on validatePassword having already rejected strings shorter than 6.
     */
    private boolean hasEnoughCharVariety(String str) {
        String tmpStr = str.toLowerCase(Locale.getDefault());
        int realCharLen = 1;

        char[] realChar = new char[4];
        realChar[0] = tmpStr.charAt(0);
        for (int i = 1; i < tmpStr.length(); i++) {
            boolean isExists = false;

            // 查找数组是否存在此字符
            for (int j = 0; j < realCharLen; j++) {
                if (tmpStr.charAt(i) == realChar[j]) {
                    // 存在此字符
                    isExists = true;
                    break;
                }
            }

            if (!isExists) {
                realChar[realCharLen] = tmpStr.charAt(i);
                // The four-slot array cannot overflow, because the method returns the moment the
                // fourth slot is filled.
                if (++realCharLen == 4) {
                    return true;
                }
            }
        }

        return false;
    }

    protected void showDialog(final String message, final String title, final DialogType dialogType) {
        // Does nothing once the activity is finishing, so a late request callback shows no dialog
        // on a closing screen.
        if (isFinishing()) return;

        Dialog dialog = null;
        // Stored before showing so dialogCallback can decide on dismissal whether to finish the
        // activity.
        this.dialogType = dialogType;

        switch (dialogType) {

            // Both types build the same single-button dialog with the message as HTML title; they
            // differ only in what dialogCallback does afterwards.
            case FINISH:
            case ERROR: {
                CommonDialog commonDialog = createCommonDialog(this, CommonDialog.Style.SINGLE);
                commonDialog.setTitleHtml(message);
                commonDialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                commonDialog.setSingleButtonStyle(R.drawable.btn_word_confirm, R.drawable.btn_water_text_color);
                commonDialog.setButtonListener(dialogCallback);
                dialog = commonDialog;
                break;
            }
        }

        dialog.show();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_change_password;
    }

    private enum DialogType {
        FINISH, ERROR,
    }

    @Override
    protected void onCustomAction(String action) {
        // Any custom title-bar action closes the screen.
        finish();
    }

    @Override
    protected void onInitialize() {
        initViews();
    }
}
