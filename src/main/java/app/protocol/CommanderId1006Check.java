/*
 * Tests whether a JSON payload's FlashCommanderID equals the public static CommanderID, 1006
 * unless reassigned; an empty payload, invalid JSON or a missing key gives false.
 */
package app.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public final class CommanderId1006Check {
   public static int CommanderID = 1006;

   public static boolean matches(byte[] payload) {
      if(payload.length == 0) {
         return false;
      } else {
         String responseString = new String(payload);

         try {
            JSONObject json = new JSONObject(responseString);
            return json.getInt("FlashCommanderID") == CommanderID;
         } catch (JSONException e) {
            e.printStackTrace();
            return false;
         }
      }
   }
}
