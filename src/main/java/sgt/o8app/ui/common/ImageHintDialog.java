/*
 * A borderless, non-cancelable dialog that shows one image chosen by Style and an optional
 * CustomButton, scaled by a given amount. The constructor inflates the layout through the
 * overridden setContentView, which scales the root view, and then initViews finds the button and
 * picks the image. Button clicks go to the HintListener if one is set, and otherwise dismiss the
 * dialog. setButtonMode and setButtonStyle use views found in initViews, so they are called on a
 * constructed dialog.
 */
package sgt.o8app.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.pelvitix.laozi.R;

public class ImageHintDialog extends Dialog {
    /**
     * Chooses both the layout and the image; both values use the same layout.
     */
    private final Style style;

    private final Context context;
    private CustomButton button = null;
    private ImageView imageView = null;

    private double amount;
    private final View decorView;
    private HintListener listener = null;

    public ImageHintDialog(Context context, Style style, double amount) {
        super(context);
        this.context = context;
        this.style = style;
        this.amount = amount;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches do not close it; it closes on a button click with no
        // listener, or when the listener or caller dismisses it.
        setCancelable(false);
        switch (style) {
            case AGREE:
            case CANCEL:
                setContentView(R.layout.dialog_hint_text_image);
                break;
        }
        // A transparent window background leaves only the layout's own drawing visible.
        decorView = getWindow().getDecorView();
        decorView.setBackgroundResource(android.R.color.transparent);

        initViews();
    }

    private void initViews() {
        button = findViewById(R.id.hintImageText_button);

        button.setOnClickListener(clickListener);

        imageView = findViewById(R.id.hintImageTextImageView);
        switch (style) {
            case AGREE:
                imageView.setImageResource(R.drawable.chang_word01_30);
                break;
            case CANCEL:
                imageView.setImageResource(R.drawable.chang_word01_14);
                break;
        }
        ViewScaler.scaleView(imageView, amount);
        // The image view is scaled by amount and its layout params by the reciprocal, so amount 2
        // applies 0.5 to the params.
        ViewScaler.scaleLayoutParams(imageView.getLayoutParams(), 1 / amount);
    }

    public void setButtonMode(ButtonMode mode) {
        switch (mode) {
            case NONE:
                button.setVisibility(View.GONE);
                break;
            case SINGLE:
                button.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void setButtonStyle(int textId, int textColorId, int backgroundId) {
        button.setText(textId);
        // The id is passed to setTextColor, which treats it as an ARGB color value.
        button.setTextColor(textColorId);
        button.setBackgroundResource(backgroundId);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                int id = view.getId();
                // The numeric ids are compared as written; the button wired in initViews matches
                // R.id.hintImageText_button and reaches onButtonClick. With a listener set, the
                // dialog is not dismissed here.
                if (id == 2131296817) listener.onPrimaryClick();
                else if (id == 2131296819) listener.onSecondaryClick();
                else if (id == R.id.hintImageText_button) listener.onButtonClick();
            } else {
                dismiss();
            }
        }
    };

    @Override
    public void setContentView(int layoutResID) {
        // Routed to the View overload so a layout set by id is scaled too.
        setContentView(View.inflate(context, layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        // Scaled before it is attached to the window.
        ViewScaler.scaleView(view, amount);
        super.setContentView(view);
    }

    public void setHintListener(HintListener listener) {
        this.listener = listener;
    }

    public enum ButtonMode {
        NONE,
        SINGLE
    }

    public enum Style {
        AGREE,
        CANCEL
    }

    public interface HintListener {
        void onPrimaryClick();
        void onSecondaryClick();
        void onButtonClick();
    }
}
