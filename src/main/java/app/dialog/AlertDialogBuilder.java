package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * A notice with an icon, a message and one text button. The button closes the notice and then
 * calls its listener with the button's view.
 */
public class AlertDialogBuilder {

    private final Context context;
    private final int iconResId;
    private CharSequence message = null;
    private CharSequence buttonText = null;
    private View.OnClickListener buttonListener = null;

    public AlertDialogBuilder(Context context, int iconResId) {
        this.context = context;
        this.iconResId = iconResId;
    }

    public AlertDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public AlertDialogBuilder setButton(CharSequence text, View.OnClickListener listener) {
        this.buttonText = text;
        this.buttonListener = listener;
        return this;
    }

    public AlertDialog show() {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setIcon(iconResId)
                .setMessage(message)
                .setPositiveButton(buttonText, null)
                .create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            dialog.dismiss();
            if (buttonListener != null) {
                buttonListener.onClick(v);
            }
        });
        return dialog;
    }
}
