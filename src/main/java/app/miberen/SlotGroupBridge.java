/*
 * Builds the payloads a slot-group game's web layer receives and sends the requests it asks for,
 * all keyed on the game and group IDs in GameSeatState.INSTANCE. Names, URLs and reserve seats
 * come from GameMenuManager menu items, profile and virtual treasure card values from ModelHelper,
 * and series-hall flags from GameIconMapping. buildRoomInfo is the writer: it turns the game's
 * room choice into a launch URL and stores it, with seat and category, back into the same
 * GameSeatState singleton it reads from.
 */
package app.miberen;

import app.gamestate.GameSeatState;
import app.util.AppLogger;

import app.webapi.SharedValues;

import com.pelvitix.laozi.MyApp;

import sgt.o8app.main.GameIconMapping;
import sgt.o8app.ui.game.GameActivity;
import sgt.o8app.ui.game.gameMenu.GameMenuItem;
import sgt.o8app.ui.game.gameMenu.GameMenuManager;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.CheckRechargeRequest;
import sgt.utils.website.request.CommonRequest;
import sgt.utils.website.request.GetFloatButtonInfoRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge between a slot-group game's JavaScript layer and the app: builds the
 * payloads sent to the game and sends the game's network requests.
 */
public class SlotGroupBridge {

    private MyApp app;

    public SlotGroupBridge(MyApp app) {
        this.app = app;
    }

    // ==========================================
    //   網路 API
    // ==========================================

    /* 網路API相關 */
    public void sendRequest(JSONObject jsonObject, CommonRequest.ResponseListener responseListener) {
        // Same descriptor as the series-hall bridge: missing strings become "", missing
        // "Parameters" becomes null and a missing "isEnc" means false.
        String eventName = jsonObject.optString("EventName");
        String url = jsonObject.optString("URL");
        JSONObject parameters = jsonObject.optJSONObject("Parameters");
        boolean isEnc = jsonObject.optBoolean("isEnc", false);

        CommonRequest commonRequest = new CommonRequest(CommonRequest.Env.AG, isEnc, responseListener);
        // The URL goes through the static SharedValues.value, written before send and shared with
        // SeriesHallBridge.
        SharedValues.value = url;
        commonRequest.setParameter(eventName, parameters);
        commonRequest.send();
    }

    /** Returns the menu URL of the current game. */
    public String getGameUrl() {
        return getGameMenuItem().url;
    }

    private String getGameName() {
        for (GameMenuItem item : GameMenuManager.getInstance().getAllGameItems()) {
            // Matches on game ID only, ignoring the group; the first match wins and no match gives
            // "".
            if (item.gameId == getGameId().intValue()) {
                return item.gameName;
            }
        }
        return "";
    }

    /** Builds the item data of the stored virtual treasure card. */
    public JSONObject buildUseItemData() {
        JSONObject object = new JSONObject();
        try {
            // The stored item ID is sent twice, as "itemID" and "ID", and the stored bet goes
            // under "Requirement".
            object.put("itemID", ModelHelper.getString(GlobalModel.VirtualTreasureKeys.itemId));
            object.put("Requirement", ModelHelper.getString(GlobalModel.VirtualTreasureKeys.bet));
            object.put("GameID", ModelHelper.getInt(GlobalModel.VirtualTreasureKeys.gameId));
            object.put("GroupID", ModelHelper.getInt(GlobalModel.VirtualTreasureKeys.groupId));
            object.put("ID", ModelHelper.getString(GlobalModel.VirtualTreasureKeys.itemId));
        } catch (JSONException e) {
            AppLogger.error("JSONException = " + e);
        }
        return object;
    }

    // ==========================================
    //   遊戲資訊 : GameId, GroupId, isSeriesHallGame, reserveSeat, GameName
    // ==========================================

    /** Returns the menu item of the current game and group. */
    private GameMenuItem getGameMenuItem() {
        return GameMenuManager.getInstance().getItem(getGameId(), getGroupId());
    }

    /**
     * Returns the current game ID.
     */
    public Integer getGameId() {
        return GameSeatState.INSTANCE.getGameId();
    }

    /**
     * Returns the current group ID.
     */
    public Integer getGroupId() {
        return GameSeatState.INSTANCE.getGroupId();
    }

    public Boolean isSeriesHallGame() {
        // Uses isEnabledGroupTwo; buildRoomInfo takes its full-screen flag from here.
        return GameIconMapping.isEnabledGroupTwo(getGameId());
    }

