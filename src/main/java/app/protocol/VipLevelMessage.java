/*
 * Turns a JSON VipLevel number into a display name: parseVipLevel logs the reply and stores
 * vipLevelName's result in VipLevelData.name.
 */
package app.protocol;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLogger;

public final class VipLevelMessage {
   public static void parseVipLevel(byte[] response, VipLevelMessage.VipLevelData result) {
      try {
         JSONObject json = new JSONObject(new String(response));
         AppLogger.debug("VipLevel: " + json.toString());
         result.name = vipLevelName(json.getInt("VipLevel"));
      } catch (JSONException e) {
         e.printStackTrace();
      }

   }

   public static String vipLevelName(int level) {
      String result;
      // Levels 2 through 6 each map to a fixed name; any other value, including 0, 1 or 7, yields
      // an empty string.
      switch(level) {
          case 2 -> result = "銀卡";

          case 3 -> result = "金卡";

          case 4 -> result = "白金卡";

          case 5 -> result = "鑽石卡";

          case 6 -> result = "黑卡";
          default -> result = "";

      }
      return result;
   }

   public static final class VipLevelData {
      public String name;
   }
}
