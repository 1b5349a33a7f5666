/*
 * Fills a request map for paged game records filtered by dates, game, game type and point type. It
 * then parses the reply's TotalRecord and List into GameRecordItem objects on a caller-supplied
 * GameRecordResult.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameRecordApi {
    /**
     * Keys are written exactly as spelled, with GameId next to GameTypeID, so renaming any of them
     * changes the request.
     */
    public static void putGameRecordParams(Map<String, Object> data, int pageIndex, int pageSize, String startDate, String endDate, int gameId, int gameTypeId, int pointType) {
        data.put("PageIndex", pageIndex);
        data.put("PageSize", pageSize);
        data.put("StartDate", startDate);
        data.put("EndDate", endDate);
        data.put("GameId", gameId);
        data.put("GameTypeID", gameTypeId);
        data.put("PointType", pointType);
    }

    public static final class GameRecordItem {
        public int rowNo;
        public String gameName;
        public int gameId;
    }

    public static final class GameRecordResult {
        public int totalRecord;
        public List<GameRecordItem> items;
    }

    public static final void parseGameRecords(JSONObject responseData, GameRecordResult result) throws JSONException {
        // TotalRecord is read first, so a reply missing it throws before any row is parsed.
        result.totalRecord = responseData.getInt("TotalRecord");
        JSONArray array = responseData.getJSONArray("List");
        List<GameRecordItem> items = new ArrayList<>();
        int count = array.length();
        for (int i = 0; i < count; i++) {
            JSONObject item = array.getJSONObject(i);
            GameRecordItem gr = new GameRecordItem();
            gr.rowNo = item.getInt("RowNo");
            gr.gameName = item.getString("GameName");
            // A row without GameID gets -1 instead of the usual optInt default of 0.
            gr.gameId = item.optInt("GameID", -1);
            items.add(gr);
        }
        result.items = items;
    }
}
