/*
 * Reads the reply that says whether the black lobby is visible into a caller-supplied Result.
 */
package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Whether the VIP black lobby tab is shown to this member.
 */
public class BlackLobbyParser
{

    public static final class Result
    {
        public int resultCode;
        /**
         * Visible is read as a number: 0 when it is absent, and any other value passed through as
         * given.
         */
        public int visible;
    }

    /**
     * ResultCode is required; Visible is optional and becomes 0 (hidden) when absent.
     */
    public static final void parseResult(JSONObject jo, Result result) throws JSONException
    {
        result.resultCode = jo.getInt("ResultCode");
        result.visible = jo.optInt("Visible");
    }
}
