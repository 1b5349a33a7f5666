/*
 * Turns an ad-list response into an AdListResult. The status code and message are read first, then
 * each element of the required "Data" array becomes one AdItem, appended in array order. Every
 * AdItem field except adType is read with a strict getter, so one entry missing any of those keys
 * throws JSONException and stops the whole parse. At that point resultCode and resultMsg are
 * already written but result.ads is not.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告列表解析器
 * 解析响应中的广告列表
 */
public class AdListParser {

    /**
     * 广告信息
     */
    public static final class AdItem {
        /**
         * RowID arrives as a JSON integer and is stored as its decimal text, e.g. 42 becomes "42".
         */
        public String rowId;         // RowID
        public String title;         // 广告标题
        /**
         * Falls back to 1 when AdType is absent, because it is read with optInt and a default of
         * 1.
         */
        public int adType;           // 广告类型
        public String body;          // 广告内容
        public String picturePath;   // 图片路径
        public String url;           // 广告链接
        public String startDate;     // 开始日期
        /**
         * Read as a long with getLong, while startDate is kept as text, so the two dates have
         * different forms.
         */
        public long endDate;         // 结束日期
    }

    /**
     * 广告列表结果
     */
    public static final class AdListResult {
        public int resultCode;             // 结果码
        public String resultMsg;           // 结果消息
        public List<AdItem> ads;           // 广告列表
    }

    /**
     * 解析广告列表响应 JSON
     * 从 JSON 对象中提取广告列表填充到 AdListResult 对象
     */
    public static final void parseAdList(JSONObject json, AdListResult result) throws JSONException {
        // 提取结果码和结果消息
        result.resultCode = json.getInt("ResultCode");
        result.resultMsg = json.getString("ResultMsg");

        // 提取 Data 数组
        JSONArray dataArray = json.getJSONArray("Data");
        int length = dataArray.length();
        // Built locally and assigned to result.ads only after the loop, so a failure partway
        // through never leaves a half-filled list on the result.
        List<AdItem> adList = new ArrayList<AdItem>();

        // 遍历每个广告对象，提取字段
        for (int i = 0; i < length; i++) {
            JSONObject adObj = dataArray.getJSONObject(i);
            AdItem ad = new AdItem();
            ad.rowId = String.valueOf(adObj.getInt("RowID"));
            ad.title = adObj.getString("Title");
            ad.adType = adObj.optInt("AdType", 1);
            ad.body = adObj.getString("Body");
            ad.picturePath = adObj.getString("PicturePath");
            ad.url = adObj.getString("Url");
            ad.startDate = adObj.getString("StartDate");
            ad.endDate = adObj.getLong("EndDate");
            adList.add(ad);
        }
        result.ads = adList;
    }
}
