/*
 * Writes and reads notification messages in two JSON shapes: one with an item id and a local-image
 * flag, and one with a full Android image URL. fromJson reads either shape into NotifyMessage,
 * treating the fields only one shape has as optional. NotifyMessage.toString writes back the shape
 * its type selects. The path helpers build image file names under EventUrls.uploadUrl from the
 * type number.
 */
package messages;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.EventUrls;

public class NotifyJson {
    public static String toJson(int type, String title, String msg, String linkText, int itemId, boolean useLocalImage) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("type", type);
            jsonObj.put("title", title);
            jsonObj.put("msg", msg);
            jsonObj.put("link_text", linkText);
            jsonObj.put("item_id", itemId);
            jsonObj.put("use_local_image", useLocalImage);
            return jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Puts the value WebsiteFacade returns for argument 2 in front of the relative image path
     * before writing it.
     */
    public static String toJsonWithImageUrl(int type, String title,
                                            String msg, String linkText, String imgUrlAndroid) {
        return toJsonWithFullImageUrl(type, title, msg, linkText,
                WebsiteFacade.getInstance().getValue(2) + imgUrlAndroid);
    }

    private static String toJsonWithFullImageUrl(int type, String title,
                                                 String msg, String linkText, String imgUrlAndroid) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("type", type);
            jsonObj.put("title", title);
            jsonObj.put("msg", msg);
            jsonObj.put("link_text", linkText);
            jsonObj.put("imgUrlAndroid", imgUrlAndroid);
            return jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * useLocalImage picks the suffix _1, otherwise _0; type 3 with true yields uploadUrl followed
     * by 3_1.png.
     */
    public static String getImagePath(int type, boolean useLocalImage) {
        if (useLocalImage)
            return EventUrls.uploadUrl + type + "_1.png";
        return EventUrls.uploadUrl + type + "_0.png";
    }

    public static String getDefaultImagePath(int type) {
        return EventUrls.uploadUrl + type + ".png";
    }

    /**
     * type, title, msg and link_text are required. item_id, use_local_image and imgUrlAndroid
     * default to 0, false and an empty string, so output from either writer parses.
     */
    public static NotifyMessage fromJson(String jsonData) {
        try {
            NotifyMessage result = new NotifyMessage();
            JSONObject jsonObj = new JSONObject(jsonData);
            result.type = jsonObj.getInt("type");
            result.title = jsonObj.getString("title");
            result.msg = jsonObj.getString("msg");
            result.linkText = jsonObj.getString("link_text");
            result.itemId = jsonObj.optInt("item_id");
            result.useLocalImage = jsonObj.optBoolean("use_local_image");
            result.imgUrlAndroid = jsonObj.optString("imgUrlAndroid");
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static class NotifyMessage {
        public int type;
        public String title;
        public String msg;
        public String linkText;
        public int itemId;
        public boolean useLocalImage;
        public String imgUrlAndroid;

        /**
         * Produces JSON, not a readable description, so the string can be passed back to fromJson.
         */
        @Override
        public String toString() {
            // Type 9 carries an image URL instead of an item id
            if (type == 9) {
                return toJsonWithFullImageUrl(type, title, msg, linkText, imgUrlAndroid);
            }
            return toJson(type, title, msg, linkText, itemId, useLocalImage);
        }
    }
}
