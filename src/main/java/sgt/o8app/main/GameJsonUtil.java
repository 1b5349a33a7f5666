/*
 * Builds and reads JSON game-event messages. Envelopes carry an "EVENT" number and a "DATA"
 * payload, while the small payload objects carry message, voice or recording-state fields. Each
 * method catches JSONException and prints it. Builders then return whatever they have built;
 * readers return null or 0.
 */
package sgt.o8app.main;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLogger;

public class GameJsonUtil {
    public static JSONObject buildMessageJson(String message, boolean isPopup) {
        JSONObject object = new JSONObject();
        try {
            object.put("Message", message);
            // "Force" carries the isPopup flag.
            object.put("Force", isPopup);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public static JSONObject parseGameData(String getGameStr) {
        AppLogger.trace("??","getGameStr:"+getGameStr);
        try {
            JSONObject jsonObject = new JSONObject(getGameStr);
            AppLogger.trace("??","getGameData");
            // Returns "DATA" only when it is a JSON object. A missing or non-object DATA gives
            // null, as does text that is not JSON.
            return jsonObject.optJSONObject("DATA");
        } catch (JSONException e) {
            AppLogger.trace("??","getERR:"+e);
            e.printStackTrace();
        }
        return null;
    }

    public static int getEvent(String getGameStr) {
        try {
            JSONObject jsonObject = new JSONObject(getGameStr);
            // A missing or non-numeric EVENT gives 0, as does unparseable input, so the result
            // alone cannot tell these apart from a real event 0.
            return  jsonObject.optInt("EVENT", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static JSONObject buildVoiceJson(String playerVoice, int voiceState,int duration) {
        JSONObject object = new JSONObject();
        try {
            object.put("PlayerVoice", playerVoice);
            object.put("VoiceState", voiceState);
            object.put("Duration", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public static JSONObject buildRecordStateJson(int recordState) {
        JSONObject object = new JSONObject();
        try {
            object.put("RecordState", recordState);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public static String buildEventJsonArray(int getEVENT, JSONArray DataList) {
        JSONObject object = new JSONObject();
        try {
            object.put("EVENT", getEVENT);
            // DATA holds the array serialized as a string, not as a nested array: event 3 with
            // [1,2] becomes {"EVENT":3,"DATA":"[1,2]"}.
            object.put("DATA", DataList.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public static String buildEventJson(int getEVENT, JSONObject DataList) {
        JSONObject object = new JSONObject();
        try {
            object.put("EVENT", getEVENT);
            // The payload is wrapped as a string in the same way: event 5 with {"a":1} becomes
            // {"EVENT":5,"DATA":"{\"a\":1}"}.
            object.put("DATA", DataList.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
