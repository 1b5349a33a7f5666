/*
 * Turns a reply's Data array into SleepTask entries, one per element in array order; no result
 * code is checked first.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SleepTaskListApi {
	public static class SleepTask
	{
		public int type;
		public int startTime;
		public String content;
		public int sustainSeconds;
	}
	
	public static final List<SleepTask> parseTasks(final JSONObject json) throws JSONException
	{
		JSONArray array = json.getJSONArray("Data");
		List<SleepTask> tasks = new ArrayList<SleepTask>();

		for (int i = 0, len = array.length(); i < len; ++i)
		{
			JSONObject obj = array.getJSONObject(i);

			SleepTask task = new SleepTask();
			// Reply keys map to differently named fields: SID goes into startTime and SleepSeconds
			// into sustainSeconds; all four keys are required.
			task.type = obj.getInt("TypeID");
			task.startTime = obj.getInt("SID");
			task.content = obj.getString("Content");
			task.sustainSeconds = obj.getInt("SleepSeconds");

			tasks.add(task);
		}

		return tasks;
	}
}
