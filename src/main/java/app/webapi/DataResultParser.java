/*
 * Parses a response whose Data object holds one flagged item, and wraps that item in a
 * single-element list on DataResult.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DataResultParser {

    static public class DataResult {
        public int resultCode;
        public String resultMsg;
        public List<DataItem> items;
    }

    static public class DataItem {
        public String flag;
        public String title;
    }

    static public final void parseDataResult(JSONObject json, DataResult result) throws JSONException {
        result.resultCode = json.getInt("ResultCode");
        result.resultMsg = json.getString("ResultMsg");
        JSONObject objData = json.getJSONObject("Data");

        DataItem dataItem = new DataItem();
        // Flag is required and throws if absent, while optString gives an empty string when Title
        // is missing.
        dataItem.flag = objData.getString("Flag");
        dataItem.title = objData.optString("Title");

        List<DataItem> dataItems = new ArrayList<>();
        dataItems.add(dataItem);
        result.items = dataItems;
    }
}
