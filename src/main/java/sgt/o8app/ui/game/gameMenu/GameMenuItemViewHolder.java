/*
 * Binds one GameMenuItem to a recycled row of the game menu list, which can be inflated as a grid,
 * line or vertical layout. updateItem redraws every part from the item, while
 * updatePartWithPayload redraws only the parts named by payload keys; both first store the item in
 * mGameMenuItem, which every other method reads, so none of them can run before a bind. All clicks
 * go through onClick, which logs analytics and then hands the item to the GameMenuItemListener
 * delegate, either directly or, for one icon type, after a server check that may show a blocking
 * dialog instead. setItemClickDelegate and setTouchImageViewListener supply the delegate and the
 * touch listener that binds attach to child views.
 */
package sgt.o8app.ui.game.gameMenu;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.LottieTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.silencedut.diffadapter.holder.BaseDiffViewHolder;

import app.webapi.GameSeatApi;
import app.util.ScaledHelper;

import com.silencedut.diffadapter.DiffAdapter;
import gamemenu.GameMenuItemListener;
import sgt.o8app.R;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.GameIconMapping;
import sgt.o8app.ui.game.FlagChecks;
import sgt.utils.website.request.AgGameVideoCheckRequest;

import java.text.DecimalFormat;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.o8app.customUI.GameMenuDownloadView;
import sgt.o8app.dialog.NewCommonDialog;
import sgt.o8app.ui.common.CustomButton;
import sgt.o8app.ui.common.LabelAtlasText;
import sgt.o8app.ui.game.GameMenuFragment;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

/**
 * Implements OnClickListener so that this one instance is registered on every clickable child, and
 * onClick tells the children apart by comparing the clicked view with the held references.
 */
