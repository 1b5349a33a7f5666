/*
 * Sends a pin code in the "PinCode" field and parses the redemption reply into a PincodeResult.
 * Gifts are parsed only when ResultCode is 1; any other code leaves an empty list and does not
 * require Data. Each Data element becomes a PincodeGift with its own Result and an optional
 * ResultMsg, so a reply that succeeds overall still carries a code for each gift.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换码礼品解析器
 * 处理兑换码礼品兑换
 */
public class PincodeParser {

    /**
     * 添加兑换码参数到请求参数映射
     *
     * @param params 参数映射
     * @param pinCode 兑换码
     */
    public static void putPinCode(Map<String, Object> params, String pinCode) {
        params.put("PinCode", pinCode);
    }

    /**
     * 礼品物品信息
     */
    public static final class PincodeGift {
        /**
         * The code for one gift, read from "Result" in that element; it is separate from
         * PincodeResult.resultCode.
         */
        public int result;            // 結果碼
        public String resultMsg;      // 結果訊息

        /**
         * Read with getString, so it is held as text here.
         */
        public String itemId;         // 物品 ID
        public String itemName;       // 物品名稱

        public int giftType;          // 禮品類型

        public int vtItemType;        // VTItemType 物品類型
        public int itemValue;         // 物品值
        public String pincodeEventId; // Pincode 事件 ID
    }

    /**
     * 兑换结果
     */
    public static final class PincodeResult {
        public int resultCode;                       // 結果碼
        public String resultMsg;                     // 結果訊息
        public List<PincodeGift>  gifts;              // 兌換得到的禮品列表
    }

    /**
     * 解析兑换结果 JSON
     * 只有 resultCode=1 時才解析 Data 陣列，否則 gifts 為空列表
     */
    public static final void parsePincodeGifts(JSONObject json, PincodeResult result) throws JSONException {
        // 提取結果碼和訊息
        result.resultCode = json.getInt("ResultCode");
        result.resultMsg = json.getString("ResultMsg");

        // 解析 Data 陣列
        List<PincodeGift> giftList = new ArrayList<PincodeGift>();

        // 只有兌換成功時（resultCode=1）才讀取 Data 欄位
        if (result.resultCode == 1) {
            JSONArray dataArray = json.getJSONArray("Data");
            int length = dataArray.length();

            for (int i = 0; i < length; i++) {
                JSONObject dataObj = dataArray.getJSONObject(i);
                PincodeGift gift = new PincodeGift();

                // Required, so a gift without "Result" aborts the whole parse.
                gift.result = dataObj.getInt("Result");

                // ResultMsg 使用 optString（缺失時為空字串）
                gift.resultMsg = dataObj.optString("ResultMsg");

                gift.itemId = dataObj.getString("ItemID");

                gift.itemName = dataObj.getString("ItemName");

                gift.giftType = dataObj.getInt("GiftType");

                gift.vtItemType = dataObj.getInt("VTItemType");

                gift.itemValue = dataObj.getInt("ItemValue");

                gift.pincodeEventId = dataObj.getString("PincodeEventID");

                giftList.add(gift);
            }
        }
        // Always assigned, and empty when the code is not 1.
        result.gifts = giftList;
    }
}
