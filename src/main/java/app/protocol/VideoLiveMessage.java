/*
 * Checks a JSON payload's CmdID against a caller-given id in matchesCmd, while parseVideoLive logs
 * the reply before reading its nested OpenState.
 */
package app.protocol;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLogger;
import sgt.utils.website.model.LiveNotification;

public final class VideoLiveMessage {
   public static boolean matchesCmd(byte[] payload, int cmdId) {
      // No fixed command id is bound in this class; callers pass it. Empty payloads, invalid JSON
      // or a missing CmdID give false.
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

   /**
    * Only notify is written, taken from Data.OpenState. On any parse failure result keeps its
    * previous value.
    */
   public static void parseVideoLive(byte[] response, LiveNotification result) {
      try {
         JSONObject json = new JSONObject(new String(response));
         AppLogger.debug("LoadVideoLiveNotification: " + json.toString());
         result.notify = json.getJSONObject("Data").getInt("OpenState");
      } catch (JSONException e) {
         e.printStackTrace();
      }

   }
}
