package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商店信息解析器
 * 解析商店消息和宣传图片信息
 */
public class StoreInfoParser {

    /**
     * 商店信息
     */
    public static final class StoreInfo {
        public int resultCode;           // 结果码
        public String resultMsg;         // 结果消息
        public String storeMsg;          // 商店消息
        public String storePic;          // 商店宣传图片
        public String luckyBagIntroUrl;  // 福袋介绍链接 (可选)
        public String storeUrl;          // 商店链接 (可选)
    }

    /**
     * 解析商店信息响应 JSON
     * 从 JSON 对象中提取商店信息填充到 StoreInfo 对象
     */
    public static final void parseStoreInfo(JSONObject json, StoreInfo result) throws JSONException {
        // 提取结果码
        result.resultCode = json.getInt("ResultCode");
        // ResultMsg is not read here, so resultMsg keeps whatever value the caller left in it.
        result.storeMsg = json.getString("StoreMsg");
        result.storePic = json.getString("StorePic");

        // 提取可选字段 (缺失时为空字符串)
        result.luckyBagIntroUrl = json.optString("LuckyBagIntroUrl");
        // Both optional links become an empty string when absent, never null.
        result.storeUrl = json.optString("StoreUrl");
    }
}
