/*
 * Reads the required integer Result and string ResultMsg into a SimpleResult; the key is Result,
 * not ResultCode, and either missing throws JSONException.
 */
package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleResultParser
{

    public static final class SimpleResult
    {
        public int result;
        public String resultMsg;
    }

    public static final void parseResult(JSONObject jo, SimpleResult result) throws JSONException
    {
        result.result = jo.getInt("Result");
        result.resultMsg = jo.getString("ResultMsg");
    }

}
