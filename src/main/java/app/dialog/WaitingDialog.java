package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;

import androidx.databinding.DataBindingUtil;

import app.binding.IconTextBaseBinding;

import com.pelvitix.laozi.R;

/**
 * Loading dialog of dialog_loading_progress: a spinning icon and a message. It cannot be cancelled
 * by the user; the page dismisses it when its work ends.
 */
public class WaitingDialog extends Dialog {

    private final IconTextBaseBinding binding;

    public WaitingDialog(Context context) {
        super(context, R.style.FloatingDialog);
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.dialog_loading_progress, null, false);
        setContentView(binding.getRoot());
        setCancelable(false);
    }

    public void showWithMessage(String message) {
        binding.label.setText(message);
        binding.icon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.spin));
        show();
    }

    @Override
    public void dismiss() {
        binding.icon.clearAnimation();
        super.dismiss();
    }
}
