/*
 * Binds a game menu item that carries a night event to one tile of the game list, and drives the
 * tile's look and click result from the event status, 0 to 3. updateItem sets the icon, the status
 * flag and countdown, the click listeners and the row visibility, in that order. Status 0
 * collapses the row to zero size. While the event is upcoming, a CountDownTimer writes the
 * remaining time every second. Clicks during the event go to the item click delegate, and clicks
 * before or after it broadcast a dialog message. The touch listener must be set before updateItem,
 * because setItemClickEvent copies it onto the view at bind time.
 */
package sgt.o8app.ui.game.gameMenu;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ScaledHelper;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.silencedut.diffadapter.holder.BaseDiffViewHolder;

import app.webapi.EventInfoApi;

import java.util.Locale;

import com.silencedut.diffadapter.DiffAdapter;
import gamemenu.GameMenuItemListener;
import sgt.o8app.R;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.GameIconMapping;
import sgt.o8app.ui.game.FlagChecks;

/**
 * 設定遊戲圖樣區域
 */
public class NightItemViewHolder extends BaseDiffViewHolder<GameMenuItem> implements View.OnClickListener {

    /**
     * Information about the application.
     */
    private final Context mContext;

    /**
     * At most one timer per holder; each bind in the upcoming state cancels the previous timer
     * before starting a new one.
     */
    private CountDownTimer mTimer;

    /**
     * UI objects.
     */
    private ConstraintLayout mParentLayout;
    private ConstraintLayout mGameIconGroup;
    private LottieAnimationView mGameRankIcon;
    private ImageView mGameIcon;
    private ImageView mStatusFlag;
    private TextView mCountDownTime;

    /**
     * Receives clicks only while the status is 2.
     */
    private GameMenuItemListener mItemClickDelegate;

    /**
     * Item of the current bind; every status and size check reads its night08Item.
     */
    private GameMenuItem mGameMenuItem;

    // Occurs when the icon is touched.
    private View.OnTouchListener mTouchViewListener;


    /**
     * Constructor for the NightItemViewHolder class.
     *
     * @param itemView The view associated with this ViewHolder.
     */
    public NightItemViewHolder(View itemView, DiffAdapter adapter) {
        super(itemView, adapter);

        mContext = itemView.getContext();

        // UI objects.
        mParentLayout = itemView.findViewById(R.id.clStatus);
        mGameIconGroup = itemView.findViewById(R.id.clRankGroup);
        mGameRankIcon = itemView.findViewById(R.id.lav_game_rank_icon);
        mGameIcon = itemView.findViewById(R.id.iv_game_icon);
        mStatusFlag = itemView.findViewById(R.id.iv_status_flag);
        mCountDownTime = itemView.findViewById(R.id.tv_countdown_time);
    }

