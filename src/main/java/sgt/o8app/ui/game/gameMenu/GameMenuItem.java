/*
 * A game menu row built from a GameInfo, holding mutable display state: button layout, jackpot
 * text, player count, seat reservation and download progress. Most setters return whether anything
 * changed, and some also write through to the shared GameInfo. The diff-adapter overrides compare
 * two items. uniqueItemFeature gives row identity, areUISame decides whether a row needs
 * rebinding, and appendPayloadKeys names the parts that changed for a partial rebind. applyChange
 * copies display state from another item onto this one.
 */
package sgt.o8app.ui.game.gameMenu;

import androidx.annotation.NonNull;

import app.webapi.EventInfoApi;
import app.webapi.GameSeatApi;

import com.silencedut.diffadapter.data.BaseMutableData;

import java.util.Objects;
import java.util.Set;

import sgt.o8app.R;
import sgt.o8app.main.GameIconMapping;
import sgt.o8app.ui.game.GameMenuFragment;
import sgt.o8app.ui.game.FlagChecks;
import sgt.utils.website.model.GameInfo;

public class GameMenuItem extends BaseMutableData<GameMenuItem> implements Cloneable {
    /**
     * Set in create as gameId/gameId/groupId/gameId. For example, game 101 in group 4 gives
     * "101/101/4/101", so two items with the same game and group share an identity.
     */
    public String itemUniqueId;
    public int gameId;
    public int groupId;
    public String url;
    public String iconResourceId;
    public GameInfo gameInfo;
    public int gameFlag;
    public String gameName;
    public int gameEnableStatus;
    public int gameRankFlag = 0;
    public String jpCurrent;
    public String playerCount;
    public GameMenuFragment.MenuType layoutType;
    public boolean isShowSeatView = false;
    public boolean isShowPlayView = false;
    public GameSeatApi.SeatInfo reserveSeatData;
    public long refreshPlayerCountTime = 0;
    public int downloadProgress = 0;
    public EventInfoApi.EventItem night08Item = null;
    /**
     * Default row layout; getItemViewId substitutes a different layout for games where isType19
     * holds.
     */
    private final int itemType = R.layout.game_menu_item_box;
    public int rewardUpFlagRes;

    // =========================
    //  建構子
    // =========================
    private GameMenuItem() {
        super();
    }

    /**
     * jpCurrent and playerCount start as "0", so the equals calls in the setters and in areUISame
     * do not meet null. The starting layout is GAME_MAINTAIN when hasFlag16384 holds and LOADING
     * otherwise. Group-V and type-4 games then replace it with SINGLE_BUTTON and an empty count.
     */
    public static GameMenuItem create(GameInfo gameInfo) {
        GameMenuItem item = new GameMenuItem();
        // 項目唯一
	    item.itemUniqueId = gameInfo.gameId + "/" + gameInfo.gameId + "/"
                + gameInfo.groupId + "/" + gameInfo.gameId;
        item.gameId = gameInfo.gameId;
        item.gameFlag = gameInfo.gameFlag;
        item.gameRankFlag = gameInfo.gameRankFlag;
        item.gameEnableStatus = gameInfo.gameEnableStatus;
        item.groupId = gameInfo.groupId;
        item.gameName = gameInfo.gameName;
        item.url = gameInfo.url;
        item.iconResourceId = GameIconMapping.getDownloadUrl(item.gameId);
        item.jpCurrent = "0";
        item.playerCount = "0";
        item.gameInfo = gameInfo;
        if (FlagChecks.hasFlag16384(item.gameFlag)) {
            item.layoutType = GameMenuFragment.MenuType.GAME_MAINTAIN;
        } else {
            item.layoutType = GameMenuFragment.MenuType.LOADING;
        }

        //特定遊戲類型的按鈕狀態固定
        if (GameIconMapping.isTypeGroupV(item.gameId) || GameIconMapping.getType(item.gameId) == 4) {
            item.playerCount = "";
            item.layoutType = GameMenuFragment.MenuType.SINGLE_BUTTON;
        }

        item.rewardUpFlagRes = item.gameId == 1286 ? R.drawable.icon_wind_red_multiple_up : R.drawable.icon_wind_red_espanol_reward_up;

        return item;
    }


