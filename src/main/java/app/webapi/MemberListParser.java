/*
 * Reads the ResultCode, ResultMessage and Data of a member-list reply and turns Data's List array
 * into MemberEntry objects in array order.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberListParser {

    public static final class MemberEntry {
        public int memberId;
        public String account;
        public String nickName;
        public long point;
        public int vipLevel;
        public String vipLevelText;
        public boolean primaryAccount;
        public boolean queryAccount;
        public String rsaMemberId;
    }

    public static final class MemberListResult {
        public int resultCode;
        public String resultMessage;
        public JSONObject data;
        public List<MemberEntry> members;
    }

    public static void parseMemberList(JSONObject json, MemberListResult out) throws JSONException {
        out.resultCode = json.getInt("ResultCode");
        out.resultMessage = json.getString("ResultMessage");
        // Data and its List are required whatever the ResultCode, so a reply without them throws
        // JSONException before any entry is built and out.members is left as it was.
        out.data = json.getJSONObject("Data");

        JSONArray memberArray = out.data.getJSONArray("List");
        List<MemberEntry> list = new ArrayList<>();

        for (int i = 0; i < memberArray.length(); i++) {
            MemberEntry entry = new MemberEntry();

            // Each field fetches the same element again; every key is required, and Point is read
            // as a long.
            entry.memberId = memberArray.getJSONObject(i).getInt("MemberID");
            entry.account = memberArray.getJSONObject(i).getString("MemberAccount");
            entry.nickName = memberArray.getJSONObject(i).getString("NickName");
            entry.point = memberArray.getJSONObject(i).getLong("Point");
            entry.vipLevel = memberArray.getJSONObject(i).getInt("VIP_Level");
            entry.vipLevelText = memberArray.getJSONObject(i).getString("VIP_Level_F");
            // Only the value 1 counts as true; 0, 2 or any other number gives false.
            entry.primaryAccount = (memberArray.getJSONObject(i).getInt("IsPrimaryAccount") == 1);
            entry.queryAccount = (memberArray.getJSONObject(i).getInt("IsQueryAccount") == 1);
            entry.rsaMemberId = memberArray.getJSONObject(i).getString("RsaMemberID");

            list.add(entry);
        }

        // An empty List gives an empty, non-null members list.
        out.members = list;
    }
}
