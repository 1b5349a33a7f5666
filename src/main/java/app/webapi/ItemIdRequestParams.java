package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物品 ID 请求参数辅助类
 * 用于构建需要提交单个 ItemID 参数的请求
 */
public class ItemIdRequestParams {

    /**
     * 添加物品 ID 参数到请求参数映射
     *
     * @param params 参数映射
     * @param itemId 物品 ID
     */
    public static void putItemId(Map<String, Object> params, int itemId) {
        // This overwrites any earlier ItemID in the map. The value is stored as a boxed Integer,
        // not as text.
        params.put("ItemID", itemId);
    }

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
        // This fills this class's own nested BasicResult. It is a separate type from the
        // BasicResult classes in other parsers.
        result.resultMsg = json.getString("ResultMsg");
    }
}