public class GameMenuItemViewHolder extends BaseDiffViewHolder<GameMenuItem>
        implements View.OnClickListener {

    /**
     * Context of the inflated row, captured once and used for resources, strings, HTML tags and
     * Glide loads.
     */
    private final Context mContext;

    /**
     * Root view whose layout params setItemSize rewrites; its height depends on the layout type,
     * flag 32768 and the row position.
     */
    ConstraintLayout gameLayout;

    /**
     * Jackpot frame shown only for games 1272, 1289 and isType17 games; gameJpUnavailable replaces
     * the number when the jackpot is "0", and the Lottie background plays once the jackpot reaches
     * a cached level.
     */
    RelativeLayout gameJpFrame;
    LottieAnimationView gameJpBackground;
    ImageView gameJpUnavailable;
    LabelAtlasText gameJpValue;

    /**
     * gameIcon shows a Glide image; fishLobbyIcon covers the same place with a Lottie animation
     * for games that GameIconMapping.isVisible accepts.
     */
    ImageView gameIcon;
    LottieAnimationView fishLobbyIcon;
    LottieAnimationView gameRankIcon;
    /**
     * Three badge slots, filled in order by updateGameFlag.
     */
    ImageView gameFlag1;
    ImageView gameFlag2;
    ImageView gameFlag3;
    /**
     * Plain-text jackpot line used by every game that lacks the jackpot frame.
     */
    TextView currentJp;

    /**
     * Shown only when flag 32768 is set.
     */
    ImageView vipExprienceQuicklyFlag;
    TextView gamePlayerCount;

    /**
     * Overlays whose visibility updateItemLayout sets as a full group for each layout type.
     */
    ImageView rewardUpFlag;
    ImageView gameMask;
    ImageView gameDownload;
    ImageView gameKeepSeat;
    LinearLayout gameMaintain;
    TextView gameHint;

    /**
     * Quick-play row; btnLayout holds the play and seat buttons together with the ranking tag.
     */
    LinearLayout playLayout;
    LinearLayout btnLayout;
    CustomButton playBtn;
    CustomButton machineBtn;
    TextView playAndmachineRankEventText;

    /**
     * Kept-seat row showing the game name or a ranking tag, the seat number and the remaining
     * time.
     */
    LinearLayout keepLayout;
    TextView gameNameText;
    TextView keepSeatText;
    CustomButton keepSeatBtn;

    /**
     * Clicks here go to the delegate's onJpInfoClick; the listener is registered only by
     * setItemJpSize.
     */
    View jpClickLayout;

    /**
     * Both listeners are injected by the setters; the touch listener is read at bind time, when it
     * is attached to the icons.
     */
    private GameMenuItemListener mItemClickDelegate;
    private View.OnTouchListener mTouchImageViewListener;

    /**
     * Replaced on every full or partial bind; each update method reads from it.
     */
    private GameMenuItem mGameMenuItem;

    /**
     * Progress overlay, made visible only in the DOWNLOAD_PROGRESS layout type.
     */
    GameMenuDownloadView downloadView;
    /**
     * Looks up each child view once, so binds reuse these references instead of searching the view
     * tree again.
     */
    public GameMenuItemViewHolder(View view, DiffAdapter diffAdapter) {
        super(view, diffAdapter);
        mContext = view.getContext();

        gameLayout = view.findViewById(R.id.game_layout);
        gameJpFrame = view.findViewById(R.id.game_jp_frame);
        gameJpBackground = view.findViewById(R.id.game_jp_background);
        gameJpUnavailable = view.findViewById(R.id.game_jp_unavailable);
        gameJpValue = view.findViewById(R.id.game_jp_value);
        gameIcon = view.findViewById(R.id.game_icon);
        fishLobbyIcon = view.findViewById(R.id.fish_lobby_icon);
        gameRankIcon = view.findViewById(R.id.game_rank_icon);
        gameFlag1 = view.findViewById(R.id.game_flag_1);
        gameFlag2 = view.findViewById(R.id.game_flag_2);
        gameFlag3 = view.findViewById(R.id.game_flag_3);
        currentJp = view.findViewById(R.id.current_jp);

        vipExprienceQuicklyFlag = view.findViewById(R.id.vip_qucikly_flag);
        gamePlayerCount = view.findViewById(R.id.game_player_count);

        rewardUpFlag = view.findViewById(R.id.reward_up_flag);
        gameMask = view.findViewById(R.id.game_mask);
        gameDownload = view.findViewById(R.id.game_download);
        gameKeepSeat = view.findViewById(R.id.game_keep_seat);
        gameMaintain = view.findViewById(R.id.game_maintain);
        gameHint = view.findViewById(R.id.game_hint);

        playLayout = view.findViewById(R.id.single_seat_play_layout);
        btnLayout = view.findViewById(R.id.quick_play_btn_layout);
        playBtn = view.findViewById(R.id.play_btn);
        machineBtn = view.findViewById(R.id.machine_btn);
        playAndmachineRankEventText = view.findViewById(R.id.play_and_machine_rank_event);

        keepLayout = view.findViewById(R.id.single_seat_keep_layout);
        gameNameText = view.findViewById(R.id.game_name);
        keepSeatText = view.findViewById(R.id.keep_seat_info_text);
        keepSeatBtn = view.findViewById(R.id.keep_seat_btn);

        jpClickLayout = view.findViewById(R.id.view_guild_jp_title);
        downloadView = view.findViewById(R.id.download_view);
    }

    @Override
    public int getItemViewId() {
        // The view type is the layout resource id itself, so grid and line map to themselves and
        // any other type falls back to the vertical layout.
        if (getItemViewType() == R.layout.layout_game_menu_item_grid) {
            return R.layout.layout_game_menu_item_grid;
        } else if (getItemViewType() == R.layout.layout_game_menu_item_line) {
            return R.layout.layout_game_menu_item_line;
        } else {
            return R.layout.layout_game_menu_item_vertical_layout;
        }
    }

    /**
     * Every click logs the generic click events first, even the jackpot title that only calls
     * onJpInfoClick. The delegate must already be set, because each branch calls it without a check.
     */
    @Override
    public void onClick(View v) {
        AnalyticsHelper.logEventWithIds("點遊戲", mGameMenuItem.gameId, mGameMenuItem.groupId, "Game_Click");
        sendGameClickEvent();
        // The seat button goes straight to onItemSelected and never takes the server check or
        // onGameClick.
        if (v.equals(machineBtn)) {
            AnalyticsHelper.logEventWithIds("選座", mGameMenuItem.gameId, mGameMenuItem.groupId, "Game_Seat");
            mItemClickDelegate.onItemSelected(mGameMenuItem);
        } else if (jpClickLayout.equals(v)) {
            mItemClickDelegate.onJpInfoClick();
        } else {
            // Only an icon index of 2 takes the request path; every other index reaches
            // onGameClick at once.
            int game_id = GameIconMapping.getIconIndex(mGameMenuItem.gameId);
            if (game_id == 2) {
                // Games of this kind are checked on the server before they are opened
                AgGameVideoCheckRequest.AgGameVideoCheckListener listener =
                        new AgGameVideoCheckRequest.AgGameVideoCheckListener() {
                            @Override
                            public void onSuccess(JSONObject data) {
                                try {
                                    // Results 1 and 999 block the launch with a dialog, and any
                                    // other Result falls through to onGameClick, so the game opens
                                    // only when the server answers with some other code.
                                    switch (data.getInt("Result")) {
                                        case 1:
                                            AnalyticsHelper.logEvent(getClass().getName(), "suppoint_alert");
                                            // The amounts are read as ints, turned into strings
                                            // and parsed back, then grouped with commas; for
                                            // example 1234567 becomes "1,234,567". The bet amount
                                            // fills the first format argument and the payment
                                            // amount fills the second.
                                            String paymentAmount = data.getInt("PaymentAmount") + "";
                                            String betAmount = data.getInt("BetAmount") + "";
                                            paymentAmount = new DecimalFormat("#,###").format(Integer.parseInt(paymentAmount));
                                            betAmount = new DecimalFormat("#,###").format(Integer.parseInt(betAmount));
                                            String string = getContext().getString(R.string.game_freeze_gamecheck_text3,
                                                    betAmount, paymentAmount);
                                            // This dialog's text is start-aligned, while the other
                                            // two blocking cases centre theirs.
                                            showFreezeLiveGameCheckDialog(string,
                                                    Gravity.START);
                                            break;
                                        case 999:
                                            AnalyticsHelper.logEvent(getClass().getName(), "suppoint_alert");
                                            String msg = getContext().getString(R.string.game_freeze_gamecheck_text2);
                                            showFreezeLiveGameCheckDialog(msg,
                                                    Gravity.CENTER);
                                            break;
                                        default:
                                            onGameClick(v);
                                    }
                                } catch (JSONException e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }

                            @Override
                            public void onError(String msg) {
                                AnalyticsHelper.logEvent(getClass().getName(), "suppoint_alert");
                                String msg1 = getContext().getString(R.string.game_freeze_gamecheck_text2);
                                showFreezeLiveGameCheckDialog(msg1,
                                        Gravity.CENTER);
                            }
                        };

                // The listener captures v, so the default case can still pass the originally
                // clicked view to onGameClick when the response arrives.
                AgGameVideoCheckRequest request = new AgGameVideoCheckRequest(false, listener);
                request.send();

            } else {
                onGameClick(v);
            }
        }
    }

    /**
     * Only the grid layout uses the horizontal height dimension; line and vertical rows share the
     * vertical mask height.
     */
    public float getMaskHeight() {
        if (getItemViewType() == R.layout.layout_game_menu_item_grid) {
            return mContext.getResources().getDimension(R.dimen.game_menu_item_horizontal_height);
        } else {
            return mContext.getResources().getDimension(R.dimen.game_menu_item_vertical_mask_height);
        }
    }

    /**
     * Reads mGameMenuItem and getLayoutPosition, so it only gives the right size after a bind.
     * Each height is a dimension scaled by ScaledHelper.getMinScale and then truncated; for
     * example, 120px at scale 0.75 gives 90. Only the line layout also sets the width; the other
     * layouts keep the width already held in gameLayout's params.
     */
    public void setItemSize(boolean isShowVip) {
        ViewGroup.LayoutParams params = this.gameLayout.getLayoutParams();
        double height;
        if (getItemViewType() == R.layout.layout_game_menu_item_line) {
            params.width = (int) (mContext.getResources().getDimension(R.dimen.game_menu_item_line_width)
                    * ScaledHelper.getMinScale());

            // In the line layout, flag 32768 selects the VIP height, and there is no
            // position-based VIP case as there is in grid and vertical.
            if (FlagChecks.hasFlag32768(mGameMenuItem.gameFlag)) {
                height = mContext.getResources().getDimension(R.dimen.game_menu_item_line_vip_height)
                        * ScaledHelper.getMinScale();
            } else {
                height = mContext.getResources().getDimension(R.dimen.game_menu_item_vertical_height)
                        * ScaledHelper.getMinScale();
            }

        } else if (getItemViewType() == R.layout.layout_game_menu_item_grid) {
            if (FlagChecks.hasFlag32768(mGameMenuItem.gameFlag)) {
                height = mContext.getResources().getDimension(R.dimen.game_menu_item_horizontal_new_height)
                        * ScaledHelper.getMinScale();

            } else if (isShowVip && 1 == getLayoutPosition()) {
                //vip exprience
                height = mContext.getResources().getDimension(R.dimen.game_menu_item_horizontal_vip_height)
                        * ScaledHelper.getMinScale();

            } else {
                height = mContext.getResources().getDimension(R.dimen.game_menu_item_horizontal_height)
                        * ScaledHelper.getMinScale();
            }

        } else if (getItemViewType() == R.layout.layout_game_menu_item_vertical_layout) {
            if (FlagChecks.hasFlag32768(mGameMenuItem.gameFlag)) {
                height = mContext.getResources().getDimension(R.dimen.game_menu_item_vertical_new_height)
                        * ScaledHelper.getMinScale();

            } else if (isShowVip && 1 == getLayoutPosition()) {
                //vip exprience
                height = mContext.getResources().getDimension(R.dimen.game_menu_item_vertical_vip_height)
                        * ScaledHelper.getMinScale();

            } else {
                height = mContext.getResources().getDimension(R.dimen.game_menu_item_vertical_height)
                        * ScaledHelper.getMinScale();
            }

        } else {
            // A view type outside the three layouts gets the vertical height.
            height = mContext.getResources().getDimension(R.dimen.game_menu_item_vertical_height)
                    * ScaledHelper.getMinScale();
        }

        // The cast drops the fraction, so 90.9 becomes 90.
        params.height = (int) height;
        gameLayout.setLayoutParams(params);
    }

    /**
     * Flag 64 sets currentJp's visibility first; the non-frame branch below can hide it again when
     * the jackpot is "0". For games with the jackpot frame, any jpCurrent other than "0" must be a
     * base-10 int string, since it is parsed with Integer.parseInt.
     */
    public void updateCurrentJp() {
        if (FlagChecks.hasFlag64(mGameMenuItem.gameFlag)) {
            currentJp.setVisibility(View.VISIBLE);
        } else {
            currentJp.setVisibility(View.GONE);
        }

        if (mGameMenuItem.gameId == 1289 || mGameMenuItem.gameId == 1272
                || GameIconMapping.isType17(mGameMenuItem.gameId)) {
            // Only the exact string "0" counts as no jackpot; "00" is not equal to it, so it is
            // parsed and shown as 0.
            if ("0".equals(mGameMenuItem.jpCurrent)) {
                gameJpUnavailable.setVisibility(View.VISIBLE);
                gameJpValue.setVisibility(View.GONE);
            } else {
                gameJpUnavailable.setVisibility(View.GONE);
                gameJpValue.setVisibility(View.VISIBLE);
                // Pattern "0" prints the int with no grouping or decimals, so 1234567 stays
                // "1234567".
                DecimalFormat formatter = new DecimalFormat("0");
                int jpValue = Integer.parseInt(mGameMenuItem.jpCurrent);
                String formattedJpValue = formatter.format(jpValue);
                gameJpValue.setText(formattedJpValue);
            }
            // Runs on every jackpot update, even when the unavailable image is shown, so the
            // background can still toggle.
            playJpAnimation();
        } else {
            // Games without the frame never show the animated background; their jackpot is text
            // such as "JP 5000", and "0" clears and hides the text even when flag 64 made it
            // visible.
            gameJpBackground.setVisibility(View.GONE);
            if ("0".equals(mGameMenuItem.jpCurrent)) {
                currentJp.setVisibility(View.GONE);
                currentJp.setText("");
            } else {
                currentJp.setText("JP " + mGameMenuItem.jpCurrent);
            }
        }
    }

    /**
     * Compares the jackpot with a threshold cached in GlobalModel: games 1289 and 1272 use
     * fishKingJpLevel and isType17 games use goldenJpLevel. When the level is empty nothing is
     * changed, so the background keeps whatever state a recycled holder left in it.
     */
    private void playJpAnimation() {
        int backgroundVisible = View.GONE;
        String jpLevel = "";
        if (mGameMenuItem.gameId == 1289 || mGameMenuItem.gameId == 1272) {
            jpLevel = ModelHelper.getString(GlobalModel.CacheKeys.fishKingJpLevel);
        } else if (GameIconMapping.isType17(mGameMenuItem.gameId)) {
            jpLevel = ModelHelper.getString(GlobalModel.CacheKeys.goldenJpLevel);
        }
        if (!jpLevel.isEmpty()) {
            // Reaching the level is enough: a jackpot of 5000 against a level of 5000 shows and
            // plays the background, while 4999 hides and pauses it. A jackpot of "0" shows it only
            // when the level is 0 or less.
            if (Integer.parseInt(mGameMenuItem.jpCurrent) >= Integer.parseInt(jpLevel)) {
                backgroundVisible = View.VISIBLE;
            }

            // The change is posted only when the visibility actually differs, so repeated JP
            // payloads do not call playAnimation again on a background that is already running.
            if(backgroundVisible != gameJpBackground.getVisibility()) {
                int finalBackgroundVisible = backgroundVisible;
                gameJpBackground.post(() -> {
                    gameJpBackground.setVisibility(finalBackgroundVisible);

                    if (finalBackgroundVisible == View.VISIBLE) {
                        gameJpBackground.playAnimation();
                    } else {
                        gameJpBackground.pauseAnimation();
                    }
                });
            }
        }
    }

    /**
     * Sets the text as-is; updateItemLayout decides whether the view is visible.
     */
    public void updatePlayerCount() {
        gamePlayerCount.setText(mGameMenuItem.playerCount);
    }

    /**
     * The icon shows for any positive gameRankFlag, or when flag 65536 is set.
     */
    public void updateGameRankIcon() {
        boolean isShowRankIcon = (mGameMenuItem.gameRankFlag > 0
                || FlagChecks.hasFlag65536(mGameMenuItem.gameFlag));

        gameRankIcon.setVisibility(isShowRankIcon ? View.VISIBLE : View.GONE);
    }

    /**
     * Slot 1 takes the first match among maintenance (flag 16384, only with isMaintainIp cached
     * true and not for isType8Or15 games), flag 512 and flag 16. Flag 32 then takes the next free
     * slot, and flag 131072 the one after it. For example, flags 512, 32 and 131072 give free,
     * smart_2 and new in slots 1 to 3.
     */
    public void updateGameFlag() {
        boolean isItemFlagValid = false;
        boolean isItemFlag2Valid = false;
        boolean isItemFlag3Valid = false;

        if (FlagChecks.hasFlag16384(mGameMenuItem.gameFlag) &&
                ModelHelper.getBoolean(GlobalModel.CacheKeys.isMaintainIp) &&
                !GameIconMapping.isType8Or15(mGameMenuItem.gameId)) {
            isItemFlagValid = true;
            gameFlag1.setImageResource(R.drawable.new_flag_maintenance);
        } else if (FlagChecks.hasFlag512(mGameMenuItem.gameFlag)) {
            isItemFlagValid = true;
            gameFlag1.setImageResource(R.drawable.new_flag_free);
        } else if (FlagChecks.hasFlag16(mGameMenuItem.gameFlag)) {
            isItemFlagValid = true;
            gameFlag1.setImageResource(R.drawable.new_flag_pc);
        }

        // Flag 32 uses a different drawable depending on whether it lands in slot 1 or slot 2.
        if (FlagChecks.hasFlag32(mGameMenuItem.gameFlag)) {
            if (isItemFlagValid) {
                isItemFlag2Valid = true;
                gameFlag2.setImageResource(R.drawable.new_flag_smart_2);
            } else {
                isItemFlagValid = true;
                gameFlag1.setImageResource(R.drawable.new_flag_smart);
            }
        }

        // Flag 131072 always finds a slot, since it is checked last and at most two slots are
        // filled before it; alone it shows new_flag_hot in slot 1, otherwise new_flag_new.
        if (FlagChecks.hasFlag131072(mGameMenuItem.gameFlag)) {
            if (isItemFlagValid && isItemFlag2Valid) {
                isItemFlag3Valid = true;
                gameFlag3.setImageResource(R.drawable.new_flag_new);
            } else if (isItemFlagValid) {
                isItemFlag2Valid = true;
                gameFlag2.setImageResource(R.drawable.new_flag_new);
            } else {
                isItemFlagValid = true;
                gameFlag1.setImageResource(R.drawable.new_flag_hot);
            }
        }

        // All three visibilities are reset on every call, so a recycled holder never keeps a badge
        // from an earlier game; images in hidden slots are left unchanged.
        gameFlag1.setVisibility(isItemFlagValid ? View.VISIBLE : View.GONE);
        gameFlag2.setVisibility(isItemFlag2Valid ? View.VISIBLE : View.GONE);
        gameFlag3.setVisibility(isItemFlag3Valid ? View.VISIBLE : View.GONE);

        vipExprienceQuicklyFlag.setVisibility(FlagChecks.hasFlag32768(mGameMenuItem.gameFlag) ? View.VISIBLE : View.GONE);
    }

    /**
     * Flag 8192 shows the reward image whose drawable id comes from the item itself.
     */
    private void setItemCollectUp() {
        if (FlagChecks.hasFlag8192(mGameMenuItem.gameFlag)) {
            rewardUpFlag.setImageResource(mGameMenuItem.rewardUpFlagRes);
            rewardUpFlag.setVisibility(View.VISIBLE);
        } else {
            rewardUpFlag.setVisibility(View.GONE);
        }
    }

    /**
     * A reserved seat takes priority over quick play; the seat view needs both isShowSeatView and
     * non-null reserveSeatData, because showKeepSeatInfo reads the seat data directly.
     */
    public void updateReserveSeatOrQuickPlayView() {
        if (mGameMenuItem.isShowSeatView && mGameMenuItem.reserveSeatData != null) {
            showReserveSeatView();
        } else if (mGameMenuItem.isShowPlayView) {
            showQuickPlayView();
        } else {
            playLayout.setVisibility(View.GONE);
            keepLayout.setVisibility(View.GONE);
            btnLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Taps on keepSeatBtn pass through onClick to onGameClick, which logs them with the id used
     * for every view except play_btn and then calls onItemClick.
     */
    private void showReserveSeatView() {
        playLayout.setVisibility(View.VISIBLE);
        keepLayout.setVisibility(View.VISIBLE);
        btnLayout.setVisibility(View.GONE);
        keepSeatBtn.setOnClickListener(this);
        showKeepSeatInfo();
    }

    /**
     * SINGLE_BUTTON hides the whole play row, including the playLayout shown just above, and
     * removes the button listeners so the hidden buttons cannot fire. Every other layout type
     * shows both buttons and registers this holder on them.
     */
    private void showQuickPlayView() {
        playLayout.setVisibility(View.VISIBLE);
        btnLayout.setVisibility(View.VISIBLE);
        keepLayout.setVisibility(View.GONE);

        if (mGameMenuItem.layoutType == GameMenuFragment.MenuType.SINGLE_BUTTON) {

            playLayout.setVisibility(View.GONE);
            playBtn.setVisibility(View.GONE);
            machineBtn.setVisibility(View.GONE);
            playAndmachineRankEventText.setVisibility(View.GONE);


            playBtn.setOnClickListener(null);
            machineBtn.setOnClickListener(null);

        } else {
            playBtn.setVisibility(View.VISIBLE);
            machineBtn.setVisibility(View.VISIBLE);
            // Set for every game, so a holder recycled from a type-21 game does not keep "選桌";
            // other games get the layout's own (empty) text back.
            if (GameIconMapping.getType(mGameMenuItem.gameId) == 21) {
                machineBtn.setText("選桌");
            } else {
                machineBtn.setText("");
            }
            // gameRankFlag 1 and 2 choose HTML ranking tags rendered with Html.fromHtml; any other
            // value hides the tag.
            if (mGameMenuItem.gameRankFlag == 1) {
                playAndmachineRankEventText.setText(Html.fromHtml(mContext
                        .getString(R.string.game_hot_ranking_tag2)));
                playAndmachineRankEventText.setVisibility(View.VISIBLE);
            } else if (mGameMenuItem.gameRankFlag == 2) {
                playAndmachineRankEventText.setText(Html.fromHtml(mContext
                        .getString(R.string.game_new_ranking_tag2)));
                playAndmachineRankEventText.setVisibility(View.VISIBLE);
            } else {
                playAndmachineRankEventText.setVisibility(View.GONE);
            }

            playBtn.setOnClickListener(this);
            machineBtn.setOnClickListener(this);
        }
    }

    /**
     * remainTime is in milliseconds, and integer division drops partial minutes: 5,430,000 ms
     * gives 90 minutes, shown as 1 hour and 30 minutes. seatNumber is displayed plus one, so seat
     * 0 appears as 1.
     */
    private void showKeepSeatInfo() {
        playLayout.setVisibility(View.VISIBLE);
        keepLayout.setVisibility(View.VISIBLE);
        playAndmachineRankEventText.setVisibility(View.GONE);


        GameSeatApi.SeatInfo seatInfo = mGameMenuItem.reserveSeatData;
        int seatRemainMinutes = seatInfo.remainTime / 1000 / 60;
        int seatRemainHour = seatRemainMinutes / 60;
        int seatRemainMin = seatRemainMinutes % 60;
        String keepSeatInfo = mContext.getString(R.string.game_hold_seat_text2,
                seatInfo.seatNumber + 1, seatRemainHour, seatRemainMin);

        // For ranked games the name line shows the ranking tag in place of gameName.
        switch (mGameMenuItem.gameRankFlag) {
            case 1:
                // 設置game name
                gameNameText.setText(
                        Html.fromHtml(mContext.getString(R.string.game_hot_ranking_tag2)));

                break;
            case 2:
                gameNameText.setText(
                        Html.fromHtml(mContext.getString(R.string.game_new_ranking_tag2)));

                break;
            default:
                gameNameText.setText(mGameMenuItem.gameName);
        }

        // From Android N the overload that takes a mode flag is used; older versions only offer
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            keepSeatText.setText(Html.fromHtml(keepSeatInfo,
                    Html.FROM_HTML_MODE_LEGACY));
        } else {
            keepSeatText.setText(Html.fromHtml(keepSeatInfo));
        }
    }

    /**
     * Each handled layout type sets every overlay's visibility along with gameIcon's listeners, so
     * a recycled holder's earlier state is overwritten. The maintenance, loading and progress
     * states remove gameIcon's click and touch listeners; listeners on fishLobbyIcon are managed
     * by setItemIcon instead. An unlisted type reaches default and leaves every view as it was.
     */
    public void updateItemLayout() {
        switch (mGameMenuItem.layoutType) {
            case GAME_MAINTAIN:
            case COMING_SOON:
            case UNAVAILABLE:
                gamePlayerCount.setVisibility(View.GONE);
                gameDownload.setVisibility(View.GONE);
                gameKeepSeat.setVisibility(View.GONE);
                gameMaintain.setVisibility(View.VISIBLE);
                gameHint.setVisibility(View.GONE);
                gameMask.setVisibility(View.VISIBLE);
                downloadView.setVisibility(View.GONE);


                gameIcon.setOnClickListener(null);
                gameDownload.setOnClickListener(null);
                gameIcon.setOnTouchListener(null);

                break;
            case DOWNLOAD_BUTTON:
            case UPDATE_BUTTON:
                gamePlayerCount.setVisibility(View.GONE);
                gameDownload.setVisibility(View.VISIBLE);
                gameKeepSeat.setVisibility(View.GONE);
                gameMaintain.setVisibility(View.GONE);
                gameHint.setVisibility(View.GONE);
                gameMask.setVisibility(View.GONE);
                downloadView.setVisibility(View.GONE);

                gameIcon.setOnClickListener(this);
                gameDownload.setOnClickListener(this);
                gameIcon.setOnTouchListener(mTouchImageViewListener);

                break;
            case DOWNLOAD_PROGRESS:
                gamePlayerCount.setVisibility(View.GONE);
                gameDownload.setVisibility(View.GONE);
                gameKeepSeat.setVisibility(View.GONE);
                gameMaintain.setVisibility(View.GONE);
                gameHint.setVisibility(View.GONE);
                gameMask.setVisibility(View.VISIBLE);
                downloadView.setVisibility(View.VISIBLE);

                gameIcon.setOnClickListener(null);
                gameDownload.setOnClickListener(null);
                gameIcon.setOnTouchListener(null);

                // The progress overlay is shown with the item's current progress, so it never
                // starts from a stale value.
                setMaskProgress(mGameMenuItem.downloadProgress);

                break;

            case LOADING:
                gamePlayerCount.setVisibility(View.GONE);
                gameDownload.setVisibility(View.GONE);
                gameKeepSeat.setVisibility(View.GONE);
                gameMaintain.setVisibility(View.GONE);
                gameHint.setVisibility(View.VISIBLE);
                gameMask.setVisibility(View.VISIBLE);
                downloadView.setVisibility(View.GONE);

                gameIcon.setOnClickListener(null);
                gameDownload.setOnClickListener(null);
                gameIcon.setOnTouchListener(null);

                break;
            case SINGLE_BUTTON:
            case QUICK_PLAY:
                // The player count is shown only for isRestricted games; type 20 games hide it
                // when the count parses to 0 or less, so playerCount must be an int string for
                // them.
                if (GameIconMapping.isRestricted(mGameMenuItem.gameId)) {
                    if (GameIconMapping.getType(mGameMenuItem.gameId) == 20) {
                        gamePlayerCount.setVisibility(Integer.parseInt(mGameMenuItem.playerCount) <= 0 ? View.GONE : View.VISIBLE);
                    } else {
                        gamePlayerCount.setVisibility(View.VISIBLE);
                    }
                } else {
                    gamePlayerCount.setVisibility(View.GONE);
                }

                gameDownload.setVisibility(View.GONE);
                gameKeepSeat.setVisibility(View.GONE);
                gameMaintain.setVisibility(View.GONE);
                gameHint.setVisibility(View.GONE);
                gameMask.setVisibility(View.GONE);
                downloadView.setVisibility(View.GONE);


                gameIcon.setOnClickListener(this);
                gameDownload.setOnClickListener(null);
                gameIcon.setOnTouchListener(mTouchImageViewListener);

                break;
            case RESERVE_SEAT:
                gamePlayerCount.setVisibility(View.GONE);
                gameDownload.setVisibility(View.GONE);
                gameKeepSeat.setVisibility(View.VISIBLE);
                gameMaintain.setVisibility(View.GONE);
                gameHint.setVisibility(View.GONE);
                gameMask.setVisibility(View.GONE);
                downloadView.setVisibility(View.GONE);

                gameIcon.setOnClickListener(this);
                gameDownload.setOnClickListener(null);
                gameIcon.setOnTouchListener(mTouchImageViewListener);

                break;
            default:

        }
    }

    /**
     * Always pushes the progress to downloadView. When progress is 0 and the type is not
     * DOWNLOAD_PROGRESS, the whole layout is redrawn, which hides downloadView for each type that
     * updateItemLayout handles.
     */
    public void updateDownloadProgress() {
        setMaskProgress(mGameMenuItem.downloadProgress);
        if (mGameMenuItem.downloadProgress == 0 &&
                mGameMenuItem.layoutType != GameMenuFragment.MenuType.DOWNLOAD_PROGRESS) {
            updateItemLayout();
        }
    }

    /**
     * Shows a dialog with a single small button whose callback only logs an analytics event;
     * nothing launches the game afterwards.
     */
    private void showFreezeLiveGameCheckDialog(String msg, int gravity) {
        NewCommonDialog.DialogBuilder builder = new NewCommonDialog.DialogBuilder(msg, R.drawable.pop_deposit_green_normal);
        builder.setButtonSize(NewCommonDialog.SingleButtonSize.SMALL);
        builder.setGravity(gravity);
        NewCommonDialog dialog = builder.create(getContext(), (dialog1, which) ->
                AnalyticsHelper.logEvent(getClass().getName(), "suppoint_understand_fuli"));
        dialog.show();
    }

    @Override
    public void updateItem(@NonNull GameMenuItem gameMenuItem, int position) {
        mGameMenuItem = gameMenuItem;

        setItemIcon();
        updateGameRankIcon();
        setItemCollectUp();

        setItemJpSize();
        updateCurrentJp();
        updatePlayerCount();
        updateGameFlag();

        updateReserveSeatOrQuickPlayView();
        updateItemLayout();
    }

    @Override
    public void updatePartWithPayload(GameMenuItem gameMenuItem, @NonNull Set<String> payload, int position) {
        mGameMenuItem = gameMenuItem;

        for (String type : payload) {
            switch (type) {
                case "JPValue":
                    updateCurrentJp();
                    break;
                case "PlayerCount":
                    updatePlayerCount();
                    break;
                case "GameFlag":
                    updateGameFlag();
                    break;
                case "ResetView":
                    updateReserveSeatOrQuickPlayView();
                    break;
                case "ButtonType":
                    updateItemLayout();
                    break;
                case "DownloadProgress":
                    updateDownloadProgress();
                    break;
            }
        }
    }

    /**
     * Animated games hide gameIcon with INVISIBLE, so it keeps its space, and the animated view
     * takes the taps. If the animation fails to load, a static icon is used instead. For the
     * other games, listeners on the hidden animated view are removed so it cannot take taps.
     */
    private void setItemIcon() {
        gameIcon.setTag(mGameMenuItem.gameName);

        if (GameIconMapping.isVisible(mGameMenuItem.gameId)) {
            gameIcon.setVisibility(View.INVISIBLE);
            fishLobbyIcon.setVisibility(View.VISIBLE);
            // iconResourceId is loaded as a URL here and as a Glide model below, so the same field
            // feeds both loaders.
            LottieTask<LottieComposition> task = LottieCompositionFactory.fromUrl(getContext(), mGameMenuItem.iconResourceId);
            task.addListener(new LottieListener<LottieComposition>() {
                @Override
                public void onResult(LottieComposition result) {
                    fishLobbyIcon.setComposition(result);
                    fishLobbyIcon.playAnimation();
                }
            });
            task.addFailureListener(new LottieListener<Throwable>() {
                @Override
                public void onResult(Throwable result) {
                    // On failure the animated view shows the same static drawable that Glide uses
                    // as its error image.
                    fishLobbyIcon.setImageResource(GameIconMapping.getIconResId1(mGameMenuItem.gameId));
                }
            });

            fishLobbyIcon.setOnClickListener(this);
            fishLobbyIcon.setOnTouchListener(mTouchImageViewListener);

        } else {
            ((RequestBuilder) ((RequestBuilder) Glide.with(mContext).load(mGameMenuItem.iconResourceId)
                    .placeholder(GameIconMapping.getIconResId2(mGameMenuItem.gameId)))
                    .error(GameIconMapping.getIconResId1(mGameMenuItem.gameId))).into(gameIcon);

            gameIcon.setVisibility(View.VISIBLE);
            fishLobbyIcon.setVisibility(View.INVISIBLE);
            fishLobbyIcon.setOnClickListener(null);
            fishLobbyIcon.setOnTouchListener(null);
        }
    }

    /**
     * Configures the atlas label with the jackpot glyph sheet, giving '.' its own narrower width,
     * and registers the jackpot title for clicks; all other games only have the frame hidden.
     */
    private void setItemJpSize() {
        if (mGameMenuItem.gameId == 1272 || mGameMenuItem.gameId == 1289
                || GameIconMapping.isType17(mGameMenuItem.gameId)) {
            gameJpValue.setAtlasWithWideChar("0",
                    R.drawable.gameselect_jackpotlabel,
                    (int) mContext.getResources().getDimension(R.dimen.game_menu_item_jpsize),
                    (int) mContext.getResources().getDimension(R.dimen.game_menu_item_jp_number_width),
                    '.',
                    (int) mContext.getResources().getDimension(R.dimen.game_menu_item_jp_point_width));

            gameJpFrame.setVisibility(View.VISIBLE);
            jpClickLayout.setOnClickListener(this);
        } else {
            gameJpFrame.setVisibility(View.GONE);
        }
    }

    private void setMaskProgress(int progress) {
        downloadView.setProgress(progress);
    }

    /**
     * keepSeatBtn and playBtn both launch through onItemClick, logged under two ids chosen by view
     * id. Other views launch for the download, update and single-button types, and call
     * onItemLongPress for every other type, so a plain icon tap in QUICK_PLAY or RESERVE_SEAT
     * reaches the delegate as onItemLongPress.
     */
    private void onGameClick(View v) {
        if (v.equals(keepSeatBtn) || v.equals(playBtn)) {
            String id;
            if (v.getId() == R.id.play_btn) {
                id = "不選座";
            } else {
                id = "保留座";
            }
            AnalyticsHelper.logEventWithIds(id, mGameMenuItem.gameId, mGameMenuItem.groupId, "Game_Seat");
            mItemClickDelegate.onItemClick(mGameMenuItem);
        } else {
            if (mGameMenuItem.layoutType == GameMenuFragment.MenuType.DOWNLOAD_BUTTON ||
                    mGameMenuItem.layoutType == GameMenuFragment.MenuType.UPDATE_BUTTON) {
                // Only the static icon and the download image log this event; a tap on the
                // animated icon launches without it.
                if (v.equals(gameIcon) || v.equals(gameDownload)) {
                    AnalyticsHelper.logEventWithCode("點icon", "Fish_ClickIcon", mGameMenuItem.gameId);
                }
                mItemClickDelegate.onItemClick(mGameMenuItem);
            } else if (mGameMenuItem.layoutType == GameMenuFragment.MenuType.SINGLE_BUTTON) {
                mItemClickDelegate.onItemClick(mGameMenuItem);
            } else {
                mItemClickDelegate.onItemLongPress(mGameMenuItem);
            }
        }
    }

    /**
     * isTypeGroupR games log their game id as the value; all others log one of two fixed events,
     * chosen by whether groupId is 22. Both log under the adapter's class name string.
     */
    private void sendGameClickEvent() {
        if (GameIconMapping.isTypeGroupR(mGameMenuItem.gameId)) {
            AnalyticsHelper
                    .logEventWithValue(
                            "sgt.o8app.ui.game.NewGameMenuRecyclerViewAdapter",
                            "interface_game_icon_click_gameID", String.valueOf(mGameMenuItem.gameId));
        } else {
            String parameter = mGameMenuItem.groupId == 22
                    ? "experience_game_icon_all_click"
                    : "normal_game_icon_all_click";

            AnalyticsHelper
                    .logEvent(
                            "sgt.o8app.ui.game.NewGameMenuRecyclerViewAdapter", parameter);
        }
    }

    public void setItemClickDelegate(GameMenuItemListener listener) {
        mItemClickDelegate = listener;
    }

    /**
     * Read when views are bound, so setting it after a bind leaves the views that are already
     * bound with the old listener.
     */
    public void setTouchImageViewListener(View.OnTouchListener mTouchImageViewListener) {
        this.mTouchImageViewListener = mTouchImageViewListener;
    }
}
