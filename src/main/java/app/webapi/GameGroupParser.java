/*
 * Parses a game-group reply. The code and message come first, then each object in the required
 * "Data" array becomes a GameGroupItem of three integers. Unlike FriendListParser and
 * GroupListParser, Data is read whatever resultCode is. A failure reply without Data therefore
 * throws JSONException after resultCode and resultMsg are already written.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏分组解析器
 * 处理游戏分组信息列表
 */
public class GameGroupParser {

    /**
     * 游戏分组信息
     */
    public static class GameGroupItem {
        public int gameId;           // 游戏ID
        public int groupId;          // 分组ID
        public int gameStatus;       // 游戏状态
    }

    /**
     * 游戏分组结果
     */
    public static class GameGroupResult {
        public int resultCode;                   // 结果码
        public String resultMsg;                 // 结果消息
        public List<GameGroupItem> groups;    // 游戏分组列表
    }

    /**
     * 解析游戏分组响应 JSON
     * 从 JSON 对象中提取游戏分组信息填充到 GameGroupResult 对象
     */
    public static final void parseGameGroups(JSONObject json, GameGroupResult result) throws JSONException {
        // 提取結果碼和結果訊息
        result.resultCode = json.getInt("ResultCode");
        result.resultMsg = json.getString("ResultMsg");

        // 提取 Data 陣列
        JSONArray dataArray = json.getJSONArray("Data");
        int length = dataArray.length();
        // Assigned to result.groups only after every entry has parsed, so a bad entry leaves
        // groups untouched.
        List<GameGroupItem> groupList = new ArrayList<GameGroupItem>();

        for (int i = 0; i < length; i++) {
            JSONObject groupObj = dataArray.getJSONObject(i);
            GameGroupItem item = new GameGroupItem();
            item.gameId = groupObj.getInt("GameID");
            item.groupId = groupObj.getInt("GroupID");
            item.gameStatus = groupObj.getInt("GameStatus");
            groupList.add(item);
        }
        result.groups = groupList;
    }
}
