/*
 * Supplies paging fields for a gift-record request and parses the paged reply into GiftRecordItem
 * objects, along with TotalRecord, on a caller-supplied GiftRecordResult.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftRecordApi {
    /**
     * Uses the same two paging keys as ActListApi.putPaging and replaces any existing entries for
     * them.
     */
    public static void putPaging(Map<String, Object> data, int pageIndex, int pageSize) {
        data.put("PageIndex", pageIndex);
        data.put("PageSize", pageSize);
    }

    public static final class GiftRecordItem {
        public String createDate;

        public String actName;

        public String giftName;

        public long buttonStatus;

        /**
         * IsSend is stored as the raw string, not converted to a boolean.
         */
        public String isSend;

        public long actId;

        public int type;

        public double changePoints;

        public String alertMsg;

        public String endDate;

        public String imageUrl;
    }

    public static final class GiftRecordResult {
        public int totalRecord;
        public List<GiftRecordItem> items;
    }

    /**
     * Each row requires CreateDate, ActName, GiftName, ButtonStatus, IsSend, EndDate and ImageUrl;
     * a missing one throws JSONException, and no items are stored.
     */
    public static final void parseGiftRecords(JSONObject responseData, GiftRecordResult result) throws JSONException {
        result.totalRecord = responseData.getInt("TotalRecord");
        JSONArray array = responseData.getJSONArray("List");
        List<GiftRecordItem> items = new ArrayList<>();
        int count = array.length();
        for (int i = 0; i < count; i++) {
            JSONObject item = array.getJSONObject(i);
            GiftRecordItem gr = new GiftRecordItem();
            gr.createDate = item.getString("CreateDate");
            gr.actName = item.getString("ActName");
            gr.giftName = item.getString("GiftName");
            gr.buttonStatus = item.getLong("ButtonStatus");
            gr.isSend = item.getString("IsSend");
            // Optional values fall back to defaults: ActId and Type become 0, ChangePoints becomes
            // NaN, and AlertMsg becomes an empty string.
            gr.actId = item.optLong("ActId");
            gr.type = item.optInt("Type");
            gr.changePoints = item.optDouble("ChangePoints");
            gr.alertMsg = item.optString("AlertMsg", "");
            gr.endDate = item.getString("EndDate");
            gr.imageUrl = item.getString("ImageUrl");
            items.add(gr);
        }
        result.items = items;
    }
}
