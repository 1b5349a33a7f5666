/*
 * Helpers for a Data request field sent as text, and a reply check that is true unless the reply
 * is exactly false.
 */
package app.webapi;

import java.util.Map;

public final class DataParamApi {
    public static void putDataParam(int value, Map<String, Object> body) {
        body.put("Data", String.valueOf(value));
    }

    public static boolean parseNotFalse(String response) {
        return !response.equals("false");
    }
}
