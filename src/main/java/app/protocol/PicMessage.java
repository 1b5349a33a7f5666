/*
 * Recognizes picture messages by FlashCommanderID, with PicMessageParser offering fixed checks for
 * 2001, 3000 and 3001, and extracts a picture URL and message text into PicMessageData.
 */
package app.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public final class PicMessage {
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

   public static class PicMessageParser {
      public static void parsePicMessage(byte[] response, PicMessage.PicMessageData result) {
         try {
            String responseString = new String(response);
            JSONObject jsonObject = new JSONObject(responseString);
            String mobilePicUrl = jsonObject.optString("MobilePicUrl");
            // PicUrl is required even when MobilePicUrl is present, since getString throws on a
            // missing key and aborts before picUrl is set.
            String picUrl = jsonObject.getString("PicUrl");
            // A non-empty MobilePicUrl wins; e.g. MobilePicUrl "" and PicUrl "a.png" give "a.png".
            result.picUrl = mobilePicUrl.isEmpty() ? picUrl : mobilePicUrl;
            result.msg = jsonObject.getString("Msg");
         } catch (JSONException e) {
            e.printStackTrace();
         }
      }

      public static boolean matches2001(byte[] payload) {
         return PicMessage.matchesId(payload, 2001);
      }

      public static boolean matches3000(byte[] payload) {
         return PicMessage.matchesId(payload, 3000);
      }

      public static boolean matches3001(byte[] payload) {
         return PicMessage.matchesId(payload, 3001);
      }
   }

   public static final class PicMessageData {
      public String picUrl;
      public String msg;
   }
}
