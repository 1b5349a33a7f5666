/*
 * Builds the parameters for a paged record query and parses the paged response into a RecordPage
 * of row numbers and game names.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordListApi {
    /**
     * Uses the same keys as putBetQuery in BetRecordApi, with parentId sent as GroupId and
     * gameName as GameName.
     */
    static public void putRecordQuery(Map<String, Object> map, int page, int pageSize, String start, String end, int gameId,  int parentId, String gameName) {
        map.put("PageIndex", page);
        map.put("PageSize", pageSize);
        map.put("StartDate", start);
        map.put("EndDate", end);
        map.put("GameId", gameId);
        map.put("GroupId", parentId);
        map.put("GameName", gameName);
    }

    static public final class RecordPage {
        public int totalRecord;
        public List<Record> records;
    }

    static public final class Record {
        public int rowNo;
        public String gameName;
    }

    /**
     * totalRecord is set before the list is read, so a JSONException from any entry leaves page
     * with the new total but its old records.
     */
    static public final void parseRecordPage(JSONObject json, RecordPage page) throws JSONException {
        page.totalRecord = json.getInt("TotalRecord");
        JSONArray array = json.getJSONArray("List");
        List<Record> records = new ArrayList<>();
        int length = array.length();
        for (int i = 0; i < length; i++) {
            JSONObject obj = array.getJSONObject(i);
            Record dao = new Record();
            dao.rowNo = obj.getInt("RowNo");
            dao.gameName = obj.getString("GameName");
            records.add(dao);
        }
        page.records = records;
    }
}
