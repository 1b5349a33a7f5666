/*
 * Sends app analytics events to Firebase Analytics, either looked up by caller name and event key
 * in a JSON event table loaded through setEventConfig, or built directly from arguments or JSON.
 * All state is static: constructing an instance once with a Context stores the shared
 * FirebaseAnalytics and the AppsFlyer UID, and every logging method skips its event until that has
 * happened. Table-driven calls (logEvent, logEventWithValue, logCoinRecharge, logBetTabEvent)
 * resolve a config entry through findEventData and send it via logEventData; the other methods
 * build their Bundle inline. Screen views are also kept as timestamped text in a history list read
 * by getScreenHistory.
 */
package sgt.o8app.main;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLogger;
import sgt.o8app.ui.game.GameMenuFragment;

public class AnalyticsHelper {
    public static boolean analyticsEnabled = true;
    /**
     * Shared Firebase handle, set only by the first constructor call; each log method checks it
     * for null and skips the event while it is unset.
     */
    static FirebaseAnalytics firebaseAnalytics;
    private static String appsFlyerUid = "";
    private static String firebaseInstanceId = "";

    public static boolean eventLoggingEnabled = false;
    public static boolean debugMode = false;
    public static boolean purchaseEnabled = true;
    public static boolean verboseLogging = false;
    public static boolean screenViewEnabled = true;
    /**
     * Cleared by the lobby when it starts (first events) and on every tab change (tab event).
     */
    public static boolean tabEventPending = false;
    public static boolean firstLobbyEvent = false;
    public static boolean firstGameEvent = false;

    public static GameMenuFragment.GameMenuTabDefine currentBetTab = GameMenuFragment.GameMenuTabDefine.One2Hundred;

    /**
     * Event table keyed by activity name, then by event key; null until setEventConfig parses a
     * config, so lookups for Activity or Fragment names return null before that.
     */
    private static Map<String, Map<String, Map<String, String>>> activityEventMap = null;
    /**
     * Flat event-key table built from the same config; when two activities define the same key,
     * the one parsed last wins.
     */
    private static Map<String, Map<String, String>> eventDataMap = null;
    /**
     * Guarded by its own monitor; logScreenView appends to it and getScreenHistory reads it, and
     * this class only ever adds entries.
     */
    private static final List<String> screenHistory = new ArrayList<>();

    /**
     * Only the first construction fetches the Firebase instance and AppsFlyer UID; later instances
     * change nothing, so any Context works after that.
     */
    public AnalyticsHelper(Context context) {
        if (AnalyticsHelper.firebaseAnalytics == null) {
            AnalyticsHelper.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            AnalyticsHelper.appsFlyerUid = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        }
    }

