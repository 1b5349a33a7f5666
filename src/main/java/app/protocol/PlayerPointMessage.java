package app.protocol;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLogger;
import sgt.utils.website.model.PlayerPoints;

public final class PlayerPointMessage {
   /**
    * All five values are required doubles. A missing one stops parsing, with earlier fields
    * already set.
    */
   public static void parsePlayerPoint(byte[] response, PlayerPoints result) {
      try {
         JSONObject json = new JSONObject(new String(response));
         AppLogger.debug("PlayerPoint: " + json.toString());
         result.point = json.getDouble("Point");
         result.uPoint = json.getDouble("UPoint");
         result.mGameLM = json.getDouble("MGameLM");
         result.eGameLM = json.getDouble("EGameLM");
         result.rGameLM = json.getDouble("RGameLM");
      } catch (JSONException e) {
         e.printStackTrace();
      }

   }
}
