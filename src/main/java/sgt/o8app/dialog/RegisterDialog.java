/*
 * Shows a form for creating a sub account and binding it to the current member, validating input
 * as it is typed and then running three server requests in a chain. One TextWatcher re-checks
 * account, password and confirmation on every edit and updates each field's error row. The submit
 * view becomes clickable only when all three are valid and the terms box is ticked. Submit runs a
 * group-add check, then sub-account registration, then the group add, each step starting only on
 * its success code; any failure is passed to RegisterListener and closes the dialog.
 */
package sgt.o8app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.bumptech.glide.Glide;

import app.util.AppLogger;
import app.util.CommonUtils;
import app.util.DeviceInfo;

import com.pelvitix.laozi.MyApp;
import com.pelvitix.laozi.R;

import app.webapi.MessageResultParser;
import app.webapi.ResultMessageParser;
import app.webapi.MemberMobileGroupAddResultParser;

import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sgt.o8app.ui.common.WebViewActivity;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.MemberMobileAppSubRegisterRequest;
import sgt.utils.website.request.MemberMobileGroupAddCheckRequest;
import sgt.utils.website.request.MemberMobileGroupAddRequest;

import app.binding.FormBaseBinding;

public class RegisterDialog extends Dialog {
    /**
     * Null until onCreate; bindListeners and every validator read views through it, so they must
     * not run earlier.
     */
    private FormBaseBinding binding;

    /**
     * Set once a field has ever held text, so clearing it later shows a prompt while an untouched
     * form stays silent.
     */
    private boolean hasPassword = false;
    private boolean hasConfirm = false;

    /**
     * The three validity flags are written by the text watcher and agreedToTerms by the checkbox
     * tap; updateSubmitState enables submit only when all four are true.
     */
    private boolean accountValid = false;
    private boolean passwordValid = false;
    private boolean confirmValid = false;
    private boolean agreedToTerms = false;


    /**
     * showMessage receives text to display; onServerResult receives the request name and its
     * result code, with -1 used when the request itself failed.
     */
    public interface RegisterListener {
        void onSuccess();

        void showMessage(String message);

        void onServerResult(String apiName, int code, String message);
    }
    /**
     * Must be non-null once a request is sent, because every reply calls it without a null check.
     */
    private RegisterListener listener = null;

    public RegisterDialog(@NonNull Context context, RegisterListener l) {
        super(context, R.style.CommonDialog);

        this.listener = l;
    }

    /** The request holds its listener weakly; this keeps it until the reply. */
    private MemberMobileGroupAddCheckRequest.MemberMobileGroupAddCheckListener addCheckListener = null;

    /**
     * First step of submission: result code 1 goes on to registerSubAccount; any other code or an
     * error shows the message, reports it as MemberMobileGroupAddCheck and closes the dialog.
     */
    private void checkAndAddMember() {
        new MemberMobileGroupAddCheckRequest(addCheckListener = new MemberMobileGroupAddCheckRequest.MemberMobileGroupAddCheckListener() {
            @Override
            public void onError(String s) {
                listener.showMessage(s);
                listener.onServerResult("MemberMobileGroupAddCheck", -1, s);
                dismiss();
            }

            @Override
            public void onSuccess(ResultMessageParser.ResultMessage resultMessage) {
                if (resultMessage.resultCode == 1) {
                    registerSubAccount();
                } else {
                    listener.showMessage(resultMessage.resultMessage);
                    listener.onServerResult("MemberMobileGroupAddCheck", resultMessage.resultCode, resultMessage.resultMessage);
                    dismiss();
                }
            }
        }).send();
    }

    private boolean isAccountValid() {
        String acc = binding.titleInput.getText().toString();

        // The account needs at least six characters and at least one ASCII letter: "abc123"
        // passes, while "123456" and "ab12" fail, and the error text goes into label1.
        if (acc.length() < 6 || !containsLetter(acc)) {
            binding.label1.setText(R.string.register_hint_error);
            return false;
        }

        return true;
    }

