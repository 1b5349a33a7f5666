/*
 * Builds query parameters for a paged list of transfer records and parses the reply into
 * TransferItem objects. putQueryParams sets the ended filter, the query type and paging.
 * parseTransfers reads TotalRecord and each List element onto a caller-supplied
 * TransferListResult.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferListApi {
    public static class TransferItem {
        public int transferNo;
        public boolean isSender;
        public String createDate;
        public String sendName;
        public String receiveName;
        public double points;
        public String status;
        public int transType;
    }

    public static final class TransferListResult {
        public int totalRecord;
        public List<TransferItem> items;
    }

    /**
     * isEnded is sent as a boolean value under IsEnded, not as 0 or 1.
     */
    public static void putQueryParams(Map<String, Object> data, boolean isEnded, int queryType, int pageIndex, int pageSize) {
        data.put("IsEnded", isEnded);
        data.put("QueryType", queryType);
        data.put("PageIndex", pageIndex);
        data.put("PageSize", pageSize);
    }

    /**
     * All eight row fields are required. getBoolean accepts a boolean or the strings "true" and
     * "false", and throws for anything else.
     */
    public static final void parseTransfers(JSONObject responseObj, TransferListResult result) throws JSONException {
        result.totalRecord = responseObj.getInt("TotalRecord");
        JSONArray array = responseObj.getJSONArray("List");
        int count = array.length();
        List<TransferItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            JSONObject item = array.getJSONObject(i);
            TransferItem transaction = new TransferItem();
            transaction.transferNo = item.getInt("TransferNo");
            transaction.isSender = item.getBoolean("IsSender");
            transaction.createDate = item.getString("CreateDate");
            transaction.sendName = item.getString("SendName");
            transaction.receiveName = item.getString("ReceiveName");
            // Points is read as a double, so fractional amounts survive; for example, 12.5 stays
            // 12.5.
            transaction.points = item.getDouble("Points");
            // Status is kept as text and TransType as an int; neither is interpreted here.
            transaction.status = item.getString("Status");
            transaction.transType = item.getInt("TransType");
            items.add(transaction);
        }
        result.items = items;
    }
}
