/*
 * Parses a replace-text event, whose Data field holds a nested JSON string, into room jid, message
 * id and replacement text. All three keys are required; a JSONException prints the stack trace and
 * gives null.
 */
package messages;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplaceTextJson {
    public static ReplaceTextMessage parse(JSONObject obj) {
        try {
            JSONObject jsonData = new JSONObject(obj.getString("Data"));
            ReplaceTextMessage result = new ReplaceTextMessage();
            result.roomJid = jsonData.getString("room_jid");
            result.msgId = jsonData.getString("msg_id");
            result.replaceText = jsonData.getString("replace_text");
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static class ReplaceTextMessage {
        public String roomJid;
        public String msgId;
        public String replaceText;
    }
}
