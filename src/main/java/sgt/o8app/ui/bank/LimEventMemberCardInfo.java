/*
 * Shows a member-card progress panel whose content comes from a server request. loadData sends a
 * GetLimEventMemberCardInfoRequest, and requestCallback fills the inflated binding with progress,
 * HTML texts and current and next card icons, or switches to a divider-only layout for card type
 * 6. After any successful callback the container opens a web-view welfare dialog on click. The
 * owner learns through ResultListener whether the code was SUCCESS or SHOWIMAGE, so setListener
 * has to be called before loadData. The open dialog is kept in a field so that dismissDialog, or
 * the dialog's cancel action, can close it and drop it.
 */
package sgt.o8app.ui.bank;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import app.binding.ResizeTextBaseBinding;
import app.util.AppLogger;
import app.util.CommonUtils;
import app.util.ScaledHelper;

import sgt.o8app.R;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.ui.common.ActivityDialog;
import sgt.utils.website.gson.GetLimEventMemberCardInfo;
import sgt.utils.website.request.GetLimEventMemberCardInfoRequest;

public class LimEventMemberCardInfo extends RelativeLayout {

    /**
     * Generated binding for the layout inflated in the constructor; every view change made by the
     * request callback goes through it.
     */
    private final ResizeTextBaseBinding binding;
    private ResultListener listener;
    /**
     * Welfare dialog currently shown, or null; each click replaces it, and dismissDialog clears
     * it.
     */
    private ActivityDialog dialog = null;

    public LimEventMemberCardInfo(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToParent is true, so the inflated layout becomes this RelativeLayout's child with
        // no separate addView.
        binding = DataBindingUtil.inflate(inflater, R.layout.new_store_value_member_card_info, this, true);
    }

    /**
     * Runs once per loadData request; both paths report to listener, and only onSuccess touches
     * the views.
     */
    GetLimEventMemberCardInfoRequest.GetLimEventMemberCardInfoListener requestCallback = new GetLimEventMemberCardInfoRequest.GetLimEventMemberCardInfoListener() {

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onSuccess(int resultCode, GetLimEventMemberCardInfo.ResponseData data) {
            if (resultCode == GetLimEventMemberCardInfo.Result.SUCCESS) {
                //card lv6
                if (data.NowCardType == 6) {
                    binding.group.setVisibility(GONE);
                    binding.icon.setVisibility(GONE);
                    binding.divider.setVisibility(VISIBLE);
                } else {// card lv1~5
                    binding.group.setVisibility(VISIBLE);
                    binding.divider.setVisibility(GONE);
                    //limit event member
                    if (data.MemberClass == 1) {
                        binding.icon.setVisibility(VISIBLE);
                    } else {
                        binding.icon.setVisibility(GONE);
                    }
                    binding.progress.setProgress(data.Percent);
                    binding.secondaryText.setText(Html.fromHtml(data.TopHtmlWord));
                    binding.primaryText.setText(Html.fromHtml(data.FootHtmlWord));
                    // Both icons resolve through getCardIconRes; for example NowCardType 2 and
                    // NextCardType 3 show icon_card_b on the left and icon_card_c on the trailing
                    // side.
                    binding.leftIcon.setImageDrawable(getResources().getDrawable(getCardIconRes(data.NowCardType)));
                    binding.trailingIcon.setImageDrawable(getResources().getDrawable(getCardIconRes(data.NextCardType)));
                }
            }
            // Attached on every successful response whatever the result code, so the container
            // opens the welfare dialog even when the card fields were left unfilled.
            binding.container.setOnClickListener(clickListener);
            // The double negation reduces to "code is SUCCESS or SHOWIMAGE": SHOWIMAGE reports
            // true but skips the card binding above, and any other code reports false.
            listener.onResult(!(resultCode != GetLimEventMemberCardInfo.Result.SUCCESS && resultCode != GetLimEventMemberCardInfo.Result.SHOWIMAGE));
            binding.rightIcon.setVisibility(resultCode == GetLimEventMemberCardInfo.Result.SHOWIMAGE ? VISIBLE : GONE);
        }

        @Override
        public void onError(String errMsg) {
            // A transport failure reports false and leaves the views and click handler as they
            // were.
            AppLogger.debugAndSend("GetLimEventListAndCheckRequest.onError:: \n", errMsg);
            listener.onResult(false);
        }
    };

    View.OnClickListener clickListener = this::onWelfareClick;

    /**
     * Only cancel is handled, by closing and clearing the dialog; confirm, action and tab
     * selection do nothing.
     */
    private ActivityDialog.ActionListener dialogCallback = new ActivityDialog.ActionListener() {
        @Override
        public void onCancel() {
            dismissDialog();
        }

        @Override
        public void onConfirm() {
        }

        @Override
        public void onAction() {
        }

        @Override
        public void onTabSelected(int index) {
        }
    };

    private void onWelfareClick(View v) {
        // Drops taps that come too close together, so a burst of taps opens one dialog and logs
        // one event.
        if (CommonUtils.isRapidClick()) {
            return;
        }
        showWelfareDialog();
        AnalyticsHelper.logEvent(getClass().getName(), "Bank_Click_CardWelfare");
    }

    private void showWelfareDialog() {
        // Builds a fresh web-view-window dialog at the minimum screen scale each time; the
        // previous reference in dialog is overwritten, not dismissed.
        dialog = new ActivityDialog(getContext(), ActivityDialog.Style.WEB_VIEW_WINDOWS, ScaledHelper.getMinScale());
        dialog.setActionListener(dialogCallback);
        dialog.showWebWindow(getContext().getResources().getString(R.string.bank_warfare_guide_title),
                "https://static.portal.example/mobile/Explanation/CardWelfare.html?plat=app&page=2");
        dialog.show();
    }

    public void loadData() {
        GetLimEventMemberCardInfoRequest request = new GetLimEventMemberCardInfoRequest(requestCallback);
        request.send();
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Maps card types 1 to 6 to their drawables; any other value misses every case and returns 0.
     */
    private int getCardIconRes(int cardType) {
        int iconRes = 0;
        switch (cardType) {
            case 1:
                iconRes = R.drawable.icon_card_a;
                break;
            case 2:
                iconRes = R.drawable.icon_card_b;
                break;
            case 3:
                iconRes = R.drawable.icon_card_c;
                break;
            case 4:
                iconRes = R.drawable.icon_card_d;
                break;
            case 5:
                iconRes = R.drawable.icon_card_e;
                break;
            case 6:
                iconRes = R.drawable.icon_card_ultimate;
                break;
        }
        return iconRes;
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Receives true when the response code was SUCCESS or SHOWIMAGE, and false for any other code
     * or a request error.
     */
    public interface ResultListener {
        void onResult(boolean isSuccess);
    }
}
