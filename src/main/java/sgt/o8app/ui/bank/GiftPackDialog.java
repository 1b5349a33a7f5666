/*
 * Dialog that shows one limited-time gift pack: its badge image, up to three bundled item icons,
 * price, point cost, buy limit and a live countdown. onCreate inflates the binding first, and
 * every other method relies on it. It then wires the click listeners and fills the views. Tapping
 * an item icon opens a reused popup listing that item's random contents, which shows a divider
 * until dismissed. Tapping the price text reports onPayClick, tapping the avatar reports onClose,
 * and onStop cancels the countdown.
 */
package sgt.o8app.ui.bank;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import sgt.o8app.R;
import sgt.utils.website.gson.GetLimEventListAndCheck;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

import app.binding.ScreenBaseBinding;

public class GiftPackDialog extends Dialog implements View.OnClickListener {
    private final GetLimEventListAndCheck.ResponseData.LimGiftPackList pack;
    private final GiftPackDialogListener listener;
    private ScreenBaseBinding binding;
    private ItemDetailPopup itemPopup;
    private CountDownTimer countDownTimer;

    public GiftPackDialog(@NonNull Context context, GetLimEventListAndCheck.ResponseData.LimGiftPackList pack, GiftPackDialogListener listener) {
        super(context, R.style.BaseDialog_NoTitle);
        this.pack = pack;
        this.listener = listener;
    }

    /**
     * The popup is created on first use and then reused; its dismiss callback hides dividerBottom
     * again. Icons map to list indexes closeIcon 0, arrowIcon 1 and checkIcon 2, so CombinItemList
     * must have an entry at the tapped icon's index.
     */
    private void showItemPopup(View view){
        if(itemPopup == null){
            View popupView=getLayoutInflater().inflate(R.layout.gameview_bank_item_detail, null, false);
            itemPopup=new ItemDetailPopup(popupView);
            itemPopup.setOnDismissListener(this::hideItemLayout);
        }
        if(view.equals(binding.closeIcon)) {
            itemPopup.show(view, 0, 0, pack.CombinItemList.get(0).ItemRandomItemContentList, pack.CombinItemList.get(0).ItemName);
        }else if(view.equals(binding.arrowIcon)){
            itemPopup.show(view, 0, 0, pack.CombinItemList.get(1).ItemRandomItemContentList, pack.CombinItemList.get(1).ItemName);

        }
        else if(view.equals(binding.checkIcon)){
            itemPopup.show(view, 0, 0, pack.CombinItemList.get(2).ItemRandomItemContentList, pack.CombinItemList.get(2).ItemName);

        }
        binding.dividerBottom.setVisibility(View.VISIBLE);

    }

