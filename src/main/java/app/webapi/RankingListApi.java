/*
 * Turns a ranking JSON array into RankListApi.RankEntry objects, reusing that type's fields.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingListApi {
    public static final List<RankListApi.RankEntry> parseRankings(JSONArray Data) throws JSONException {
        List<RankListApi.RankEntry> items = new ArrayList<>();
        int count = Data.length();
        for (int i = 0; i < count; i++) {
            JSONObject item = Data.getJSONObject(i);
            RankListApi.RankEntry g = new RankListApi.RankEntry();
            g.rowNo = item.getInt("DisplayRanking");
            g.nickName = item.getString("NickName");
            g.gameName = item.getString("GameName");
            // WinRate and Winlose are read as ints and stored as decimal text in data and seatId;
            // for example, WinRate 57 becomes "57".
            g.data = String.valueOf(item.getInt("WinRate"));
            g.seatId = String.valueOf(item.getInt("Winlose"));
            // Appraisal and VIP_Level default to 0 when absent.
            g.appraisal = item.optInt("Appraisal");
            g.vipLevel = item.optInt("VIP_Level");
            items.add(g);
        }
        return items;
    }
}
