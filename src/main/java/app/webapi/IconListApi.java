/*
 * Builds the icon list request and parses the IconList array of its response into IconItem objects
 * in array order. Each item gets a string list copied from its InfoList array.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圖示清單請求與回應解析
 * <p>
 * 回應格式：{ ResultCode, IconList }
 */
public class IconListApi {

    public static final class IconListResult {
        public int resultCode;
        public List<IconItem> iconList;
    }

    public static final class IconItem {
        public String title = "";
        public String iconImgUrl;
        public String tagUrl;
        public String eventUrl;
        public long infoTime;
        public List<String> infoList;
        public int progress;
    }

    /**
     * These keys start with lowercase letters ("gameID", "groupID"), and both IDs are passed as
     * strings.
     */
    public static void putIconListParams(Map<String, Object> map, String gameId, String groupId) {
        map.put("gameID", gameId);
        map.put("groupID", groupId);
    }

    public static final void parseIconList(JSONObject response, IconListResult result) throws JSONException {
        result.resultCode = response.getInt("ResultCode");

        List<IconItem> dataItems = new ArrayList<>();

        JSONArray a = response.getJSONArray("IconList");
        int c = a.length();

        // Every key of each icon is required. One missing key throws JSONException and leaves
        // result.iconList unchanged for the whole response.
        for(int i=0; i<c;i++){
            IconItem data = new IconItem();
            JSONObject o = a.getJSONObject(i);
            data.title = o.getString("Title");
            data.iconImgUrl = o.getString("IconImgUrl");
            data.tagUrl = o.getString("TagUrl");
            data.eventUrl =o.getString("EventUrl");
            // InfoTime is read as a long and stored as given, with no conversion.
            data.infoTime =o.getLong("InfoTime");
            // A new list is made for each icon, so an empty InfoList gives an empty list, not
            // null.
            data.infoList = new ArrayList<>();
            JSONArray ar = o.getJSONArray("InfoList");
            for(int ii=0; ii<ar.length();ii++){
                data.infoList.add(ar.getString(ii));
            }
            data.progress = o.getInt("Progress");

            dataItems.add(data);
        }
        result.iconList = dataItems;
    }

}