    /**
     * Expects {activity: {eventKey: {eventData: {eventName, eventValue: {Message, parameter?,
     * paramValue?}}}}}; eventName and Message are required, while parameter and paramValue default
     * to empty strings.
     */
    private static void loadEventConfig(String str) {
        try {
            // Both tables are replaced up front, so a new config discards the old one; if parsing
            // fails midway, the entries read before the error stay and later ones are lost.
            activityEventMap = new HashMap<>();
            eventDataMap = new HashMap<>();
            JSONObject root = new JSONObject(str);
            Iterator<String> keys = root.keys();
            while (keys.hasNext()) {
                String activityKey = keys.next();
                JSONObject activityObject = root.getJSONObject(activityKey);
                Iterator<String> eventKeys = activityObject.keys();
                Map<String, Map<String, String>> events = new HashMap<>();
                while (eventKeys.hasNext()) {
                    String eventKey = eventKeys.next();
                    JSONObject eventEntry = activityObject.getJSONObject(eventKey);
                    JSONObject eventData = eventEntry.getJSONObject("eventData");
                    JSONObject eventValue = eventData.getJSONObject("eventValue");
                    Map<String, String> info = new HashMap<>();
                    info.put("eventName", eventData.getString("eventName"));
                    info.put("Message", eventValue.getString("Message"));
                    info.put("parameter", eventValue.optString("parameter", ""));
                    info.put("paramValue", eventValue.optString("paramValue", ""));
                    events.put(eventKey, info);
                    // The same info map object is shared by both tables.
                    eventDataMap.put(eventKey, info);
                }
                activityEventMap.put(activityKey, events);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the entry's eventName with a Message parameter plus at most one custom parameter.
     */
    private static void logEventData(Map<String, String> info) {
        if (AnalyticsHelper.firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("Message", info.get("Message"));

            // The custom parameter is added only when both its name and value are non-empty, e.g.
            // parameter "level" with paramValue "" sends just Message.
            if (!TextUtils.isEmpty(info.get("parameter")) && !TextUtils.isEmpty(info.get("paramValue"))) {
                bundle.putString(info.get("parameter"), info.get("paramValue"));
            }
            AppLogger.debug("Corwin", "FirebaseAnalyticsHelper eventDataMap: " + info.toString());
            AnalyticsHelper.firebaseAnalytics.logEvent(info.get("eventName"), bundle);
        }
    }

    /**
     * Looks up the configured entry and overrides its paramValue; unknown keys are dropped
     * silently.
     */
    public static void logEventWithValue(String keyActivity, String eventKey, String eventValue) {
        Map<String, String> info = findEventData(keyActivity, eventKey);

        if (info != null) {
            // A null value keeps the configured paramValue, which is how logEvent sends the entry
            // unchanged.
            if (eventValue == null)
                eventValue = info.get("paramValue");

            // Copies the entry so the override does not change the shared config map used by later
            // calls.
            Map<String, String> data = new HashMap<>(info);
            data.put("paramValue", eventValue);
            logEventData(data);
        }
    }

    /**
     * Uses the entry's eventName and Message but replaces the single configured parameter with
     * every pair from eventValues; a pair named Message overwrites the configured one because it
     * is put later.
     */
    public static void logEventWithParams(String keyActivity, String eventKey, Map<String, String> eventValues) {
        Map<String, String> info = findEventData(keyActivity, eventKey);

        if (info != null && AnalyticsHelper.firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("Message", info.get("Message"));

            for (Map.Entry<String, String> entry : eventValues.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            AnalyticsHelper.firebaseAnalytics.logEvent(info.get("eventName"), bundle);
        }
    }

    /**
     * Builds the event without the config table, adding the game and group ids and the AppsFlyer
     * UID stored by the constructor.
     */
    public static void logEventWithIds(String message, int gameId, int groupId, String eventName) {
        if (AnalyticsHelper.firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("Message", message);
            bundle.putInt("game_id", gameId);
            bundle.putInt("group_id", groupId);
            bundle.putString("appsflyer_id", AnalyticsHelper.appsFlyerUid);
            AnalyticsHelper.firebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    public static void logEventWithCode(String fromId, String eventName, int resultCode) {
        // Events are sent only for result code 1240; any other code is ignored.
        if (AnalyticsHelper.firebaseAnalytics != null && resultCode == 1240) {
            Bundle bundle = new Bundle();
            bundle.putString("note", fromId);
            AnalyticsHelper.firebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    /**
     * Sends a free-form Message with the AppsFlyer UID, bypassing the config table.
     */
    public static void logMessageEvent(String message, String eventName) {
        if (AnalyticsHelper.firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("Message", message);
            bundle.putString("appsflyer_id", AnalyticsHelper.appsFlyerUid);
            AnalyticsHelper.firebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    public static void logEvent(String name, String eventName) {
        logEventWithValue(name, eventName, null);
    }

    public static void setUserId(String id) {
        if (AnalyticsHelper.firebaseAnalytics != null) {
            AnalyticsHelper.firebaseAnalytics.setUserId(id);
        }
    }

    /**
     * Turns a displayed amount into an integer paramValue for the coin_recharge_gain_value entry:
     * commas are stripped and an a+b form is summed, e.g. "1,000+200" gives 1200.
     */
    public static void logCoinRecharge(String name, String eventName) {
        int result;

        if (eventName.contains("+")) {
            String text = eventName.replace(",", "");
            String[] splited = text.split("\\+");

            // Anything other than exactly two numeric parts, such as "1+2+3" or "5+x", yields 0,
            // which is still logged.
            if (splited.length == 2) {
                if (isInteger(splited[0]) && isInteger(splited[1])) {
                    result = Integer.parseInt(splited[0]) + Integer.parseInt(splited[1]);
                } else {
                    result = 0;
                }
            } else {
                result = 0;
            }
        } else {
            // A plain amount like "2,500" becomes 2500; text that is not an int, including values
            // beyond int range, becomes 0.
            if (isInteger(eventName.replace(",", ""))) {
                result = Integer.parseInt(eventName.replace(",", ""));
            } else {
                result = 0;
            }
        }

        logEventWithValue(name, "coin_recharge_gain_value", "" + result);
    }

    public static void setUserProperty(@NonNull String key, Object value) {
        if (AnalyticsHelper.firebaseAnalytics != null) {
            // String.valueOf turns a null value into the text "null" rather than clearing the
            // property.
            AnalyticsHelper.firebaseAnalytics.setUserProperty(key, String.valueOf(value));
        }
    }

    /**
     * Parse failures are printed and the event is dropped.
     */
    public static void logEventFromJsonString(String json) {
        if (AnalyticsHelper.firebaseAnalytics != null) {
            try {
                JSONObject object = new JSONObject(json);
                logEventFromJson(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects {"eventName": ..., "eventParams": {...}}; a missing key throws, is printed, and
     * nothing is logged.
     */
    public static void logEventFromJson(JSONObject object) {
        if (AnalyticsHelper.firebaseAnalytics != null) {
            try {
                String name = object.getString("eventName");
                JSONObject eventParams = object.getJSONObject("eventParams");

                Bundle payload = toBundle(eventParams);
                AnalyticsHelper.firebaseAnalytics.logEvent(name, payload);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The event name is fixed to in_app_purchase_ads; the amount is stored as both price and
     * value, the first argument as currency and eventName as product_id.
     */
    public static void logPurchase(String name, Double value, String eventName, int eventParams) {
        if (AnalyticsHelper.firebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("currency", name);
            params.putDouble("price", value);
            params.putDouble("value", value);
            params.putString("product_id", eventName);
            params.putInt("quantity", eventParams);
            AnalyticsHelper.firebaseAnalytics.logEvent("in_app_purchase_ads", params);
        }
    }

    /**
     * Each value is read with getString and put as a string; if a read fails, the keys copied
     * before it are kept and the partial bundle is returned.
     */
    public static Bundle toBundle(JSONObject object) {
        Bundle bundle = new Bundle();

        try {
            Iterator<String> keys = object.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                bundle.putString(key, object.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bundle;
    }

    /**
     * The history entry is recorded even when Firebase is not yet set up; only the screen_view
     * event depends on it.
     */
    public static void logScreenView(String screenName) {
        synchronized (screenHistory) {
            // Each entry is the current time in the default SimpleDateFormat pattern followed by
            // the screen name.
            screenHistory.add(new SimpleDateFormat().format(Calendar.getInstance().getTime()) + " " + screenName);
        }

        if (AnalyticsHelper.firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", screenName);
            AnalyticsHelper.firebaseAnalytics.logEvent("screen_view", bundle);
        }
    }

    // Returns the last 'size' screen history entries numbered from 1; -1 returns them all.
    public static String getScreenHistory(int size) {
        synchronized (screenHistory) {
            // A size of 0 passes this check and always yields an empty string.
            if (size < -1) {
                throw new IllegalArgumentException("param size must >= -1");
            }
            StringBuilder builder = new StringBuilder("");
            List<String> list;

            // Takes the tail when enough entries exist: with 5 entries and size 3 it takes indexes
            // 2 to 4, numbered 1 to 3 in the output. A size above the count, or -1, returns every
            // entry.
            if (screenHistory.size() >= size && size != -1) {
                list = screenHistory.subList(screenHistory.size() - size, screenHistory.size());
            } else {
                list = screenHistory;
            }

            for (int i = 0; i < list.size(); i++) {
                builder.append(i + 1);
                builder.append(".");
                builder.append(list.get(i));
                // Each item ends with a space, so the result carries a trailing space, e.g.
                // "1.<time> Lobby 2.<time> Game ".
                builder.append(" ");
            }
            return builder.toString();
        }
    }

    /**
     * Resolves the config entry for a caller name and event key.
     */
    private static Map<String, String> findEventData(String activityName, String eventKey) {
        Map<String, String> entry;

        // Drops everything from the first '$' on, so an inner class name like "LobbyActivity$1" is
        // looked up as "LobbyActivity".
        if (activityName.contains("$")) {
            String[] split = activityName.split("\\$");
            activityName = split[0];
        }

        // Names ending in Activity or Fragment must match their own section of the config; a known
        // name with an unknown key gives null rather than falling back to the flat table.
        if (activityName.endsWith("Activity") || activityName.endsWith("Fragment")) {
            if (activityEventMap != null && activityEventMap.get(activityName) != null) {
                entry = activityEventMap.get(activityName).get(eventKey);
            } else {
                entry = null;
            }
        } else {
            // Any other caller name searches every activity's events by key alone.
            entry = eventDataMap != null ? eventDataMap.get(eventKey) : null;
        }
        return entry;
    }

    /**
     * Returns an empty string until fetchFirebaseInstanceId's background thread has stored a
     * value.
     */
    public static String getFirebaseInstanceId() {
        return (TextUtils.isEmpty(AnalyticsHelper.firebaseInstanceId)) ?
                "" : AnalyticsHelper.firebaseInstanceId;
    }

    public static boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Reads the id on a new thread and stores it in the static field; firebaseAnalytics must
     * already have been set by the constructor.
     */
    public static void fetchFirebaseInstanceId() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                firebaseInstanceId = firebaseAnalytics.getFirebaseInstanceId();
            }
        }).start();
    }

    /**
     * A null config leaves the current tables untouched.
     */
    public static void setEventConfig(String config) {
        if (config != null) {
            loadEventConfig(config);
        }
    }

    /**
     * Maps a bet code and list position to one of four bet-tab event keys, suffixed with
     * currentBetTab's string form, and logs it through the config table; unmatched input logs
     * nothing.
     */
    public static void logBetTabEvent(String keyActivity, int betCode, int pos) {
        String eKey = "";
        String defaultEventKey = "event_label_chess_experience_bet_tab_";
        String[] eventKeys = {defaultEventKey, "event_label_chess_junior_bet_tab_",
                "event_label_chess_intermediate_bet_tab_", "event_label_chess_high_bet_tab_"};

        if (betCode == 1234 || betCode == 1202 || betCode == 1013
                || betCode == 1009 || betCode == 1210) {

            // For this group of codes, positions 5 to 7 map to the junior, intermediate and high
            // keys, e.g. pos 6 becomes index 2; pos 4 becomes 0 and is excluded by the pos > 0
            // check, as is anything outside 5 to 7.
            pos -= 4;

            if (pos < eventKeys.length && pos > 0) {
                eKey = eventKeys[pos] + currentBetTab;
            }
        } else if (betCode == 1193 || betCode == 1232) {
            // For these codes, position 22 selects the experience key, and positions 4 to 6 map to
            // indexes 1 to 3.
            if (pos == 22) {
                eKey = eventKeys[0] + currentBetTab;
            } else {
                pos -= 3;

                if (pos < eventKeys.length && pos > 0) {
                    eKey = eventKeys[pos] + currentBetTab;
                }
            }
        }

        // An empty key means no case matched, so nothing is sent.
        if (TextUtils.isEmpty(eKey)) {
            return;
        }
        logEvent(keyActivity, eKey);
    }
}
