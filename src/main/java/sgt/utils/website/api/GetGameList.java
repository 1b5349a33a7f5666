/*
 * Builds the PointType query parameter and parses a game-list reply into a GameListResult, which
 * can come in one of two shapes. If ResultCode is missing or equals -1, the games are read from
 * the flat arrays "1", "2" and "3" and merged into games1To1. In that case games1To100 is set to
 * an empty list. Any other code reads ResultMsg and the Data object, whose three required arrays
 * G1To1, G1To100 and G1To1_Black fill the three lists in that order. Each array entry becomes one
 * ResponseData; only entries from the Data shape carry SortNo.
 */
package sgt.utils.website.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGameList {
    /** 將查詢遊戲清單的必需參數放進 params */
    public static void putPointType(Map<String,Object> params, int pointType) {
        // Map.put replaces any PointType already present in params.
        params.put("PointType", pointType);
    }
    
    /** 從 JSONData 解析出所有要的資料。 */
    public static final void parseGameList(JSONObject json, GameListResult result) throws JSONException {
        // optInt yields -1 both when ResultCode is absent and when its value can't be read as a
        // number, so either case selects the flat format.
        result.resultCode = json.optInt("ResultCode", -1);
        if (result.resultCode == -1) {
            List<ResponseData> games = new ArrayList<ResponseData>();
            // Keys are visited in the order "1", "2", "3", and a missing key is skipped; for
            // example, arrays of 2 and 3 entries under "1" and "3" give a five-item list.
            for (int i = 0; i < gameTypeKeys.length; i++) {
                JSONArray array = json.optJSONArray(gameTypeKeys[i]);
                if (array == null)
                    continue;

                for (int j = 0; j < array.length(); j++) {
                    JSONObject o = array.getJSONObject(j);
                    ResponseData g = new ResponseData();
                    g.gameID = o.getInt("GameID");
                    g.groupID = o.getInt("GroupID");
                    g.gameFlag = o.getInt("GameStatus");
                    // In this format IsSlotGame is read as a raw int, while the Data format reads
                    // it as a boolean.
                    g.isSlotGame = o.getInt("IsSlotGame");
                    g.gameName = o.getString("GameName");
                    // Url is the only optional field and defaults to ""; any other missing field
                    // throws JSONException.
                    g.url = o.optString("Url", "");

                    // 此格式沒有 SortNo。
                    games.add(g);
                }
            }
            result.games1To1 = games;

            // This shape has no 1-to-100 games, so an empty list is set here; games1To1Black is
            // not assigned in this branch.
            result.games1To100 = new ArrayList<ResponseData>();

        } else {
            // A code other than -1 without ResultMsg or Data throws before any list is filled.
            result.resultMsg = json.getString("ResultMsg");
            JSONObject inner = json.getJSONObject("Data");
            {
                List<ResponseData> games = new ArrayList<ResponseData>();

                JSONArray array = inner.getJSONArray("G1To1");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    ResponseData g = new ResponseData();
                    g.gameID = o.getInt("GameID");
                    g.groupID = o.getInt("GroupID");
                    g.gameFlag = o.getInt("GameStatus");
                    // A boolean is mapped to a number, so true gives 1 and false gives 0.
                    g.isSlotGame = o.getBoolean("IsSlotGame") ? 1 : 0;
                    g.gameName = o.getString("GameName");
                    g.url = o.optString("Url", "");
                    g.sortNo = o.getInt("SortNo");

                    games.add(g);
                }
                result.games1To1 = games;
            }

            {
                List<ResponseData> games = new ArrayList<ResponseData>();
                JSONArray array = inner.getJSONArray("G1To100");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    ResponseData g = new ResponseData();
                    g.gameID = o.getInt("GameID");
                    g.groupID = o.getInt("GroupID");
                    g.gameFlag = o.getInt("GameStatus");
                    g.isSlotGame = o.getBoolean("IsSlotGame") ? 1 : 0;
                    g.gameName = o.getString("GameName");
                    g.url = o.optString("Url", "");
                    g.sortNo = o.getInt("SortNo");

                    games.add(g);
                }
                result.games1To100 = games;
            }

            {
                List<ResponseData> games = new ArrayList<ResponseData>();
                // If this array is missing, the exception leaves games1To1 and games1To100 already
                // filled on result.
                JSONArray array = inner.getJSONArray("G1To1_Black");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    ResponseData g = new ResponseData();
                    g.gameID = o.getInt("GameID");
                    g.groupID = o.getInt("GroupID");
                    g.gameFlag = o.getInt("GameStatus");
                    g.isSlotGame = o.getBoolean("IsSlotGame") ? 1 : 0;
                    g.gameName = o.getString("GameName");
                    g.url = o.optString("Url", "");
                    g.sortNo = o.getInt("SortNo");

                    games.add(g);
                }
                result.games1To1Black = games;
            }
        }
    }

    /**
     * Filled by parseGameList; resultMsg and games1To1Black are set only for the Data shape.
     */
    public static class GameListResult {
        public int resultCode;
        public String resultMsg;
        public List<ResponseData> games1To1;
        public List<ResponseData> games1To100;
        public List<ResponseData> games1To1Black;
    }

    public static class ResponseData {
        /** 遊戲編號 */
        public int gameID;
        /** 對應代碼 */
        public int groupID;
        /** 遊戲狀態 */
        public int gameFlag;
        /**
         * Either 1 or 0 for the Data shape; for the flat shape it holds whatever integer the reply
         * sent.
         */
        public int isSlotGame;
        /** 遊戲名稱 */
        public String gameName;
        public String url;
        /**
         * Stays 0 for entries parsed from the flat shape.
         */
        public int sortNo;
    }

    /**
     * Flat-format array keys, visited in this order.
     */
    private static String[] gameTypeKeys = { "1", "2", "3" };
}
