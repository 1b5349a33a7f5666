/*
 * Full-screen notice with a background, two VIP level icons and a close button; it records the
 * screen view "vip_notice_page" when constructed. setVipLevel picks the two icons from parallel
 * arrays indexed by level. A close tap notifies the CancelListener and dismisses, and with a
 * listener set, the back key acts as a close tap.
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
import sgt.o8app.main.AnalyticsHelper;

public class VipNoticeDialog extends Dialog implements DialogInterface.OnCancelListener {
    private final Context context;
    private final View decorView;
    private ImageView background;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private CustomButton closeButton;
    private CancelListener listener = null;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps that CommonUtils.isRapidClick flags are ignored. listener is not null-checked
            // here, so it must be set before the button can be tapped.
            if (CommonUtils.isRapidClick() == false) {
                listener.onDismiss();
                dismiss();
            }
        }
    };

    public VipNoticeDialog(Context context) {
        super(context);
        this.context = context;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.vip_notice_dialog);
        this.decorView = this.getWindow().getDecorView();
        this.decorView.setBackgroundResource(android.R.color.transparent);
        android.view.WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        bindViews();
        // Logged after the views are bound, once per constructed dialog.
        AnalyticsHelper.logScreenView("vip_notice_page");
    }

    private void bindViews() {
        background = (ImageView) this.findViewById(R.id.vip_notice_dialog_background);
        leftIcon = (ImageView) this.findViewById(R.id.vip_notice_dialog_vip_icon0);
        rightIcon = (ImageView) this.findViewById(R.id.vip_notice_dialog_vip_icon1);
        closeButton = (CustomButton) this.findViewById(R.id.vip_notice_dialog_close);
        closeButton.setOnClickListener(clickListener);
    }

    public void setVipLevel(int level) {
        try {
            // Both arrays have seven entries. Levels 2 to 6 have drawables; levels 0 and 1 map to
            // 0, which clears the background.
            int[] leftIconList = {0, 0, R.drawable.vip_iop2_w, R.drawable.vip_iop3_w, R.drawable.vip_iop4_w, R.drawable.vip_iop5_w, R.drawable.vip_iop6_w};
            int[] rightIconList = {0, 0, R.drawable.vip_ios2_w, R.drawable.vip_ios3, R.drawable.vip_ios4, R.drawable.vip_ios5_w, R.drawable.vip_ios6_w};
            // A level below 0 or above 6 throws an index exception, which the empty catch
            // swallows, leaving both icons unchanged.
            leftIcon.setBackgroundResource(leftIconList[level]);
            rightIcon.setBackgroundResource(rightIconList[level]);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Without a listener the back key does nothing; with one, it behaves like the close
        // button, including the rapid-click filter.
        if (listener != null)
            closeButton.performClick();
    }

    /**
     * Runs only when this dialog is registered as a cancel listener, which its constructor does
     * not do.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null)
            listener.onDismiss();
    }

    @Override
    public void setContentView(int layoutResID) {
        View content = View.inflate(context, layoutResID, null);
        ViewScaler.scaleView(content, ScaledHelper.getMinScale());
        setContentView(content);
    }

    public void setListener(CancelListener listener) {
        this.listener = listener;
    }

    public interface CancelListener {
        public void onDismiss();
    }
}
