package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片 URL 解析器
 * 解析返回图片 URL 的响应数据
 */
public class ImageUrlParser {

    /**
     * 图片 URL 结果
     */
    public static final class ImageUrlResult {
        /**
         * There is no message field. Only ResultCode is required, and ImgUrl may be absent.
         */
        public int resultCode;      // 结果码
        public String imgUrl;       // 图片 URL
    }

    /**
     * 解析图片 URL 响应 JSON
     * 从 JSON 对象中提取结果码和图片 URL 字段
     */
    public static final void parseImageUrl(JSONObject json, ImageUrlResult result) throws JSONException {
        // 提取结果码
        result.resultCode = json.getInt("ResultCode");

        // 提取图片 URL（缺失时为空字符串）
        result.imgUrl = json.optString("ImgUrl");
    }
}
