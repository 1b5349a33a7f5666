/*
 * Builds a request with CMD set to cmdId and Data holding a messagekey entry; each put block is
 * guarded separately, so a failure in the inner object still produces the outer wrapper.
 */
package app.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public final class MessageKeyMessage {
   public static String buildMessageKeyJson(int cmdId, String messageKey) {
      JSONObject jsonData = new JSONObject();

      try {
         jsonData.put("messagekey", messageKey);
      } catch (JSONException e) {
         e.printStackTrace();
      }

      JSONObject json = new JSONObject();

      try {
         json.put("CMD", cmdId);
         json.put("Data", jsonData);
      } catch (JSONException e) {
         e.printStackTrace();
      }

      return json.toString();
   }
}