    private void bindItems() {
        // Only sizes 1, 2 and 3 are handled, each filling one more icon and group. Any other size
        // leaves every icon and group untouched.
        if (pack.CombinItemList.size() == 1) {
            String url=pack.CombinItemList.get(0).ItemImgUrl;
            com.bumptech.glide.Glide.with(getContext()).load(url).into(binding.closeIcon);
            binding.actionGroup.setVisibility(View.VISIBLE);
        } else if (pack.CombinItemList.size() == 2) {
           String url1=pack.CombinItemList.get(0).ItemImgUrl;
           com.bumptech.glide.Glide.with(getContext()).load(url1).into(binding.closeIcon);
            binding.actionGroup.setVisibility(View.VISIBLE);
           String url2=pack.CombinItemList.get(1).ItemImgUrl;
            com.bumptech.glide.Glide.with(getContext()).load(url2).into(binding.arrowIcon);
            binding.extraGroup.setVisibility(View.VISIBLE);
        } else if (pack.CombinItemList.size() == 3) {
            String url1=pack.CombinItemList.get(0).ItemImgUrl;
            com.bumptech.glide.Glide.with(getContext()).load(url1).into(binding.closeIcon);
            binding.actionGroup.setVisibility(View.VISIBLE);
            String url2=pack.CombinItemList.get(1).ItemImgUrl;
            com.bumptech.glide.Glide.with(getContext()).load(url2).into(binding.arrowIcon);
            binding.extraGroup.setVisibility(View.VISIBLE);
            String url3=pack.CombinItemList.get(2).ItemImgUrl;
            com.bumptech.glide.Glide.with(getContext()).load(url3).into(binding.checkIcon);
            binding.detailGroup.setVisibility(View.VISIBLE);

        }
        NumberFormat formatter=new DecimalFormat("#,###");
        String formattedNumberPrice = formatter.format(pack.PaymentValue);
        String formattedNumberPoint = formatter.format(pack.PaymentPoint);
        // timeText carries the money price, for example "$1,200 NT", and is also the pay button
        // wired in onCreate.
        binding.timeText.setText(String.format("$%s NT", formattedNumberPrice));
        binding.atlasText.setAtlasWithWideChar("0", 2131231941, (int) getContext().getResources().getDimension(R.dimen.x10),
                (int) getContext().getResources().getDimension(R.dimen.x8), ',',
                (int) getContext().getResources().getDimension(R.dimen.x9));
        binding.atlasText.setText(String.valueOf(formattedNumberPoint));
        //購買按鈕 若為免費 則使用領取圖
        if(pack.PaymentPoint<=0) {
            com.bumptech.glide.Glide.with(getContext()).load(2131230899).into(binding.statusIcon);
            binding.playIcon.setVisibility(View.GONE);
            binding.backIcon.setVisibility(View.GONE);
            binding.atlasText.setVisibility(View.INVISIBLE);
        }else {
            com.bumptech.glide.Glide.with(getContext()).load(2131230898).into(binding.statusIcon);
            binding.playIcon.setVisibility(View.VISIBLE);
            binding.backIcon.setVisibility(View.VISIBLE);
            binding.atlasText.setVisibility(View.VISIBLE);

        }
        // Cancels any earlier timer so two timers never write captionText at once.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // CountDownTimer calls onFinish at once, with no ticks, when the duration is 0 or
        // negative, for example after a parse failure; captionText is then left as it was.
        countDownTimer = new CountDownTimer(parseEndTime(pack.EndDate), 1000L) {
            @Override
            public void onTick(long l) {
                binding.captionText.setText(formatCountdown(l));
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    private void bindLimitAmount() {
        // bind data
        int buyLimit = pack.LimitBuyAmount;
        // A limit of 3 gives "限購3次".
        binding.countText.setText(String.format("%s%d%s", "限購", buyLimit, "次"));
    }

    public String formatCountdown(long millis) {
        int days = (int) (millis / 86400000);
        int hours = (int) (millis / 3600000 - days * 24);
        int minutes = (int) (millis / 60000 - days * 24 * 60 - hours * 60);
        int seconds = (int) (millis / 1000 - days * 24 * 60 * 60 - hours * 60 * 60 - minutes * 60);

        return String.format(Locale.getDefault(), "%2d天%02d:%02d:%02d",
                days,
                hours,
                minutes,
                seconds);
    }

    /**
     * Computes end - (device now - stored TIME_OFFSET) and returns 0 when EndDate cannot be
     * parsed. A TIME_OFFSET that Long.parseLong rejects throws NumberFormatException, which is not
     * caught.
     */
    public long parseEndTime(String endDate) {
        long endMillis = 0L;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);
            Date date = formatter.parse(endDate);
            long endTimeMillis = date.getTime();
            long gTime = Long.parseLong(ModelHelper.getString(GlobalModel.Website.TIME_OFFSET));
            long startTimeMillis = new Date().getTime();
            long startSeverTimeMillis = gTime;
            endMillis = endTimeMillis - (startTimeMillis - startSeverTimeMillis);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return endMillis;
    }

    @Override
    public void onClick(final View view) {
        // Icon taps open the item popup. A tap on timeText reaches onPayClick only when a listener
        // was given; other views do nothing.
        if (view.equals(binding.checkIcon) || view.equals(binding.arrowIcon) || view.equals(binding.closeIcon)) {
            showItemPopup(view);
        }else if(view.equals(binding.timeText)) {
            if(listener!=null) {
                listener.onPayClick(this,pack);
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.dialog_limit_gift_pack, null, false);
        setContentView(binding.getRoot());
        // Back presses and outside taps cannot dismiss the dialog; closing goes through the avatar
        // click and listener.onClose.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // A transparent decor background lets the layout's own shape show without the default
        // dialog frame.
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        binding.avatar.setOnClickListener(this::onCloseClicked);

        // 設定商品圖
        loadBankImage();

        // Icon click listeners are set only when the pack has items, so showItemPopup's index
        // lookups never run on an empty list.
        if (!pack.CombinItemList.isEmpty()) {
            binding.arrowIcon.setOnClickListener(this);
            binding.closeIcon.setOnClickListener(this);
            binding.checkIcon.setOnClickListener(this);

        }
        bindItems();
        // 設定限購次數
        bindLimitAmount();
        binding.timeText.setOnClickListener(this);
    }

    /**
     * Dismissing stops the countdown. The page never shows a dismissed dialog again; it makes a
     * new one for the next pack.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void onCloseClicked(final View view) {
        // listener is used without a null check here, unlike in onClick, so the dialog must be
        // built with a non-null listener before the avatar is tapped.
        listener.onClose();
    }

    private void hideItemLayout() {
        binding.dividerBottom.setVisibility(View.GONE);

    }

    private void loadBankImage() {
        com.bumptech.glide.Glide.with(getContext()).load(pack.BankImgUrl).into(binding.badge);
    }

    /**
     * Popup that shows one bundled item's title and its random contents as scrollable text; its
     * close button dismisses it.
     */
    private static class ItemDetailPopup extends PopupWindow implements View.OnClickListener {
        private final Context context;
        private TextView contentText;
        private TextView titleText;
        private ImageView closeButton;

        public ItemDetailPopup(@NonNull View contentView) {
            super(contentView.getContext());
            this.context = contentView.getContext();
            this.initViews(contentView);
        }

        private void initViews(final View contentView) {
            this.setContentView(contentView);
            this.contentText = contentView.findViewById(2131298407);
            this.titleText = contentView.findViewById(2131298408);
            this.closeButton = contentView.findViewById(2131298406);
            this.closeButton.setOnClickListener(this);
            this.contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
            // Measuring with UNSPECIFIED stores the content's natural size, which the getWidth and
            // getHeight overrides return.
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Outside-touchable and focusable together let a tap outside the popup dismiss it.
            this.setOutsideTouchable(true);
            this.setFocusable(true);
        }

        private void showItemWords(List<GetLimEventListAndCheck.ResponseData.LimGiftPackList.CombinItemList.ItemRandomItemContentList> list) {
            // Join item list
            StringBuilder sb = new StringBuilder();
            for (GetLimEventListAndCheck.ResponseData.LimGiftPackList.CombinItemList.ItemRandomItemContentList item : list) {
                // Each word is followed by "\n", so the text ends with a trailing newline.
                sb.append(item.RandomItemWord);
                sb.append("\n");
            }

            // Show item text
            this.contentText.scrollTo(0, 0);
            this.contentText.setText(sb.toString());
        }

        public void show(final View target, int Xpos, int Ypos,
                         List<GetLimEventListAndCheck.ResponseData.LimGiftPackList.CombinItemList.ItemRandomItemContentList> list,
                         String title) {
            // Dismissing first lets show() be called again while open, and that dismiss also fires
            // the divider-hiding listener.
            if (this.isShowing()) {
                dismiss();
            }
            // The popup is shown before its text is set, so the size it is shown at comes from the
            // earlier measure call.
            this.showAtLocation(target, Gravity.CENTER_HORIZONTAL, Xpos, Ypos);
            this.showItemWords(list);
            this.titleText.setText(title);
        }

        @Override
        public int getHeight() {
            return getContentView().getMeasuredHeight();
        }

        @Override
        public int getWidth() {
            return getContentView().getMeasuredWidth();
        }

        @Override
        public void onClick(final View v) {
            this.dismiss();
        }
    }

    public interface GiftPackDialogListener {
        void onPayClick(GiftPackDialog dialog,GetLimEventListAndCheck.ResponseData.LimGiftPackList pack);

        void onClose();
    }
}
