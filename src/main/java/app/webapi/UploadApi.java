/*
 * Builds the upload endpoint URL for a member and parses the upload response body.
 */
package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;

public class UploadApi {
    static public final class UploadResult {
        public int resultCode;
        public String resultMessage;
        public String fileUrl;
    }

    /**
     * The raw body is parsed here, so a body that is not a JSON object throws JSONException before
     * dao is changed.
     */
    static public void parseUploadResult(String body, UploadResult dao) throws JSONException {
        JSONObject obj = new JSONObject(body);
        dao.resultCode = obj.getInt("ResultCode");
        dao.resultMessage = obj.getString("ResultMessage");
        dao.fileUrl = obj.getString("FileUrl");
    }

    static public String buildUploadUrl(int memberId) {
        // Example: memberId 42 appends "/UploadAttachFile.ashx?mid=42" to the base value.
        return WebsiteFacade.getInstance().getValue(3) + "/UploadAttachFile.ashx?mid=" + memberId;
    }
}
