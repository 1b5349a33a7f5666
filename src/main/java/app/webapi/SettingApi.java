/*
 * Sends a single on or off switch and parses the code and message of the reply.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 開關設定請求與回應解析
 * <p>
 * 回應欄位：ResultCode, ResultMsg
 */
public class SettingApi {

    public static final class SettingResult {
        public int resultCode;
        public String resultMsg;
    }

    public static void putSettingParams(Map<String, Object> map, boolean isSetOpen) {
        // The flag is put as a Boolean, not converted to 1 or 0.
        map.put("IsSetOpen", isSetOpen);
    }

    public static final void parseSetting(JSONObject response, SettingResult result) throws JSONException {
        result.resultCode = response.getInt("ResultCode");
        result.resultMsg = response.getString("ResultMsg");
    }

}
