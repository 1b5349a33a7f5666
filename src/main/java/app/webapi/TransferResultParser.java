package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转账结果解析器
 * 包含转账操作的结果信息
 */
public class TransferResultParser {

    /**
     * 转账结果
     */
    public static final class TransferResult {
        public int transferNo;       // 转账记录号
        public boolean success;      // 是否成功
        public String message;       // 结果消息
    }

    /**
     * 添加转账参数到请求参数映射
     *
     * @param params 参数映射
     * @param transferNo 转账记录号
     * @param yn 确认标志
     * @param nickname 接收方暱稱
     * @param transferPoints 转账点数数量
     */
    public static void putTransferParams(Map<String, Object> params, int transferNo, int yn,
                                          String nickname, double transferPoints) {
        params.put("TransferNo", transferNo);
        // YN is an int flag that is passed through unchanged.
        params.put("YN", yn);
        params.put("Nickname", nickname);
        // This is sent under the ChangePoints key, the same key the change-points request uses.
        params.put("ChangePoints", transferPoints);
    }

    /**
     * 解析转账结果 JSON
     * 从 JSON 对象中提取转账信息填充到 TransferResult 对象
     */
    public static final void parseTransferResult(JSONObject json, TransferResult result) throws JSONException {
        result.transferNo = json.getInt("TransferNo");
        // IsSuccess must be a JSON boolean or the text true/false. A number such as 1 throws.
        result.success = json.getBoolean("IsSuccess");
        result.message = json.getString("Message");
    }
}
