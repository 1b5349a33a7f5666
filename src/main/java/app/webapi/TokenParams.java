/*
 * Puts AccessToken and UserId into a request map and reads a token reply into a TokenResult.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenParams
{

    public static final class TokenResult
    {
        public int resultCode;
        public String resultMsg;
        public String resultData;
    }


    public static void putAccessToken(Map<String, Object> map, String accessToken, String userId)
    {
        map.put("AccessToken", accessToken);
        map.put("UserId", userId);
    }

    public static final void parseTokenResult(JSONObject jo, TokenResult result) throws JSONException
    {
        result.resultCode = jo.getInt("ResultCode");
        result.resultMsg = jo.getString("ResultMsg");

        final int resultCode = result.resultCode;
        // ResultData is required only for codes 1 and 2; e.g. code 2 reads it and throws if
        // absent, while code 0 sets it to null without looking.
        if ((resultCode == 1) || (resultCode == 2))
        {
            result.resultData = jo.getString("ResultData");
        } else
        {
            result.resultData = null;
        }

    }
}
