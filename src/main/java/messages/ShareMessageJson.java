/*
 * Converts share messages (title, message and an int image reference) to and from JSON, and
 * ShareMessage.toString writes through toJson. On a JSONException either direction prints the
 * stack trace and returns null.
 */
package messages;

import android.text.Html;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareMessageJson {
    public static String toJson(String title, String message, int imageSrc) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("title", title);
            // The message is first parsed as HTML, and the JSON stores the text of the resulting
            // Spanned, not the markup, so tags do not survive a write followed by a read.
            jsonObj.put("message", Html.fromHtml(message));
            jsonObj.put("image_src", imageSrc);
            return jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ShareMessage fromJson(String jsonData) {
        try {
            ShareMessage result = new ShareMessage();
            JSONObject jsonObj = new JSONObject(jsonData);
            result.title = jsonObj.getString("title");
            result.message = jsonObj.getString("message");
            result.imageSrc = jsonObj.getInt("image_src");
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static class ShareMessage {
        public String title;
        public String message;
        public int imageSrc;

        @Override
        public String toString() {
            return toJson(title, message, imageSrc);
        }
    }
}
