/*
 * Turns a card-list JSON reply into a CardListResult: result code and message, then one Card per
 * element of Data, with each image path prefixed by the string WebsiteFacade holds at index 2.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;

public class CardListParser
{

    /**
     * One card; every field is required in the JSON, and the five image paths hold prefixed full
     * paths rather than the raw values.
     */
    public static final class Card
    {
        public int gameId;
        public int groupId;
        public int cardStatus;
        public String cardName;
        public int cardPrice;
        public String mobileAppImgPath;
        public String mobileAppCardImgPath;
        public String mobileAppCardImgPath1;
        public String scratchInfo;
        public String cardInfo;
        public String webCardImgPath;
        public String webCardImgPath1;
        public long startDate;
    }

    public static final class CardListResult
    {
        public int resultCode;
        public String resultMsg;
        public List<Card> cards;
    }

    /**
     * A missing or mistyped key throws JSONException; since cards is only assigned after the loop,
     * resultCode and resultMsg may already be set while cards keeps its previous value.
     */
    public static final void parseCards(JSONObject jo, CardListResult result) throws JSONException
    {
        result.resultCode = jo.getInt("ResultCode");
        result.resultMsg = jo.getString("ResultMsg");

        final JSONArray data = jo.getJSONArray("Data");
        final int len = data.length();
        // A fresh list replaces result.cards, so an empty Data array yields an empty list, not
        // null.
        final List<Card> cards = new ArrayList<Card>();
        for (int i = 0; i < len; i++)
        {
            final JSONObject o = data.getJSONObject(i);
            final Card card = new Card();
            card.gameId = o.getInt("GameID");
            card.groupId = o.getInt("GroupID");
            card.cardStatus = o.getInt("CardStatus");
            card.cardName = o.getString("CardName");
            card.cardPrice = o.getInt("CardPrice");
            card.mobileAppImgPath = WebsiteFacade.getInstance().getValue(2) + o.getString("MobileAppImgPath");
            card.mobileAppCardImgPath = WebsiteFacade.getInstance().getValue(2) + o.getString("MobileAppCardImgPath");
            card.mobileAppCardImgPath1 = WebsiteFacade.getInstance().getValue(2) + o.getString("MobileAppCardImgPath1");
            card.cardInfo = o.getString("CardInfo");
            card.scratchInfo = o.getString("ScratchInfo");
            card.webCardImgPath = WebsiteFacade.getInstance().getValue(2) + o.getString("WebCardImgPath");
            card.webCardImgPath1 = WebsiteFacade.getInstance().getValue(2) + o.getString("WebCardImgPath1");
            // Read as a raw long; its unit is not converted here.
            card.startDate = o.getLong("StartDate");
            cards.add(card);
        }
        result.cards = cards;
    }

}
