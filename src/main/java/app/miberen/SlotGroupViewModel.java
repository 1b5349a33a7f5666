/*
 * Drives a slot-group game host: the host passes in messages from the game's web layer,
 * SlotGroupBridge builds payloads or sends requests, and results come back as LiveData values.
 * Messages to the game go through eventData using the shared JsNotifyInfo.INSTANCE, while
 * navigation cues use separate values such as enterGameEvent, normalJoinEvent and roomInfoData.
 * Two private flags, set by initData and backGroup, and the public joinType together decide
 * isBackAllowed; initData reads joinType when it runs, so its value at that moment picks whether
 * normalJoinEvent fires. Recharge and float-button results arrive through the two listener fields.
 */
package app.miberen;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import app.gamestate.GameSeatState;
import app.gamestate.JsNotifyInfo;
import app.util.AppLogger;
import app.util.CommonUtils;
import app.viewmodel.BaseViewModel;

import com.pelvitix.laozi.MyApp;

import app.webapi.IconListApi;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.o8app.ui.game.GameActivity;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.CheckRechargeRequest;
import sgt.utils.website.request.CommonRequest;
import sgt.utils.website.request.GetFloatButtonInfoRequest;

/**
 * ViewModel for slot-group game hosts.
 *
 * <p>Handles init data, room launch, force leave, VT card results,
 * API pass-through, recharge check and float button retrieval.
 * State is surfaced via LiveData for the host activity to observe.
 */
public class SlotGroupViewModel extends BaseViewModel {

    // LiveData — observed by the activity/fragment
    /** Events sent from the lobby to the game. */
    public MutableLiveData<JsNotifyInfo> eventData = new MutableLiveData<>();
    /** Launch info of the room the game asked to enter. */
    public MutableLiveData<GameSeatState> roomInfoData = new MutableLiveData<>();
    public MutableLiveData<Boolean> enterGameEvent = new MutableLiveData<>();
    public MutableLiveData<Boolean> forceLeaveEvent = new MutableLiveData<>();

    /** Join type ordinal; -1 when not set. */
    public int joinType = -1;

    /** Posted after init data when the join type is unset or normal. */
    public MutableLiveData<Boolean> normalJoinEvent = new MutableLiveData<>();

    public MutableLiveData<IconListApi.IconListResult> floatButtonInfo = new MutableLiveData<>();
    /** Value of the "data" field of a VT card result. */
    public MutableLiveData<Integer> vtCardAmount = new MutableLiveData<>();

    /** Recharge message returned by the recharge check. */
    public MutableLiveData<String> rechargeMessage = new MutableLiveData<>();

    // ──────────────────────────────────────────────────────────────────────────
    // Private state
    // ──────────────────────────────────────────────────────────────────────────

    private boolean initDataLoaded = false;
    /**
     * Set only by backGroup and never cleared in this class; once set, isBackAllowed returns true.
     */
    private boolean backGroupFlag = false;

    private final GetFloatButtonInfoRequest.GetFloatButtonInfoListener floatButtonCallback = new GetFloatButtonInfoRequest.GetFloatButtonInfoListener() {
        @Override
        public void onError(String error) {
            AppLogger.error("GetFloatButtonInfoRequest response Error:\n" + error);
            // On failure a result with resultCode -1 is posted, so floatButtonInfo observers
            // always get a value and can tell failure by that code.
            IconListApi.IconListResult iconListResult = new IconListApi.IconListResult();
            iconListResult.resultCode = -1;
            floatButtonInfo.setValue(iconListResult);
        }

        @Override
        public void onSuccess(IconListApi.IconListResult iconListResult) {
            floatButtonInfo.setValue(iconListResult);
        }
    };

