/*
 * Parses the response that lists background image URLs per platform into a new BannerList, with
 * one BannerItem per element of the Data array, in array order. It creates and returns the result
 * itself rather than filling one passed in by the caller.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 介面背景圖回應解析
 * <p>
 * 回應格式：{ ResultCode, Data: [ {Plateform, TopBarBgUrl, TopBarSettingUrl, ContentBgUrl, BottomBarBgUrl}, ... ] }
 */
public class BannerApi {

    public static class BannerItem {
        public String platform;
        public String topBarBgUrl;
        public String topBarSettingUrl;
        public String contentBgUrl;
        public String bottomBarBgUrl;
    }

    public static final class BannerList {
        public int resultCode;
        public List<BannerItem> items;
    }

    public static final BannerList parseBanners(JSONObject response) throws JSONException {
        BannerList result = new BannerList();
        result.resultCode = response.getInt("ResultCode");

        JSONArray a = response.getJSONArray("Data");
        List<BannerItem> items = new ArrayList<>();
        int c = a.length();

        for(int i=0; i < c; i++) {
            JSONObject o = a.getJSONObject(i);
            BannerItem item = new BannerItem();
            // Plateform and TopBarBgUrl are optional and become empty strings when missing. The
            // other three URL keys must be present, or the whole parse throws JSONException.
            item.platform = o.optString("Plateform");
            item.topBarBgUrl = o.optString("TopBarBgUrl");
            item.topBarSettingUrl = o.getString("TopBarSettingUrl");
            item.contentBgUrl = o.getString("ContentBgUrl");
            item.bottomBarBgUrl = o.getString("BottomBarBgUrl");
            items.add(item);
        }

        result.items = items;
        return result;
    }

}
