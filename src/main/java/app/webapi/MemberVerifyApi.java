/*
 * Sends a UUID with a verification code and parses a member list reply: first the top-level code
 * and message, then one MemberInfo per Data element.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberVerifyApi {
    public static void putVerifyCode(
            Map<String, Object> body,
            String uuid,
            String code
    ) {
        body.put("UUID", uuid);
        body.put("VerifyCode", code);
    }

    public static final void parseMemberList(
            JSONObject json,
            MemberListResult out
    ) throws JSONException {
        out.resultCode = json.getInt("ResultCode");
        out.resultMsg = json.getString("ResultMsg");

        // Data is required whatever the code is. A missing array throws after the code and message
        // are set, and members stays unchanged.
        JSONArray array = json.getJSONArray("Data");
        int count = array.length();
        List<MemberInfo> members = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            JSONObject item = array.getJSONObject(i);
            MemberInfo info = new MemberInfo();
            info.memberId = item.getInt("MemberID");
            info.memberAccount = item.getString("MemberAccount");
            info.nickName = item.getString("NickName");
            // Level and Code are optional: optString gives an empty string when either is absent,
            // so they are not null. MemberID, MemberAccount and NickName must be present.
            info.level = item.optString("Level");
            info.code = item.optString("Code");
            members.add(info);
        }
        out.members = members;
    }

    public static final class MemberInfo {
        public int memberId;
        public String memberAccount;
        public String nickName;
        public String level;
        public String code;
    }

    public static final class MemberListResult {
        public int resultCode;
        public String resultMsg;
        public List<MemberInfo> members;
    }
}
