/*
 * Decodes activity messages: matchesCmd compares a JSON payload's CmdID with a given id,
 * ActivityParser.matches fixes that id at 1002, and parseActivity copies ActivityID, OpenState,
 * GameID and GroupID from the nested Data object into a caller-owned ActivityData.
 */
package app.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMessage {
   public static boolean matchesCmd(byte[] payload, int cmdId) {
      // Empty payloads give false without parsing; non-JSON text or a missing CmdID also give
      // false.
      if(payload.length == 0) {
         return false;
      } else {
         String responseString = new String(payload);

         try {
            JSONObject json = new JSONObject(responseString);
            return json.getInt("CmdID") == cmdId;
         } catch (JSONException e) {
            e.printStackTrace();
            return false;
         }
      }
   }

   public static class ActivityParser {
      public static void parseActivity(byte[] response, ActivityMessage.ActivityData result) {
         try {
            String responseString = new String(response);
            JSONObject jsonObject = new JSONObject(responseString);
            // Fields are set in order, so a missing later key leaves earlier fields updated and
            // the rest unchanged.
            result.activityId = jsonObject.getJSONObject("Data").getInt("ActivityID");
            result.openState = jsonObject.getJSONObject("Data").getInt("OpenState");
            result.gameId = jsonObject.getJSONObject("Data").getInt("GameID");
            result.groupId = jsonObject.getJSONObject("Data").getInt("GroupID");
         } catch (JSONException e) {
            e.printStackTrace();
         }
      }

      public static boolean matches(byte[] payload) {
         return ActivityMessage.matchesCmd(payload, 1002);
      }
   }

   public static final class ActivityData {
      public int activityId;
      public int openState;
      public int gameId;
      public int groupId;
   }
}
