/*
 * Shows a full-screen dialog with no title: an image loaded from a URL, a message, a confirm
 * button and an optional cancel area. The constructor stores its inputs before setContentView, and
 * bindViews then reads them to fill the views. Both setContentView overloads send the inflated
 * layout through ViewScaler with the given scale before handing it to Dialog. Taps on confirm or
 * cancel are passed to the ConfirmListener, and the dialog does not dismiss itself.
 */
package sgt.o8app.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sgt.o8app.R;
import sgt.o8app.main.ImageLoader;

public class ConfirmDialog extends Dialog {
    private final Context context;
    private final View decorView;
    private final double scale;
    private ImageView imageView = null;
    private TextView messageView = null;
    private CustomButton confirmButton = null;
    private RelativeLayout cancelLayout = null;
    private TextView cancelText = null;
    private String imageUrl = null;
    private String message = null;
    private boolean showCancel = false;
    private ConfirmListener listener = null;
    /**
     * listener is used without a null check, so setListener must be called before the user can tap
     * either button.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.confirm_dialog_confirm: {
                    listener.onConfirm();
                }
                break;

                // This id belongs to the RelativeLayout, not the cancel text, so the whole area is
                // the touch target.
                case R.id.confirm_dialog_cancel: {
                    listener.onCancel();
                }
                break;
            }
        }
    };

    public ConfirmDialog(Context context, double scale, String imageUrl, String message, boolean showCancel) {
        super(context);
        this.context = context;
        this.scale = scale;
        this.imageUrl = imageUrl;
        this.message = message;
        this.showCancel = showCancel;
        // Must run before setContentView, because Android requires window features to be requested
        // before content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.confirm_dialog);
        this.decorView = this.getWindow().getDecorView();
        // A transparent decor background means only the layout's own drawing shows.
        this.decorView.setBackgroundResource(android.R.color.transparent);
        // The window attributes object is edited in place to ask for full width and height.
        android.view.WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        // bindViews needs the content view set above; called earlier, findViewById would return
        // null.
        bindViews();
    }

    private void bindViews() {
        imageView = (ImageView) this.findViewById(R.id.confirm_dialog_image);
        messageView = (TextView) this.findViewById(R.id.confirm_dialog_message);
        confirmButton = (CustomButton) this.findViewById(R.id.confirm_dialog_confirm);
        cancelLayout = (RelativeLayout) this.findViewById(R.id.confirm_dialog_cancel);
        cancelText = (TextView) this.findViewById(R.id.confirm_dialog_cancel_text);
        confirmButton.setOnClickListener(clickListener);
        // The cancel area gets the listener even when it is hidden below; a GONE view receives no
        // taps.
        cancelLayout.setOnClickListener(clickListener);

        //顯示圖;
        ImageLoader.loadImageWithScale(
                imageUrl,
                imageView,
                (int) context.getResources().getDimension(R.dimen.imgStash),
                (int) context.getResources().getDimension(R.dimen.imgStash2),
                0,
                2
        );

        //顯示文字;
        messageView.setText(message);

        //如果不需要取消按鈕;
        if (!showCancel) {
            //取消按鈕與文字都關閉;
            cancelLayout.setVisibility(View.GONE);
            // GONE takes both views out of the layout, not just out of sight.
            cancelText.setVisibility(View.GONE);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with the dialog's context and no parent, then passed to the View overload so
        // scaling happens in one place.
        View content = View.inflate(context, layoutResID, null);
        setContentView(content);
    }

    @Override
    public void setContentView(View view) {
        ViewScaler.scaleView(view, scale);
        super.setContentView(view);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public interface ConfirmListener {
        //確認事件;
        public void onConfirm();

        //取消事件;
        public void onCancel();
    }
}
