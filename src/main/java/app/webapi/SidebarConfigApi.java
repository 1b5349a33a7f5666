/*
 * Fills a caller-supplied SidebarConfig from a configuration JSON object. Every top-level value is
 * optional and falls back to the library default. RightSideBar becomes a list of SidebarItem
 * entries.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SidebarConfigApi {
    /**
     * One entry of the RightSideBar array; enable and openType hold the raw integers.
     */
    public static class SidebarItem {
        public int enable;
        public String iconUrl;
        public String tagUrl;
        public String url;
        public String title;
        public int openType;
    }

    public static final class SidebarConfig {
        public String bonusesIconUrl;
        public String hotEventUrl;
        public boolean isBagNew;
        public String bagUrl;
        public int chargeLevel;
        public int delayTime;
        public String storeUrl;
        public String blackUrl;
        public int blackActEnable;
        public String notBlackAlert;
        public List<SidebarItem> rightSideBar;
        public String winnersJp;
        public String rankWeek;
        public String scratchUrl;
    }

    /**
     * Missing top-level keys never throw: absent strings become empty, ints become 0 and IsBagNew
     * becomes false, so even an empty object fills every scalar field.
     */
    public static void parseSidebarConfig(JSONObject data, SidebarConfig config) throws JSONException {
        config.bonusesIconUrl = data.optString("BonusesIconUrl");
        config.hotEventUrl = data.optString("HotEventUrl");
        config.isBagNew = data.optBoolean("IsBagNew");
        config.bagUrl = data.optString("BagUrl");
        config.chargeLevel = data.optInt("ChargeLevel");
        config.delayTime = data.optInt("DelayTime");
        config.storeUrl = data.optString("StoreUrl");
        config.blackActEnable = data.optInt("BlackActEnable");
        config.blackUrl = data.optString("BlackUrl");
        config.notBlackAlert = data.optString("NotBlackAlert");
        // The JSON key is spelled WinnersJP and maps to winnersJp.
        config.winnersJp = data.optString("WinnersJP");
        config.rankWeek = data.optString("RankWeek");
        config.scratchUrl = data.optString("ScratchUrl");
        JSONArray array = data.optJSONArray("RightSideBar");

        // An absent or non-array RightSideBar counts as zero entries, which gives an empty list
        // rather than null.
        int count = (array != null) ? array.length() : 0;
        List<SidebarItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            JSONObject item = array.optJSONObject(i);
            SidebarItem si = new SidebarItem();
            // Enable and OpenType each become 0 when an entry omits them.
            si.enable = item.optInt("Enable", 0);
            si.iconUrl = item.optString("IconUrl");
            si.tagUrl = item.optString("TagUrl");
            si.url = item.optString("Url");
            si.title = item.optString("Title");
            si.openType = item.optInt("OpenType");
            items.add(si);
        }
        config.rightSideBar = items;
    }
}
