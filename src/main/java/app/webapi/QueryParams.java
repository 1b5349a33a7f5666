/*
 * Builds query-type request maps carrying a JID list as a JSON array, optionally with a game id,
 * and parses the returned members into GameBase objects.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.model.GameBase;
import sgt.utils.website.model.ModelHelper;

public class QueryParams
{

    public static void putQueryType(final Map<String, Object> map, int queryType, List<String> jids)
    {
        // QueryType and GameId stay integers here, unlike the string ids the friend-status
        // builders put.
        map.put("QueryType", queryType);
        map.put("Data", new JSONArray(jids));
    }

    public static void putQueryTypeWithGame(final Map<String, Object> map,
                                            int queryType, List<String> jids, int gameId)
    {
        map.put("QueryType", queryType);
        map.put("Data", new JSONArray(jids));
        map.put("GameId", gameId);
    }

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
            // AliasName and Title are optional and become empty strings when absent; Appraisal
            // becomes 0.
            result.aliasName = member.optString("AliasName");
            result.appraisal = member.optInt("Appraisal");
            result.title = member.optString("Title");

            // A memberId of -1 blanks the nickname unless the jid equals the customer-service
            // address; e.g. memberId -1 with any other jid gives an empty nickname, while memberId
            // 5 keeps it.
            if ((result.memberId == -1) && !result.jid.equals(ModelHelper.getCustomerServiceEmail()))
                result.nickname = "";
            results.add(result);
        }
        return results;
    }

}
