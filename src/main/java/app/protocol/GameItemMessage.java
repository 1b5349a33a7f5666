/*
 * Builds item-update requests and reads their outcome: setGameItem wraps a comma-separated item
 * string in a one-element Items array, ResultMessage.matches recognizes CmdID 201, and parseResult
 * stores Data.Result in the static field result, which is shared by all callers.
 */
package app.protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameItemMessage {
    /**
     * Holds the last parsed Result and keeps its previous value when parsing fails.
     */
    public static int result = 0;

    public static String setGameItem(int userId, String itemsData) {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject2 = null;
        JSONArray jsonArray1 = new JSONArray();
        // The first two comma fields must be integers, e.g. "12,3,x" gives GameID 12 and GroupID 3
        // while Data keeps the whole string; fewer fields or non-numbers throw before any JSON is
        // built.
        int gameId = Integer.parseInt(itemsData.split(",")[0]);
        int groupId = Integer.parseInt(itemsData.split(",")[1]);

        try {
            jsonObject2 = new JSONObject();
            jsonObject2.put("GameID", gameId);
            jsonObject2.put("GroupID", groupId);
            jsonObject2.put("Data", itemsData);
            jsonArray1.put(jsonObject2);
            jsonObject.put("MemberID", userId);
            jsonObject.put("ActionType", 1);
            jsonObject.put("Items", jsonArray1);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static class ResultMessage {
        public static boolean matches(byte[] payload) {
            return GameItemMessage.matchesCmd(payload, 201);
        }

        public static void parseResult(byte[] response) {
            try {
                String responseString = new String(response);
                JSONObject jsonObject = new JSONObject(responseString);
                JSONObject dataObject = jsonObject.getJSONObject("Data");
                GameItemMessage.result = dataObject.getInt("Result");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean matchesCmd(byte[] payload, int cmdId) {
        // An empty payload, invalid JSON or a non-matching CmdID all end in false.
        if (payload.length == 0) {
            return false;
        }
        String responseString = new String(payload);
        try {
            JSONObject json = new JSONObject(responseString);
            if (json.getInt("CmdID") == cmdId) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
