/*
 * Puts a Jid into a request map and turns a JSON member array into GameBase objects in array
 * order.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.model.GameBase;

public class JidParams
{
    public static void putJid(final Map<String, Object> map, String jid)
    {
        map.put("Jid", jid);
    }

    /**
     * Jid, MemberId, Nickname, AvatarUrl, Level and VipLevel are required and any gap throws
     * JSONException, discarding the whole list; Appraisal is optional and 0 when absent. An empty
     * array gives an empty list.
     */
    public static final List<GameBase> parseMembers(final JSONArray members) throws JSONException
    {
        final List<GameBase> results = new ArrayList<GameBase>();
        final int len = members.length();
        for (int i = 0; i < len; i++)
        {
            final JSONObject member = members.getJSONObject(i);
            final GameBase result = new GameBase();
            result.jid = member.getString("Jid");
            result.memberId = member.getInt("MemberId");
            result.nickname = member.getString("Nickname");
            result.avatarUrl = member.getString("AvatarUrl");
            result.level = member.getInt("Level");
            result.vipLevel = member.getInt("VipLevel");
            result.appraisal = member.optInt("Appraisal");
            results.add(result);
        }
        return results;
    }
}
