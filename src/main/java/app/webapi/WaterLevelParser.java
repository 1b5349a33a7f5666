package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 水位信息解析器
 * 包含各个水位的信息
 */
public class WaterLevelParser {

    /**
     * 水位信息
     */
    public static final class WaterLevel {
        public int resultCode;                  // 结果码
        public String resultMsg;                // 結果訊息
        public String fishKingEx1Level;         // FishKingEX1 的水位数值
        public String goldenJpLevel;            // GoldenJP 的水位数值
        public String holyShitJpGrandLevel;     // HolyShitJP 的水位数值
    }

    /**
     * 解析水位信息响应 JSON
     * 从 JSON 对象中提取水位信息填充到 WaterLevel 对象
     *
     * 水位欄位為: FishKingEX1_WaterLevel, GoldenJP_WaterLevel, HolyShitJP_GRAND_WaterLevel
     */
    public static final void parseWaterLevel(JSONObject json, WaterLevel result) throws JSONException {
        // 提取結果碼和結果訊息
        result.resultCode = json.getInt("ResultCode");
        result.resultMsg = json.getString("ResultMsg");

        // The levels are kept as strings, so any numeric use must parse them. All three keys are
        // required, and a missing one throws after the earlier fields are set.
        result.fishKingEx1Level = json.getString("FishKingEX1_WaterLevel");

        result.goldenJpLevel = json.getString("GoldenJP_WaterLevel");

        result.holyShitJpGrandLevel = json.getString("HolyShitJP_GRAND_WaterLevel");
    }
}
