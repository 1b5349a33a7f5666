/*
 * Converts a JSON array of member records into GameBase objects, one per element, in array order.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.model.GameBase;

public class MemberListApi {
    /**
     * Jid, MemberId, Nickname, AvatarUrl, Level and VipLevel are required and throw JSONException
     * when absent. Appraisal defaults to 0, and an empty array gives an empty list.
     */
    public static final List<GameBase> parseMembers(JSONArray Data) throws JSONException {
        List<GameBase> items = new ArrayList<>();
        int count = Data.length();
        for (int i = 0; i < count; i++) {
            JSONObject item = Data.getJSONObject(i);
            GameBase g = new GameBase();
            g.jid = item.getString("Jid");
            g.memberId = item.getInt("MemberId");
            g.nickname = item.getString("Nickname");
            g.avatarUrl = item.getString("AvatarUrl");
            g.level = item.getInt("Level");
            g.vipLevel = item.getInt("VipLevel");
            g.appraisal = item.optInt("Appraisal");
            items.add(g);
        }
        return items;
    }
}
