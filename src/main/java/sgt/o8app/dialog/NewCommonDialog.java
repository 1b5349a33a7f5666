/*
 * Shows a message dialog with either one centered button or a left/right pair, configured through
 * a builder, and reports which button was pressed to an optional callback. DialogBuilder collects
 * the message, icons, optional backgrounds, text gravity and single-button size, and its
 * constructor choice fixes the button layout. No view is touched until onCreate inflates the
 * data-bound layout and applies the builder's settings through a fixed sequence of private
 * helpers. Every button tap dismisses the dialog first and then maps the tapped view to LEFT,
 * RIGHT or SINGLE.
 */
package sgt.o8app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.pelvitix.laozi.R;

import app.util.FullScreenHelper;

import app.binding.ButtonBarBaseBinding;

import base.BaseDialog;

public class NewCommonDialog extends BaseDialog implements View.OnClickListener {

    /**
     * May be null; a tap then only dismisses the dialog.
     */
    private final ButtonClickListener listener;
    /**
     * The builder is kept by reference, not copied, so setter calls made on it after create but
     * before the dialog is first shown still take effect in onCreate.
     */
    private final DialogBuilder params;

    /**
     * Value handed to the listener: LEFT and RIGHT for the pair of buttons, SINGLE for the lone
     * button.
     */
    public enum WitchBtn {
        SINGLE,
        LEFT,
        RIGHT
    }

    /**
     * Used only when the dialog has a single button; SMALL narrows that button with side margins.
     */
    public enum SingleButtonSize {
        SMALL,
        LARGE
    }

    private ButtonBarBaseBinding binding;

    public interface ButtonClickListener {
        void onButtonClick(NewCommonDialog dialog, WitchBtn type);
    }

    public static class DialogBuilder {
        private final CharSequence message;
        private int backgroundLeft;
        private int backgroundRight;
        private int iconLeft;
        private int iconRight;
        private final ButtonType type;
        /**
         * Defaults are centered message text and a LARGE single button; an empty subtitle keeps
         * the subtitle view hidden.
         */
        private int gravity = Gravity.CENTER;
        private SingleButtonSize buttonSize = SingleButtonSize.LARGE;
        private CharSequence subtitle = "";

        /**
         * Single-button form: the icon goes on thirdButton and iconRight stays 0.
         */
        public DialogBuilder(CharSequence msg, @DrawableRes int icon) {
            message = msg;
            iconLeft = icon;
            type = ButtonType.SINGLE;
        }

        /**
         * Two-button form: l is drawn on firstButton (reported as LEFT) and r on secondButton
         * (reported as RIGHT).
         */
        public DialogBuilder(CharSequence msg, @DrawableRes int l, @DrawableRes int r) {
            message = msg;
            iconLeft = l;
            iconRight = r;
            type = ButtonType.MULTI;
        }

        /**
         * Only constructs the dialog; the layout is inflated and configured later, in onCreate.
         */
        public NewCommonDialog create(Context context, ButtonClickListener listener) {
            return new NewCommonDialog(context, this, listener);
        }

        public DialogBuilder setLeftBackground(int background) {
            backgroundLeft = background;
            return this;
        }

        public DialogBuilder setGravity(int _gravity) {
            gravity = _gravity;
            return this;
        }

        public DialogBuilder setRightBackground(int background) {
            backgroundRight = background;
            return this;
        }

        public DialogBuilder setButtonSize(SingleButtonSize _size) {
            buttonSize = _size;
            return this;
        }

    }


    /**
     * A background id of 0 means none was set, so the layout's own background stays. In single
     * mode backgroundLeft styles the lone thirdButton and backgroundRight is ignored.
     */
    private void setButtonBackgrounds() {
        if (this.params.type == ButtonType.NONE) {
            return;
        }

        if (this.params.type == ButtonType.SINGLE) {
            if (this.params.backgroundLeft != 0) {
                this.binding.thirdButton.setBackground(ContextCompat.getDrawable(this.getContext(), this.params.backgroundLeft));
            }
        } else {
            if (this.params.backgroundLeft != 0) {
                this.binding.firstButton.setBackground(ContextCompat.getDrawable(this.getContext(), this.params.backgroundLeft));
            }

            if (this.params.backgroundRight != 0) {
                this.binding.secondButton.setBackground(ContextCompat.getDrawable(this.getContext(), this.params.backgroundRight));
            }
        }
    }

