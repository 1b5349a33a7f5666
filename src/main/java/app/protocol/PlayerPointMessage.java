/*
 * Copies five balances from a flat JSON object into PlayerPoints: Point to available, UPoint to
 * VIP, MGameLM to today's present, EGameLM to today's bet, RGameLM to release.
 */
package app.protocol;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLogger;
import sgt.utils.website.model.PlayerPoints;

public final class PlayerPointMessage {
   public static void parsePlayerPoint(byte[] response, PlayerPoints result) {
      try {
         JSONObject json = new JSONObject(new String(response));
         AppLogger.debug("PlayerPoint: " + json.toString());
         // A missing key stops the copy, leaving that field and later ones unchanged.
         result.availablePoints = json.getDouble("Point");
         result.vipPoints = json.getDouble("UPoint");
         result.todayPresentPoints = json.getDouble("MGameLM");
         result.todayBetPoints = json.getDouble("EGameLM");
         result.releasePoints = json.getDouble("RGameLM");
      } catch (JSONException e) {
         e.printStackTrace();
      }

   }
}
