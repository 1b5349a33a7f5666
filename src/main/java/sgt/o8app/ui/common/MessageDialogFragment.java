/*
 * A non-cancelable, frameless dialog fragment that shows a spinning indicator beside a message.
 * The message and scale travel in the argument bundle and are read when the view is created. The
 * show listener is held in a field and handed to the dialog either when it is built or at once if
 * it already exists. The spin animation starts with the view and is cleared in onDestroy.
 */
package sgt.o8app.ui.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvitix.laozi.R;

public class MessageDialogFragment extends androidx.fragment.app.DialogFragment {

    private Dialog dialog = null;
    private ImageView spinnerView = null;
    private TextView messageView = null;
    private Animation spinAnimation = null;
    private DialogInterface.OnShowListener showListener = null;

    public static MessageDialogFragment newInstance(String message, double scale, DialogInterface.OnShowListener listener) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.setOnShowListener(listener);

        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putDouble("scale", scale);
        // The fragment system keeps arguments, so onCreateView reads the message and scale back
        // from this bundle rather than from fields.
        fragment.setArguments(bundle);

        return fragment;
    }

    public static MessageDialogFragment newInstanceNoListener(String message, double scale) {
        return newInstance(message, scale, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(showListener);

        return dialog;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setCancelable(false);
        // The style must be set before the dialog is built in onCreateDialog, which runs after
        // onCreate.
        setStyle(STYLE_NO_FRAME, R.style.DialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        double scale = getArguments().getDouble("scale");
        View view = inflater.inflate(R.layout.message_dialog_layout, container, false);
        messageView = (TextView) view.findViewById(R.id.text_msg);

        spinAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.spin);
        spinnerView = (ImageView) view.findViewById(R.id.image_spinning_dot);
        spinnerView.startAnimation(spinAnimation);

        String message = getArguments().getString("message");
        messageView.setText(message);

        // Every view in the inflated tree is scaled by the scale argument before the view is
        // returned, including text size, padding and layout sizes.
        ViewScaler.scaleView(view, scale);

        return view;
    }

    @Override
    public void onDestroy() {
        if (spinnerView != null) {
            spinnerView.clearAnimation();
        }
        spinAnimation = null;
        super.onDestroy();
    }

    public void setMessage(String message) {
        // Before onCreateView has run there is no view, so the call is ignored; after that, each
        // call replaces the text.
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        showListener = listener;
        // If the dialog already exists it gets the listener now; otherwise onCreateDialog applies
        // the stored one.
        if (dialog != null) {
            dialog.setOnShowListener(listener);
        }
    }

}
