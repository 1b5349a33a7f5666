/*
 * Holds the description of one web endpoint: a path constant, two int settings, result codes, and
 * a nested reply shape. The shape has a ResultCode and a list of packs; each pack has an item
 * list, and each item has a list of random-word entries.
 */
package sgt.utils.website.gson;

import java.util.List;

/**
 * 取得推薦禮包及禮包物品訊息
 */

public class GetLimEventListAndCheck {

    /**
     * Path only, with no host or scheme in it.
     */
    public static final String Uri = "/MobileApp/GetLimEventListAndCheck.ashx";
    public static final int Method = 1;
    public static final int Url = 1;

    /**
     * 回傳結果
     */
    public interface Result {
        /**
         * Values to compare ResponseData.ResultCode against.
         */
        int FAIL = 0;  // 失敗
        int SUCCESS = 1; // 成功
    }

    public static class ResponseData {
        /**
         * ResultCode : 限時禮包開賣結果
         * 1:限時禮包開賣成功
         * 0:失敗
         */

        public int ResultCode;
        public List<LimGiftPackList> LimGiftPackList;

        /**
         * Non-static inner class, so code that builds one directly needs an enclosing ResponseData
         * instance; the same holds for the nested item and word classes.
         */
        public class LimGiftPackList {

            public int PaymentPoint;
            public int PaymentID;
            public String LobbyImgUrl;
            public String BankImgUrl;
            public String StartDate;
            public String EndDate;
            public int PaymentValue;
            public long EndDateLong;
            public String LimEventId;
            public int LimitBuyAmount;
            public List<CombinItemList> CombinItemList;
            public String LimDistId;

            public class CombinItemList {

                public int ItemID;
                public String ItemName;
                public String ItemImgUrl;
                public int GiftType;
                public List<ItemRandomItemContentList> ItemRandomItemContentList;

                public class ItemRandomItemContentList {
                    public String RandomItemWord;
                }
            }
        }
    }
}