    /**
     * Returns the reserve number of the current game's menu item.
     */
    public Integer getReserveSeat() {
        // Looks up the menu item for the stored (game, group) pair;
        // SlotGroupViewModel.isBackAllowed reads -1 as no reserved seat.
        return getGameMenuItem().getReserveNumber();
    }

    // ==========================================
    //   建立傳給JAVASCRIPT的遊戲資料
    // ==========================================

    /** Builds the init data sent to the JavaScript layer. */
    public JSONObject buildInitData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gameID", getGameId());
            jsonObject.put("groupID", getGroupId());
            jsonObject.put("gameName", getGameName());
            jsonObject.put("vipLevel", ModelHelper.getInt(GlobalModel.ProfileKeys.vipLevel));
            jsonObject.put("memberID", ModelHelper.getInt(GlobalModel.ProfileKeys.memberId));
            jsonObject.put("level", ModelHelper.getInt(GlobalModel.ProfileKeys.level));
            // This flag comes from isSpecialType18, not from isSeriesHallGame().
            jsonObject.put("isSeriesHallGame", GameIconMapping.isSpecialType18(getGameId().intValue()));

            GameSeatState preferences = GameSeatState.INSTANCE;
            // The join type is stored as an enum ordinal; seatID and joinType are only sent for
            // non-NORMAL joins, so a normal join's payload has neither key.
            if (preferences.getJoinType() != GameActivity.JoinType.NORMAL.ordinal()) {
                jsonObject.put("seatID", getReserveSeat());
                jsonObject.put("joinType", preferences.getJoinType());
            }

            // Always attached, even with no card stored; the game gets whatever values the model
            // holds.
            jsonObject.put("useItemData", buildUseItemData());

        } catch (JSONException e) {
            AppLogger.error("SlotGroupToLobbyGetInitData e = " + e);
        }

        return jsonObject;
    }

    // ==========================================
    //   Room Info
    // ==========================================

    /** Fills the shared launch info from the room info sent by the game. */
    public GameSeatState buildRoomInfo(JSONObject jsonObject) {
        // Missing fields fall back: RoomType and SeatID to 0, GID to "".
        int roomType = jsonObject.optInt("RoomType", 0);
        int seatId = jsonObject.optInt("SeatID", 0);
        String gid = jsonObject.optString("GID");
        jsonObject.optString("Bet");

        // E.g. RoomType 2, SeatID 15 and GID "abc" give
        // "&RoomType=2&SeatID=15&GID=abc&safearea=0.000000,0.000000", appended to the current
        // game's menu URL.
        String postfix = "&RoomType=" + roomType + "&SeatID=" + seatId + "&GID=" + gid + "&safearea=0.000000,0.000000";

        String url = getGameUrl() + postfix;

        // The returned object is the shared singleton itself, so the caller's value and the global
        // seat state are one object and later writes change both.
        GameSeatState instance = GameSeatState.INSTANCE;
        instance.setUrl(url);
        instance.setFullScreen(isSeriesHallGame());
        // Game and group IDs are read from and written back to the same singleton, so they stay as
        // they were.
        instance.setGameId(getGameId());
        instance.setGroupId(getGroupId());
        instance.setSeatId(seatId);
        instance.setCategory(roomType);

        return instance;
    }

    // ==========================================
    //   其他
    // ==========================================

    /** Builds the force-leave payload. */
    public JSONObject buildForceLeaveJson(String message, boolean isShow) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The isShow argument is sent under "Force".
            jsonObject.put("Message", message);
            jsonObject.put("Force", isShow);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /** Sends the recharge check request. */
    public void sendRechargeCheck(CheckRechargeRequest.CheckRechargeListener rechargeCallback) {
        CheckRechargeRequest checkRechargeRequest = new CheckRechargeRequest(rechargeCallback);
        checkRechargeRequest.send();
    }

    /** Builds the close-keyboard payload. */
    public JSONObject buildCloseKeyboardJson(String jsonString) {
        JSONObject object = new JSONObject();
        try {
            // Any string, JSON or not, is wrapped as {"Text": jsonString}.
            object.put("Text", jsonString);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /** Requests the float button info of the current game and group. */
    public void requestFloatButtonInfo(GetFloatButtonInfoRequest.GetFloatButtonInfoListener listener) {
        GetFloatButtonInfoRequest getFloatButtonInfoRequest = new GetFloatButtonInfoRequest(listener);
        // Game and group IDs are sent as strings via String.valueOf.
        getFloatButtonInfoRequest.setParameter(String.valueOf(getGameId()), String.valueOf(getGroupId()));
        getFloatButtonInfoRequest.send();
    }
}
