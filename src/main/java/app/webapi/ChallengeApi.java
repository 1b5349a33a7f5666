/*
 * Builds the challenge activity request and parses its response, whose Data is a single object
 * rather than an array. The parser copies that object's fields into one ChallengeInfo and stores
 * it as the only element of a new list, so callers read items.get(0). Only the image URL, end time
 * and challenge pool are required. Every other field falls back to an empty string or 0 when its
 * key is absent.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 挑戰活動請求與回應解析
 * <p>
 * 回應欄位：ResultCode, ResultMsg, Data: { ImageUrlAndroid, EndTime, ChallengePool, ... }
 */
public class ChallengeApi {

    /**
     * Counters such as playerCurRanking and playerPlayRound are kept as strings, while the
     * integral values are read as ints.
     */
    public static class ChallengeInfo {
        public String imageUrl;
        public String endTime;
        public int challengePool;
        public String curRankingCount;
        public String curRankingDefault;
        public String roundInfoDefault;
        public String curRankingCountDefault;
        public int activityId;
        public int playerCurIntegral;
        public String playerCurRanking;
        public String playerPlayRound;
        public int playerIntegralRecord;
        public String versusContestName;
        // The ranking rules the game shows: type, mode, condition and time, or with mode other
        // than 0 the alternative condition, time and limit.
        public int rankType;
        public int mode;
        public String condition;
        public String startTime;
        public String altCondition;
        public String altStartTime;
        public String altEndTime;
        public int limit;
    }

    public static final class ChallengeResult {
        public int resultCode;
        public String resultMsg;
        public List<ChallengeInfo> items;
    }

    /**
     * Adds the activity, game and group IDs under their own keys and nothing else.
     */
    public static void putChallengeParams(Map<String, Object> map, int activityId, int gameId, int groupId) {
        map.put("ActivityID", activityId);
        map.put("GameID", gameId);
        map.put("GroupID", groupId);
    }

    public static final void parseChallenge(JSONObject response, ChallengeResult result) throws JSONException {
        result.resultCode = response.getInt("ResultCode");
        result.resultMsg = response.getString("ResultMsg");

        List<ChallengeInfo> items = new ArrayList<>();

        ChallengeInfo info = new ChallengeInfo();
        // ImageUrlAndroid, EndTime and ChallengePool use get calls. A missing key, or a missing
        // Data object, throws JSONException before anything is added, and result.items is left
        // unchanged.
        info.imageUrl = response.getJSONObject("Data").getString("ImageUrlAndroid");
        info.endTime = response.getJSONObject("Data").getString("EndTime");
        info.challengePool = response.getJSONObject("Data").getInt("ChallengePool");
        // From here on, opt calls turn an absent string key into "" and an absent number into 0. A
        // 0 in these fields can therefore mean either a real zero or a missing value.
        info.curRankingCount = response.getJSONObject("Data").optString("CurRankingCount");
        info.curRankingDefault = response.getJSONObject("Data").optString("CurRankingDefault");
        info.curRankingCountDefault = response.getJSONObject("Data").optString("CurRankingCountDefault");
        info.roundInfoDefault = response.getJSONObject("Data").optString("RoundInfoDefault");
        info.activityId = response.getJSONObject("Data").optInt("ActivityID");
        info.playerCurIntegral = response.getJSONObject("Data").optInt("PlayerCurIntegral");
        info.playerCurRanking = response.getJSONObject("Data").optString("PlayerCurRanking");
        info.playerIntegralRecord = response.getJSONObject("Data").optInt("PlayerIntegralRecord");
        info.playerPlayRound = response.getJSONObject("Data").optString("PlayerPlayRound");
        info.versusContestName = response.getJSONObject("Data").optString("VersusContestName");
        info.rankType = response.getJSONObject("Data").optInt("RankType");
        info.mode = response.getJSONObject("Data").optInt("Mode");
        info.condition = response.getJSONObject("Data").optString("Condition");
        info.startTime = response.getJSONObject("Data").optString("StartTime");
        info.altCondition = response.getJSONObject("Data").optString("AltCondition");
        info.altStartTime = response.getJSONObject("Data").optString("AltStartTime");
        info.altEndTime = response.getJSONObject("Data").optString("AltEndTime");
        info.limit = response.getJSONObject("Data").optInt("Limit");
        // When parsing succeeds, the list holds exactly this one entry.
        items.add(info);
        result.items = items;
    }

}
