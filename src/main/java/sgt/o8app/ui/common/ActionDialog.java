/*
 * A full-screen dialog with a content area, a close button, a confirm button and a status icon.
 * Its layout is scaled by ScaledHelper's minimum scale as it is inflated. Clicks pass a
 * rapid-click filter and then go to the ActionListener given to setListener, so that listener must
 * be set before the dialog can be clicked. Close and confirm also dismiss the dialog, while a
 * content click leaves it open.
 */
package sgt.o8app.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.util.CommonUtils;
import app.util.ScaledHelper;
import com.pelvitix.laozi.R;
import sgt.o8app.main.ImageLoader;
import sgt.utils.website.WebsiteFacade;

public class ActionDialog extends Dialog implements DialogInterface.OnCancelListener {

    private final Context context;
    private final View decorView;
    private ActionListener listener = null;

    private LinearLayout contentLayout;
    private ImageView closeButton, statusIcon;
    private CustomButton confirmButton;

    public ActionDialog(Context context) {
        super(context);
        // Assigned before setContentView, because the overridden setContentView below inflates
        // with this context.
        this.context = context;
        // Window features must be requested before any content is set, so this has to precede
        // setContentView.
        requestWindowFeature(getWindow().FEATURE_NO_TITLE);
        setContentView(R.layout.action_dialog_layout);
        decorView = getWindow().getDecorView();
        // The window behind the inflated layout is made transparent, so only the layout's own
        // views show.
        decorView.setBackgroundResource(android.R.color.transparent);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        // The views can only be found once the content view has been set.
        bindViews();
    }

    @Override
    public void setContentView(int id) {
        // Inflated with no parent, and every view in the tree is scaled before the dialog takes
        // it.
        View layout = View.inflate(context, id, null);
        ViewScaler.scaleView(layout, ScaledHelper.getMinScale());
        setContentView(layout);
    }

    private void bindViews() {
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        closeButton = (ImageView) findViewById(R.id.close_button);
        statusIcon = (ImageView) findViewById(R.id.status_icon);
        confirmButton = (CustomButton) findViewById(R.id.confirm_button);
        contentLayout.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
    }

    public void setStatusIcon(boolean success) {
        if(success) {
            statusIcon.setImageResource(R.drawable.confirm_icon);
        } else {
            statusIcon.setImageResource(R.drawable.cancel_icon);
        }
    }

    public void loadImage(String path) {
        String url = WebsiteFacade.getInstance().getValue(0x2) + path;
        // The icon size is the dimension resource times the dp scale, and the image is loaded into
        // the close button view at that size.
        int width = (int) (context.getResources().getDimension(R.dimen.action_icon_width) * ScaledHelper.getDpScale());
        int height = (int) (context.getResources().getDimension(R.dimen.action_icon_height) * ScaledHelper.getDpScale());
        ImageLoader.loadImageWithScale(url, closeButton, width, height, 0x00, 1);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBackPressed() {
        // With a listener, Back acts as a confirm click: it goes through the rapid-click filter,
        // calls onConfirm and dismisses. Without a listener, Back does nothing, so the dialog is
        // not cancelled by it.
        if (listener != null) {
            confirmButton.performClick();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel reaches the listener as onConfirm, the same callback as the confirm button.
        if (listener != null) {
            listener.onConfirm();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks that CommonUtils reports as too rapid are dropped entirely, for all three
            // views.
            if (!CommonUtils.isRapidClick()) {
                switch (v.getId()) {
                    case R.id.close_button:
                        listener.onClose();
                        dismiss();
                        break;
                    case R.id.content_layout:
                        // No dismiss here, so the dialog stays open after a content click.
                        listener.onContentClick();
                        break;
                    case R.id.confirm_button:
                        listener.onConfirm();
                        dismiss();
                        break;
                }
            }
        }
    };

    public interface ActionListener {
        void onClose();
        void onContentClick();
        void onConfirm();
    }

}
