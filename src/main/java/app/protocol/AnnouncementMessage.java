/*
 * Decodes announcement messages the same way: matchesCmd compares a JSON payload's CmdID with a
 * given id, AnnouncementParser.matches uses 1005, and parseAnnouncement fills a caller-owned
 * AnnouncementData from the nested Data object.
 */
package app.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementMessage {
   public static boolean matchesCmd(byte[] payload, int cmdId) {
      // An empty payload returns false before any parsing; malformed JSON or a missing CmdID also
      // returns false.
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

   public static class AnnouncementParser {
      public static void parseAnnouncement(byte[] response, AnnouncementMessage.AnnouncementData result) {
         try {
            String responseString = new String(response);
            JSONObject jsonObject = new JSONObject(responseString);
            // Each read fetches Data again; if a key is absent the exception stops the copy,
            // leaving later fields with their previous values.
            result.platform = jsonObject.getJSONObject("Data").getString("Platform");
            result.announcementId = jsonObject.getJSONObject("Data").getInt("AnnouncemetID");
            result.createDate = jsonObject.getJSONObject("Data").getString("CreateDate");
         } catch (JSONException e) {
            e.printStackTrace();
         }
      }

      public static boolean matches(byte[] payload) {
         return AnnouncementMessage.matchesCmd(payload, 1005);
      }
   }

   public static final class AnnouncementData {
      public String platform;
      public int announcementId;
      public String createDate;
   }
}
