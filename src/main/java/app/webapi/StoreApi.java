/*
 * Builds the store activity request and parses its reply, which takes one of two forms chosen by
 * ResultCode. Code 2 carries only an advertising picture URL, and code 1 carries a list of items.
 * For any other code only the code and message are set, and adPictureUrl and items keep their
 * previous values.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商店活動請求與回應解析
 * <p>
 * 兩種回應模式：
 * - ResultCode=2 時用 ADPictureUrl
 * - ResultCode=1 時用 Data: [ {PriceValues, FeedBackValues, TotalPoint, LimmitStoreCount, PhaseID, SkuId}, ... ]
 */
public class StoreApi {

    public static final class StoreItem {
        public int priceValues;
        public int feedBackValues;
        public int totalPoint;
        public int limitStoreCount;
        public int phaseId;
        public String skuId;
    }

    public static final class StoreResult {
        public int resultCode;
        public String resultMsg;
        public String adPictureUrl;
        public List<StoreItem> items;
    }

    public static void putStoreActivityParams(Map<String, Object> map, int storeActivityType) {
        map.put("StoreActivityType", storeActivityType);
    }

    public static void parseStore(JSONObject response, StoreResult result) throws JSONException {
        result.resultCode = response.getInt("ResultCode");
        result.resultMsg = response.getString("ResultMsg");
        // ResultCode is read again for each check and gives the same value as result.resultCode.
        // Because the checks come after the message is read, a missing ResultMsg throws before
        // either branch runs.
        if(response.getInt("ResultCode") == 2) {
            result.adPictureUrl = response.getString("ADPictureUrl");
        }
        else if(response.getInt("ResultCode") == 1) {
            JSONArray a = response.getJSONArray("Data");
            int c = a.length();
            List<StoreItem> items = new ArrayList<>();
            for(int i=0; i<c; i++) {
                JSONObject o = a.getJSONObject(i);
                StoreItem item = new StoreItem();
                // PriceValues and TotalPoint are read as doubles and cast to int, which drops any
                // fraction toward zero; for example, 149.99 becomes 149.
                item.priceValues = (int)o.getDouble("PriceValues");
                item.feedBackValues = o.getInt("FeedBackValues");
                item.totalPoint = (int)o.getDouble("TotalPoint");
                // The response key is spelled LimmitStoreCount.
                item.limitStoreCount = o.getInt("LimmitStoreCount");
                item.phaseId = o.getInt("PhaseID");
                item.skuId = o.getString("SkuId");
                items.add(item);
            }
            // Set only after every element parses, so a missing key leaves result.items unchanged.
            result.items = items;
        }
    }

}
