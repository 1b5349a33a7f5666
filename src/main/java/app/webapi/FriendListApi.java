/*
 * Builds request bodies carrying a status id and turns a friend array into GameDetail entries, one
 * per element in array order. Each element must carry every key read with a get call; only
 * Appraisal is optional. CreateDate becomes epoch milliseconds through one formatter made per
 * call, so no formatter is shared between calls.
 */
package app.webapi;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLogger;
import sgt.utils.website.model.GameDetail;

public class FriendListApi {
    public static void putStatusId(
            Map<String, Object> body,
            Integer value
    ) {
        // The id is sent as text, so 3 becomes "3". A null value throws a NullPointerException
        // here.
        body.put("StatusId", value.toString());
    }

    public static final List<GameDetail> parseFriendList(
            JSONArray friendList
    ) throws JSONException {
        // CreateDate 以 hh (12 小時制) 解析
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());
        List<GameDetail> results = new ArrayList<>();
        int count = friendList.length();
        for (int i = 0; i < count; i++) {
            JSONObject data = friendList.getJSONObject(i);
            GameDetail detail = new GameDetail();
            detail.jid = data.getString("Jid");
            detail.memberId = data.getInt("MemberId");
            detail.nickname = data.getString("Nickname");
            detail.avatarUrl = data.getString("AvatarUrl");
            detail.friendSourceId = data.getInt("FriendSourceId");
            detail.friendSourceNickname = data.getString("FriendSourceNickname");
            // friendSourceName and friendSourceNickname are both filled from the same
            // FriendSourceNickname key.
            detail.friendSourceName = data.getString("FriendSourceNickname");
            detail.friendSid = data.getString("FriendSid");
            detail.statusId = data.getInt("StatusId");
            detail.inviteStatus = data.getInt("InviteStatus");
            detail.level = data.getInt("Level");
            detail.vipLevel = data.getInt("VipLevel");
            // optInt yields 0 when Appraisal is absent or not a number, instead of throwing.
            detail.appraisal = data.optInt("Appraisal");
            String dateStr = data.getString("CreateDate");
            try {
                detail.createTime = dateFormat.parse(dateStr).getTime();
            } catch (ParseException exception) {
                AppLogger.error("GetFriendList - parse CreateDate error with string: " + dateStr);
                // A date that will not parse is logged and replaced by the current time, so one
                // bad CreateDate does not drop the friend from the list.
                detail.createTime = System.currentTimeMillis();
            }
            results.add(detail);
        }
        return results;
    }
}