    private final CheckRechargeRequest.CheckRechargeListener rechargeCallback = new CheckRechargeRequest.CheckRechargeListener() {
        @Override
        public void onSuccess(int qualification, String status, String message, String picUrl, String bagIntroUrl, String rechargeMessage) {
            // Qualification, message, picture URL and bag intro URL are cached in the global
            // model; status is not kept.
            ModelHelper.setInt(GlobalModel.CacheKeys.storedValueQualification, qualification);
            ModelHelper.setString(GlobalModel.CacheKeys.storedValueMessage, message);
            ModelHelper.setString(GlobalModel.CacheKeys.storedValuePicUrl, picUrl);
            ModelHelper.setString(GlobalModel.CacheKeys.storedValueBagIntroUrl, bagIntroUrl);
            // SlotGroupViewModel.this names the LiveData field because the rechargeMessage
            // parameter hides it; an empty message posts nothing.
            if (!rechargeMessage.isEmpty()) {
                SlotGroupViewModel.this.rechargeMessage.setValue(rechargeMessage);
            }
        }

        @Override
        public void onFailure(String msg) {
            AppLogger.error("CheckRechargeRequest response Error:\n" + msg);
        }
    };

    private final Context context;
    private final SlotGroupBridge bridge;

    // ──────────────────────────────────────────────────────────────────────────
    // Construction
    // ──────────────────────────────────────────────────────────────────────────

    public SlotGroupViewModel(@NonNull Application application) {
        super(application);
        context = application.getBaseContext();
        // The Application must be MyApp, or the cast throws ClassCastException.
        bridge = new SlotGroupBridge((MyApp) application);
    }

