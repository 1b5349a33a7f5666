/*
 * Keeps a running JSON string under "currentString" in infoValues and appends each incoming
 * ItemInfo array to it; getCurrentString reads it back.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemInfoCache {

    /**
     * 合併 ItemInfo 到快取字串，合併後有 ItemInfo 資料時回傳 true
     */
    public static boolean mergeItemInfo(JSONObject infoValues, JSONObject incomingJson) {
        try {
            String current = infoValues.optString("currentString");

            // First call, or a missing key: the incoming JSON is stored whole, and the result is
            // true only if it carries an ItemInfo array.
            if (current.isEmpty()) {
                infoValues.put("currentString", incomingJson.toString());
                return incomingJson.optJSONArray("ItemInfo") != null;

            } else {
                // Later calls take the other top-level fields from the incoming JSON, but ItemInfo
                // becomes the stored items followed by the new ones, e.g. 2 stored plus 3 incoming
                // gives 5. If either side lacks ItemInfo, the JSONException is caught, nothing is
                // stored and false is returned.
                JSONObject newJson = new JSONObject(incomingJson.toString());
                JSONArray newInfoArray = newJson.getJSONArray("ItemInfo");

                JSONObject currentJson = new JSONObject(current);
                JSONArray currentInfoArray = currentJson.getJSONArray("ItemInfo");

                for (int i = 0; i < newInfoArray.length(); i++) {
                    currentInfoArray.put(newInfoArray.getJSONObject(i));
                }

                newJson.put("ItemInfo", currentInfoArray);
                infoValues.put("currentString", newJson.toString());

                return currentInfoArray.length() > 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static String getCurrentString(JSONObject infoValues) {
        return infoValues.optString("currentString");
    }

    public static void putMemberId(Map<String, Object> send, int memberId) {
        send.put("MemberID", memberId);
    }

}
