/*
 * Parses a reply's result code, message and a Data list of named items, each with three link
 * strings, into ItemLink objects on a caller-supplied ItemLinkResult.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemLinkApi {
    public static final class ItemLink {
        public String itemName;
        public String gp;
        public String apk;
        public String appGallery;
    }

    public static final class ItemLinkResult {
        public int resultCode;
        public String resultMsg;
        public List<ItemLink> items;
    }

    /**
     * Every field is required: a missing ResultCode, ResultMsg or Data, or any missing ItemName,
     * GP, APK or AppGallery, throws JSONException, and items keeps its previous value.
     */
    public static final void parseItemLinks(JSONObject responseData, ItemLinkResult result) throws JSONException {
        result.resultCode = responseData.getInt("ResultCode");
        result.resultMsg = responseData.getString("ResultMsg");
        JSONArray array = responseData.getJSONArray("Data");
        int count = array.length();
        // An empty Data array gives an empty list, never null.
        List<ItemLink> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            JSONObject item = array.getJSONObject(i);
            ItemLink il = new ItemLink();
            il.itemName = item.getString("ItemName");
            il.gp = item.getString("GP");
            il.apk = item.getString("APK");
            il.appGallery = item.getString("AppGallery");
            items.add(il);
        }
        result.items = items;
    }
}
