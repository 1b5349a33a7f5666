/*
 * Parses one JSON page into TotalRecord and a list of records, keeping the server's order. A
 * missing required field, or a value of the wrong type, makes parse throw JSONException, and no
 * partial result is returned.
 */
package model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of table-game point records: TotalRecord and List, as the other paged record replies.
 */
public class TableGameRecordResponse {

    public static final class TableGameRecord {
        public int index;
        public String category;
        public String description;
        public double amount;
        public String remark;
    }

    public int totalRecord;
    public List<TableGameRecord> records;

    /**
     * RowNo, Category, Description and Amount are required; a missing Remark becomes "".
     */
    public static TableGameRecordResponse parse(JSONObject json) throws JSONException {
        TableGameRecordResponse result = new TableGameRecordResponse();
        // totalRecord is the server's count, while records holds only the rows of this page, so
        // the two sizes can differ.
        result.totalRecord = json.getInt("TotalRecord");
        JSONArray array = json.getJSONArray("List");
        List<TableGameRecord> records = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            TableGameRecord record = new TableGameRecord();
            record.index = item.getInt("RowNo");
            record.category = item.getString("Category");
            record.description = item.getString("Description");
            // org.json's getDouble also accepts a number sent as a string, such as "12.5", and
            // coerces it.
            record.amount = item.getDouble("Amount");
            record.remark = item.optString("Remark");
            records.add(record);
        }
        result.records = records;
        return result;
    }
}
