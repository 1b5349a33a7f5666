/*
 * Builds request parameters for, and reads the replies of, two extra-gift calls: the gift events
 * of a game group and the draw log of a seat. Each nested class pairs a put method with a parse
 * method. The put method fills a parameter map the caller owns. The parse method turns the reply's
 * JSON array into a list of that class's own Data rows, one per element and in array order.
 * Neither parser keeps state between calls.
 */
package sgt.utils.website.api;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the two extra-gift readers.
 */
public class ExtraGift {
  public static class GetExtraGiftByEvent {
    /** 將查詢活動所需的參數放進 params */
    public static void putGameAndGroup(int gameId,int groupId, Map<String,Object> params) {
      // Writes the two keys into the caller's map and replaces any earlier values under the same
      // names; other entries are left as they are.
      params.put("GameID", gameId);
      params.put("GroupID", groupId);
    }

    /** 從 json array 解析出所有 Entry */
    public static ArrayList<Data> parseEvents(JSONArray array) throws JSONException {
      // An empty array gives an empty list. A missing or wrongly typed field throws JSONException,
      // and no partial list is returned.
      ArrayList<Data> list = new ArrayList<Data>();

      for (int i = 0; i < array.length(); i++) {
        JSONObject object = array.getJSONObject(i);

        Data d = new Data();
        // getInt throws JSONException when the key is absent or its value cannot be read as a
        // number.
        d.GameID = object.getInt("GameID");
        d.GroupID = object.getInt("GroupID");
        d.EventID = object.getInt("EventID");
        // PresentValue is read as an int and kept as its decimal string.
        d.PresentValue = Integer.toString(object.getInt("PresentValue"));
        // CountNo is kept exactly as the server sends it, with no numeric parse.
        d.CountNo = object.getString("CountNo");

        list.add(d);
      }
      return list;
    }  

    /**
     * One gift event; each field takes its value from the JSON key of the same name.
     */
    public static class Data {
      public int GameID;
      public int GroupID;
      public int EventID;
      public String PresentValue;
      public String CountNo;
    }
  }

  public static class GetExtraGiftLog {

    /** 放入查詢抽獎記錄的必要參數 */
    public static void putLogParams(int gameId, int groupId,int seatNo, int topRows,Map<String,Object> params) {
      // Overwrites any existing values for these four keys. TopRows is passed through unchecked, so
      // zero or negative values go to the server as they are.
      params.put("GameID", gameId);
      params.put("GroupID", groupId);
      params.put("SeatNo", seatNo);
      params.put("TopRows", topRows);
    }

    /** 由回應值解析出想要的抽獎記錄 */
    public static ArrayList<Data> parseLogs(JSONArray array) throws JSONException {
        // One missing field in any element throws JSONException for the whole array. Nothing parsed
        // before it is returned.
        ArrayList<Data> list = new ArrayList<Data>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);

            // A fresh Data object is made for each element, so rows in the list never share
            // fields.
            Data d = new Data();
            d.GameID = object.getInt("GameID");
            d.GroupID = object.getInt("GroupID");
            d.SeatNo = object.getInt("SeatNo");
            d.MemberID = object.getInt("MemberID");
            d.NickName = object.getString("NickName");
            // The DecimalFormat used for Winlose and EventValue below takes its symbols from the
            // default locale, so where the decimal mark is a comma, 1.5 is shown as "1,5".
            d.CreateDate = object.getString("CreateDate");
            // "#.##" keeps at most two decimals and drops trailing zeros. For example, 3.0 becomes
            // "3", 1.5 becomes "1.5" and 2.006 becomes "2.01".
            d.Winlose = new DecimalFormat("#.##").format(object.getDouble("Winlose"));
            // Formatted the same way as Winlose, so the two values can be shown side by side.
            d.EventValue = new DecimalFormat("#.##").format(object.getDouble("EventValue"));
            // YearMonth and GameData are copied as text, and their layout is not checked.
            d.YearMonth = object.getString("YearMonth");
            d.GameData = object.getString("GameData");
            d.EventID = object.getInt("EventID");

            list.add(d);
        }
        return list;
    }

    /** 紀錄 */
    public static class Data {
      public int GameID;
      public int GroupID;
      public int SeatNo;
      public int MemberID;

      /** 名字 */
      public String NickName;
      /** 有資料回，則為抽獎日期。 */
      public String CreateDate;
      /** 輸贏點數，格式為 #.## */
      public String Winlose;
      /** 有資料回會是抽到的金額 */
      public String EventValue;
      /** 有資料回會是抽獎月份 */
      public String YearMonth;
      /**
       * GameData is kept as the raw string from the reply; nothing here reads inside it.
       */
      public String GameData;
      public int EventID;
    }
  }
}
