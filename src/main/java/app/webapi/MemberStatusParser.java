package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员状态信息解析器
 * 包含会员的消息状态、认证状态、存储限制等信息
 */
public class MemberStatusParser {

    /**
     * 会员状态信息
     */
    public static final class MemberStatus {
        public int resultCode;              // 结果码
        public String resultMsg;            // 结果消息
        public int msgYn;                   // 消息标志 (MsgYN)
        public int isVerified;              // 认证状态 (缺失时为 2)
        public int alreadyStore;            // 已存储金额
        public String limitStore;           // 存储限制
        public String unLockDay;            // 解锁日期 (保留原始字串格式)
    }

    /**
     * 解析会员状态信息响应 JSON
     * 从 JSON 对象中提取会员状态信息填充到 MemberStatus 对象
     */
    public static final void parseMemberStatus(JSONObject json, MemberStatus result) throws JSONException {
        // 提取结果码和结果消息
        result.resultCode = json.getInt("ResultCode");
        result.resultMsg = json.getString("ResultMsg");

        // 提取会员状态字段
        result.msgYn = json.getInt("MsgYN");

        // IsVerified 字段：使用 optInt 提供默认值 2，确保解析不会失败
        result.isVerified = json.optInt("IsVerified", 2);

        // AlreadyStore must be an int, while LimitStore is kept as a string.
        result.alreadyStore = json.getInt("AlreadyStore");
        result.limitStore = json.getString("LimitStore");
        // UnLockDay is copied as-is with no date parsing. All keys except IsVerified are required,
        // and a missing one throws after the earlier fields are set.
        result.unLockDay = json.getString("UnLockDay");
    }
}
