package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点数转账操作解析器
 * 处理向其他用户进行点数转账
 */
public class ChangePointsParser {

    /**
     * 添加点数转账的请求参数
     *
     * @param params 请求参数映射
     * @param changePoints 转账点数数量
     * @param nickNameReceive 接收用户的昵称
     */
    public static void putChangePointsParams(Map<String, Object> params, double changePoints, String nickNameReceive) {
        // The points are a double and may carry a fraction. The map holds a boxed Double.
        params.put("ChangePoints", changePoints);
        params.put("NickNameReceive", nickNameReceive);
    }

    /**
     * 转账结果
     */
    public static final class ResultMessageResult {
        public int resultCode;                     // 結果碼
        public String resultMessage;               // 結果訊息
    }

    /**
     * 解析结果消息响应 JSON
     * 从 JSON 对象中提取 ResultCode 和 ResultMessage 字段
     *
     * @param json JSONObject 响应对象
     * @param result ResultMessageResult 结果容器对象
     * @throws JSONException JSON 解析异常
     */
    public static final void parseResultMessage(JSONObject json, ResultMessageResult result) throws JSONException {
        // 提取結果碼和訊息
        result.resultCode = json.getInt("ResultCode");
        // This response uses the key ResultMessage, not ResultMsg, so the basic result parsers
        // cannot read it.
        result.resultMessage = json.getString("ResultMessage");
    }
}
