/*
 * Builds the parameter map for a feedback request, with or without photos, and reads ResultCode
 * and ResultMsg from the reply.
 */
package app.webapi;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackRequests {

    public static void putFeedbackParams(Map<String, Object> send, String userName, String phoneNumber, String eMail, String message) {
        send.put("UserName", userName);
        send.put("PhoneNumber", phoneNumber);
        send.put("EMail", eMail);
        send.put("Message", message);
    }

    /**
     * Writes the same four keys as putFeedbackParams plus PhotoMsg, a JSONArray in list order; an
     * empty list gives an empty array, and a null list throws NullPointerException in the loop.
     */
    public static void putFeedbackWithPhotos(
            Map<String, Object> send,
            String userName,
            String phoneNumber,
            String eMail,
            String message,
            List<String> photoMsg
    ) {
        send.put("UserName", userName);
        send.put("PhoneNumber", phoneNumber);
        send.put("EMail", eMail);
        send.put("Message", message);

        JSONArray array = new JSONArray();
        for (String photo : photoMsg) {
            array.put(photo);
        }
        send.put("PhotoMsg", array);
    }

    public static final class FeedbackResult {
        public int resultCode;
        public String resultMsg;
    }

    /**
     * Both keys are required, and a missing one throws JSONException.
     */
    public static final void parseFeedbackResult(JSONObject obj, FeedbackResult outResult) throws JSONException {
        outResult.resultCode = obj.getInt("ResultCode");
        outResult.resultMsg = obj.getString("ResultMsg");
    }
}
