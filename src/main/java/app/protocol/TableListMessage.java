/*
 * Builds table-list requests holding GameID and GroupID, and parses replies whose top level holds
 * GameID, GroupID and a Data array of tables, producing TableInfo objects that each copy the
 * shared game and group ids and are sorted by tableNo.
 */
package app.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TableListMessage {
   public static String buildTableRequest(int gameId, int groupId) {
      JSONObject jsonObject = new JSONObject();

      try {
         jsonObject.put("GameID", gameId);
         jsonObject.put("GroupID", groupId);
         return jsonObject.toString();
      } catch (JSONException e) {
         e.printStackTrace();
         return jsonObject.toString();
      }
   }

   public static List<TableListMessage.TableInfo> parseTableList(byte[] response) {
      ArrayList result = new ArrayList();
      String responseString = new String(response);
      // An empty response returns an empty list without touching the JSON parser.
      if(responseString.length() == 0) {
         return result;
      } else {
         try {
            JSONObject json = new JSONObject(responseString);
            JSONArray dataArray = json.getJSONArray("Data");
            int gameId = json.getInt("GameID");
            int groupId = json.getInt("GroupID");

            for(int i = 0; i < dataArray.length(); ++i) {
               JSONObject jsonObject = dataArray.getJSONObject(i);
               TableListMessage.TableInfo tableInfo = new TableListMessage.TableInfo();
               // Game and group come from the top level, so every table in one reply shares them.
               tableInfo.gameId = gameId;
               tableInfo.groupId = groupId;
               tableInfo.tableNo = jsonObject.getInt("TableNo");
               tableInfo.tableInfo = jsonObject.getString("TableInfo");
               result.add(tableInfo);
            }

            // Ascending by tableNo, e.g. 5, 2, 9 become 2, 5, 9.
            Collections.sort(result, new Comparator<TableListMessage.TableInfo>() {
               @Override
               public int compare(TableListMessage.TableInfo o1, TableListMessage.TableInfo o2) {
                  return o1.tableNo - o2.tableNo;
               }
            });
         } catch (JSONException e) {
            // An exception inside the loop skips the sort, so the tables parsed so far come back
            // in reply order.
            e.printStackTrace();
         }

         return result;
      }
   }

   public static final class TableInfo {
      public int gameId;
      public int groupId;
      public int tableNo;
      public String tableInfo;
   }
}
