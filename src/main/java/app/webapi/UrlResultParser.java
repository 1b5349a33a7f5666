/*
 * Reads the required Result and the optional Url, empty when absent, into a UrlResult.
 */
package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlResultParser
{

    public static final class UrlResult
    {
        public int result;
        public String url;
    }

    public static final void parseUrlResult(JSONObject jo, UrlResult result) throws JSONException
    {
        result.result = jo.getInt("Result");
        result.url = jo.optString("Url");
    }
}
