/*
 * Parses the ranking response into two lists, one for the win ranking and one for the bet rate
 * ranking, both using the same entry shape. The lists are filled only when ResultCode is 1. For
 * any other code, only the code and message are set.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 贏分與押注倍率排行回應解析
 * <p>
 * 回應格式：{ ResultCode, ResultMsg, Data: { WinRank: [...], BetRateRank: [...] } }
 */
public class RankApi {

    public static class RankEntry {
        public String gameName;
        public int rankData;
        public String createDate;
        public String urlAddr;
        public int gameId;
    }

    public static final class RankResult {
        public int resultCode;
        public String resultMsg;
        public List<RankEntry> winRank;
        public List<RankEntry> betRateRank;
    }

    public static final void parseRanks(JSONObject response, RankResult result) throws JSONException {
        result.resultCode = response.getInt("ResultCode");
        result.resultMsg = response.getString("ResultMsg");

        // With any other code, winRank and betRateRank keep whatever they held before, which is
        // null on a new RankResult.
        if(result.resultCode == 1) {
            List<RankEntry> win = new ArrayList<>();
            List<RankEntry> rate = new ArrayList<>();

            JSONObject data = response.getJSONObject("Data");
            // Both arrays must exist. A missing BetRateRank throws JSONException before even the
            // win list is stored.
            JSONArray winArr = data.getJSONArray("WinRank");
            JSONArray rateArr = data.getJSONArray("BetRateRank");

            // Each field fetches the same element again with getJSONObject(i), which yields the
            // same values as a single lookup. Entries keep the response order.
            for(int i=0; i<winArr.length();i++) {
                RankEntry r = new RankEntry();
                r.gameName = winArr.getJSONObject(i).getString("GameName");
                r.rankData = winArr.getJSONObject(i).getInt("RankData");
                r.createDate = winArr.getJSONObject(i).getString("CreateDate");
                r.urlAddr = winArr.getJSONObject(i).getString("URL_Addr");
                r.gameId = winArr.getJSONObject(i).getInt("GameID");
                win.add(r);
            }
            result.winRank = win;

            // Uses the same mapping as the win loop, applied to the bet rate array, so its ranking
            // values also go into rankData.
            for(int i=0; i<rateArr.length();i++) {
                RankEntry r = new RankEntry();
                r.gameName = rateArr.getJSONObject(i).getString("GameName");
                r.rankData = rateArr.getJSONObject(i).getInt("RankData");
                r.createDate = rateArr.getJSONObject(i).getString("CreateDate");
                r.urlAddr = rateArr.getJSONObject(i).getString("URL_Addr");
                r.gameId = rateArr.getJSONObject(i).getInt("GameID");
                rate.add(r);
            }
            result.betRateRank = rate;
        }
    }

}
