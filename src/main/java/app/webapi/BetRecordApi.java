/*
 * Builds the query parameters for a paged bet-record request and parses the paged response.
 * putBetQuery writes the filter values into a map the caller owns. parseBetRecordPage reads
 * TotalRecord and each entry of the List array into a BetRecordPage.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BetRecordApi {
    /**
     * Entries already in the map under these keys are overwritten; game_GroupID is sent under
     * GroupId and realName under GameName.
     */
    static public void putBetQuery(Map<String, Object> map, int page, int pageSize, String start, String end, int gameId, int game_GroupID, String realName) {
        map.put("PageIndex", page);
        map.put("PageSize", pageSize);
        map.put("StartDate", start);
        map.put("EndDate", end);
        map.put("GameId", gameId);
        map.put("GroupId", game_GroupID);
        map.put("GameName", realName);
    }

    static public final class BetRecordPage {
        /**
         * Taken as given from TotalRecord, not computed from the size of records.
         */
        public int totalRecord;
        public List<BetRecord> records;
    }

    static public final class BetRecord {
        public int rowNo;
        public String gameName;
        public String createDate;
        public double bet;
        public double win;
        public double winLose;
    }

    /**
     * totalRecord is set first, so a JSONException from any entry leaves page with the new total
     * but its previous records list, because records is only assigned after the loop completes.
     */
    static public final void parseBetRecordPage(JSONObject json, BetRecordPage page) throws JSONException {
        page.totalRecord = json.getInt("TotalRecord");
        JSONArray array = json.getJSONArray("List");
        // A fresh list is built and assigned at the end, so a caller never sees a half-filled list
        // on page.
        List<BetRecord> records = new ArrayList<>();
        int length = array.length();
        for (int i = 0; i < length; i++) {
            JSONObject obj = array.getJSONObject(i);
            BetRecord dao = new BetRecord();
            dao.rowNo = obj.getInt("RowNo");
            dao.gameName = obj.getString("GameName");
            dao.createDate = obj.getString("CreateDate");
            dao.bet = obj.getDouble("Bet");
            dao.win = obj.getDouble("Win");
            dao.winLose = obj.getDouble("WinLose");
            records.add(dao);
        }
        page.records = records;
    }
}
