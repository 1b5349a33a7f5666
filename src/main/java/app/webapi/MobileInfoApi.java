/*
 * Attaches a device info object to a request body and reads a reply whose Data is a list of
 * integer ids.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileInfoApi {
    public static void putMobileInfo(
            Map<String, Object> body,
            JSONObject mobileInfo
    ) {
        body.put("MobileInfo", mobileInfo);
    }

    public static final void parseIdListResult(
            JSONObject json,
            IdListResult out
    ) throws JSONException {
        out.resultCode = json.getInt("ResultCode");
        out.resultMsg = json.getString("ResultMsg");

        // optJSONArray returns null when Data is missing or not an array, which leads to an empty
        // ids list rather than an exception.
        JSONArray ids = json.optJSONArray("Data");
        List<Integer> idList = new ArrayList<>();
        if (ids != null && ids.length() > 0) {
            for (int i = 0; i < ids.length(); i++) {
                // Each element must be readable as an int; the first one that is not throws before
                // ids is assigned.
                idList.add(ids.getInt(i));
            }
        }
        out.ids = idList;
    }

    public static final class IdListResult {
        public int resultCode;
        public String resultMsg;
        public List<Integer> ids;
    }
}
