/*
 * Parses a top-level JSON array of maintenance entries, logging the raw array and then appending
 * one MaintainNotice per element, with its game, group, countdown and long start time, to the
 * caller's list.
 */
package app.protocol;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLogger;
import sgt.utils.website.model.MaintainNotice;

public final class MaintainMessage {
   public static void parseMaintain(byte[] response, List<MaintainNotice> result) {
      try {
         JSONArray array = new JSONArray(new String(response));
         int size = array.length();
         AppLogger.debug("MaintainNotification: " + array.toString());

         for(int i = 0; i < size; ++i) {
            JSONObject jsonObject = array.getJSONObject(i);
            MaintainNotice data = new MaintainNotice();
            data.gameId = jsonObject.getInt("GameID");
            data.groupId = jsonObject.getInt("GroupID");
            data.gameCountDown = jsonObject.getInt("GameCountDown");
            data.gameStartTime = jsonObject.getLong("GameStartTime");
            // Entries are added as they parse, so a bad element stops the loop with earlier
            // notices already in result.
            result.add(data);
         }
      } catch (JSONException e) {
         e.printStackTrace();
      }

   }
}
