/*
 * Adds the PointType parameter for a JP info query, and turns a JSON array of GameID/Data objects
 * into ResponseData items in array order.
 */
package sgt.utils.website.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetJpInfo {
    /** 將查詢 JP 資訊的必需參數放進 params */
    public static void putPointType(Map<String,Object> params, int pointType) {
        params.put("PointType", pointType);
    }
    
    /** 從 JSONData 解析出所有要的資料。 */
    public static final List<ResponseData> parseJpInfo(JSONArray array) throws JSONException {
        // An empty array gives an empty list; if any entry lacks GameID or Data, the whole call
        // throws and the partial list is discarded.
        List<ResponseData> r = new ArrayList<ResponseData>();
            int count = array.length();
            for (int i = 0; i < count; i++) {
                JSONObject object = array.getJSONObject(i);
                
                ResponseData data = new ResponseData();
                data.gameID = object.getInt("GameID");
                data.data = object.getString("Data");
                r.add(data);
            }
        return r;
    }
    
    public static final class ResponseData {
        /** 遊戲編號 */
        public int gameID;
        public String data;
    }

}
