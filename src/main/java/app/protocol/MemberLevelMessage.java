/*
 * Extracts MemberLevel from a JSON response after logging it, returning 0 when the text is not
 * JSON or the key is missing.
 */
package app.protocol;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLogger;

public final class MemberLevelMessage {
   public static int getMemberLevel(byte[] response) {
      int level = 0;

      try {
         JSONObject json = new JSONObject(new String(response));
         AppLogger.debug("GetLevelData: " + json.toString());
         level = json.getInt("MemberLevel");
      } catch (JSONException e) {
         e.printStackTrace();
      }

      return level;
   }
}
