/*
 * Writes the single "BankOrderID" request field and reads a bank-order reply whose payload is the
 * "Data" value taken as a string. Unlike most sibling parsers, this reply has no ResultMsg.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行订单查询解析器
 */
public class BankOrderParser {

    /**
     * 银行订单结果
     */
    public static final class BankOrderResult {
        public int resultCode;      // 结果码
        public String data;         // 数据字段
    }

    public static void putBankOrderId(Map<String, Object> params, String bankOrderId) {
        params.put("BankOrderID", bankOrderId);
    }

    /**
     * 解析银行订单响应 JSON
     * 从 JSON 对象中提取结果码和数据字段
     */
    public static void parseBankOrderData(JSONObject json, BankOrderResult result) throws JSONException {
        // Set before Data is read, so if "Data" is missing, resultCode is already filled when the
        // exception is thrown.
        result.resultCode = json.getInt("ResultCode");

        // 以字符串形式获取 Data 字段
        result.data = json.getString("Data");
    }
}