    /**
     * Checks run in order and the first failure sets label10: with account "user01", the password
     * "a1a1a1" passes length, letter and account checks but has only two distinct characters, so
     * it fails the last check.
     */
    private boolean isPasswordValid() {
        String acc = binding.titleInput.getText().toString();
        String pwd = binding.noteInput.getText().toString();

        if (pwd.length() < 6) {
            binding.label10.setText(R.string.register_password_hint_error1);
            return false;
        }

        if (!containsLetter(pwd)) {
            binding.label10.setText(R.string.register_password_hint_error2);
            return false;
        }

        // Rejects a password that contains the whole account text, case-sensitive: account
        // "tom123" makes "xtom1234" invalid but "xTOM1234" acceptable.
        if (containsSubstring(pwd, acc)) {
            binding.label10.setText("密碼中不可包含帳號");
            return false;
        }

        if (!hasVariedChars(pwd)) {
            binding.label10.setText(R.string.register_password_hint_error3);
            return false;
        }

        return true;
    }

    /**
     * The pattern is compiled on each call; find succeeds on the first ASCII letter anywhere in
     * the string.
     */
    private boolean containsLetter(String str) {
        Pattern p = Pattern.compile("[a-zA-Z]");
        Matcher m = p.matcher(str);

        return m.find();
    }

