package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Action 参数解析器
 * 处理只需要 ActId 和 Type 参数的请求及其响应
 */
public class ActParamsParser {

    /**
     * 添加 Action 参数到请求参数映射
     * 构建请求表单数据所需的参数映射
     *
     * @param params 请求参数映射
     * @param actId 行動 ID
     * @param type 行動類型
     */
    public static void putActParams(Map<String, Object> params, long actId, int type) {
        // ActId is a long, so the map holds a boxed Long, not an Integer.
        params.put("ActId", actId);
        // The address request writes the same ActId and Type keys.
        params.put("Type", type);
    }

    /**
     * Action 响应结果
     */
    public static final class ActResult {
        public int resultCode;      // 结果码
        public String resultMsg;    // 结果消息
    }

    /**
     * 解析 Action 响应 JSON
     * 从 JSON 对象中提取 ResultCode 和 ResultMsg 字段
     */
    public static final void parseActResult(JSONObject json, ActResult result) throws JSONException {
        // 提取结果碼
        result.resultCode = json.getInt("ResultCode");

        // 提取結果訊息
        result.resultMsg = json.getString("ResultMsg");
    }
}
