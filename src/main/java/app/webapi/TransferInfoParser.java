/*
 * Parses transfer settings from the required "Info" object and the optional "TargetList" array
 * into a TransferInfo. Info's four balance values, LockDate and Transfee are required. The counts,
 * level, description and no-fee count fall back to defaults. When TargetList is absent or not an
 * array, targets is an empty list rather than null. Each present entry becomes a TransferTarget,
 * and all five of its keys are required.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转账信息解析器
 * 提取转账配置信息和目标用户列表
 */
public class TransferInfoParser {

    /**
     * 转账目标用户信息
     */
    public static final class TransferTarget {
        public String name;          // 用户名称
        public int memberId;         // 用户ID
        public String avatarUrl;     // 头像URL
        public boolean online;       // 是否在线
        public String typeList;      // 类型列表
    }

    /**
     * 转账信息结果
     */
    public static final class TransferInfo {
        public double totalPoint;           // 总点数
        public double freePoint;            // 可用点数
        public double transferMax;          // 最大转账金额
        public double lockPoint;            // 锁定点数
        public String lockDate;             // 锁定日期
        /**
         * Keeps the spelling of the JSON key "Transfee".
         */
        public double transfee;             // 转账手续费
        public int transferCntLimit;        // 转账次数限制
        public int transferCnt;             // 已转账次数

        public int transLevel;              // 转账等级
        public String transDescription;     // 转账说明
        public List<TransferTarget> targets;   // 目标用户列表
        public int transferNofeeCnt;        // 免手续费转账次数
    }

    /**
     * 解析转账信息响应 JSON
     * 从 JSON 对象中提取 Info 字段和 TargetList 数组
     */
    public static final void parseTransferInfo(JSONObject json, TransferInfo result) throws JSONException {
        // 提取 Info 对象
        JSONObject info = json.getJSONObject("Info");

        result.totalPoint = info.getDouble("TotalPoint");
        result.freePoint = info.getDouble("FreePoint");
        result.transferMax = info.getDouble("TransferMax");
        result.lockPoint = info.getDouble("LockPoint");
        result.lockDate = info.getString("LockDate");
        result.transfee = info.getDouble("Transfee");
        // optInt without a default gives 0 when the key is missing, matching the explicit defaults
        // of 0 used below.
        result.transferCntLimit = info.optInt("TransferCntLimit");
        result.transferCnt = info.optInt("TransferCnt");

        result.transLevel = info.optInt("TransLevel", 0);
        // Empty string when TransDescription is missing.
        result.transDescription = info.optString("TransDescription", "");
        result.transferNofeeCnt = info.optInt("TransferNofeeCnt", 0);

        // 提取 TargetList 数组
        JSONArray targetArray = json.optJSONArray("TargetList");
        List<TransferTarget> targetList = new ArrayList<>();

        if (targetArray != null) {
            int length = targetArray.length();
            for (int i = 0; i < length; i++) {
                // Throws JSONException if an element is not an object, which discards the whole
                // parse.
                JSONObject targetObj = targetArray.getJSONObject(i);
                TransferTarget target = new TransferTarget();
                target.name = targetObj.getString("Name");
                target.memberId = targetObj.getInt("MemberId");
                target.avatarUrl = targetObj.getString("AvatarUrl");
                // Read from the key "IsOnline", which must hold a boolean-convertible value.
                target.online = targetObj.getBoolean("IsOnline");
                target.typeList = targetObj.getString("TypeList");
                targetList.add(target);
            }
        }
        // Always assigned, even when TargetList was absent.
        result.targets = targetList;
    }
}
