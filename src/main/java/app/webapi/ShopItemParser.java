/*
 * Parses the item list response into ShopItem objects, one per Data element in array order. Each
 * relative Android image path is turned into a full URL.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;

/**
 * 道具清單回應解析
 * <p>
 * 回應格式：{ ResultCode, ResultMsg, Data: [ {ItemName, Cnt, ImagePath_Android, EndDate}, ... ] }
 */
public class ShopItemParser {

    public static class ShopItem {
        public String itemName;
        public int count;
        public String imageUrl;
        public String endDate;
    }

    public static final class ShopItemResult {
        public int resultCode;
        public String resultMsg;
        public List<ShopItem> items;
    }

    public static final void parseShopItems(JSONObject response, ShopItemResult result) throws JSONException {
        result.resultCode = response.getInt("ResultCode");
        result.resultMsg = response.getString("ResultMsg");

        // All four keys of each element are required. One missing key throws JSONException and
        // leaves result.items unchanged.
        JSONArray a = response.getJSONArray("Data");
        int c = a.length();
        List<ShopItem> items = new ArrayList<>();

        for(int i=0; i < c; i++) {
            JSONObject o = a.getJSONObject(i);
            ShopItem item = new ShopItem();
            item.itemName = o.getString("ItemName");
            // The count comes from the response key Cnt.
            item.count = o.getInt("Cnt");
            // The path is appended to the string WebsiteFacade returns for getValue(2), the same
            // prefix that type-1 cards in CardListApi use.
            item.imageUrl = WebsiteFacade.getInstance().getValue(2) + o.getString("ImagePath_Android");
            item.endDate = o.getString("EndDate");
            items.add(item);
        }

        result.items = items;
    }

}
