/*
 * Holds the description of one web endpoint: a path, two int settings, result codes, member-class
 * constants, and a flat reply with two text fields, current and next card type, member class,
 * percent, code and message.
 */
package sgt.utils.website.gson;

/**
 * 取得會員成長卡等級進度條文字
 */

public class GetLimEventMemberCardInfo {

    public static final String Uri = "/MobileApp/GetLimEventMemberCardInfo.ashx";
    public static final int Method = 1;
    public static final int Url = 1;

    /**
     * 回傳結果
     */
    public interface Result {
        /**
         * A third result value besides FAIL and SUCCESS, for ResultCode.
         */
        int SHOWIMAGE = 5;
        int FAIL = 0;  // 失敗
        int SUCCESS = 1; // 成功
    }

    /**
     * 會員類型
     * 1：立即興起
     * 2：達成
     */
    public interface MemberClassType {
        int RISE_IMMEDIATELY = 1; //立即興起
        int MEET_THE_STORED_VALUE_IMMEDIATELY_RISE = 2; //達成
        int BLACK = 2; //黑卡
    }

    public static class ResponseData {

        public String TopHtmlWord;
        public String FootHtmlWord;
        public int NowCardType;
        public int NextCardType;
        public int MemberClass;
        public int Percent;
        public int ResultCode;
        public String ResultMsg;
    }
}
