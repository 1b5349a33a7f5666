package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载图片参数解析器
 * 处理加载图片信息的请求参数和响应
 */
public class LoadingPictureParser {

    /**
     * 添加加载图片参数的请求参数
     * 构建请求表单数据所需的参数映射
     *
     * @param params 请求参数映射
     * @param gameId 游戏ID
     * @param groupId 群组ID
     */
    public static void putGameIds(Map<String, Object> params, int gameId, int groupId) {
        // This overwrites any GameID and GroupID entries already in the map.
        params.put("GameID", gameId);
        params.put("GroupID", groupId);
    }

    /**
     * 加载图片信息
     */
    public static final class LoadingPicture {
        /**
         * There is no message field. Only ResultCode and the Data object are read.
         */
        public int resultCode;                  // 结果码
        public int rowId;                       // 行ID
        public String url;                      // 图片URL
        public String endDate;                  // 有效期结束时间
        public int loadingGameId;               // 加载游戏ID
        public int loadingGameGroupId;          // 加载群组ID
        public String loadingPicturePath;       // 图片路径
    }

    /**
     * 解析加载图片信息响应 JSON
     * 从 Data 对象中提取图片信息填充到 LoadingPicture 对象
     */
    public static final void parseLoadingPicture(JSONObject json, LoadingPicture result) throws JSONException {
        // 提取結果碼
        result.resultCode = json.getInt("ResultCode");

        // 提取 Data 對象
        JSONObject data = json.getJSONObject("Data");
        if (data != null) {

            // The fields are filled in order. A missing key leaves the earlier fields set and the
            // later ones unchanged.
            result.rowId = data.getInt("RowID");

            // The key is URL in upper case, unlike the Url key in the ad list.
            result.url = data.getString("URL");

            result.endDate = data.getString("EndDate");

            result.loadingGameId = data.getInt("LoadingGameID");

            result.loadingGameGroupId = data.getInt("LoadingGameGroupID");

            result.loadingPicturePath = data.getString("LoadingPicturePath");
        }
    }
}
