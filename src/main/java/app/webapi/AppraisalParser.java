/*
 * Fills an AppraisalResult from a reply, reading the Data fields only when ResultCode is 1.
 */
package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

public class AppraisalParser {

    public static final class AppraisalResult {
        public int resultCode;
        public String resultMsg;
        public String createDate;
        public int appraisal;
        public int level;
        public double points;
    }

    /**
     * 解析評價結果
     */
    public static final void parseAppraisalResult(JSONObject obj, AppraisalResult outResult) throws JSONException {
        outResult.resultCode = obj.getInt("ResultCode");
        outResult.resultMsg = obj.getString("ResultMsg");

        // On any other code the Data fields are not written, so a reused result keeps its earlier
        // values; when the code is 1, Data and all four fields are required.
        if (outResult.resultCode == 1) {
            JSONObject data = obj.getJSONObject("Data");
            outResult.createDate = data.getString("CreateDate");
            outResult.appraisal = data.getInt("Appraisal");
            outResult.level = data.getInt("Level");
            outResult.points = data.getDouble("Points");
        }
    }
}
