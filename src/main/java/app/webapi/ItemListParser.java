/*
 * Turns an item-list reply into an ItemListResult. The code and message come first, then one
 * ItemInfo is made per element of the required "Data" array, in order. ItemName, GP and APK are
 * required in every element and throw JSONException when absent. AppGallery is optional.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物品信息列表解析器
 * 解析物品信息列表响应数据
 */
public class ItemListParser {

    /**
     * 物品信息
     */
    public static final class ItemInfo {
        public String itemName;      // 物品名称
        public String gp;            // GP 字段
        public String apk;           // APK 字段
        /**
         * Empty string rather than null when AppGallery is absent, because it is read with
         * optString.
         */
        public String appGallery;    // AppGallery 字段（可选）
    }

    /**
     * 物品列表结果
     */
    public static final class ItemListResult {
        public int resultCode;               // 结果码
        public String resultMsg;             // 结果消息
        public List<ItemInfo>  items;      // 物品列表
    }

    /**
     * 解析物品列表响应 JSON
     * 从 JSON 对象中提取物品信息填充到 ItemListResult 对象
     */
    public static final void parseItemList(JSONObject json, ItemListResult result) throws JSONException {
        // 提取结果码和结果消息
        result.resultCode = json.getInt("ResultCode");
        result.resultMsg = json.getString("ResultMsg");

        // 提取 Data 数组
        JSONArray dataArray = json.getJSONArray("Data");
        int length = dataArray.length();
        // Filled locally and assigned only after the loop, so a failed element leaves result.items
        // as it was.
        List<ItemInfo>  items = new ArrayList<>();

        // 遍历每个物品对象，提取字段
        for (int i = 0; i < length; i++) {
            JSONObject itemObj = dataArray.getJSONObject(i);
            ItemInfo item = new ItemInfo();
            item.itemName = itemObj.getString("ItemName");
            item.gp = itemObj.getString("GP");
            item.apk = itemObj.getString("APK");
            item.appGallery = itemObj.optString("AppGallery");
            items.add(item);
        }
        result.items = items;
    }
}
