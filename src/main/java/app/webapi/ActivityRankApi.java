/*
 * Builds the activity ranking request and turns its response into a result with one entry per
 * ranked player. The caller adds the activity ID to a parameter map. It then passes the returned
 * JSON and a result object to the parser, which fills that object in place.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活動排行請求與回應解析
 * <p>
 * Data 是陣列 [ { PlayerRanking, PlayerNickName, CurIntegral, PlayRound, AwardMoney, PlayerMemberID }, ... ]
 */
public class ActivityRankApi {

    public static class ActivityRankEntry {
        public int playerRanking;
        public String playerNickName;
        public int curIntegral;
        public int playRound;
        public String awardMoney;
        public int playerMemberId;
    }

    public static final class ActivityRankResult {
        public int resultCode;
        public String resultMsg;
        public List<ActivityRankEntry> items;
    }

    /**
     * Puts only the ActivityID key; a value already stored under that key in the map is replaced.
     */
    public static void putActivityIdParams(Map<String, Object> map, int activityId) {
        map.put("ActivityID", activityId);
    }

    public static final void parseActivityRank(JSONObject response, ActivityRankResult result) throws JSONException {
        result.resultCode = response.getInt("ResultCode");
        result.resultMsg = response.getString("ResultMsg");

        JSONArray a = response.getJSONArray("Data");
        List<ActivityRankEntry> items = new ArrayList<>();
        int c = a.length();

        for(int i=0; i < c; i++) {
            JSONObject o = a.getJSONObject(i);
            ActivityRankEntry item = new ActivityRankEntry();
            item.awardMoney = o.getString("AwardMoney");
            item.curIntegral = o.getInt("CurIntegral");
            item.playRound = o.getInt("PlayRound");
            item.playerNickName = o.getString("PlayerNickName");
            item.playerRanking = o.getInt("PlayerRanking");
            // PlayerMemberID is the one optional key, and the ID stays 0 when it is missing. A
            // missing key read with a get call throws JSONException instead, which leaves
            // result.items unset.
            item.playerMemberId = o.optInt("PlayerMemberID");
            items.add(item);
        }

        result.items = items;
    }

}
