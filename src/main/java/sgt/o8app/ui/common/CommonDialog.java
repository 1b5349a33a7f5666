/*
 * A dialog whose layout and wired widgets depend on a Style chosen at construction. The
 * constructor picks the layout, scales it through the overridden setContentView, clears the window
 * background and then binds views. The title and the three buttons are bound in every style; the
 * message, version text, checkbox and input field are bound only for the styles that use them.
 * Setters guarded by a null check quietly do nothing in other styles, while unguarded ones need a
 * matching style. Button clicks go to the ButtonListener if one is set; otherwise each button just
 * dismisses the dialog.
 */
package sgt.o8app.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import sgt.o8app.R;

public class CommonDialog extends Dialog {

    private final Context context;
    @NonNull
    private final Style style;
    // region widget
    private TextView titleView = null,
            messageView = null, versionView = null; // 內文
    private ImageButton cancelButton = null,
            confirmButton = null, singleButton = null;
    private CheckBox checkBox = null;
    private EditText inputField = null;
    // endregion
    // region listener
    private ButtonListener buttonListener = null;
    /**
     * Read by the checkbox handler on every change, so in CHECKBOX style it must be set before the
     * user toggles the box.
     */
    private CheckChangeListener checkListener = null;
    // endregion
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each button forwards to its own callback. With a listener set, nothing here
            // dismisses the dialog, so the listener must call dismiss itself if it wants the
            // dialog closed.
            switch (v.getId()) {
                case R.id.btn_dialog_cancel:
                    if (CommonDialog.this.buttonListener != null) CommonDialog.this.buttonListener.onCancelClick();
                    else CommonDialog.this.dismiss();
                    break;
                case R.id.btn_dialog_confirm: // 確認
                    if (CommonDialog.this.buttonListener != null) CommonDialog.this.buttonListener.onConfirmClick();
                    else CommonDialog.this.dismiss();
                    break;
                case R.id.btn_dialog_single: // 確認
                    if (CommonDialog.this.buttonListener != null) CommonDialog.this.buttonListener.onSingleClick();
                    else CommonDialog.this.dismiss();
                    break;
            }
        }
    };

    private double widthRatio;

    private final View decorView;

    public CommonDialog(Context context, Style style, double widthRatio) {
        super(context);
        this.context = context;
        this.style = style;
        // Assigned before any layout is set, because the overridden setContentView reads it to
        // scale the inflated view.
        this.widthRatio = widthRatio;
        requestWindowFeature(Window.FEATURE_NO_TITLE); // no title bar
        setCancelable(false); // 禁止點外取消
        // SINGLE and RADIO share one layout, and bindViews binds no extra widgets for either.
        switch (style) {
            case NORMAL:
                setContentView(R.layout.dialog_normal); break;
            case SINGLE:
            case RADIO:
                setContentView(R.layout.dialog_single); break;
            case CHECKBOX:
                setContentView(R.layout.dialog_checkbox); break;
            case VERSION_UPDATE:
                setContentView(R.layout.dialog_version_update); break;
            case SEND_SMS:
                setContentView(R.layout.dialog_input_phone); break;
        }

        decorView = getWindow().getDecorView();
        decorView.setBackgroundResource(android.R.color.transparent); // 先讓 default 的黑色背景變成透明
        bindViews();
    }

    private void bindViews() {
        titleView = findViewById(R.id.dialog_title_text);
        cancelButton = findViewById(R.id.btn_dialog_cancel);
        confirmButton = findViewById(R.id.btn_dialog_confirm);
        singleButton = findViewById(R.id.btn_dialog_single);
        // Every layout must contain all three button ids, since the listeners are attached without
        // null checks.
        cancelButton.setOnClickListener(buttonClickListener);
        confirmButton.setOnClickListener(buttonClickListener);
        singleButton.setOnClickListener(buttonClickListener);

        switch (style) {
            case NORMAL:
                messageView = findViewById(R.id.dialog_message_text);
                break;
            case CHECKBOX:
                checkBox = findViewById(R.id.check_no_message);
                checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckChanged(buttonView, isChecked));
                break;
            case VERSION_UPDATE:
                versionView = findViewById(R.id.dialog_release_date_text);
                messageView = findViewById(R.id.dialog_message_text);
                break;
            case SEND_SMS:
                inputField = findViewById(R.id.phone_field);
                break;
        }
    }

    private void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) checkListener.onChecked();
        else checkListener.onUnchecked();
    }

    /**
     * Each mode hides the buttons it does not use with GONE, so they take no layout space and
     * cannot fire their callbacks.
     */
    public void setButtonMode(@NonNull ButtonMode mode){
        switch (mode) {
            case NONE:
                this.cancelButton.setVisibility(View.GONE);
                this.confirmButton.setVisibility(View.GONE);
                this.singleButton.setVisibility(View.GONE);
                break;
            case SINGLE:
                this.cancelButton.setVisibility(View.GONE);
                this.confirmButton.setVisibility(View.GONE);
                this.singleButton.setVisibility(View.VISIBLE);
                break;
            case OK_AND_CANCEL:
                this.cancelButton.setVisibility(View.VISIBLE);
                this.confirmButton.setVisibility(View.VISIBLE);
                this.singleButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 設定 取消 按鈕的圖片與背景
     */
    public void setCancelButtonStyle(@DrawableRes int cancelButtonIconId, @DrawableRes int cancelButtonBgId) {
        cancelButton.setImageResource(cancelButtonIconId);
        cancelButton.setBackgroundResource(cancelButtonBgId);
    }

    /**
     * 設定 確定 與 取消 按鈕的圖片
     */
    public void setButtonDrawables(@DrawableRes int confirmButtonIconId, @DrawableRes int cancelButtonIconId) {
        // Only the images change; backgrounds stay as they were.
        confirmButton.setImageResource(confirmButtonIconId);
        cancelButton.setImageResource(cancelButtonIconId);
    }

    /**
     * Same as setCancelButtonStyle, but also sets opacity, from 0 for fully transparent to 1 for
     * opaque.
     */
    public void setCancelButtonStyleAlpha(@DrawableRes int cancelButtonIconId, @DrawableRes int cancelButtonBgId, float alpha) {
        cancelButton.setImageResource(cancelButtonIconId);
        cancelButton.setBackgroundResource(cancelButtonBgId);
        cancelButton.setAlpha(alpha);
    }

    /**
     * The three setMessage overloads differ only in text type, and they do nothing in CHECKBOX,
     * SINGLE, RADIO and SEND_SMS styles, which bind no message view.
     */
    public void setMessage(SpannableString spannableString) {
        if (this.messageView != null) this.messageView.setText(spannableString);
    }

    public void setMessage(Spanned spanned) {
        if (this.messageView != null) this.messageView.setText(spanned);
    }

    public void setMessage(String message) {
        if (this.messageView != null) this.messageView.setText(message);
    }

    public void setConfirmButtonStyle(@DrawableRes int confirmButtonIconId, @DrawableRes int confirmButtonBgId) {
        confirmButton.setImageResource(confirmButtonIconId);
        confirmButton.setBackgroundResource(confirmButtonBgId);
    }

    public void setSingleButtonStyle(@DrawableRes int singleButtonIconId, @DrawableRes int singleButtonBgId) {
        singleButton.setImageResource(singleButtonIconId);
        singleButton.setBackgroundResource(singleButtonBgId);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Routes through the View overload so that layouts set by id are scaled too.
        setContentView(View.inflate(this.context, layoutResID, null));
    }

    public void setVersionText(String versionText){
        // Only VERSION_UPDATE binds versionView, so other styles ignore this.
        if (this.versionView != null) this.versionView.setText(versionText);
    }

    @Override
    public void setContentView(View view) {
        // The view tree is scaled by widthRatio before it is attached.
        ViewScaler.scaleView(view, this.widthRatio);
        super.setContentView(view);
    }

    public String getInputText() {
        // Only the SEND_SMS style binds inputField; in every other style it is null here.
        return inputField.getText().toString();
    }

    public void setTitleText(String title){this.titleView.setText(title);}

    /**
     * Needs NORMAL or VERSION_UPDATE style, since no other style binds messageView.
     */
    public void setMessageGravity(int gravity){
        this.messageView.setGravity(gravity);
    }

    public void setButtonListener(ButtonListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    /**
     * Despite the parameter name, the value is a text size in sp.
     */
    public void setMessageTextSize(int unit){
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, unit);
    }

    public void setTitleText(SpannableString spannableString) {
        this.titleView.setText(spannableString);
    }

    public void setTitleHtml(String title){
        // Parses the string as HTML into styled text before it is shown.
        this.titleView.setText(Html.fromHtml(title));
    }

    @Override
    public void setTitle(@StringRes int titleId) {
        // Writes into the custom title view, since the window title bar is removed in the
        // constructor.
        this.titleView.setText(titleId);
    }

    public void setTitleGravity(int gravity) {
        this.titleView.setGravity(gravity);
    }

    /**
     * Ignores all three clicks, so with it set the buttons neither dismiss the dialog nor react,
     * unlike having no listener at all.
     */
    public static class NoOpButtonListener implements ButtonListener {
        @Override
        public void onCancelClick() {}
        @Override
        public void onConfirmClick() {}

        @Override
        public void onSingleClick() {

        }
    }

    public interface ButtonListener {
        void onCancelClick();

        void onConfirmClick();

        void onSingleClick();
    }

    public interface CheckChangeListener {
        void onChecked();
        void onUnchecked();
    }

    /**
     * Selects which of the three buttons setButtonMode shows.
     */
    public enum ButtonMode {
        NONE, SINGLE, OK_AND_CANCEL
    }

    /**
     * Selects the layout in the constructor and the extra widgets bound in bindViews.
     */
    public enum Style {
        NORMAL, SINGLE, RADIO, CHECKBOX, VERSION_UPDATE, SEND_SMS
    }
}
