/*
 * Reads a key-value list reply. The message and the Data array are parsed only when the result
 * code is 1.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyValueApi {
    public static final void parseKeyValueList(
            JSONObject json,
            KeyValueResult out
    ) throws JSONException {
        // A missing or non-numeric ResultCode becomes -1 instead of throwing, which then fails the
        // check below.
        out.resultCode = json.optInt("ResultCode", -1);
        // For any other code, such as 0 or -1, resultMsg and items are left untouched, so a
        // freshly made result keeps them null.
        if (out.resultCode == 1) {
            out.resultMsg = json.getString("ResultMsg");
            List<KeyValueItem> list = new ArrayList<>();
            JSONArray array = json.getJSONArray("Data");
            int count = array.length();
            for (int i = 0; i < count; i++) {
                JSONObject item = array.getJSONObject(i);
                KeyValueItem pair = new KeyValueItem();
                pair.keyName = item.getString("KeyName");
                pair.keyValue = item.getInt("KeyValue");
                list.add(pair);
            }
            out.items = list;
        }
    }

    public static class KeyValueItem {
        public String keyName;
        public int keyValue;
    }

    public static class KeyValueResult {
        public int resultCode;
        public String resultMsg;
        public List<KeyValueItem> items;
    }
}
