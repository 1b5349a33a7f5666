package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据字符串解析器
 * 解析响应中 Data 字段的字符串值
 */
public class DataStringParser {

    /**
     * Data类型字符串结果
     */
    public static final class StringDataResult {
        public int resultCode;      // 结果码
        public String resultMsg;    // 结果消息
        public String data;         // 数据字段
    }

    /**
     * 解析字符串数据响应 JSON
     * 从 JSON 对象中提取 ResultCode、ResultMsg 和 Data 字段
     */
    public static final void parseStringData(JSONObject json, StringDataResult result) throws JSONException {
        // 提取结果码和结果消息
        result.resultCode = json.getInt("ResultCode");
        result.resultMsg = json.getString("ResultMsg");
        // Data is required even on failure codes. A missing Data throws after resultCode and
        // resultMsg have already been set.
        result.data = json.getString("Data");
    }
}
