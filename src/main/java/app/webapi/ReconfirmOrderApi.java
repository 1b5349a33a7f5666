/*
 * Packs signed purchase records into a JSON array for a reconfirmation request and parses the
 * reply's list of unconfirmed orders by SKU. A non-success reply yields an empty list; code 999 is
 * also reported through AppLogger with the current member id.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLogger;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class ReconfirmOrderApi {
	public static final class PurchaseOrder
	{
		public String signedData;
		public String signature;
	}

	public static class OrderItem
	{
		public String skuId;
		public boolean oldSuccessOrder;
	}

	public static void fillPurchaseList(Map<String, Object> params, List<PurchaseOrder> orders)
	{
		JSONArray orderArray = new JSONArray();

		// If a JSONException stops the loop, the orders added before it stay in the array and
		// PurchaseList is still put into the map.
		try {
			for (PurchaseOrder order : orders)
			{
				JSONObject orderObj = new JSONObject();
				orderObj.put("SingedData", order.signedData);
				orderObj.put("Signature", order.signature);
				orderArray.put(orderObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("PurchaseList", orderArray);
	}

	public static final List<OrderItem> parseUnconfirmedOrders(final JSONObject json) throws JSONException
	{
		List<OrderItem> orders = new ArrayList<OrderItem>();
		// Check lock situation
		if (json.getInt("ResultCode") == 1)
		{
			JSONArray dataArray = json.getJSONArray("Data");

			for (int i = 0, len = dataArray.length(); i < len; ++i)
			{
				JSONObject obj = dataArray.getJSONObject(i);
				OrderItem item = new OrderItem();
				item.skuId = obj.getString("SkuId");
				item.oldSuccessOrder = obj.getBoolean("IsOldSuccessOrder");

				orders.add(item);
			}
		}
		else if (json.getInt("ResultCode") == 999)
		{
			// Only the log is produced here; the returned list stays empty, so callers cannot tell
			// 999 from other failures by the list alone.
			AppLogger.debugAndSend("ReconfirmOrder Api Lock", "MemberId: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId));
		}

		return orders;
	}
}
