/*
 * Serializes a member id as a one-key MemberID object; the catch branch returns the object as it
 * stood when put failed.
 */
package app.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public final class MemberIdMessage {
   public static String buildMemberIdJson(int memberId) {
      JSONObject jsonObject = new JSONObject();

      try {
         jsonObject.put("MemberID", memberId);
         return jsonObject.toString();
      } catch (JSONException e) {
         e.printStackTrace();
         return jsonObject.toString();
      }
   }
}
