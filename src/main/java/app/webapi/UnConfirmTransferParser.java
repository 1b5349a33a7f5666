/*
 * Turns a JSON array of Jid and TransferCount pairs into TransferRecord objects, one per element.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnConfirmTransferParser {
	public static final class TransferRecord
	{
		public String jid;
		public int transferCount;
	}

	/**
	 * Records keep server order. A missing Jid or TransferCount throws and the partial list is
	 * lost. An empty array gives an empty list.
	 */
	public static List<TransferRecord> parseTransfers(final JSONArray array) throws JSONException
	{
		List<TransferRecord> records = new ArrayList<TransferRecord>();
		for (int i = 0, len = array.length(); i < len; ++i)
		{
			// An element that is not an object throws, just as a missing key does.
			JSONObject recordObj = array.getJSONObject(i);
			TransferRecord record = new TransferRecord();

			record.jid = recordObj.getString("Jid");
			// TransferCount must be numeric; getInt also accepts a quoted number such as "3".
			record.transferCount = recordObj.getInt("TransferCount");

			records.add(record);
		}

		return records;
	}
}
