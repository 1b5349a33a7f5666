package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简单响应解析器
 * 处理只有 ResultCode 和 ResultMsg 字段的响应
 */
public class SimpleResponseParser {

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
        result.resultMsg = json.getString("ResultMsg");
    }
}
