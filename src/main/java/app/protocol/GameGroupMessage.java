/*
 * Converts game and group pairs to and from JSON: buildGameGroupJson emits an object with GameID
 * and GroupID, parseGameGroup reads those two ints plus an optional SendBuffer into GameGroupData,
 * and toJson only parses the bytes, returning null on failure.
 */
package app.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public final class GameGroupMessage {
   public static String buildGameGroupJson(int gameId, int groupId) {
      JSONObject jsonObject = new JSONObject();

      try {
         jsonObject.put("GameID", gameId);
         jsonObject.put("GroupID", groupId);
         return jsonObject.toString();
      } catch (JSONException e) {
         e.printStackTrace();
         // Returns whatever keys were added before the exception.
         return jsonObject.toString();
      }
   }

   public static void parseGameGroup(byte[] response, GameGroupMessage.GameGroupData result) {
      try {
         JSONObject json = new JSONObject(new String(response));
         result.gameId = json.getInt("GameID");
         result.groupId = json.getInt("GroupID");
         // optString yields an empty string when SendBuffer is absent, so only GameID and GroupID
         // are required.
         result.sendBuffer = json.optString("SendBuffer");
      } catch (JSONException e) {
         e.printStackTrace();
      }
   }

   public static JSONObject toJson(byte[] response) {
      try {
         return new JSONObject(new String(response));
      } catch (JSONException e) {
         e.printStackTrace();
         return null;
      }
   }

   public static final class GameGroupData {
      public int gameId;
      public int groupId;
      public String sendBuffer;
   }
}
