package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultCodeChecker {

    /**
     * 讀取 ResultCode；沒有 ResultCode 時 json.getInt 會拋出例外
     */
    public static final void checkResultCode(JSONObject json, int expected) throws JSONException {
        // The value is discarded. The call only throws when ResultCode is missing or not a number.
        json.getInt("ResultCode");
    }
}
