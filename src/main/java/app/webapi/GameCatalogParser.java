/*
 * Reads a game catalog from the lowercase top-level "games" array and turns each entry into a
 * GameCatalogItem, in array order. Eleven fields per entry are required and read with strict
 * getters. DetailGameList, ParentGameId and VIP_Level are optional and get defaults when absent.
 * Any missing required key throws JSONException, and no list is returned.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏目录解析器
 * 处理游戏目录列表和配置信息
 */
public class GameCatalogParser {

    /**
     * 游戏目录项目
     */
    public static class GameCatalogItem {
        public int gameId;              // 游戏ID
        public int iconType;            // 图标类型
        public String iconImgUrl;       // 图标图片URL
        public String version;          // 版本号
        public boolean isLottie;        // LOTTIE标志
        public String webTitle;         // 网页标题
        public int gameDirection;       // 游戏方向
        public int gameOpenType;        // 游戏打开方式
        public int gameFilter;          // 游戏筛选
        public int limitMissionIcon;    // 限制任务图标
        public String androidLimitIconPosition;  // Android限制图标位置
        /**
         * Kept as the raw JSONArray and not converted into items; null when the key is missing.
         */
        public JSONArray detailGameList; // 详细游戏列表 (可选)
        /**
         * Empty string when ParentGameId is missing, because it is read with optString, so callers
         * should test for emptiness.
         */
        public String parentGameId;     // 父游戏ID (可选)
        public int vipLevel;            // VIP等级
    }

    /**
     * 解析游戏目录响应 JSON
     * 从 JSON 对象中提取游戏列表填充到 GameCatalogItem 列表
     *
     * 注意：
     * 1. 外层字段名为小写: games
     * 2. 游戏对象内的字段为大写: Gameid, IconType, IconImgUrl, WebTitle 等
     */
    public static final List<GameCatalogItem> parseGameCatalog(JSONObject json) throws JSONException {
        // 外层字段名为小写: games
        JSONArray gamesArray = json.getJSONArray("games");
        List<GameCatalogItem> result = new ArrayList<GameCatalogItem>();

        // length() is evaluated on every pass, but the array is never modified inside the loop.
        for (int i = 0; i < gamesArray.length(); i++) {
            JSONObject gameObj = gamesArray.getJSONObject(i);
            GameCatalogItem item = new GameCatalogItem();

            // 游戏对象内的字段为大写
            item.gameId = gameObj.getInt("Gameid");

            item.iconType = gameObj.getInt("IconType");

            item.iconImgUrl = gameObj.getString("IconImgUrl");

            item.version = gameObj.getString("Version");

            // Read with getBoolean, so the entry must carry a boolean-convertible value; a missing
            // key throws.
            item.isLottie = gameObj.getBoolean("IsLOTTIE");

            item.webTitle = gameObj.getString("WebTitle");

            item.gameDirection = gameObj.getInt("GameDirection");

            item.gameOpenType = gameObj.getInt("GameOpenType");

            item.gameFilter = gameObj.getInt("GameFilter");

            item.limitMissionIcon = gameObj.getInt("LimitMissionIcon");

            item.androidLimitIconPosition = gameObj.getString("AndroidLimitIconPosition");

            // 字段缺失时为 null
            item.detailGameList = gameObj.optJSONArray("DetailGameList");

            item.parentGameId = gameObj.optString("ParentGameId");

            // 0 when VIP_Level is absent.
            item.vipLevel = gameObj.optInt("VIP_Level", 0);

            result.add(item);
        }

        return result;
    }
}