    /** True when the stored virtual treasure card belongs to the current game and group. */
    private boolean isCurrentGame() {
        int gameId = ModelHelper.getInt(GlobalModel.VirtualTreasureKeys.gameId);
        int groupId = ModelHelper.getInt(GlobalModel.VirtualTreasureKeys.groupId);
        // A stored game ID of 0 means no card; otherwise both IDs must equal the current ones,
        // e.g. card (7, 2) with current game 7 in group 3 gives false.
        return gameId != 0 && gameId == bridge.getGameId() && groupId == bridge.getGroupId();
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Events to the JS layer
    // ──────────────────────────────────────────────────────────────────────────

    public void closeKeyboard(String json) {
        JsNotifyInfo instance = JsNotifyInfo.INSTANCE;
        instance.setEventName("LobbyToSlotGroupCloseKeyBoard");
        instance.setData(bridge.buildCloseKeyboardJson(json));
        eventData.setValue(instance);
    }

    public void forceLeave(String msg, boolean visible) {
        JsNotifyInfo instance = JsNotifyInfo.INSTANCE;
        instance.setEventName("LobbyToSlotGroupForceLeaveGame");
        instance.setData(bridge.buildForceLeaveJson(msg, visible));
        eventData.setValue(instance);
    }

    /**
     * Builds and pushes the init-data payload into the JS layer.
     */
    public void initData() {
        JsNotifyInfo instance = JsNotifyInfo.INSTANCE;
        instance.setEventName("LobbyToSlotGroupInitData");
        instance.setData(bridge.buildInitData());
        eventData.setValue(instance);

        // Set only after the init event is pushed; isBackAllowed returns false without it unless
        // backGroup has run.
        initDataLoaded = true;

        if (joinType == -1 || joinType == GameActivity.JoinType.NORMAL.ordinal()) {
            normalJoinEvent.setValue(true);
        }

        // A stored virtual treasure card for this game also posts enterGameEvent, so one init can
        // post both normalJoinEvent and enterGameEvent.
        if (isCurrentGame()) {
            enterGameEvent.setValue(true);
        }
    }

    public void onRoomInfo(JSONObject jsonObject) {
        // enterGameEvent fires before roomInfoData, so its observers run before the launch info is
        // posted; the posted value is the shared GameSeatState singleton.
        enterGameEvent.setValue(true);
        roomInfoData.setValue(bridge.buildRoomInfo(jsonObject));
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Virtual cards
    // ──────────────────────────────────────────────────────────────────────────

    /**
     * Handles the VT card result from the JS layer; ignored on rapid clicks.
     *
     * @param jsonObject holds the "data" field.
     */
    public void onVtCardResult(JSONObject jsonObject) {
        // Events inside the rapid-click window are dropped before parsing.
        if (CommonUtils.isRapidClick()) return;
        try {
            int data = jsonObject.getInt("data");
            // Auto-play mode is switched on before the amount is posted; a missing or non-numeric
            // "data" throws first and skips both.
            ModelHelper.setBoolean(GlobalModel.AutoPlayKeys.autoPlayMode, true);
            vtCardAmount.setValue(data);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onUseVtCardResult(JSONObject jsonObject) {
        try {
            int request = jsonObject.getInt("Request");
            // Only 1 counts as success; either outcome is only logged.
            if (request == 1) {
                AppLogger.error("UsedVTCardSuccess");
            } else {
                AppLogger.error("UsedVTCardFailed");
            }
        } catch (JSONException e) {
            AppLogger.error("JSONException = " + e);
            e.printStackTrace();
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Back / re-entry
    // ──────────────────────────────────────────────────────────────────────────

    /**
     * Tells the JS layer to go back to the group.
     */
    public void backGroup() {
        JsNotifyInfo instance = JsNotifyInfo.INSTANCE;
        instance.setEventName("LobbyToSlotGroupBackGroup");
        // This event carries no payload.
        instance.setData(null);
        eventData.setValue(instance);
        backGroupFlag = true;
    }

    /**
     * Returns true when back is allowed:
     * - the init data has been sent, AND
     * - the join type is neither "back to reserved" (with a reserve seat) nor "random seat", OR
     * - the back-to-group event was sent.
     */
    public boolean isBackAllowed() {
        boolean isHoldSeat = false;
        boolean isRandomSeat = false;

        // A reserve seat of -1 means none, so BAKC_TO_RESERVED only blocks back when a seat is
        // actually held.
        if (bridge.getReserveSeat() != -1) {
            isHoldSeat = joinType == GameActivity.JoinType.BAKC_TO_RESERVED.ordinal();
        }
        if (joinType == GameActivity.JoinType.RANDOM_SEAT.ordinal()) {
            isRandomSeat = true;
        }

        // E.g. init sent with joinType RANDOM_SEAT gives false until backGroup runs; init sent
        // with BAKC_TO_RESERVED and reserve seat -1 gives true.
        return (initDataLoaded && !isHoldSeat && !isRandomSeat) || backGroupFlag;
    }

    // ──────────────────────────────────────────────────────────────────────────
    // API pass-through
    // ──────────────────────────────────────────────────────────────────────────

    /**
     * Sends an API request from the JS layer and pushes the response back to it.
     *
     * @param jsonObject holds EventName, URL, Parameters and isEnc.
     */
    public void requestApi(JSONObject jsonObject) {
        bridge.sendRequest(jsonObject, new CommonRequest.ResponseListener() {
            @Override
            public void onError(String msg) {
                // The request's own jsonObject is captured so the failed event name is logged with
                // the member ID; the web layer receives no event on error.
                String eventName = jsonObject.optString("EventName");
                int memberId = ModelHelper.getInt(GlobalModel.ProfileKeys.memberId);
                AppLogger.debugAndSend("AgCommonRequest onError", "EventName: " + eventName + " MemberID:" + memberId + " msg: " + msg);
            }

            @Override
            public void onResponse(JSONObject response) {
                JsNotifyInfo instance = JsNotifyInfo.INSTANCE;
                instance.setEventName("LobbyToSlotGroupOnGetApi");
                instance.setData(response);
                // Every successful response goes back unchanged under LobbyToSlotGroupOnGetApi.
                eventData.setValue(instance);
            }
        });
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Recharge check
    // ──────────────────────────────────────────────────────────────────────────

    public void requestRecharge() {
        // Results arrive through rechargeCallback, which caches them and posts rechargeMessage.
        bridge.sendRechargeCheck(rechargeCallback);
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Misc
    // ──────────────────────────────────────────────────────────────────────────

    public int getGameId() {
        return bridge.getGameId();
    }

    public void requestFloatButton() {
        // Results arrive through floatButtonCallback, which always posts to floatButtonInfo.
        bridge.requestFloatButtonInfo(floatButtonCallback);
    }

    public String getGameUrl() {
        return bridge.getGameUrl();
    }
}
