/*
 * Parses a flat notification JSON string. Title, message, image_url and link are required; if any
 * is missing the stack trace is printed and null is returned.
 */
package messages;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationJson {
    public static NotificationInfo parse(String jsonData) {
        try {
            NotificationInfo result = new NotificationInfo();
            JSONObject jsonObj = new JSONObject(jsonData);
            result.title = jsonObj.getString("title");
            result.message = jsonObj.getString("message");
            result.imageUrl = jsonObj.getString("image_url");
            result.link = jsonObj.getString("link");
            // linktitle is optional and becomes an empty string when absent.
            result.linkTitle = jsonObj.optString("linktitle");
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static class NotificationInfo {
        public String title;
        public String message;
        public String imageUrl;
        public String link;
        public String linkTitle;
    }
}
