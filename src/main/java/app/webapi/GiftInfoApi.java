/*
 * Sends a list of activity references as GiftInfoList and parses a gift-info reply that holds two
 * arrays. putGiftInfoList turns each ValueItem's actId and slotIndex into an ActId/TypeGroupID
 * object. parseGiftInfo reads Data into AccountInfo gifts and Data2 into TableInfo records, both
 * stored on the caller's GiftInfoResult.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.AccountInfo;
import sgt.utils.website.model.TableInfo;
import sgt.utils.website.model.ValueItem;

public class GiftInfoApi {
    /**
     * The JSON array keeps the input list's order, and an empty list sends an empty array.
     */
    public static void putGiftInfoList(Map<String, Object> data, List<ValueItem> items) {
        final JSONArray Data = new JSONArray();

        int count = items.size();
        for (int i = 0; i < count; i++) {
            JSONObject item = new JSONObject();
            try {
                item.put("ActId", items.get(i).actId);
                item.put("TypeGroupID", items.get(i).slotIndex);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Data.put(item);
        }
        data.put("GiftInfoList", Data);
    }

    public static final class GiftInfoResult {
        public int resultCode;
        public String resultMsg;
        public List<AccountInfo> gifts;
        public List<TableInfo> records;
    }

    public static final void parseGiftInfo(JSONObject responseData, GiftInfoResult result) throws JSONException {
        result.resultCode = responseData.getInt("ResultCode");
        result.resultMsg = responseData.getString("ResultMsg");
        JSONArray array = responseData.getJSONArray("Data");
        List<AccountInfo> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            AccountInfo ai = new AccountInfo();
            // The image link is the WebsiteFacade value fetched with argument 2, followed by the
            // ImageUrl text.
            ai.imageUrl = WebsiteFacade.getInstance().getValue(2) + item.getString("ImageUrl");
            ai.title = item.getString("Title");
            ai.itemName = item.getString("ItemName");
            ai.description = item.getString("Description");
            ai.type = item.getInt("GiftType");
            // IsCard is kept as raw text in flag.
            ai.flag = item.getString("IsCard");
            items.add(ai);
        }
        result.gifts = items;
        // Data2 is also required; if it is missing, gifts has already been set while records keeps
        // its previous value.
        array = responseData.getJSONArray("Data2");
        List<TableInfo> records = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            TableInfo ti = new TableInfo();
            ti.itemId = item.getInt("ItemID");
            ti.createDate = item.getString("CreateDate");
            ti.titleReplaceParam = item.optString("TitleReplaceParam");
            ti.descReplaceParam = item.optString("DescReplaceParam");
            records.add(ti);
        }
        result.records = records;
    }
}
