/*
 * Full-screen dialog that shows one chat image and a close button. The layout is inflated and
 * scaled by ScaledHelper's minimum scale before it is set, and bindViews then wires up the close
 * button. loadImage appends the given url to a base value from WebsiteFacade and loads it at the
 * chat image size. A close-button tap and a cancel both report to the DismissListener.
 */
package sgt.o8app.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import app.util.CommonUtils;
import app.util.ScaledHelper;
import sgt.o8app.R;
import sgt.o8app.main.ImageLoader;
import sgt.utils.website.WebsiteFacade;

public class ImageDialog extends Dialog implements DialogInterface.OnCancelListener {
    private final Context context;
    private final View decorView;
    private ImageView imageView;
    private CustomButton confirmButton;
    private DismissListener listener = null;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps that CommonUtils.isRapidClick flags are ignored. listener is not null-checked
            // here, unlike in onCancel, so it must be set before the button can be tapped.
            if (CommonUtils.isRapidClick() == false) {
                listener.onDismiss();
                dismiss();
            }
        }
    };

    public ImageDialog(Context context) {
        super(context);
        this.context = context;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.chat_image_dialog);
        this.decorView = this.getWindow().getDecorView();
        this.decorView.setBackgroundResource(android.R.color.transparent);
        android.view.WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        // A cancel, such as the back key, now also notifies the listener; the close button goes
        // through dismiss instead, which does not trigger cancel, so onDismiss runs once on that
        // path.
        setOnCancelListener(this);
        bindViews();
    }

    private void bindViews() {
        imageView = (ImageView) this.findViewById(R.id.chat_image_dialog_image);
        confirmButton = (CustomButton) this.findViewById(R.id.chat_image_dialog_close);
        confirmButton.setOnClickListener(clickListener);
    }

    public void loadImage(String url) {
        // url is treated as relative and appended to the value WebsiteFacade returns for key 2.
        String imageUrl = WebsiteFacade.getInstance().getValue(2) + url;
        // The dimension resources are already in pixels; they are multiplied again by the dp scale
        // and then truncated to int when passed on.
        double width = this.context.getResources().getDimension(R.dimen.chat_image_width) * ScaledHelper.getDpScale();
        double height = this.context.getResources().getDimension(R.dimen.chat_image_height) * ScaledHelper.getDpScale();
        ImageLoader.loadImageWithScale(imageUrl, imageView, (int) width, (int) height, 0, 1);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        View content = View.inflate(context, layoutResID, null);
        // Only the int overload is overridden; the view is scaled here and then given to Dialog's
        // own View overload.
        ViewScaler.scaleView(content, ScaledHelper.getMinScale());
        setContentView(content);
    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    public interface DismissListener {
        public void onDismiss();
    }
}
