/*
 * Maps each object of an ItemType JSON array to an ItemType with its six fields, keeping array
 * order.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemTypeListParser {

    public static class ItemType {
        public int itemType;
        public String itemTypeName;
        public String directions;
        public int gameId;
        public int groupId;
        public String requirement;
    }

    /**
     * 解析 ItemType 陣列並回傳清單
     */
    public static final List<ItemType> parseItemTypes(JSONArray array) throws JSONException {
        List<ItemType> list = new ArrayList<>();

        // A null array yields an empty list rather than null.
        if (array == null) {
            return list;
        }

        int len = array.length();
        for (int i = 0; i < len; i++) {
            // Every field is required; one missing field in any element throws JSONException and
            // no list is returned, unlike ItemTypeParser, which keeps the elements already added.
            JSONObject obj = array.getJSONObject(i);

            ItemType item = new ItemType();
            item.directions = obj.getString("Directions");
            item.gameId = obj.getInt("GameID");
            item.groupId = obj.getInt("GroupID");
            item.itemType = obj.getInt("ItemType");
            item.itemTypeName = obj.getString("ItemTypeName");
            item.requirement = obj.getString("Requirement");

            list.add(item);
        }

        return list;
    }
}
