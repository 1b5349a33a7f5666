/*
 * Reads a transfer-eligibility reply into a TransferStatus. All seven keys are required, and any
 * absent one throws JSONException. Unlike most parsers here, the code key is "Result", and
 * IsCanTransfer is an integer flag turned into a boolean.
 */
package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转账状态检查和配额解析器
 */
public class TransferStatusParser {

    /**
     * 转账状态检查结果
     */
    public static final class TransferStatus {
        public int result;                          // 转账结果/错误码
        public String resultMsg;                    // 结果消息
        public boolean canTransfer;                 // 是否可以转账
        public int freezeAmount;                    // 冻结金额
        public int lastBetAmount;                   // 最后一次下注额
        public int limitStore;                      // 存储上限配额
        public int limLastPoint;                    // LimLastPoint 点数限制
    }

    /**
     * 解析转账账户信息响应 JSON
     */
    public static void parseTransferStatus(JSONObject json, TransferStatus result) throws JSONException {
        result.result = json.getInt("Result");
        result.resultMsg = json.getString("ResultMsg");
        // Only exactly 1 gives true; 0, 2 or -1 all give false.
        result.canTransfer = json.getInt("IsCanTransfer") == 1;
        // Read as a double and then cast, which drops the fraction toward zero: 12.9 becomes 12
        // and -3.7 becomes -3.
        result.freezeAmount = (int) json.getDouble("FreezeAmount");
        // The key starts with a lowercase "l", unlike the other keys; the same truncating cast
        // applies.
        result.lastBetAmount = (int) json.getDouble("lastBetAmount");
        result.limitStore = json.getInt("LimitStore");
        result.limLastPoint = json.getInt("LimLastPoint");
    }
}
