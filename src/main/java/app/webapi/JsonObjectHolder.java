/*
 * Stores a JSONObject reference in a mutable holder so a caller can receive it as an out value.
 */
package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectHolder {

    public static final class JsonHolder {
        public JSONObject json;
    }

    public static final void wrapJsonObject(JSONObject json, JsonHolder out) throws JSONException {
        out.json = json;
    }
}
