/*
 * Builds the photo upload address from the WebsiteFacade value at index 3 and parses the upload
 * reply text into an UploadResult.
 */
package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;

public class UploadPhotoApi
{

    public static final class UploadResult
    {
        public int resultCode;
        public String resultMessage;
        public String fileUrl;
    }

    public static String uploadPhotoUrl(int mid)
    {
        final WebsiteFacade wf = WebsiteFacade.getInstance();
        // E.g. mid 42 appends "/UploadPhoto.ashx?mid=42" to that base.
        return wf.getValue(3) + "/UploadPhoto.ashx?mid=" + mid;
    }

    public static void parseUploadResult(String rawData, UploadResult result) throws JSONException
    {
        // Text that is not a JSON object throws JSONException before any field is set.
        final JSONObject jo = new JSONObject(rawData);

        result.resultCode = jo.getInt("ResultCode");
        result.resultMessage = jo.getString("ResultMessage");
        result.fileUrl = jo.getString("FileUrl");
    }

}
