/*
 * Puts StatusId and FriendSourceId as strings plus FriendSid into a request map; null ids throw
 * NullPointerException.
 */
package app.webapi;

import java.util.Map;

public class FriendStatusParams
{

    public static void putFriendStatus(Map<String, Object> map, Integer statusId,
                                       Integer friendSourceId, String friendSid)
    {
        map.put("StatusId", statusId.toString());
        map.put("FriendSourceId", friendSourceId.toString());
        map.put("FriendSid", friendSid);
    }

}
