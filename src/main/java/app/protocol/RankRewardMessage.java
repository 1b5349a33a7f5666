/*
 * Decodes rank reward messages: matchesCmd compares a JSON payload's CmdID with a given id,
 * RankRewardParser.matches uses 1003, and parseRankReward copies GameID, Rank, Reward, PointType
 * and ActivityID from the nested Data object into a caller-owned RankRewardData.
 */
package app.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class RankRewardMessage {
   public static boolean matchesCmd(byte[] payload, int cmdId) {
      // Empty payloads are rejected without parsing; invalid JSON or a missing CmdID also return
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

   public static class RankRewardParser {
      public static void parseRankReward(byte[] response, RankRewardMessage.RankRewardData result) {
         try {
            String responseString = new String(response);
            JSONObject jsonObject = new JSONObject(responseString);
            // Fields are filled in order, so when a key is missing the ones before it are updated
            // and the rest keep their earlier values.
            result.gameId = jsonObject.getJSONObject("Data").getInt("GameID");
            result.rank = jsonObject.getJSONObject("Data").getInt("Rank");
            result.reward = jsonObject.getJSONObject("Data").getInt("Reward");
            result.pointType = jsonObject.getJSONObject("Data").getInt("PointType");
            result.activityId = jsonObject.getJSONObject("Data").getInt("ActivityID");
         } catch (JSONException e) {
            e.printStackTrace();
         }
      }

      public static boolean matches(byte[] payload) {
         return RankRewardMessage.matchesCmd(payload, 1003);
      }
   }

   public static final class RankRewardData {
      public int gameId;
      public int rank;
      public int reward;
      public int pointType;
      public int activityId;
   }
}
