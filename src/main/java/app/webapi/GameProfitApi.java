/*
 * Prepares the query for paged game profit records and parses the reply. putProfitParams fills in
 * paging, the date range, the game id and the point type. parseProfitRecords reads TotalRecord and
 * the List array into ProfitRecord objects stored on the caller's ProfitResult.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameProfitApi {
    /**
     * personalOrVirtual is sent under the key PointType, and the date strings pass through exactly
     * as given.
     */
    public static void putProfitParams(Map<String, Object> data, int pageIndex, int pageSize, String startDate, String endDate, int gameId, int personalOrVirtual) {
        data.put("PageIndex", pageIndex);
        data.put("PageSize", pageSize);
        data.put("StartDate", startDate);
        data.put("EndDate", endDate);
        data.put("GameId", gameId);
        data.put("PointType", personalOrVirtual);
    }

    public static final class ProfitRecord {
        public int rowNo;
        public String gameName;
        public String createDate;
        public double bet;
        public double winLose;
        public double currentPoints;
        public String roundCode;
        public String videoPath;
        public boolean isReal;
    }

    public static final class ProfitResult {
        public int totalRecord;
        public List<ProfitRecord> items;
    }

    /**
     * TotalRecord, List, and each row's RowNo, GameName, CreateDate, Bet and WinLose are required;
     * a missing one throws, and items keeps its previous value.
     */
    public static final void parseProfitRecords(JSONObject responseData, ProfitResult result) throws JSONException {
        result.totalRecord = responseData.getInt("TotalRecord");
        JSONArray array = responseData.getJSONArray("List");
        List<ProfitRecord> items = new ArrayList<>();
        int count = array.length();
        for (int i = 0; i < count; i++) {
            JSONObject item = array.getJSONObject(i);
            ProfitRecord p = new ProfitRecord();
            p.rowNo = item.getInt("RowNo");
            p.gameName = item.getString("GameName");
            p.createDate = item.getString("CreateDate");
            p.bet = item.getDouble("Bet");
            p.winLose = item.getDouble("WinLose");
            // Optional fields fall back to defaults: CurrentPoints becomes NaN, and RoundCode and
            // VideoPath become empty strings.
            p.currentPoints = item.optDouble("CurrentPoints");
            p.roundCode = item.optString("RoundCode");
            p.videoPath = item.optString("VideoPath");
            // Any nonzero IsReal, such as 1 or 2, counts as true; an absent IsReal reads as 0 and
            // so gives false.
            p.isReal = item.optInt("IsReal") != 0;
            items.add(p);
        }
        result.items = items;
    }
}
