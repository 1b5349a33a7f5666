/*
 * Reads ResultCode and ResultMessage, both required, into a ResultMessage; the key here is
 * ResultMessage, not ResultMsg.
 */
package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageResultParser
{

    public static final class ResultMessage
    {
        public int resultCode;
        public String resultMessage;
    }

    public static void parseResultMessage(JSONObject jo, ResultMessage result) throws JSONException
    {
        result.resultCode = jo.getInt("ResultCode");
        result.resultMessage = jo.getString("ResultMessage");
    }

}