    /**
     * 設定倒數計時器
     */
    private void setCountDownTime() {
        EventInfoApi.EventItem night08Item = mGameMenuItem.night08Item;
        // The countdown length in ms is the event start minus the server time, both taken from the
        // event item rather than the device clock.
        long startTime = (long) night08Item.eventBegDate - night08Item.serverDateTime;

        // A recycled holder may still be running a timer from an earlier item. It is stopped here
        // so that two timers never write the same text view.
        if (mTimer != null) {
            mTimer.onFinish();
            mTimer.cancel();
            mTimer = null;
        }

        mTimer = new CountDownTimer(startTime, 1000) {

            @Override
            public void onTick(long ms) {
                String curTime = "";
                // Whole seconds are split into minutes (h) and seconds (m). Example: 125000 ms
                // gives 125 s, h 2 and m 5, shown as 02:05; 3725000 ms gives h 62, shown as 62:05.
                int second = (int) (ms / 1000);
                int m = second % 60;
                int h = second / 60;

                // Up to 10 the first field is zero-padded to two digits; above 10 it is printed as
                // it is.
                if (h <= 10) curTime = String.format(Locale.getDefault(), "%02d:%02d", h, m);
                else curTime = String.format(Locale.getDefault(), "%d:%02d", h, m);

                mCountDownTime.setText(curTime);
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    /**
     * 設定點選的觸發監聽器
     */
    private void setItemClickEvent() {
        mGameIconGroup.setOnClickListener(this);
        mGameIconGroup.setOnTouchListener(mTouchViewListener);
    }

    /**
     * 設定圖示
     */
    private void setItemIcon() {
        int backgroundId = GameIconMapping.getIconResId2(mGameMenuItem.gameId);
        int foregroundId = GameIconMapping.getIconResId1(mGameMenuItem.gameId);

        // The background icon shows while Glide loads, and the foreground icon replaces it if the
        // load fails.
        Glide.with(mContext)
                .load(mGameMenuItem.iconResourceId)//get the resource ID
                .placeholder(backgroundId)
                .error(foregroundId)
                .into(mGameIcon);

        mGameIcon.setTag(mGameMenuItem.gameName);
    }

    /**
     * 根據各種狀態來顯示或隱藏icon
     */
    private void setShowIcon() {
        //顯示或隱藏暫不開放圖案
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        // Status 0, which is also returned when the item has no event, hides the row. GONE plus
        // zero size keeps the row from taking space in the list. The cast above requires the item
        // view to sit in a RecyclerView.
        boolean showIcon = (getStatus() != 0);

        if (showIcon) {
            itemView.setVisibility(View.VISIBLE);
            layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        } else {
            itemView.setVisibility(View.GONE);
            layoutParams.height = 0;
            layoutParams.width = 0;
        }
        itemView.setLayoutParams(layoutParams);
    }

    /**
     * 設置所在狀態旗標icon
     */
    private void setStatusFlag() {
        //遊戲狀態
        int resId = R.drawable.laozi_night08_comingsoon;
        // Status values outside 1 to 3 keep the coming-soon image and leave the countdown visible.
        int visibility = View.VISIBLE;

        //0:不顯示 1:即將開放 2:進行中 3:已結束
        switch (getStatus()) {
            case 1:
                resId = R.drawable.laozi_night08_comingsoon;
                // Only the upcoming state starts a countdown.
                setCountDownTime();
                break;
            case 2:
                resId = R.drawable.laozi_night08_inprocess;
                // In progress and ended hide the countdown text with INVISIBLE, so it keeps its
                // space in the layout.
                visibility = View.INVISIBLE;
                break;
            case 3:
                resId = R.drawable.laozi_night08_ended;
                visibility = View.INVISIBLE;
                break;
        }

        mStatusFlag.setImageResource(resId);
        mCountDownTime.setVisibility(visibility);
    }


    @Override
    public int getItemViewId() {
        // Maps the adapter view type to one of three layouts; any other type uses the primary
        // layout.
        if (getItemViewType() == R.layout.frag_item_group_hero) {
            return R.layout.frag_item_group_hero;
        } else if (getItemViewType() == R.layout.frag_item_group_secondary) {
            return R.layout.frag_item_group_secondary;
        } else {
            return R.layout.frag_item_group_primary;
        }
    }

    /**
     * 當元件被點選時
     *
     * @param v 觸發的元件
     */
    @Override
    public void onClick(View v) {
        // A status 0 click does nothing, and statuses 1 and 3 only request a dialog through a
        // broadcast carrying the matching message.
        if (getStatus() == 2) {
            mItemClickDelegate.onItemClick(mGameMenuItem);
        } else if (getStatus() == 1) {
            //即將開放
            Intent intent = new Intent(AppConfig.BroadcastActions.showLaozinightDialog);
            intent.putExtra("message", mContext.getString(R.string.laozi_night_start_message));
            mContext.sendBroadcast(intent);
        } else if (getStatus() == 3) {
            //已結束
            Intent intent = new Intent(AppConfig.BroadcastActions.showLaozinightDialog);
            intent.putExtra("message", mContext.getString(R.string.laozi_night_end_message));
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Scale the size of the view based on the layout.
     */
    public void setItemSize(boolean featured) {
        // Get a reference to the root layout.
        ViewGroup.LayoutParams layout = mParentLayout.getLayoutParams();
        // Status 0 sets only the height to zero and leaves the width as it was.
        if (getStatus() == 0) {
            layout.height = (int) (0 * ScaledHelper.getMinScale());
        } else {

            // Only the hero layout sets a width. Every branch multiplies a dimension resource by
            // the minimum scale, so for example a 100 px dimension at scale 0.8 becomes 80.
            if (getItemViewType() == R.layout.frag_item_group_hero) {
                layout.width = (int) (mContext.getResources().getDimension(R.dimen.game_item_dimen_I_w) * ScaledHelper.getMinScale());
                // The 32768 flag check selects a separate height resource in each layout.
                if (FlagChecks.hasFlag32768(mGameMenuItem.gameFlag)) {
                    layout.height = (int) (mContext.getResources().getDimension(R.dimen.game_item_dimen_I_p_h) * ScaledHelper.getMinScale());
                } else {
                    layout.height = (int) (mContext.getResources().getDimension(R.dimen.game_item_dimen_I_h_2) * ScaledHelper.getMinScale());
                }

            } else if (getItemViewType() == R.layout.frag_item_group_secondary) {
                if (FlagChecks.hasFlag32768(mGameMenuItem.gameFlag)) {
                    layout.height = (int) (mContext.getResources().getDimension(R.dimen.game_item_dimen_R_p_h) * ScaledHelper.getMinScale());
                } else if (featured && getLayoutPosition() == 1) {
                    layout.height = (int) (mContext.getResources().getDimension(R.dimen.game_item_dimen_S_h_1) * ScaledHelper.getMinScale());
                } else {
                    layout.height = (int) (mContext.getResources().getDimension(R.dimen.game_item_dimen_T_h_2) * ScaledHelper.getMinScale());
                }

            } else if (getItemViewType() == R.layout.frag_item_group_primary) {

                if (FlagChecks.hasFlag32768(mGameMenuItem.gameFlag)) {
                    layout.height = (int) (mContext.getResources().getDimension(R.dimen.game_item_dimen_R_h_2) * ScaledHelper.getMinScale());
                } else if (featured && getLayoutPosition() == 1) {
                    layout.height = (int) (mContext.getResources().getDimension(R.dimen.game_item_dimen_R_h_2) * ScaledHelper.getMinScale());
                } else {
                    layout.height = (int) (mContext.getResources().getDimension(R.dimen.game_item_dimen_I_h_2) * ScaledHelper.getMinScale());
                }
            } else {
                layout.height = (int) (mContext.getResources().getDimension(R.dimen.game_item_dimen_I_h_2) * ScaledHelper.getMinScale());
            }
        }

        mParentLayout.setLayoutParams(layout);
    }

    /**
     * Update the properties of the view.
     */
    @Override
    public void updateItem(@NonNull GameMenuItem item, int position) {
        // Stored first because every helper below reads it.
        mGameMenuItem = item;

        setItemIcon();
        setStatusFlag();
        setItemClickEvent();
        setShowIcon();

        updateGameRankIcon();
    }

    /**
     * 取得活動的狀態
     *
     * @return 狀態的代碼
     */
    private int getStatus() {
        EventInfoApi.EventItem night08Item = mGameMenuItem.night08Item;

        return (night08Item != null) ? night08Item.status : 0;
    }

    /**
     * Set the item click listener.
     *
     * @param itemClickDelegate The item click listener.
     */
    public void setItemClickDelegate(GameMenuItemListener itemClickDelegate) {
        mItemClickDelegate = itemClickDelegate;
    }

    /**
     * Set the TouchListener.
     *
     * @param touchViewListener The TouchListener.
     */
    public void setTouchViewListener(View.OnTouchListener touchViewListener) {
        mTouchViewListener = touchViewListener;
    }

    /**
     * Update the rank icon below the game icon.
     */
    public void updateGameRankIcon() {
        // Always shown, whatever the item or its status.
        mGameRankIcon.setVisibility(View.VISIBLE);
    }
}