    /**
     * Copies display state only. Ids, name, url, icon, gameInfo and rewardUpFlagRes are kept, and
     * nothing is written through to gameInfo.
     */
    public void applyChange(GameMenuItem menuItem) {
        this.gameFlag = menuItem.gameFlag;
        this.gameEnableStatus = menuItem.gameEnableStatus;
        this.gameRankFlag = menuItem.gameRankFlag;
        this.jpCurrent = menuItem.jpCurrent;
        this.playerCount = menuItem.playerCount;
        this.layoutType = menuItem.layoutType;
        this.isShowSeatView = menuItem.isShowSeatView;
        this.isShowPlayView = menuItem.isShowPlayView;
        this.downloadProgress = menuItem.downloadProgress;
        this.reserveSeatData = menuItem.reserveSeatData;
        this.refreshPlayerCountTime = menuItem.refreshPlayerCountTime;
        this.night08Item = menuItem.night08Item;
    }


    /**
     * Only RESERVE_SEAT falls back to QUICK_PLAY, dropping the seat data. Any other layout keeps
     * both the layout and the seat data, and the call returns false.
     */
    public boolean clearReserveSeat() {
        if (layoutType == GameMenuFragment.MenuType.RESERVE_SEAT) {
            layoutType = GameMenuFragment.MenuType.QUICK_PLAY;
            reserveSeatData = null;
            return true;
        }
        return false;
    }


    /**
     * Forced when notScheduled is true. Otherwise the layout only moves to a constant declared
     * later in MenuType, so reordering the enum's constants changes which updates win.
     */
    public boolean setButtonType(GameMenuFragment.MenuType layoutType, boolean notScheduled) {
        synchronized (this) {
            if (notScheduled || layoutType.ordinal() > this.layoutType.ordinal()) {
                this.layoutType = layoutType;
                return true;
            }
        }
        return false;
    }

    public boolean setCurrentJp(String jpCurrent) {
        if (!this.jpCurrent.equals(jpCurrent)) {
            this.jpCurrent = jpCurrent;
            return true;
        }
        return false;
    }


