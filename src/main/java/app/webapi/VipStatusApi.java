/*
 * Reads a VIP status reply whose values sit at the top level beside ResultCode, with no Data
 * wrapper.
 */
package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

public class VipStatusApi {
    public static final void parseVipStatus(
            JSONObject json,
            VipStatusResult out
    ) throws JSONException {
        out.resultCode = json.getInt("ResultCode");
        out.resultMsg = json.getString("ResultMsg");
        // IsShow is kept as an int, not a boolean, so callers compare it with a number.
        out.show = json.getInt("IsShow");
        out.vipValue = json.getInt("VIP_Value");
        out.vipLevelName = json.getString("VIP_LevelName");
    }

    public static final class VipStatusResult {
        public int resultCode;
        public String resultMsg;
        public int show;
        public int vipValue;
        public String vipLevelName;
    }
}
