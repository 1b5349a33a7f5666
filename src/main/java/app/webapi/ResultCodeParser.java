package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统一的结果码和结果消息解析器
 * 解析简单响应的结果码和结果消息字段
 */
public class ResultCodeParser {

    /**
     * 基本响应结果
     */
    public static final class BasicResult {
        public int resultCode;      // 结果码
        public String resultMsg;    // 结果消息
    }

    /**
     * 解析基本响应 JSON
     * 从 JSON 对象中提取 ResultCode 和 ResultMsg 字段
     */
    public static final void parseResult(JSONObject json, BasicResult result) throws JSONException {
        // 提取结果码和结果消息
        result.resultCode = json.getInt("ResultCode");
        // Both keys are required. If ResultMsg alone is missing, resultCode has already been
        // changed when the exception is thrown.
        result.resultMsg = json.getString("ResultMsg");
    }
}
