/*
 * Appends VirtualTreasure.ItemTypeInfo objects built from a JSON array to a list the caller owns,
 * in array order.
 */
package app.webapi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.fdsapi.VirtualTreasure;

public class ItemTypeParser {

    /**
     * 解析 ItemType 陣列並加入列表
     */
    public static void parseItemTypes(JSONArray jsonArray, ArrayList<VirtualTreasure.ItemTypeInfo> list) {
        // A null array leaves the list unchanged.
        if (jsonArray == null) {
            return;
        }

        try {
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                list.add(new VirtualTreasure.ItemTypeInfo(
                        obj.getInt("ItemType"),
                        obj.getString("ItemTypeName"),
                        obj.getString("Directions"),
                        obj.getInt("GameID"),
                        obj.getInt("GroupID"),
                        obj.getString("Requirement")
                ));
            }
        } catch (JSONException e) {
            // The exception is printed and not rethrown, so elements before the bad one stay in
            // the list and the rest are skipped.
            e.printStackTrace();
        }
    }
}
