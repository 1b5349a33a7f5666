/*
 * Parses a flat user JSON string into jid, serial, nickname, status, status content and step.
 * Every key is required, so a missing key or a non-integer step makes parse print the stack trace
 * and return null.
 */
package messages;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoJson {
    public static UserInfo parse(String jsonData) {
        try {
            UserInfo result = new UserInfo();
            JSONObject jsonData_ = new JSONObject(jsonData);
            result.jid = jsonData_.getString("jid");
            result.serial = jsonData_.getString("serial");
            result.nickname = jsonData_.getString("nickname");
            result.status = jsonData_.getString("status");
            result.statusContent = jsonData_.getString("status_content");
            result.step = jsonData_.getInt("step");
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static class UserInfo {
        public String jid;
        public String serial;
        public String nickname;
        public String status;
        public String statusContent;
        public int step;
    }
}
