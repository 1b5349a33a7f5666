/*
 * Builds friend-status request parameters and reads an add-friend reply into a GameDetail, filling
 * it only when ResultCode is 0 and returning that code either way; a nonzero code leaves the
 * result untouched.
 */
package app.webapi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLogger;
import sgt.utils.website.model.GameDetail;

public class FriendStatusApi
{

    public static void putFriendStatus(Map<String, Object> map, Integer statusId, Integer friendSourceId, String friendSid)
    {
        // The ids go in as strings; a null Integer throws NullPointerException.
        map.put("StatusId", statusId.toString());
        map.put("FriendSourceId", friendSourceId.toString());
        map.put("FriendSid", friendSid);
    }

    public static final int parseAddFriend(JSONObject jo, GameDetail result) throws JSONException
    {
        int resultCode = jo.getInt("ResultCode");
        if (resultCode == 0)
        {
            // Parsed in the device's default locale and time zone, giving createTime in epoch
            // milliseconds.
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());
            String dateCreated;

            result.jid = jo.getString("Jid");
            result.memberId = jo.getInt("MemberId");
            result.nickname = jo.getString("Nickname");
            result.avatarUrl = jo.getString("AvatarUrl");
            result.friendSourceId = jo.getInt("FriendSourceId");
            result.friendSid = jo.getString("FriendSid");
            result.level = jo.getInt("Level");
            result.vipLevel = jo.getInt("VipLevel");
            // Appraisal is optional and becomes 0 when absent.
            result.appraisal = jo.optInt("Appraisal");
            dateCreated = jo.getString("CreateDate");

            try
            {
                final Date date = sdf.parse(dateCreated);
                result.createTime = date.getTime();
            }
            catch (final ParseException ex)
            {
                AppLogger.error("AddFriend - parse CreateDate error with string: " + dateCreated);
                // An unparseable CreateDate is logged and replaced by the current time, so the add
                // still succeeds.
                result.createTime = System.currentTimeMillis();
            }

        }
        return resultCode;
    }

}
