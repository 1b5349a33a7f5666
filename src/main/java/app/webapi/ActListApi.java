/*
 * Fills paging fields for an activity-list request and turns the JSON reply into an ActListResult.
 * Callers put PageIndex and PageSize into the request map with putPaging. parseActList then copies
 * the result code, message and total, and converts each Data element into an ActItem holding
 * dates, levels, an image link and a ValueItem reference.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.model.EventUrls;
import sgt.utils.website.model.ValueItem;

public class ActListApi {
    /**
     * Writes PageIndex and PageSize, replacing any values the map already held under those keys.
     */
    public static void putPaging(Map<String, Object> data, int pageIndex, int pageSize) {
        data.put("PageIndex", pageIndex);
        data.put("PageSize", pageSize);
    }

    public static final class ActListResult {
        public int resultCode;
        public String resultMessage;
        public List<ActItem> items;
        public int totalRecords;
    }

    public static class ActItem {
        public String actName;
        public String imageUrl;
        public String startDate;
        public String endDate;
        public String createDate;
        public ValueItem act;
        public int vipLevel;
        public int memberLevel;
    }

    /**
     * Throws JSONException when ResultCode, ResultMessage, Data or any required per-item key is
     * absent, so no partial result is returned; a missing TotalRecords becomes 0.
     */
    public static final ActListResult parseActList(JSONObject responseObj) throws JSONException {
        ActListResult result = new ActListResult();
        result.resultCode = responseObj.getInt("ResultCode");
        result.resultMessage = responseObj.getString("ResultMessage");
        JSONArray array = responseObj.getJSONArray("Data");
        result.totalRecords = responseObj.optInt("TotalRecords");
        List<ActItem> items = new ArrayList<>();
        int count = array.length();
        for (int i = 0; i < count; i++) {
            JSONObject item = array.getJSONObject(i);
            ActItem ai = new ActItem();
            // The image link is the upload base, then the picture name, then ".png"; for example
            // ActPic "a1" gives uploadUrl followed by "a1.png".
            ai.imageUrl = EventUrls.uploadUrl + item.getString("ActPic") + ".png";
            ai.actName = item.optString("ActName");
            ai.createDate = item.getString("CreateDate");
            ai.startDate = item.getString("StartDate");
            ai.endDate = item.getString("EndDate");
            ai.vipLevel = item.getInt("VIP_Level");
            ai.memberLevel = item.getInt("MemberLevel");
            ValueItem value = new ValueItem();
            value.actId = item.getString("ActID");
            value.slotIndex = item.optInt("TypeGroupID", 0);
            ai.act = value;
            items.add(ai);
        }
        result.items = items;
        return result;
    }
}
