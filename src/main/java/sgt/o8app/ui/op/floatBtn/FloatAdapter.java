/*
 * Adapts a list of icon items into rows, each showing an avatar plus one of two optional overlays:
 * a flipping marquee (countdown, text messages, progress bar) or a single badge image. A full bind
 * rebuilds the overlay from the item, while the partial payloads advance the marquee, refresh the
 * countdown text or hide the badge on views already built. The countdown works against an
 * elapsed-time value derived from a stored offset string, and the time child is always placed
 * first, so partial time refreshes look only at child zero.
 */
package sgt.o8app.ui.op.floatBtn;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ScaledHelper;

import com.bumptech.glide.Glide;

import app.webapi.IconListApi;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import sgt.o8app.R;
import sgt.o8app.ui.common.ViewScaler;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class FloatAdapter extends RecyclerView.Adapter<FloatAdapter.ItemViewHolder> {

    /**
     * Owned copy of the items; the constructor and setItems copy into it, so later changes to a
     * caller's list are not seen.
     */
    private final List<IconListApi.IconItem> items = new ArrayList<>();

    public FloatAdapter(List<IconListApi.IconItem> initialItems) {
        items.addAll(initialItems);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItems(List<IconListApi.IconItem> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_float_avatar, parent, false);
        ViewScaler.scaleView(itemView, ScaledHelper.getMinScale());
        return new ItemViewHolder(itemView);
    }

    /**
     * RecyclerView calls the payload overload, which is overridden below, so this overload is left
     * empty and all binding goes through bindPayload.
     */
    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // no-op, we override the payload version
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position, @NonNull List<Object> payloads) {
        IconListApi.IconItem item = items.get(position);
        // An empty payload list means a full bind; otherwise only the first payload is applied and
        // any others are ignored.
        Payload payload = payloads.isEmpty() ? Payload.ALL : (Payload) payloads.get(0);

        bindPayload(holder.avatarView, holder.iconView, holder.marqueeView, item, payload);
    }

    public void bindPayload(ImageView avatarView, ImageView iconView,
                            AlphaMarqueeView marqueeView, IconListApi.IconItem item, Payload payload) {
        if (payload == Payload.ALL) {
            // The marquee wins over the badge whenever there is any message, a positive infoTime
            // or a progress other than -1, which is the "no progress" value; the badge shows only
            // when none of these apply.
            if (!item.infoList.isEmpty() || item.infoTime > 0 || item.progress != -1) {
                iconView.setVisibility(View.GONE);
                marqueeView.setVisibility(View.VISIBLE);
                // infoTime is in seconds; multiplying by 1000L gives milliseconds as a long.
                buildMarqueeViews(marqueeView, item.infoTime * 1000L, item.infoList, item.progress);
            } else if (item.tagUrl != null && !item.tagUrl.isEmpty()) {
                iconView.setVisibility(View.VISIBLE);
                marqueeView.setVisibility(View.GONE);
                Glide.with(iconView).load(item.tagUrl).into(iconView);
            } else {
                iconView.setVisibility(View.GONE);
                marqueeView.setVisibility(View.GONE);
            }
            Glide.with(avatarView).load(item.iconImgUrl).placeholder(R.mipmap.ic_default_float).into(avatarView);
        } else if (payload == Payload.MARQUEE) {
            // Flipping a container with a single child would do nothing visible, so it is only
            // advanced when there are two or more.
            if (marqueeView.getChildCount() > 1) marqueeView.showNext();
        } else if (payload == Payload.TIME) {
            // Only the countdown text is touched here; the texts and progress children keep their
            // state.
            updateTimeView(marqueeView, item.infoTime * 1000L);
        } else if (payload == Payload.GONE_BADGE) {
            iconView.setVisibility(View.GONE);
        }
    }

    interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    enum Payload {
        ALL,
        TIME,
        MARQUEE,
        GONE_BADGE
    }

    /**
     * Shared by all view holders through the inner class, so a listener set later still reaches
     * holders created earlier.
     */
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    /**
     * 获取服务器时间(毫秒)
     *
     * @return long
     */
    private long getElapsedMillis() {
        String serverTimeStr = ModelHelper.getString(GlobalModel.Website.SERVER_TIME_OFFSET);
        // A stored value that is not a decimal long makes parseLong throw NumberFormatException.
        final long serverTimeMillis = Long.parseLong(serverTimeStr);
        final long userTimeMillis = (new Date()).getTime();
        // Device time minus the stored offset; this is the "now" that endMillis is compared with.
        return userTimeMillis - serverTimeMillis;
    }

    // 格式化剩余时间为 "HH:mm"
    private String formatRemaining(long nowMillis, long endMillis) {
        // A past end time is clamped to zero, giving "00:00" rather than negative numbers.
        long remainingMillis = Math.max(endMillis - nowMillis, 0);
        // Integer division drops leftover seconds: 5,430,000 ms is 5430 s, i.e. 90 minutes, so
        // hours 1, minutes 30 and the text "01:30".
        long totalMinutes = remainingMillis / 1000 / 60;
        long hours = totalMinutes / 60;
        long minutes = totalMinutes % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", hours, minutes);
    }

    private void updateTimeView(AlphaMarqueeView container, long endMillis) {
        // The check relies on buildMarqueeViews adding the time view first; if the first child
        // carries another tag, the item has no countdown and nothing changes.
        if (container.getChildCount() > 0 && container.getChildAt(0).getTag() == AlphaMarqueeView.Tag.TIME) {
            long nowMillis = getElapsedMillis();
            // When the end time is reached, flipping stops and the time child is removed; flipping
            // is not restarted here for the remaining children.
            if (endMillis <= nowMillis) {
                container.stopFlipping();
                container.removeViewAt(0);
            } else {
                TextView tvTime = container.getChildAt(0).findViewById(R.id.tv_time);
                tvTime.setText(formatRemaining(nowMillis, endMillis));
            }
        }
    }


    /**
     * 构建内部 Marquee 或 ProgressBar
     *
     * @param container AlphaMarqueeView
     * @param endMillis 结束时间
     * @param messages  infoList
     * @param progress  进度
     */
    @SuppressLint("SetTextI18n")
    private void buildMarqueeViews(AlphaMarqueeView container, long endMillis, List<String> messages, int progress) {
        // Flipping is stopped and all old children are removed first, so a rebound recycled view
        // never keeps children from its previous item.
        container.stopFlipping();
        container.removeAllViews();
        // A time child is added only when the end is still in the future, so an expired or zero
        // infoTime yields no countdown.
        long nowMillis = getElapsedMillis();

        // 顶部只展示一个时间
        if (endMillis > nowMillis) {
            View viewTime = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.info_float_time, null);
            ViewScaler.scaleView(viewTime, ScaledHelper.getMinScale());
            viewTime.setTag(AlphaMarqueeView.Tag.TIME);

            TextView tvTime = viewTime.findViewById(R.id.tv_time);
            tvTime.setText(formatRemaining(nowMillis, endMillis));
            container.addView(viewTime);
        }

        // 添加文本消息
        for (String msg : messages) {
            // One text child per message, in list order, after the optional time child.
            TextView tv = (TextView) LayoutInflater.from(container.getContext())
                    .inflate(R.layout.info_float_text, null);
            ViewScaler.scaleView(tv, ScaledHelper.getMinScale());
            tv.setTag(AlphaMarqueeView.Tag.TEXT);
            tv.setText(msg);
            container.addView(tv);
        }

        // 添加进度条
        if (progress != -1) {
            // The progress child always comes last; the bar and the label get the same raw value.
            View viewProgress = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.info_float_progress, null);
            ViewScaler.scaleView(viewProgress, ScaledHelper.getMinScale());
            viewProgress.setTag(AlphaMarqueeView.Tag.PROGRESS);

            ProgressBar pb = viewProgress.findViewById(R.id.progress_bar);
            TextView percent = viewProgress.findViewById(R.id.tv_percent);
            pb.setProgress(progress);
            percent.setText(progress + "%");
            container.addView(viewProgress);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private final ImageView avatarView;
        private final ImageView iconView;
        private final AlphaMarqueeView marqueeView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            iconView = itemView.findViewById(R.id.iv_icon);
            marqueeView = itemView.findViewById(R.id.amav_marquee);

            // The click reads the position at click time, so rows moved after binding still report
            // their current layout position.
            itemView.setOnClickListener(v -> onItemClick(v));
        }

        private void onItemClick(View v) {
            if (listener != null) {
                // With no listener set, clicks are ignored.
                listener.onItemClick(v, getLayoutPosition());
            }
        }
    }
}
