/*
 * Converts between a JSON array of {"EndDate": number, "RowID": string} objects and a list of Row
 * values; toJson writes the same keys that parseRows reads.
 */
package sgt.o8app.main;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RowJsonCodec {
    public static final class Row {
        public long endDate;
        public String rowId;
    }

    public static List<Row> parseRows(String jsonText) {
        List<Row> rows = new ArrayList<>();

        // Null or empty text gives an empty list; malformed JSON or a bad element is printed, and
        // the rows read before it are returned.
        if (jsonText != null && jsonText.length() > 0) {
            try {
                JSONArray array = new JSONArray(jsonText);

                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    Row row = new Row();
                    row.endDate = object.getLong("EndDate");
                    row.rowId = object.getString("RowID");
                    rows.add(row);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rows;
    }

    public static String toJson(List<Row> rows) {
        JSONArray array = new JSONArray();

        // Each row becomes one object, in list order.
        for (Row row : rows) {
            JSONObject object = new JSONObject();

            try {
                object.put("EndDate", row.endDate);
                object.put("RowID", row.rowId);
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array.toString();
    }
}
