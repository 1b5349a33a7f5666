package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基本响应解析器
 * 解析响应中的 ResultCode 和 ResultMsg
 */
public class BasicResultParser {

    /**
     * 基本响应结果
     */
    public static final class BasicResult {
        public int resultCode;      // 结果码
        public String resultMsg;    // 结果消息
    }

    /**
     * 解析基本响应 JSON
     * 从 JSON 对象中提取 ResultCode 和 ResultMsg 字段填充到 BasicResult 对象
     */
    public static final void parseResult(JSONObject json, BasicResult result) throws JSONException {
        // 提取结果码和结果消息
        result.resultCode = json.getInt("ResultCode");
        // Both keys are required. If only ResultMsg is missing, JSONException is thrown after
        // resultCode has already been overwritten.
        result.resultMsg = json.getString("ResultMsg");
    }
}
