/*
 * Writes and reads temporary-file records: state, file path and small-file path, content size,
 * style, a timestamp and an optional URL. toJsonWithTime stamps the current time and leaves the
 * URL null, TempFileInfo.toString writes its own fields, and fromJson reads either form. Failures
 * print the stack trace and return null.
 */
package messages;

import org.json.JSONException;
import org.json.JSONObject;

public class TempFileJson {
    /**
     * Package-private, so outside callers go through toJsonWithTime or TempFileInfo.toString;
     * JSONObject.put with a null value leaves the key out, so fromJson sees a null URL as absent.
     */
    static String toJson(int state, String fileTempPath, String fileTempSmallPath, long fileContentSize, String style, long systemTime, String tempFileUrl) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("state", state);
            jsonObj.put("temp_file_path", fileTempPath);
            jsonObj.put("temp_small_file_path", fileTempSmallPath);
            jsonObj.put("content_size", fileContentSize);
            jsonObj.put("style", style);
            jsonObj.put("system_time", systemTime);
            jsonObj.put("temp_file_url", tempFileUrl);
            return jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String toJsonWithTime(int state, String fileTempPath, String fileTempSmallPath, long fileContentSize, String style) {
        return toJson(state, fileTempPath, fileTempSmallPath, fileContentSize, style, System.currentTimeMillis(), null);
    }

    public static TempFileInfo fromJson(String jsonData) {
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            TempFileInfo result = new TempFileInfo();
            result.state = jsonObj.getInt("state");
            result.tempFilePath = jsonObj.getString("temp_file_path");
            // The small-file path and URL are optional and become empty strings when missing; all
            // other keys are required.
            result.tempSmallFilePath = jsonObj.optString("temp_small_file_path");
            result.contentSize = jsonObj.getLong("content_size");
            result.style = jsonObj.getString("style");
            result.systemTime = jsonObj.getLong("system_time");
            result.tempFileUrl = jsonObj.optString("temp_file_url");
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static class TempFileInfo {
        public int state;
        public String tempFilePath;
        public String tempSmallFilePath;
        public long contentSize;
        public String style;

        /**
         * Defaults to creation time; fromJson overwrites it with the stored value.
         */
        public long systemTime = System.currentTimeMillis();
        public String tempFileUrl;

        @Override
        public String toString() {
            return toJson(state, tempFilePath, tempSmallFilePath, contentSize, style, systemTime, tempFileUrl);
        }
    }
}