    /**
     * An empty or null substring counts as no match, so an empty account never blocks a password.
     */
    private boolean containsSubstring(String fullString, String substring) {
        if (substring == null || substring.length() == 0) {
            return false; // 空字串不匹配
        }

        int index = fullString.indexOf(substring);
        if (index >= 0){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Taps on footerLayout and rootLayout only hide the keyboard. The same watcher is attached to
     * all three inputs, so any edit revalidates every field.
     */
    private void bindListeners() {
        this.binding.rightIcon.setOnClickListener(this::onCancelClick);
        this.binding.footerLayout.setOnClickListener(this::onPasswordFocus);
        this.binding.rootLayout.setOnClickListener(this::onConfirmFocus);

        this.binding.titleInput.addTextChangedListener(this.textWatcher);
        this.binding.noteInput.addTextChangedListener(this.textWatcher);
        this.binding.subtitleInput.addTextChangedListener(this.textWatcher);

        // Error rows start invisible so nothing is flagged before the user types.
        this.binding.firstRow.setVisibility(View.INVISIBLE);
        this.binding.thirdRow.setVisibility(View.INVISIBLE);
        this.binding.secondRow.setVisibility(View.INVISIBLE);

        // The checkbox starts with the box_1 image, matching agreedToTerms being false.
        Glide.with(this.binding.actionIcon).load(R.mipmap.box_1).dontAnimate().into(binding.actionIcon);
        this.binding.divider.setOnClickListener(this::onAgreeClick);

        // Underlines the user-rules link text and smooths its drawing.
        this.binding.label4.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.binding.label4.getPaint().setAntiAlias(true);

        this.binding.label4.setOnClickListener(this::onUserRuleClick);
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // All three fields are rechecked whatever changed, because password validity depends on
        // the account and confirmation depends on the password.
        @Override
        public void afterTextChanged(Editable s) {
            if (binding.titleInput.getText().toString().length() > 0) {
                accountValid = false;
                if (isAccountValid()) {
                    binding.label1.setText("");
                    binding.firstRow.setVisibility(View.INVISIBLE);
                    accountValid = true;
                } else {
                    binding.firstRow.setVisibility(View.VISIBLE);
                    accountValid = false;
                }
            } else {
                // An empty account restores the hint text and leaves the error row as it was.
                binding.label1.setText(R.string.register_hint);
                accountValid = false;
            }

            if (binding.noteInput.getText().toString().length() > 0) {
                hasPassword = true;
                passwordValid = false;

                if (isPasswordValid()) {
                    binding.label10.setText("");
                    binding.thirdRow.setVisibility(View.INVISIBLE);
                    passwordValid = true;
                } else {
                    binding.thirdRow.setVisibility(View.VISIBLE);
                    passwordValid = false;
                }
            } else {
                // An emptied password shows the prompt only if the field had text before.
                if (hasPassword) {
                    binding.thirdRow.setVisibility(View.VISIBLE);
                    binding.label10.setText(R.string.common_type_password);
                }

                passwordValid = false;
            }

            if (binding.subtitleInput.getText().toString().length() > 0) {
                hasConfirm = true;
                confirmValid = false;

                if (isConfirmMatching()) {
                    binding.secondRow.setVisibility(View.INVISIBLE);
                    binding.label7.setText("");
                    confirmValid = true;
                } else {
                    binding.secondRow.setVisibility(View.VISIBLE);
                    binding.label7.setText(R.string.register_confirm_password_hint_error);
                    confirmValid = false;
                }
            } else {
                if (hasConfirm) {
                    binding.label7.setVisibility(View.VISIBLE);
                    binding.label7.setText(R.string.register_confirm_password_hint);
                }

                confirmValid = false;
            }

            // Submit availability is recomputed after every edit so it always matches the current
            // flags.
            updateSubmitState();
        }
    };

    /**
     * Returns true as soon as four distinct characters are seen after lowercasing, so "A" and "a"
     * count once: "aAbBcC" gives 3 and false, "abc1" gives true. The input must be non-empty
     * because charAt(0) is read first; isPasswordValid calls it only after its length check. Four
     * slots are enough because it returns on the fourth.
     */
    private boolean hasVariedChars(String inputString) {
        // Convert to lowercase
        char[] seen = new char[4];
        int uniqueCount = 0;
        inputString = inputString.toLowerCase(Locale.getDefault());

        seen[uniqueCount++] = inputString.charAt(0);

        for (int i = 1; i < inputString.length(); i++) {
            boolean isUnique = true;
            for (int j = 0; j < uniqueCount; j++) {
                if (inputString.charAt(i) == seen[j]) {
                    isUnique = false;
                    break;
                }
            }

            if (isUnique) {
                seen[uniqueCount++] = inputString.charAt(i);
                if (uniqueCount == 4) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Repeated rapid clicks are ignored. An account with anything besides ASCII letters and digits
     * is logged with the phone model and the account, then an OK-only dialog is shown and this
     * dialog stays open.
     */
    private void onSubmitClick(View view) {
        if (CommonUtils.isRapidClick()) {
            return;
        }

        String acc = binding.titleInput.getText().toString();
        if (!isAlphanumeric(acc)) {
            AppLogger.debugAndSend(
                    "RegisterAccountNotMatch",
                    "type:" + DeviceInfo.getInstance().getPhoneModel()
                            + ",acc:" + binding.titleInput.getText().toString() + " ,IsRegister: 關聯主子帳號");
            new sgt.o8app.dialog.NewCommonDialog.DialogBuilder(getContext().getString(R.string.register_hint_error), R.mipmap.icon_only_ok).create(getContext(), null).show();
            return;
        } else {
            checkAndAddMember();
        }
    }

    private void onCancelClick(View view) {
        hideKeyboard();
        this.cancel();
    }

    /**
     * Toggles the flag, swaps the checkbox image between box_1 and box_2, and rechecks whether
     * submit may be enabled.
     */
    private void onAgreeClick(View view) {
        if (agreedToTerms) {
            agreedToTerms = false;
            Glide.with(this.binding.actionIcon).load(R.mipmap.box_1).dontAnimate().into(binding.actionIcon);
        } else {
            agreedToTerms = true;

            Glide.with(this.binding.actionIcon).load(R.mipmap.box_2).dontAnimate().into(binding.actionIcon);
        }

        updateSubmitState();
    }

    /**
     * Opens the user rules page in WebViewActivity, passing its title and address as the "title"
     * and "url" extras.
     */
    private void onUserRuleClick(View view) {
        Context context = getContext();
        Intent apiInt = new Intent(context, WebViewActivity.class);

        apiInt.putExtra("title", context.getString(R.string.titleUserRules));
        apiInt.putExtra("url", "https://static.gameportal.example/mobile/Views/CSCenter/GP/userRule.html");

        context.startActivity(apiInt);
    }

    private void onPasswordFocus(View view) {
        hideKeyboard();
    }

    private void onConfirmFocus(View view) {
        hideKeyboard();
    }

    /**
     * Uses noteInput's window token; all inputs share the dialog window, so this hides the
     * keyboard whichever field has focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm.isActive()) {
            IBinder token = this.binding.noteInput.getWindowToken();

            imm.hideSoftInputFromWindow(token, 0);
        }
    }

    /**
     * Disabling clears both clickability and the listener, so a form that becomes invalid cannot
     * keep an old submit handler.
     */
    private void updateSubmitState() {
        if (accountValid && passwordValid && confirmValid && agreedToTerms) {
            this.binding.coverImage.setClickable(true);
            this.binding.coverImage.setOnClickListener(this::onSubmitClick);
        } else {
            this.binding.coverImage.setClickable(false);
            this.binding.coverImage.setOnClickListener(null);
        }
    }

    /**
     * Exact, case-sensitive equality; an empty confirmation never reaches here because the watcher
     * handles it first.
     */
    private boolean isConfirmMatching() {
        String pwd = this.binding.noteInput.getText().toString();
        String confirm = this.binding.subtitleInput.getText().toString();

        return confirm.equals(pwd);
    }

    /** The request holds its listener weakly; this keeps it until the reply. */
    private MemberMobileAppSubRegisterRequest.MemberMobileAppSubRegisterListener subRegisterListener = null;

    /**
     * Second step: sends the account and password with 1, a random UUID, the device id and the
     * cached ad source id. Here code 0 means success and leads to registerMemberAccount, unlike
     * the 1 used by the other two steps.
     */
    private void registerSubAccount() {
        MemberMobileAppSubRegisterRequest command = new MemberMobileAppSubRegisterRequest(subRegisterListener = new MemberMobileAppSubRegisterRequest.MemberMobileAppSubRegisterListener() {
            @Override
            public void onFailure(String s) {
                listener.showMessage(s);
                listener.onServerResult("AppSubRegister", -1, s);
                dismiss();
            }

            @Override
            public void onSuccess(MessageResultParser.ResultMessage resultMessage) {
                if (resultMessage.resultCode == 0) {
                    registerMemberAccount();
                } else {
                    listener.showMessage(resultMessage.resultMessage);
                    listener.onServerResult("AppSubRegister", resultMessage.resultCode, resultMessage.resultMessage);
                    dismiss();
                }
            }
        });

        // A new UUID is generated on every call, so each attempt sends a different value.
        command.setParameter(this.binding.titleInput.getText().toString(),

                this.binding.noteInput.getText().toString(),
                1,
                UUID.randomUUID().toString(),
                MyApp.getDeviceUniqueId(),
                ModelHelper.getInt(GlobalModel.CacheKeys.adSourceId));

        command.send();
    }

    /** The request holds its listener weakly; this keeps it until the reply. */
    private MemberMobileGroupAddRequest.Listener groupAddListener = null;

    /**
     * Last step: sends the account and password again; code 1 calls onSuccess before showing the
     * confirmation text, and every outcome closes the dialog.
     */
    private void registerMemberAccount() {
        MemberMobileGroupAddRequest command = new MemberMobileGroupAddRequest(groupAddListener = new MemberMobileGroupAddRequest.Listener() {
            @Override
            public void onError(String s) {
                listener.showMessage(s);
                listener.onServerResult("MemberMobileGroupAdd", -1, s);
                dismiss();
            }

            @Override
            public void onSuccess(MemberMobileGroupAddResultParser.SimpleResult result) {
                if (result.resultCode == 1) {
                    listener.onSuccess();
                    listener.showMessage("新增綁定帳號成功");
                    dismiss();
                } else {
                    listener.showMessage(result.resultMessage);
                    listener.onServerResult("MemberMobileGroupAdd", result.resultCode, result.resultMessage);
                    dismiss();
                }
            }
        });

        command.setParameter(this.binding.titleInput.getText().toString(), this.binding.noteInput.getText().toString());
        command.send();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.dialog_app_sub_register, null, false);
        setContentView(binding.getRoot());
        // Back presses and outside taps do not close the form; only the right icon cancels it, and
        // the request chain dismisses it on completion.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        bindListeners();

    }

    /**
     * True when no character lies outside 0-9, a-z and A-Z; an empty string also returns true.
     */
    public boolean isAlphanumeric(String str) {
        Pattern pattern = Pattern.compile("[^0-9a-zA-Z]");

        return !pattern.matcher(str).find();
    }
}
