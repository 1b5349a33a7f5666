/*
 * Reads a treasure reply into TreasureInfo: status, limits and point values from the top level,
 * then one GiftItem per Data element, with an image URL built from a base string and the item
 * type.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;

public class VirtualTreasureParser {

    public static final class TreasureInfo {
        public int resultCode;
        public String resultMsg;

        public int levelLimit;
        public int pointLimit;
        public int rookieFinishPoints1;
        public int rookieFinishPoints2;
        public int vipChangePoints1;
        public int vipChangePoints2;
        public int mobileVerPoints;
        public List<GiftItem> gifts;
    }

    public static final class GiftItem {
        public String imageUrl;
        public String itemName;
        public String directions;
    }

    public static final void parseTreasureInfo(JSONObject json, TreasureInfo out) throws JSONException {
        out.resultCode = json.getInt("ResultCode");
        out.resultMsg = json.getString("ResultMsg");
        // Every top-level key, Data included, is required regardless of ResultCode, so an error
        // reply lacking them throws JSONException.
        out.levelLimit = json.getInt("LevelLimit");
        out.pointLimit = json.getInt("PointLimit");

        out.rookieFinishPoints1 = json.getInt("RookieFinish_Points1");
        out.rookieFinishPoints2 = json.getInt("RookieFinish_Points2");
        out.vipChangePoints1 = json.getInt("VIPLevelChange_Points1");
        out.vipChangePoints2 = json.getInt("VIPLevelChange_Points2");
        out.mobileVerPoints = json.getInt("MobileVerPoints");

        JSONArray dataArray = json.getJSONArray("Data");
        List<GiftItem> giftList = new ArrayList<>();

        int len = dataArray.length();
        for (int i = 0; i < len; i++) {
            JSONObject node = dataArray.getJSONObject(i);
            GiftItem item = new GiftItem();

            // The base is fetched from WebsiteFacade.getInstance().getValue(2) for each item; e.g.
            // MobileItemType "gold" gives that base followed by
            // "/Html/UploadFiles/VTSGift/gold.png".
            item.imageUrl = String.format(
                    WebsiteFacade.getInstance().getValue(2)
                            + "/Html/UploadFiles/VTSGift/%s.png",
                    node.getString("MobileItemType")
            );
            // Name and directions come from the Mobile-prefixed keys and are required.
            item.itemName = node.getString("MobileItemName");
            item.directions = node.getString("MobileDirections");

            giftList.add(item);
        }

        // An empty Data array leaves gifts as an empty list.
        out.gifts = giftList;
    }
}
