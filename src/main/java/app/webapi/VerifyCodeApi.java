/*
 * Builds the verification code request in two variants, with or without a country code, and parses
 * the code and message of the reply.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手機驗證碼請求與回應解析
 */
public class VerifyCodeApi {

    public static final class VerifyCodeResult {
        public int resultCode;
        public String resultMessage;
    }

    /**
     * 驗證碼參數（含 Type, SentType, 無 CountryCode）
     */
    public static void putVerifyCodeParams(Map<String, Object> map,
                                            String account, String mobile,
                                            int type, int sentType) {
        map.put("Account", account);
        map.put("Mobile", mobile);
        map.put("Type", type);
        // Type and SentType are ints passed through unchanged. This variant sends no CountryCode
        // key at all.
        map.put("SentType", sentType);
    }

    /**
     * 驗證碼參數（含 CountryCode, Type, SentType）
     */
    public static void putVerifyCodeParamsWithCountry(Map<String, Object> map,
                                                       String account, String mobile,
                                                       String countryCode,
                                                       int type, int sentType) {
        // Differs from the variant above only by the added CountryCode key.
        map.put("Account", account);
        map.put("Mobile", mobile);
        map.put("CountryCode", countryCode);
        map.put("Type", type);
        map.put("SentType", sentType);
    }

    /**
     * 解析驗證碼回應
     */
    public static final void parseVerifyCode(JSONObject response, VerifyCodeResult result) throws JSONException {
        // Reads ResultMessage, so a reply that uses only ResultMsg throws JSONException.
        result.resultCode = response.getInt("ResultCode");
        result.resultMessage = response.getString("ResultMessage");
    }

}
