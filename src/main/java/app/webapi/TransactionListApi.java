/*
 * Parses a transaction history reply. The code and message are always read, and Data is walked
 * only when the code is 1.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionListApi {
    public static final void parseTransactionList(
            JSONObject json,
            TransactionListResult out
    ) throws JSONException {
        out.resultCode = json.getInt("ResultCode");
        out.resultMsg = json.getString("ResultMsg");

        List<TransactionItem> list = new ArrayList<>();
        // Any other code skips Data entirely, so a failed reply without Data does not throw and
        // items ends up as an empty list, not null.
        if (out.resultCode == 1) {
            JSONArray array = json.getJSONArray("Data");
            int count = array.length();
            for (int i = 0; i < count; i++) {
                JSONObject item = array.getJSONObject(i);
                TransactionItem tx = new TransactionItem();
                tx.rowNo = item.getInt("RowNo");
                tx.productTypeName = item.getString("ProductTypeName");
                // FinalPoints is read as a double, so 50 becomes 50.0, while both dates stay as
                // raw text.
                tx.finalPoints = item.getDouble("FinalPoints");
                tx.createDate = item.getString("CreateDate");
                tx.lockDate = item.getString("LockDate");
                list.add(tx);
            }
        }
        out.items = list;
    }

    public static final class TransactionItem {
        public int rowNo;
        public String productTypeName;
        public double finalPoints;
        public String createDate;
        public String lockDate;
    }

    public static final class TransactionListResult {
        public int resultCode;
        public String resultMsg;
        public List<TransactionItem> items;
    }
}
