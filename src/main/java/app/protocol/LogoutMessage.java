/*
 * Reads one boolean flag from a JSON response: isLogout checks IsLogout and isAsLogout checks
 * IsASLogout, each returning false when the text is not JSON or the key is missing or cannot be
 * read as a boolean.
 */
package app.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogoutMessage {
   public static boolean isLogout(byte[] response) {
      String responseString = new String(response);

      try {
         JSONObject json = new JSONObject(responseString);
         return json.getBoolean("IsLogout");
      } catch (JSONException e) {
         e.printStackTrace();
         return false;
      }
   }

   public static boolean isAsLogout(byte[] response) {
      String responseString = new String(response);

      try {
         JSONObject json = new JSONObject(responseString);
         return json.getBoolean("IsASLogout");
      } catch (JSONException e) {
         e.printStackTrace();
         return false;
      }
   }
}