    /**
     * Icons are applied without a zero check, unlike backgrounds; single mode shows iconLeft on
     * thirdButton.
     */
    private void setButtonIcons() {
        if (this.params.type == ButtonType.NONE) {
            return;
        }

        if (this.params.type == ButtonType.SINGLE) {
            this.binding.thirdButton.setImageResource(this.params.iconLeft);
        } else {
            this.binding.firstButton.setImageResource(this.params.iconLeft);
            this.binding.secondButton.setImageResource(this.params.iconRight);
        }
    }

    /**
     * group is visible only in MULTI and thirdButton only in SINGLE, so at most one button
     * arrangement shows at a time.
     */
    private void updateButtonVisibility() {
        switch (this.params.type) {
            case NONE:
                binding.group.setVisibility(View.GONE);
                binding.thirdButton.setVisibility(View.GONE);
                break;
            case MULTI:
                binding.group.setVisibility(View.VISIBLE);
                binding.thirdButton.setVisibility(View.GONE);
                break;
            case SINGLE:
                binding.group.setVisibility(View.GONE);
                binding.thirdButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void setButtonListeners() {
        if (this.params.type == ButtonType.NONE) {
            return;
        }

        // All three buttons get this listener whatever the mode; views hidden with GONE receive no
        // taps, so only the visible arrangement can fire.
        this.binding.thirdButton.setOnClickListener(this);
        this.binding.firstButton.setOnClickListener(this);
        this.binding.secondButton.setOnClickListener(this);
    }

    /**
     * A null or empty message returns early, leaving the layout's own text and gravity untouched.
     */
    private void setMessage() {
        if (TextUtils.isEmpty(this.params.message)) {
            return;
        }

        binding.titleText.setGravity(this.params.gravity);

        // When isHtml reports markup, the text goes through toString and Html.fromHtml, so spans
        // already on the CharSequence are dropped and the HTML tags are rendered instead.
        if (!isHtml(this.params.message)) {//判斷是否為html
            binding.titleText.setText(this.params.message);
        } else {
            binding.titleText.setText(Html.fromHtml(params.message.toString()));
        }
    }

    /**
     * Only a SMALL single button changes: the root's current constraints are cloned, 100 dp start
     * and end margins are set on thirdButton, and the set is applied back. The root view must be a
     * ConstraintLayout or the casts fail.
     */
    private void applySmallButtonSize() {
        if (params.type != ButtonType.SINGLE) {
            return;
        }

        if (this.params.buttonSize == SingleButtonSize.SMALL) {
            ConstraintSet set = new ConstraintSet();

            set.clone((ConstraintLayout) binding.getRoot());
            set.setMargin(binding.thirdButton.getId(), ConstraintSet.START, (int) FullScreenHelper.dpToPx(100.0F, getContext()));
            set.setMargin(binding.thirdButton.getId(), ConstraintSet.END, (int) FullScreenHelper.dpToPx(100.0F, getContext()));
            set.applyTo((ConstraintLayout) binding.getRoot());
        }
    }

    /**
     * The subtitle view is shown only when there is text for it.
     */
    private void setSubtitle() {
        if (TextUtils.isEmpty(params.subtitle)) {
            binding.subtitleText.setVisibility(View.GONE);
        } else {
            binding.subtitleText.setVisibility(View.VISIBLE);
            binding.subtitleText.setText(this.params.subtitle);
        }
    }

    @Override
    public void onClick(View view) {
        // Dismissing first means the listener receives an already closed dialog and may open
        // another one from its callback.
        dismiss();

        if (null == this.listener) {
            return;
        }

        if (view.equals(this.binding.firstButton)) {
            this.listener.onButtonClick(this, WitchBtn.LEFT);
        } else if (view.equals(this.binding.secondButton)) {
            this.listener.onButtonClick(this, WitchBtn.RIGHT);
        } else {
            this.listener.onButtonClick(this, WitchBtn.SINGLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helpers below need binding, so they must run after this inflate; visibility is set
        // before applySmallButtonSize, which edits constraints on the already configured layout.
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.dialog_new_common, null, false);
        setContentView(binding.getRoot());
        setSubtitle();
        setMessage();
        updateButtonVisibility();
        setButtonBackgrounds();
        setButtonIcons();
        applySmallButtonSize();
        setButtonListeners();
    }

    /**
     * Set only by the two DialogBuilder constructors, and it decides which buttons every helper
     * styles and shows.
     */
    private enum ButtonType {
        NONE, SINGLE, MULTI
    }

    /**
     * Private, so instances come only from DialogBuilder.create.
     */
    private NewCommonDialog(@NonNull Context context, DialogBuilder builder, ButtonClickListener listener) {
        super(context);

        this.params = builder;
        this.listener = listener;
    }
}