    /**
     * Progress is reset to 0 outside the lock. Status 0 or 2 gives COMING_SOON, 1 gives
     * GAME_MAINTAIN, and 3 takes the given layout. Any other status leaves the layout unchanged.
     */
    public void setDownloadOk(GameMenuFragment.MenuType layoutType) {
        this.downloadProgress = 0;
        synchronized (this) {
            switch (this.gameEnableStatus) {
                case 0:
                case 2:
                    this.layoutType = GameMenuFragment.MenuType.COMING_SOON;
                    return;
                case 1:
                    this.layoutType = GameMenuFragment.MenuType.GAME_MAINTAIN;
                    return;
                case 3:
                    this.layoutType = layoutType;
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Returns true only on a change, and also writes the new value into the shared gameInfo.
     */
    public boolean setGameFlag(int gameFlag) {
        if (this.gameFlag != gameFlag) {
            gameInfo.gameFlag = gameFlag;
            this.gameFlag = gameFlag;
            return true;
        }
        return false;
    }

    public boolean setGameRankFlag(int gameRankFlag) {
        if (this.gameRankFlag != gameRankFlag) {
            gameInfo.gameRankFlag = gameRankFlag;
            this.gameRankFlag = gameRankFlag;
            return true;
        }
        return false;
    }


    /**
     * Always writes to both fields and reports nothing, unlike the other setters.
     */
    public void setGameStatus(int gameState) {
        gameInfo.gameEnableStatus = gameState;
        this.gameEnableStatus = gameState;
    }


    /**
     * The refresh time moves only when the text actually changes. A null argument throws
     * NullPointerException.
     */
    public boolean setPlayerCount(String playerCount) {
        if (!playerCount.equals(this.playerCount)) {
            this.playerCount = playerCount;
            this.refreshPlayerCountTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }


    /**
     * The seat data is stored in every case. The layout changes only from QUICK_PLAY to
     * RESERVE_SEAT, and only that change returns true.
     */
    public boolean setReserveSeatData(GameSeatApi.SeatInfo seatInfo) {
		this.reserveSeatData = seatInfo;
        if (layoutType == GameMenuFragment.MenuType.QUICK_PLAY) {
            layoutType = GameMenuFragment.MenuType.RESERVE_SEAT;
            return true;
        }
        return false;
    }

    public boolean setShowPlayerView(boolean showPlayView) {
        if (this.isShowPlayView != showPlayView) {
            this.isShowPlayView = showPlayView;
            return true;
        }
        return false;
    }

    public boolean setShowReserveSeat(boolean showSeatView) {
        if (this.isShowSeatView != showSeatView) {
            this.isShowSeatView = showSeatView;
            return true;
        }
        return false;
    }


    /**
     * Object.clone makes a shallow copy, so gameInfo, reserveSeatData and night08Item are shared
     * with the copy.
     */
    @Override
    public @NonNull GameMenuItem clone() throws CloneNotSupportedException {
        return (GameMenuItem) super.clone();
    }

    @Override
    public int getItemViewId() {
        if (GameIconMapping.isType19(gameId)) {
            return R.layout.game_menu_item_box_3;
        }
        return itemType;
    }


    @Override
    public @NonNull Object uniqueItemFeature() {
        return this.itemUniqueId;
    }

    /**
     * Type-19 games always count as changed, so they rebind on every diff. refreshPlayerCountTime
     * and night08Item are not compared, so a change to either alone does not trigger a rebind.
     */
    @Override
    public boolean areUISame(@NonNull GameMenuItem other) {
        //此類遊戲一律視為 UI 不同
        if (GameIconMapping.isType19(other.gameId)) {
            return false;
        }
        return  (this.gameFlag == other.gameFlag) &&
                (this.gameEnableStatus == other.gameEnableStatus) &&
                (this.gameRankFlag == other.gameRankFlag) &&
                (this.jpCurrent.equals(other.jpCurrent)) &&
                (this.playerCount.equals(other.playerCount)) &&
                (this.layoutType == other.layoutType) &&
                (this.isShowSeatView == other.isShowSeatView) &&
                (this.isShowPlayView == other.isShowPlayView) &&
                (this.downloadProgress == other.downloadProgress) &&
                (Objects.equals(this.reserveSeatData, other.reserveSeatData));
    }


    @Override
    public void appendPayloadKeys(@NonNull GameMenuItem other, @NonNull Set<String> keys) {
        // Here reserveSeatData is compared by reference, whereas areUISame uses Objects.equals. A
        // change to gameFlag or gameEnableStatus alone adds no key.
        if (this.isShowPlayView != other.isShowPlayView ||
                this.isShowSeatView != other.isShowSeatView ||
                this.reserveSeatData != other.reserveSeatData) {
            keys.add("ResetView");
        }

        if (this.downloadProgress != other.downloadProgress) {
            keys.add("DownloadProgress");
        }
        if (this.gameRankFlag != other.gameRankFlag) {
            keys.add("RankIcon");
        }
        if (!this.jpCurrent.equals(other.jpCurrent)) {
            keys.add("JPValue");
        }
        if (this.layoutType != other.layoutType) {
            keys.add("ButtonType");
        }
        if (!this.playerCount.equals(other.playerCount)) {
            keys.add("PlayerCount");
        }
    }

    @Override
    public String toString() {
        return "GameMenuItem{" +
                "itemUniqueId='" + itemUniqueId + '\'' +
                ", gameId=" + gameId +
                ", groupId=" + groupId +
                ", url='" + url + '\'' +
                ", iconResourceId=" + iconResourceId +
                ", gameInfo=" + gameInfo +
                ", gameFlag=" + gameFlag +
                ", gameName='" + gameName + '\'' +
                ", gameEnableStatus=" + gameEnableStatus +
                ", gameRankFlag=" + gameRankFlag +
                ", jpCurrent='" + jpCurrent + '\'' +
                ", playerCount='" + playerCount + '\'' +
                ", layoutType=" + layoutType +
                ", isShowSeatView=" + isShowSeatView +
                ", isShowPlayView=" + isShowPlayView +
                ", reserveSeatData=" + reserveSeatData +
                ", refreshPlayerCountTime=" + refreshPlayerCountTime +
                ", downloadProgress=" + downloadProgress +
                ", itemType=" + itemType +
                ", rewardUpFlagRes=" + rewardUpFlagRes +
                '}';
    }

	/**
	 * Returns -1 when no seat is reserved.
	 */
	public int getReserveNumber() {
        return reserveSeatData == null ? -1 : reserveSeatData.seatNumber;
    }


	/**
	 * Sets the progress without reporting a change or touching the layout, unlike setDownloadOk.
	 */
	public void setProgress(int progress) {
		downloadProgress = progress;
	}

	

}
