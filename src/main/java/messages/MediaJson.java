/*
 * Converts media metadata to and from a flat JSON string; toJson and fromJson use the same keys,
 * so output from one can be read by the other. On a JSONException either method prints the stack
 * trace and returns null.
 */
package messages;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaJson {
    public static String toJson(String originalUrl, String url, long contentSize, boolean isPlayed) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("originalUrl", originalUrl);
            jsonObj.put("url", url);
            jsonObj.put("content_size", contentSize);
            jsonObj.put("is_played", isPlayed);
            return jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static MediaInfo fromJson(String jsonData) {
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            MediaInfo result = new MediaInfo();
            result.originalUrl = jsonObj.getString("originalUrl");
            // url is optional and becomes an empty string when absent; all other keys are
            // required.
            result.url = jsonObj.optString("url");
            result.contentSize = jsonObj.getInt("content_size");
            result.isPlayed = jsonObj.getBoolean("is_played");
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static class MediaInfo {
        public String originalUrl;
        public String url;
        public long contentSize;
        public boolean isPlayed;
    }
}
