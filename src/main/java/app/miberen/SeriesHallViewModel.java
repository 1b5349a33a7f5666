/*
 * Connects a series-hall host with its web layer: host commands go to a SeriesHallBridge, and
 * results come back as LobbyToSeriesHall events on eventData, each carrying a JSON payload. Every
 * event reuses the shared JsNotifyInfo.INSTANCE, so eventData always holds that one object and an
 * observer reads whatever name and data the latest push set. Game and group IDs live in
 * GameSeatState behind the bridge, so values stored by applyGameIds are what later init data, game
 * states and URL queries read.
 */
package app.miberen;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import app.gamestate.JsNotifyInfo;
import app.util.AppLogger;
import app.viewmodel.BaseViewModel;

import com.pelvitix.laozi.MyApp;

import app.webapi.GameSeatApi;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.o8app.ui.game.gameMenu.GameMenuManager;
import sgt.utils.website.request.CommonRequest;

/**
 * ViewModel for the series-hall host.
 *
 * <p>Pushes events to the JS layer through LiveData and forwards the JS layer's
 * API requests and game IDs to the bridge.
 */
public class SeriesHallViewModel extends BaseViewModel {

    // LiveData — observed by the activity/fragment
    public MutableLiveData<JsNotifyInfo> eventData = new MutableLiveData<>();
    public MutableLiveData<Boolean> initDone = new MutableLiveData<>();

    public MutableLiveData<Object>       stateData = new MutableLiveData<>();

    private final Context context;

    private SeriesHallBridge bridge;

    // ──────────────────────────────────────────────────────────────────────────
    // Construction
    // ──────────────────────────────────────────────────────────────────────────

    public SeriesHallViewModel(@NonNull Application application) {
        super(application);
        context = application.getBaseContext();
        // The Application is cast to MyApp, so any other Application class fails here with a
        // ClassCastException.
        bridge = new SeriesHallBridge((MyApp) application);
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Events to the JS layer
    // ──────────────────────────────────────────────────────────────────────────

    /**
     * Pushes the init data to the JS layer and signals that init is done.
     */
    private void publishInitData() {
        JsNotifyInfo instance = JsNotifyInfo.INSTANCE;
        instance.setEventName("LobbyToSeriesHallInitData");
        // The shared instance's name and data are overwritten before setValue hands it to
        // observers.
        instance.setData(bridge.buildInitData());
        eventData.setValue(instance);

        // initDone is set after eventData, so active observers receive the init payload before the
        // done signal.
        initDone.setValue(true);
    }

    public void forceLeave(String msg, boolean isShow) {
        JsNotifyInfo instance = JsNotifyInfo.INSTANCE;
        instance.setEventName("LobbyToSeriesHallForceLeaveGame");
        // msg and isShow reach the web layer as "Message" and "Force".
        instance.setData(bridge.buildForceLeaveJson(msg, isShow));
        eventData.setValue(instance);
    }

    /** Pushes the game states to the JS layer. */
    public void onGetGameState() {
        JsNotifyInfo instance = JsNotifyInfo.INSTANCE;
        instance.setEventName("LobbyToSeriesHallOnGetGameState");
        instance.setData(bridge.buildGameStatesJson());
        eventData.setValue(instance);
    }

    // ──────────────────────────────────────────────────────────────────────────
    //   API pass-through
    // ──────────────────────────────────────────────────────────────────────────

    /**
     * Sends an API request from the JS layer and pushes the response back to it.
     * A "getMemberReserveSeat" response also updates the menu's reserve seats.
     */
    private void dispatchApi(JSONObject jsonObject) {
        bridge.sendRequest(jsonObject, new CommonRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Every response is forwarded first, whatever its EventName, so the web layer gets
                // it even if the reserve-seat step below fails.
                JsNotifyInfo instance = JsNotifyInfo.INSTANCE;
                instance.setEventName("LobbyToSeriesHallOnGetApi");
                instance.setData(response);
                eventData.setValue(instance);

                try {
                    // getString throws when the response has no "EventName"; the catch then skips
                    // only the reserve-seat step.
                    String eventName = response.getString("EventName");
                    if (eventName.equals("getMemberReserveSeat")) {
                        // The "Data" array is parsed into seat records and handed to
                        // applyReserveSeats; the per-item callback does nothing.
                        GameMenuManager.getInstance().applyReserveSeats(GameSeatApi.parseSeatList(response.getJSONArray("Data")), new GameMenuManager.ItemCallback() {
                            @Override
                            public void onResult(GameSeatApi.SeatInfo seatInfo) {
                            }
                        });


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errMsg) {
                // A failed request is only logged; the web layer receives no
                // LobbyToSeriesHallOnGetApi event for it.
                AppLogger.error("errMsg = " + errMsg);
            }
        });
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Commands from the host
    // ──────────────────────────────────────────────────────────────────────────

    public void sendApi(JSONObject jsonObject) {
        dispatchApi(jsonObject);
    }

    public void requestInitData() {
        publishInitData();
    }

    public void applyGameIds(JSONObject data) {
        bridge.applyGameIds(data);
    }

    public int getGameId() {
        // The Integer from GameSeatState is unboxed to int here.
        return bridge.getGameId();
    }

    public int getGroupId() {
        return bridge.getGroupId();
    }

    public String getGameUrl() {
        // Uses the stored game and group IDs, so it follows the last applyGameIds call.
        return bridge.getGameUrl(getGameId(), getGroupId());
    }
}
