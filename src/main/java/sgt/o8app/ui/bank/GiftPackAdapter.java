/*
 * Shows limited-time gift packs in a RecyclerView and counts down the time each pack has left.
 * Each bound row gets the pack's bank image, its price, a countdown built from EndDateLong, and
 * the buy limit. While startCountdown is running, a CountDownTimer fires once a second. Each tick
 * lowers every pack's EndDateLong by 1000, drops packs that have expired, and submits the rebuilt
 * list. A row click goes to the AdapterListener, so setListener must be called before any row can
 * be clicked.
 */
package sgt.o8app.ui.bank;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import sgt.o8app.R;
import sgt.utils.website.gson.GetLimEventListAndCheck;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class GiftPackAdapter extends ListAdapter<GetLimEventListAndCheck.ResponseData.LimGiftPackList, GiftPackAdapter.GiftPackViewHolder> {

    /**
     * areItemsTheSame returns false for every pair; areContentsTheSame compares with equals.
     */
    public static final DiffUtil.ItemCallback<GetLimEventListAndCheck.ResponseData.LimGiftPackList> DIFF_CALLBACK = new DiffUtil.ItemCallback<GetLimEventListAndCheck.ResponseData.LimGiftPackList>() {
        @Override
        public boolean areItemsTheSame(@NonNull final GetLimEventListAndCheck.ResponseData.LimGiftPackList oldItem, @NonNull final GetLimEventListAndCheck.ResponseData.LimGiftPackList newItem) {
            return false;
        }

        @Override
        public boolean areContentsTheSame(@NonNull final GetLimEventListAndCheck.ResponseData.LimGiftPackList oldItem, @NonNull final GetLimEventListAndCheck.ResponseData.LimGiftPackList newItem) {
            return oldItem.equals(newItem);
        }
    };
    private AdapterListener listener;
    private CountDownTimer countDownTimer = null;

    public GiftPackAdapter() {
        super(GiftPackAdapter.DIFF_CALLBACK);
    }

    /**
     * Splits millis into whole days, hours, minutes and seconds by subtracting the larger units
     * already counted. For example, 90061000 gives 1 day, 25-24=1 hour, 1501-1440-60=1 minute and
     * 90061-86400-3600-60=1 second, shown as " 1天01:01:01"; %2d pads the day count with a space.
     */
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

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final GiftPackViewHolder holder, final int position) {
        // The click lambda captures this bind-time position and pack, not a position looked up at
        // click time.
        final GetLimEventListAndCheck.ResponseData.LimGiftPackList pack = getCurrentList().get(position);
        // From Lollipop up, only the top corners are rounded, with radius 30 and margin 0; older
        // versions load the image without the transformation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            com.bumptech.glide.Glide.with(holder.bankImage.getContext()).load(pack.BankImgUrl).apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new RoundedCornersTransformation(30, 0, RoundedCornersTransformation.CornerType.TOP))).into(holder.bankImage);

        } else {
            com.bumptech.glide.Glide.with(holder.bankImage.getContext()).load(pack.BankImgUrl).into(holder.bankImage);
        }
        holder.container.setOnClickListener(v -> onRowClick(position, pack, holder, v));

        // "#,###" adds grouping separators and no decimals, so 12345 shows as "$12,345 NT".
        NumberFormat formatter=new DecimalFormat("#,###");
        String formattedNumberPrice = formatter.format(pack.PaymentValue);
        holder.priceText.setText(String.format("$%s NT", formattedNumberPrice));
        // EndDateLong stays 0 until the first countdown tick sets it, so a fresh row shows "
        // 0天00:00:00" until then.
        holder.endTimeText.setText(formatCountdown(pack.EndDateLong));
        holder.buyButton.setText(pack.LimitBuyAmount+"");
    }

    @NonNull
    @Override
    public GiftPackViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // Inflated with a null parent, so the layout's root layout params are not resolved against
        // the RecyclerView.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_giftbank, null);
        return new GiftPackViewHolder(view);
    }

    /**
     * Returns end time - (device now - stored value), which equals end - now + stored value. For
     * example, end 5000000, now 4000000 and stored 0 give 1000000. A ParseException leaves the
     * result at 0. A TIME_OFFSET that Long.parseLong rejects throws NumberFormatException, which
     * is not caught here.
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

    /**
     * Clearing the field lets a later startCountdown build a new timer; otherwise its null check
     * would skip creation.
     */
    public void stopCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public void startCountdown() {
        if (countDownTimer == null) {
            // A Long.MAX_VALUE duration makes the timer run until stopCountdown cancels it,
            // ticking every 1000 ms.
            countDownTimer = new CountDownTimer(Long.MAX_VALUE, 1000L) {
                @Override
                public void onTick(final long l) {
                    // Works on a copy so the list being iterated is not the one the adapter holds
                    // when submitList swaps it.
                    final List<GetLimEventListAndCheck.ResponseData.LimGiftPackList> currentList = new ArrayList<>(getCurrentList());
                    List<GetLimEventListAndCheck.ResponseData.LimGiftPackList> newArrayList = new ArrayList<>();
                    // 迭代所有數據，然後更新倒數時間
                    for (final GetLimEventListAndCheck.ResponseData.LimGiftPackList packItem : currentList) {
                        long endMillis = packItem.EndDateLong;
                        // Packs not yet timed are seeded from EndDate. If parsing fails, 0 is
                        // returned, newVal becomes -1000 and the pack is dropped on this tick.
                        if(endMillis == 0L)
                            endMillis = parseEndTime(packItem.EndDate);

                        final long newVal = endMillis - 1000L;
                        if (newVal <= 0L) {
                            continue;
                        }
                        // Writes the new value into the same pack object the old list also holds,
                        // so the pack is changed in place, not copied.
                        packItem.EndDateLong = newVal;
                        newArrayList.add(packItem);
                    }
                    // With areItemsTheSame always false, DiffUtil treats every row as removed and
                    // inserted, so all rows are rebound each second.
                    submitList(newArrayList);
                }

                @Override
                public void onFinish() {

                }
            }.start();
        }
    }

    private void onRowClick(final int position, final GetLimEventListAndCheck.ResponseData.LimGiftPackList pack, final GiftPackViewHolder holder, final View view) {
        listener.onItemClick(position, pack, holder);
    }

    public void setListener(final AdapterListener listener) {
        this.listener = listener;
    }

    public void updateItems(List<GetLimEventListAndCheck.ResponseData.LimGiftPackList> newItems) {
        submitList(newItems);
    }

    public interface AdapterListener {
        void onLoadingChanged(final boolean refreshing);

        void onItemClick(final int position, final GetLimEventListAndCheck.ResponseData.LimGiftPackList pack, GiftPackViewHolder holder);
    }

    class GiftPackViewHolder extends RecyclerView.ViewHolder {
        /**
         * Field initializers run after super(itemView), so itemView is already set when these
         * lookups happen.
         */
        private ImageView bankImage = itemView.findViewById(2131297753);
        private TextView endTimeText = itemView.findViewById(2131297756);
        private TextView priceText = itemView.findViewById(2131297754);
        private ConstraintLayout container = itemView.findViewById(2131297751);
        private Button buyButton = itemView.findViewById(2131297752);

        GiftPackViewHolder(final View itemView) {
            super(itemView);

        }

    }
}
