/*
 * Builds the card list request and parses its response into a flat list of CardItem objects. The
 * Data array holds groups, each with a Type and a Content array. Every content object becomes one
 * card tagged with its group's type, and the type decides which keys are read and how the image
 * URL is formed. Cards keep the order of the groups, and within each group the order of its
 * content. CardItem can also be written back to JSON through toJson.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.EventUrls;
import app.util.AppLogger;

/**
 * 卡片清單請求與回應解析
 * <p>
 * 回應格式：{ ResultCode, ResultMsg, Data: [ {Type, Content: [...] }, ... ] }
 */
public class CardListApi {

    public static final class CardListResult {
        public int resultCode;
        public String resultMsg;
        public List<CardItem> cards;
    }

    /**
     * One card from any group type. Fields that a type does not read keep their initial values,
     * such as progress -1, count 0 and expireDate "".
     */
    public static final class CardItem {
        public String id;
        public int itemType;
        public int isTransaction;
        public int itemId;
        public String imageUrl;
        public String cardName;
        public int isDeadLine = 0;
        public String expireDate = "";
        public int expirationDate;
        public String description;
        public int count = 0;
        public int gameId = 0;
        public int type;
        public int openLevel = 0;
        public int reserved = 0;
        public String actId;
        public int verifyState;
        /**
         * parseCardList never sets progress, so a parsed card keeps -1 unless other code changes
         * it.
         */
        public int progress = -1;
        public int completion = 0;
        public int completionTotal = 0;
        public int badgeId = 0;
        /**
         * Not in the response: the bag screens set these from the gift item rules and the
         * activity list (TypeGroupID and the VIP level needed to open the card).
         */
        public int slotIndex;
        public int sortOrder;

        public int isBuyFeature;
        public String featureName;
        public int requirement;
        public int itemVipType;
        public int ca;
        public int car;
        public int dr;

        /**
         * Writes the keys that type-1 content uses, plus ItemID and Progress. Type, openLevel,
         * actId, verifyState, completion, completionTotal, badgeId, reserved and the slot fields
         * are left out. ImageUrl is written as the full URL built during parsing, not the raw
         * response value.
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("ID", id);
                json.put("ItemType", itemType);
                json.put("IsTransaction", isTransaction);
                json.put("ItemID", itemId);
                json.put("ImageUrl", imageUrl);
                json.put("CardName", cardName);
                json.put("IsDeadLine", isDeadLine);
                json.put("ExpireDate", expireDate);
                json.put("ExpirationDate", expirationDate);
                json.put("Count", count);
                json.put("GameID", gameId);
                json.put("Description", description);
                json.put("Progress", progress);
                json.put("IsBuyFeature", isBuyFeature);
                json.put("FeatureName", featureName);
                json.put("Requirement", requirement);
                json.put("ItemVIPType", itemVipType);
                json.put("CA", ca);
                json.put("CAR", car);
                json.put("DR", dr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    /**
     * Requirement is sent here as a string, while the parsed card reads Requirement back as an
     * int.
     */
    public static void putCardListParams(Map<String, Object> map, int gameId, int groupId, String requirement) {
        map.put("GameID", gameId);
        map.put("GroupID", groupId);
        map.put("Requirement", requirement);
    }

    /**
     * Fills result in place, setting the code and message first. If any required card key is
     * missing, JSONException stops the parse with the code and message already set and
     * result.cards left as it was.
     */
    public static final void parseCardList(JSONObject response, CardListResult result) throws JSONException {
        result.resultCode = response.getInt("ResultCode");
        result.resultMsg = response.getString("ResultMsg");

        List<CardItem> cardItems = new ArrayList<>();

        JSONArray a = response.getJSONArray("Data");
        int c = a.length();

        for(int i=0; i < c; i++){
            JSONObject o = a.getJSONObject(i);
            int type = o.getInt("Type");
            JSONArray content = o.getJSONArray("Content");
            // Logs each group's raw content before any of it is parsed.
            AppLogger.debug("Type: " + type + " Content:" + content.toString());

            int l = content.length();
            for(int j=0; j < l; j++){
                CardItem card = new CardItem();
                JSONObject contentObject = content.getJSONObject(j);

                // The type is stored on every card before the switch. A type other than 1, 2 or 3
                // still yields a card with only type set and every other field at its initial
                // value.
                card.type = type;
                switch (type) {
                    case 1:
                        // The response path is appended to the string WebsiteFacade returns for
                        // getValue(2). For example, ImageUrl "a.png" becomes that string followed
                        // by "a.png".
                        card.imageUrl = WebsiteFacade.getInstance().getValue(2) + contentObject.getString("ImageUrl");
                        card.cardName = contentObject.getString("CardName");
                        card.description = contentObject.getString("Description");
                        card.isDeadLine = contentObject.getInt("IsDeadLine");
                        card.expireDate = contentObject.getString("ExpireDate");
                        card.count = contentObject.getInt("Count");
                        card.gameId = contentObject.getInt("GameID");
                        card.id = contentObject.getString("ID");
                        card.expirationDate = contentObject.getInt("ExpirationDate");
                        card.itemType = contentObject.getInt("ItemType");
                        card.isTransaction = contentObject.getInt("IsTransaction");
                        card.isBuyFeature = contentObject.getInt("IsBuyFeature");
                        card.featureName = contentObject.getString("FeatureName");
                        card.requirement = contentObject.getInt("Requirement");
                        card.itemVipType = contentObject.getInt("ItemVIPType");
                        card.ca = contentObject.getInt("CA");
                        card.car = contentObject.getInt("CAR");
                        card.dr = contentObject.getInt("DR");

                        break;
                    case 2:
                        // Type 2 reads only OpenLevel, ActID and ItemID; no name, description or
                        // count comes from the response for these cards.
                        card.openLevel = contentObject.getInt("OpenLevel");
                        card.actId = contentObject.getString("ActID");
                        card.itemId = contentObject.getInt("ItemID");
                        // The image URL is built from the item ID. For example, ItemID 15 gives
                        // EventUrls.uploadUrl + "15.png".
                        card.imageUrl = EventUrls.uploadUrl + card.itemId + ".png";
                        break;
                    case 3:
                        card.itemId = contentObject.getInt("ItemID");
                        card.expireDate = contentObject.getString("ExpireDate");
                        // Type 3 cards are always marked with a deadline and a count of 1,
                        // whatever the response holds, since it supplies only the item ID and
                        // expiry date. The image URL follows the same ItemID rule as type 2.
                        card.isDeadLine = 1;
                        card.count = 1;
                        card.imageUrl = EventUrls.uploadUrl + card.itemId + ".png";
                        break;
                }
                cardItems.add(card);
            }
        }
        // Assigned only after every group has parsed, so a failure partway through never leaves a
        // partial list in result.cards.
        result.cards = cardItems;
    }

}
