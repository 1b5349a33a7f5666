package sgt.utils.website.api;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  ExtraGift$GetExtraGiftByEvent {
  /** 將查詢活動所需的參數放進 params */
  public static void putGameAndGroup(int gameId,int groupId, Map<String,Object> params) {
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
  
  public static class Data {
    public int GameID;
    public int GroupID;
    public int EventID;
    public String PresentValue;
    public String CountNo;
  }
}
