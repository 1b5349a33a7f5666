/*
 * Parses a response whose Data string carries a flag field, setting success only when that flag is
 * "1".
 */
package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

public class BooleanResultParser {
    static public class BooleanResult {
        public int resultCode;
        public String resultMsg;
        public boolean success;
    }

    static public final void parseBooleanResult(JSONObject json, BooleanResult result) throws JSONException {
        result.resultCode = json.getInt("ResultCode");
        result.resultMsg = json.getString("ResultMsg");
        String data = json.getString("Data");
        // Data holds fields separated by "#@$"; the second one is the flag
        String[] temp = data.split("#@\\$");
        String flag = "0";
        if (temp.length > 1) {
            flag = temp[1];
        }
        if (flag.equals("1")) {
            result.success = true;
        } else {
            result.success = false;
        }
    }
}
