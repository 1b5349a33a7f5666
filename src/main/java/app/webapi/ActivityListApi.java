/*
 * Reads an activity list reply, including its total record count, into AccountInfo entries,
 * rewriting each picture name into a full address chosen by the activity type. Header fields are
 * copied first, then every Data element becomes one entry in result.activities, in array order.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.AccountInfo;
import sgt.utils.website.model.EventUrls;

public class ActivityListApi {
	public static final class ActivityListResult
	{
		public int totalRecords;
		public int resultCode;
		public String resultMessage;
		/**
		 * Boxed, but set from getBoolean, so it is non-null after a successful parse.
		 */
		public Boolean hasRed;
		public List<AccountInfo> activities;
	}

	public static final void parseResponse(final JSONObject json, ActivityListResult result) throws JSONException
	{
		result.totalRecords = json.getInt("TotalRecords");
		result.resultCode = json.getInt("ResultCode");
		result.resultMessage = json.getString("ResultMessage");
		result.hasRed = json.getBoolean("HasRed");

		JSONArray array = json.getJSONArray("Data");

		List<AccountInfo> activities = new ArrayList<AccountInfo>();
		for (int i = 0, len = array.length(); i < len; ++i)
		{
			JSONObject obj = array.getJSONObject(i);
			AccountInfo account = new AccountInfo();

			account.actName = obj.getString("ActName");
			account.createDate = obj.getString("CreateDate");
			account.actType = obj.getInt("ActType");
			// Kept as the raw name unless the type is 1, 2 or 3; for example type 1 with ActPic
			// "abc" becomes uploadUrl + "abc.png", while type 2 or 3 appends "abc" to getValue(2)
			// with no extension.
			account.actPic = obj.getString("ActPic");

			// The picture's base URL depends on the activity type
			if (account.actType == 1)
				account.actPic = EventUrls.uploadUrl + obj.getString("ActPic") + ".png";
			else if (account.actType == 2 || account.actType == 3)
				account.actPic = WebsiteFacade.getInstance().getValue(2) + obj.getString("ActPic");

			activities.add(account);
		}

		result.activities =activities;
	}
}
