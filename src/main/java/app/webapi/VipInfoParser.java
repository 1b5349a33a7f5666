/*
 * Unpacks a VIP status reply into a VipInfo, with one object per section of Data: ranking, charge
 * and bet progress, a year of card counts and experience. Every section and most fields are
 * required, so one missing key throws JSONException; sections are filled in order, leaving earlier
 * ones set and later ones as they were.
 */
package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

public class VipInfoParser
{

    /**
     * Top-level reply; ranking, charge, bet, cardRecord and exp are replaced with new objects on
     * each parse.
     */
    public static final class VipInfo
    {
        public int resultCode;
        public String resultMsg;
        public RankingInfo ranking;
        public ChargeInfo charge;
        public BetInfo bet;
        public CardRecord cardRecord;
        public ExpInfo exp;
        public int vipRoom;
        public String otherCharge;
        public String otherBet;
    }

    public static final class ExpInfo
    {
        public int level;
        public int levelValue;
        public int nextLevelValue;
        public double percent;
    }

    /**
     * monthlyCounts always has 12 entries after parsing, with index 0 taken from key CardType01.
     */
    public static final class CardRecord
    {
        public String year;
        public int[] monthlyCounts;
    }

    /**
     * bet, bet02 and bet03 are strings here, while ChargeInfo keeps charge as an int; hint is
     * optional and empty when absent.
     */
    public static final class BetInfo
    {
        public String title;
        public int cardType01;
        public int cardType02;
        public int cardType03;
        public String bet02;
        public String bet03;
        public String bet;
        public double percent;
        public boolean isAchieved;
        public String hint;
    }

    public static final class ChargeInfo
    {
        public String title;
        public int cardType01;
        public int cardType02;
        public int cardType03;
        public String charge02;
        public String charge03;
        public int charge;
        public double percent;
        public boolean isAchieved;
        public String hint;
    }

    /**
     * ThisMonth and NextMonth are integers; ExpiryDate is kept as the raw string.
     */
    public static final class RankingInfo
    {
        public int thisMonth;
        public String expiryDate;
        public int nextMonth;
    }

    public static void parseVipData(JSONObject wrapper, VipInfo result) throws JSONException
    {
        result.resultCode = wrapper.getInt("ResultCode");
        result.resultMsg = wrapper.getString("ResultMsg");

        // Data and each named section inside it must be JSON objects; a missing section throws
        // before its fields are touched.
        final JSONObject data = wrapper.getJSONObject("Data");
        result.vipRoom = data.getInt("VipRoom");

        final JSONObject ranking = data.getJSONObject("Ranking");
        result.ranking = new RankingInfo();
        result.ranking.thisMonth = ranking.getInt("ThisMonth");
        result.ranking.expiryDate = ranking.getString("ExpiryDate");
        result.ranking.nextMonth = ranking.getInt("NextMonth");

        final JSONObject charge = data.getJSONObject("Charge");
        result.charge = new ChargeInfo();
        result.charge.title = charge.getString("Title");
        result.charge.cardType01 = charge.getInt("CardType01");
        result.charge.cardType02 = charge.getInt("CardType02");
        result.charge.cardType03 = charge.getInt("CardType03");
        result.charge.charge02 = charge.getString("Charge02");
        result.charge.charge03 = charge.getString("Charge03");
        result.charge.charge = charge.getInt("Charge");
        // Percent is read as a double as given, without scaling.
        result.charge.percent = charge.getDouble("Percent");
        result.charge.isAchieved = charge.getBoolean("IsAchieved");
        result.charge.hint = charge.optString("Hint");

        final JSONObject bet = data.getJSONObject("Bet");
        result.bet = new BetInfo();
        result.bet.title = bet.getString("Title");
        result.bet.cardType01 = bet.getInt("CardType01");
        result.bet.cardType02 = bet.getInt("CardType02");
        result.bet.cardType03 = bet.getInt("CardType03");
        result.bet.bet02 = bet.getString("Bet02");
        result.bet.bet03 = bet.getString("Bet03");
        result.bet.bet = bet.getString("Bet");
        result.bet.percent = bet.getDouble("Percent");
        result.bet.isAchieved = bet.getBoolean("IsAchieved");
        result.bet.hint = bet.optString("Hint");

        final JSONObject cardRecord = data.getJSONObject("CardRecord");
        result.cardRecord = new CardRecord();
        result.cardRecord.year = cardRecord.getString("Year");
        result.cardRecord.monthlyCounts = new int[12];
        // Keys are built with two-digit padding: i = 0 gives CardType01 and i = 11 gives
        // CardType12, so the array is ordered by key number.
        for (int i = 0; i < 12; i++)
        {
            result.cardRecord.monthlyCounts[i] = cardRecord.getInt(String.format("CardType%02d", i + 1));
        }

        final JSONObject exp = data.getJSONObject("Exp");
        result.exp = new ExpInfo();
        result.exp.level = exp.getInt("Level");
        result.exp.levelValue = exp.getInt("LevelValue");
        result.exp.nextLevelValue = exp.getInt("NextLevelValue");
        result.exp.percent = exp.getDouble("Percent");

        // OtherCharge and OtherBet are optional and become empty strings when absent.
        result.otherCharge = data.optString("OtherCharge");
        result.otherBet = data.optString("OtherBet");

    }

}
