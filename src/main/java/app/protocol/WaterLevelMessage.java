/*
 * Recognizes water-level messages by FlashCommanderID, fixed at 2002 in WaterLevelParser.matches,
 * and copies three string water levels from a flat JSON object into WaterLevelData.
 */
package app.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public final class WaterLevelMessage {
   public static boolean matchesId(byte[] payload, int commanderId) {
      // Empty payloads, invalid JSON and a missing FlashCommanderID all give false.
      if(payload.length == 0) {
         return false;
      } else {
         String responseString = new String(payload);

         try {
            JSONObject json = new JSONObject(responseString);
            return json.getInt("FlashCommanderID") == commanderId;
         } catch (JSONException e) {
            e.printStackTrace();
            return false;
         }
      }
   }

   public static class WaterLevelParser {
      public static void parseWaterLevel(byte[] response, WaterLevelMessage.WaterLevelData result) {
         try {
            String responseString = new String(response);
            JSONObject jsonObject = new JSONObject(responseString);
            // Values stay as strings; a missing key stops the copy, leaving that field and the
            // ones after it unchanged.
            result.waterLevel = jsonObject.getString("WaterLevel");
            result.goldenJpWaterLevel = jsonObject.getString("GoldenJP_WaterLevel");
            result.holyShitJpGrandWaterLevel = jsonObject.getString("HolyShitJP_GRAND_WaterLevel");
         } catch (JSONException e) {
            e.printStackTrace();
         }
      }

      public static boolean matches(byte[] payload) {
         return WaterLevelMessage.matchesId(payload, 2002);
      }
   }

   public static final class WaterLevelData {
      public String waterLevel;
      public String goldenJpWaterLevel;
      public String holyShitJpGrandWaterLevel;
   }
}
