/*
 * Sends a nickname and an introduction text to the server in an unencrypted POST and reports the
 * server's result code and message to a listener held weakly. The two values are static, so
 * setParams sets them for every instance, and each later send reads whatever was set last. send
 * builds a WebsiteJsonObjectRequest with the keys NickName and Introduction and queues it on the
 * data service. The lambda callbacks store the JSONObject or an error text and call deliver().
 * parserAndTellListener then parses a BasicResult or reports an error.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.webapi.BasicResultApi;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLogger;
import app.request.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class UpdatePersonalIntroductionRequest extends NativeRequest {

    /**
     * A weak reference; if the listener has been collected by delivery time, the outcome is logged
     * and dropped.
     */
    private WeakReference<UpdatePersonalIntroductionListener> listenerRef = null;

    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;

    /**
     * Static, so these values are shared by all instances and stay set after a request completes;
     * both are null until setParams runs.
     */
    private static String nickName = null;
    private static String introduction = null;

    /**
     * Listener for receiving server's response
     */
    private  Response.Listener<JSONObject> successListener = response -> {
        AppLogger.debug("UpdatePersonalIntroductionRequest response :\n" + response);
        UpdatePersonalIntroductionRequest.this.response = response;
        deliver();
    };

    /**
     * Error listener
     */
    private  Response.ErrorListener errorListener = (VolleyError error) -> {
        // Uses the VolleyError message or, failing that, "Http error code: " plus the status. With
        // neither, the text stays empty and the null response is reported as an empty reply.
        UpdatePersonalIntroductionRequest.this.errorMessage = error.getMessage();
        if ((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null) {
            UpdatePersonalIntroductionRequest.this.errorMessage = "Http error code: " + error.networkResponse.statusCode;
        }
        response = null;
        deliver();
    };


    /**
     * Class constructor, creating weak references to listener
     *
     * @param listener
     */
    public  UpdatePersonalIntroductionRequest(UpdatePersonalIntroductionListener listener) {
        super(false);
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * Static, so these values apply to any instance that sends afterwards, not just to one
     * request.
     */
    public static void setParams(String nickName, String introduction) {
        UpdatePersonalIntroductionRequest.nickName = nickName;
        UpdatePersonalIntroductionRequest.introduction = introduction;
    }

    /**
     * Parses the response and notifies the listener.
     */
    @Override
    protected void parserAndTellListener() {
        UpdatePersonalIntroductionListener listener = listenerRef.get();
        if (listener == null) {
            AppLogger.warn("UpdatePersonalIntroductionRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        if (errorMessage != null && errorMessage.length() > 0) {
            listener.onError(errorMessage);
        }
        else if (response == null || response.length() == 0) {
            listener.onError("UpdatePersonalIntroductionRequest has received an empty response.");
        }
        else {
            try {
                BasicResultApi.BasicResult result = new BasicResultApi.BasicResult();
                // Reads the result code and message out of the JSON, and they are passed to
                // onResult unchanged. A JSONException goes to onError with the raw reply, and the
                // stored reply is then cleared.
                BasicResultApi.parseResponse(response, result);
                listener.onResult(result.resultCode, result.resultMsg);
            } catch (JSONException je) {
                listener.onError("got an exception during parsing json object in response:\n" + response.toString());
                response = null;
            }
        }
    }

    /**
     * Sends the request; reports an error to the listener if the website is not ready.
     */
    public void send() {
        WebsiteFacade website = WebsiteFacade.getInstance();
        if (website == null) {
            // Stores an error and delivers it, so the listener receives onError and no request is
            // created.
            errorMessage = "website is not ready yet at UpdatePersonalIntroductionRequest.send().";
            deliver();
            return;
        }
        Map<String, Object> postParam = new HashMap<>();

        // Both keys are always put into the map, even when their values are still null because
        // setParams was never called.
        postParam.put("NickName", nickName);
        postParam.put("Introduction", introduction);

        String url = WebsiteFacade.getInstance().getValue(1)
                + "/MobileApp/UpdatePersonalIntroduction.ashx";
        request = new WebsiteJsonObjectRequest(
                Request.Method.POST,
                url,
                successListener,
                errorListener,
                postParam,
                null ///cipher
        );

        ServiceRegistry.getDataService().addRequest(request);
    }

    /**
     * Cancels the pending request.
     */
    public void terminate() {
        // Has no effect unless send built the request.
        if (request != null) {request.cancel();}
    }

    /**
     * Listener for UpdatePersonalIntroductionRequest
     */
    public interface UpdatePersonalIntroductionListener {
        /**
         * onResult
         * @param resultCode int
         * @param resultMessage String
         */
        void onResult(int resultCode, String resultMessage);

        /**
         * onError
         * @param cause String
         */
        void onError(String cause);
    }
}
