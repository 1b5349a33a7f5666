/*
 * Describes one game entry in a list that the diffadapter library diffs, mixing server data with
 * local UI state such as download progress, module version state and the collapse flag.
 * uniqueItemFeature and appendMatchFeature let the adapter pair old and new entries by gameId and
 * layout. areUISame then uses equals to decide whether a paired row must be redrawn. copy makes a
 * shallow clone, so a changed copy can be compared against the instance already shown.
 */
package sgt.o8app.entity;

import androidx.annotation.NonNull;

import app.util.AppLogger;

import app.webapi.ChallengeApi;

import com.silencedut.diffadapter.data.BaseMutableData;

import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import sgt.o8app.R;
import sgt.utils.website.updator.ModuleVersionState;

/**
 * 遊戲資料
 */
public class MobileGamesDetail extends BaseMutableData<MobileGamesDetail> implements Cloneable {

    //遊戲ID
    public int gameId;
    //gsc對應群組ID
    public int groupId;

    //遊戲旗標
    public int gameFlag;

    //是否是Slot (0: no, 1: yes)
    public int isSlotGame;

    //進入遊戲網址
    public String url;

    //遊戲名稱
    public String gameName;

    //遊戲是否停用 (0: normal, 1: maintain)
    public int gameEnableStatus;

    //座位數
    public int playerSeatCount;

    //原始遊戲開放狀態
    public int gameEnableOriginStatus = -1;

    //遊戲排行榜旗標
    public int gameRankFlag = 0;

    //賽事預告圖示
    public boolean isRankEvent = false;

    //限量圖示
    public boolean isLimitEvent = false;

    //賽事收合
    public boolean isCollectUp = false;

    //下載進度
    public int downloadProgress = 0;

    //遊戲資訊資料
    public ChallengeApi.ChallengeInfo gameInfoData = null;

    /**
     * Every new entry starts in the verifying state until something assigns a different state.
     */
    public ModuleVersionState moduleVersionState = ModuleVersionState.verifying;



    public void setGameInfoData(ChallengeApi.ChallengeInfo gameInfoData) {
        this.gameInfoData = gameInfoData;
    }

    public boolean isSlotGame() {
        // Any value other than 1 counts as not a slot game.
        return isSlotGame == 1;
    }

    public boolean isMaintain() {
        // Only status 1 means maintenance; every other value counts as playable.
        return gameEnableStatus == 1;
    }

    @NonNull
    @Override
    public Object uniqueItemFeature() {
        // gameId is boxed to an Integer, so two entries with the same id are treated as the same
        // item even if their groupId differs.
        return gameId;
    }

    /**
     * 列表项目使用的布局ID
     */
    @Override
    public int getItemViewId() {
        // Every entry returns this one layout, so the layout part of the match feature never tells
        // two entries apart.
        return R.layout.item_fish_lobby_game_icon;
    }

    @Override
    public void appendMatchFeature(@NonNull Set<Object> matchFeatureStorage) {
        // The set receives the same id that uniqueItemFeature returns, plus the layout id.
        matchFeatureStorage.add(uniqueItemFeature());
        matchFeatureStorage.add(getItemViewId());
    }

    @NonNull
    @NotNull
    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone copies every field shallowly; it succeeds only because the class implements
        // Cloneable.
        return super.clone();
    }

    public MobileGamesDetail copy() {
        try {
            // Because the copy is shallow, url, gameName and gameInfoData point to the same
            // objects as the source; null is returned only when clone throws.
            return (MobileGamesDetail) clone();
        } catch (CloneNotSupportedException e) {
            AppLogger.error("Marlow", "copy CloneNotSupportedException" + e.getMessage());
        }
        return null;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MobileGamesDetail that = (MobileGamesDetail) o;
        // gameInfoData is compared by reference. A new ChallengeInfo with identical content
        // therefore makes two entries unequal, while changes made inside the shared object go
        // unnoticed.
        return gameId == that.gameId &&
                groupId == that.groupId &&
                gameFlag == that.gameFlag &&
                isSlotGame == that.isSlotGame &&
                gameEnableStatus == that.gameEnableStatus &&
                playerSeatCount == that.playerSeatCount &&
                gameEnableOriginStatus == that.gameEnableOriginStatus &&
                gameRankFlag == that.gameRankFlag &&
                isRankEvent == that.isRankEvent &&
                isLimitEvent == that.isLimitEvent &&
                isCollectUp == that.isCollectUp &&
                downloadProgress == that.downloadProgress &&
                Objects.equals(gameName, that.gameName) &&
                Objects.equals(url, that.url) &&
                moduleVersionState == that.moduleVersionState &&
                gameInfoData == that.gameInfoData;
    }

    @Override
    public int hashCode() {
        // A constant hash stays consistent with equals whatever the field values are, but it puts
        // every instance in the same hash bucket.
        return 0;
    }

    @Override
    public boolean areUISame(@NonNull MobileGamesDetail mobileGamesDetail) {
        // Any field difference, including a change of one in downloadProgress, counts as a visible
        // change and redraws the row.
        return mobileGamesDetail.equals(this);
    }


    @Override
    public String toString() {
        // gameInfoData is not included in this text.
        return "MobileGamesDetail{" +
                "gameId=" + gameId +
                ", groupId=" + groupId +
                ", gameFlag=" + gameFlag +
                ", isSlotGame=" + isSlotGame +
                ", gameName='" + gameName + '\'' +
                ", url='" + url + '\'' +
                ", gameEnableStatus=" + gameEnableStatus +
                ", playerSeatCount=" + playerSeatCount +
                ", gameEnableOriginStatus=" + gameEnableOriginStatus +
                ", gameRankFlag=" + gameRankFlag +
                ", isRankEvent=" + isRankEvent +
                ", isLimitEvent=" + isLimitEvent +
                ", isCollectUp=" + isCollectUp +
                ", downloadProgress=" + downloadProgress +
                ", moduleVersionState=" + moduleVersionState +
                '}';

    }

}
