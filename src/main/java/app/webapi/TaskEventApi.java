/*
 * Builds an event request and parses its task list reply. Each element of TaskListTop5 becomes a
 * TaskItem, with its nested ChannelList turned into ChannelName objects. The first end time and
 * the event page address are read last, from the top level. A missing required key throws partway,
 * so out keeps only what was set before the failure.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskEventApi {
    public static void putEventId(
            Map<String, Object> body,
            String eventId
    ) {
        body.put("EventID", eventId);
        // Every body built here also carries the same fixed domain value beside the event id.
        body.put("domain", "WebAPIDomain");
    }

    public static final void parseTaskList(
            JSONObject json,
            TaskListResult out
    ) throws JSONException {
        // No ResultMsg is read from this reply, so TaskListResult has no message field.
        out.resultCode = json.getInt("ResultCode");

        JSONArray tasks = json.getJSONArray("TaskListTop5");
        List<TaskItem> taskList = new ArrayList<>();
        int count = tasks.length();
        for (int i = 0; i < count; i++) {
            JSONObject data = tasks.getJSONObject(i);
            TaskItem task = new TaskItem();

            // ChannelList is required on each task, though it may be empty, which gives an empty
            // channelList.
            JSONArray channels = data.getJSONArray("ChannelList");
            List<ChannelName> channelList = new ArrayList<>();
            int channelCount = channels.length();
            for (int j = 0; j < channelCount; j++) {
                JSONObject channel = channels.getJSONObject(j);
                ChannelName name = new ChannelName();
                name.channelName = channel.getString("ChannelName");
                channelList.add(name);
            }
            task.channelList = channelList;
            // DiffGoalDesc is the only optional task key; when absent it becomes an empty string.
            task.diffGoalDesc = data.optString("DiffGoalDesc");
            task.giftType = data.getInt("GiftType");
            // GoalPoint and TotalAmount stay as text, while ItemValue and GroupID are ints and
            // Percent is a double.
            task.goalPoint = data.getString("GoalPoint");
            task.itemPicUrl = data.getString("ItemPicUrl");
            task.itemValue = data.getInt("ItemValue");
            task.percent = data.getDouble("Percent");
            task.prizeDesc = data.getString("PrizeDesc");
            task.storedType = data.getString("StoredType");
            task.totalAmount = data.getString("TotalAmount");
            task.taskGoalPointDesc = data.getString("TaskGoalPointDesc");
            task.maxItemPicUrl = data.getString("MaxItemPicUrl");
            task.groupId = data.getInt("GroupID");

            taskList.add(task);
        }
        out.tasks = taskList;
        // These are read only after every task has parsed, so a bad task leaves them at their
        // previous values.
        out.tsFirstEndTime = json.getLong("ts_FirstEndTime");
        out.eventPageUrl = json.getString("EventPageURL");
    }

    public static class ChannelName {
        public String channelName;
    }

    public static class TaskItem {
        public List<ChannelName> channelList;
        public String diffGoalDesc;
        public int giftType;
        public String goalPoint;
        public String itemPicUrl;
        public int itemValue;
        public double percent;
        public String prizeDesc;
        public String storedType;
        public String totalAmount;
        public String taskGoalPointDesc;
        public String maxItemPicUrl;
        public int groupId;
    }

    public static final class TaskListResult {
        public int resultCode;
        public List<TaskItem> tasks;
        public long tsFirstEndTime;
        public String eventPageUrl;
    }
}
