/*
 * Puts a store activity type into a request map and reads a store reply into StoreSkuResult,
 * turning each Data element into a StoreSku when ResultCode is 1.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreSkuParser {

    public static final class StoreSku {
        public String skuId;
        public String name;
        public String itemId;
        public String itemName;
        public String luckyBagCount;
        public int value;
        public String description;
        public String fontColor;
        public boolean show;
    }

    public static final class StoreSkuResult {
        public int resultCode;
        public String resultMsg;
        public List<StoreSku> skus;
    }

    public static void putStoreActivityType(Map<String, Object> send, int type) {
        send.put("StoreActivityType", type);
    }

    public static final void parseStoreSkus(JSONObject json, StoreSkuResult out) throws JSONException {
        out.resultCode = json.getInt("ResultCode");
        out.resultMsg = json.getString("ResultMsg");

        // When parsing completes, skus is a new list, empty for any code other than 1.
        List<StoreSku> skuList = new ArrayList<>();

        if (out.resultCode == 1) {
            // Here Data is an array, and it is read only when the code is 1.
            JSONArray array = json.getJSONArray("Data");
            int len = array.length();

            for (int i = 0; i < len; i++) {
                JSONObject node = array.getJSONObject(i);
                StoreSku sku = new StoreSku();

                sku.skuId = node.getString("SkuId");
                sku.name = node.getString("Name");
                // ItemID, ItemName and LuckyBagCnt are optional and become empty strings when
                // missing; the other keys are required.
                sku.itemId = node.optString("ItemID");
                sku.itemName = node.optString("ItemName");
                sku.luckyBagCount = node.optString("LuckyBagCnt");
                sku.value = node.getInt("Value");
                sku.description = node.getString("Description");
                sku.fontColor = node.getString("FontColor");
                // IsShow must be a JSON boolean or its text form; a 0/1 number throws
                // JSONException.
                sku.show = node.getBoolean("IsShow");

                skuList.add(sku);
            }
        }

        out.skus = skuList;
    }
}
