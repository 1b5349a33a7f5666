/*
 * Turns a JSON array of item objects into Item instances, one per element and in array order.
 * Every field except the image URL is copied as it is, while infoImageUrl gets a prefix taken from
 * WebsiteFacade.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;

public class ItemParser {
    static public final class Item {
        public int itemId;
        public String itemName;
        public int typeGroupId;
        public String description;
        public String externalUrl;
        public String infoDescription;
        public String infoImageUrl;
        public String extraTitle;
        public String extraDescription;
    }

    static public final List<Item> parseItems(JSONArray array) throws JSONException {
        List<Item> items = new ArrayList<>();
        // Every field is required, so a missing key or a non-integer ID throws JSONException and
        // discards all items parsed so far, because the list is only returned at the end.
        int length = array.length();
        for (int i = 0; i < length; i++) {
            JSONObject obj = array.getJSONObject(i);
            Item item = new Item();
            item.itemId = obj.getInt("ItemID");
            item.itemName = obj.getString("ItemName");
            item.typeGroupId = obj.getInt("TypeGroupID");
            item.description = obj.getString("Description");
            item.externalUrl = obj.getString("ExternalUrl");
            item.infoDescription = obj.getString("InfoDescription");
            // The prefix and the path are joined with no separator, so any slash between them must
            // come from one of the two parts.
            item.infoImageUrl = WebsiteFacade.getInstance().getValue(2) + obj.getString("InfoImageUrl");
            item.extraTitle = obj.getString("ExtraTitle");
            item.extraDescription = obj.getString("ExtraDescription");
            items.add(item);
        }
        return items;
    }
}
