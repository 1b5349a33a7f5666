package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址参数解析器
 * 处理地址提交的请求参数和响应数据
 */
public class AddressParamsParser {

    /**
     * 提交结果
     */
    public static final class SubmitResult {
        public int resultCode;                   // 结果码
        public String resultMsg;                 // 结果消息
    }

    /**
     * 添加地址参数到请求参数映射
     *
     * @param params 请求参数映射
     * @param actId 动作ID
     * @param type 类型
     * @param zoneId 区域ID
     * @param address 地址信息
     * @param realName 真实姓名
     * @param phone 电话号码
     * @param email 电子邮件
     */
    public static void putAddressParams(Map<String, Object> params, long actId, int type, String zoneId,
                                         String address, String realName, String phone, String email) {
        // This writes all seven keys and overwrites any earlier values under them.
        params.put("ActId", actId);
        params.put("Type", type);
        // The key is spelled ZoneId here, while the city list reads ZoneID.
        params.put("ZoneId", zoneId);
        params.put("Address", address);
        params.put("RealName", realName);
        params.put("Phone", phone);
        params.put("Email", email);
    }

    /**
     * 解析提交结果响应 JSON
     */
    public static final void parseSubmitResult(JSONObject json, SubmitResult result) throws JSONException {
        // Both keys are required. A missing ResultMsg throws after resultCode has already been
        // set.
        result.resultCode = json.getInt("ResultCode");
        result.resultMsg = json.getString("ResultMsg");
    }
}
