/*
 * Returns the Data object of a response and throws JSONException if it is missing or is not an
 * object.
 */
package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

public class DataExtractor {
    static public final JSONObject getData(JSONObject json) throws JSONException {
        return json.getJSONObject("Data");
    }
}
