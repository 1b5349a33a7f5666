/*
 * Asks the server for loading-screen bulletin data for a page and page size, then gives the parsed
 * LoadingPicture to a listener held weakly. Call setParams before send. send builds an unencrypted
 * WebsiteJsonObjectRequest with those values in the POST map and queues it, but only if the data
 * service exists. The success callback stores the JSONObject and clears any old error; the error
 * callback stores error text and clears the object. Both then call deliver(), and
 * parserAndTellListener converts the stored state into onResult or onError.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLogger;
import app.webapi.LoadingPictureParser;
import app.request.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class GetGameLoadingBulletinRequest extends NativeRequest {

    /**
     * Final and weak: the listener is fixed at construction and can still be collected; if it has
     * been collected, the outcome is logged and dropped.
     */
    private final WeakReference<GameLoadingBulletinListener> listenerRef;

    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;

    /**
     * Both paging values are 0 unless setParams runs before send.
     */
    private int page;
    private int pageSize;

    private final Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            AppLogger.debug("GetGameLoadingBulletinRequest response :\n" + response);
            GetGameLoadingBulletinRequest.this.response = response;
            // Clearing a previous error lets this success reach onResult; otherwise the error
            // check in parserAndTellListener would still win.
            GetGameLoadingBulletinRequest.this.errorMessage = null;
            deliver();
        }
    };
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The error text falls back from the VolleyError message to "Http error code: " plus
            // the status, then to error.toString(). For example, a null message with status 503
            // yields "Http error code: 503".
            GetGameLoadingBulletinRequest.this.errorMessage = error.getMessage();
            if ((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null) {
                GetGameLoadingBulletinRequest.this.errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            if (errorMessage == null || errorMessage.isEmpty()) {
                GetGameLoadingBulletinRequest.this.errorMessage = error.toString();
            }
            response = null;
            deliver();
        }
    };

    /**
     * Class constructor, creating weak references to listener
     *
     * @param listener
     */
    public GetGameLoadingBulletinRequest(GameLoadingBulletinListener listener) {
        super(false);
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * Parses the response and notifies the listener.
     */
    @Override
    protected void parserAndTellListener() {
        GameLoadingBulletinListener listener = listenerRef.get();
        if (listener == null) {
            AppLogger.warn("GetGameLoadingBulletinRequest:parserAndTellListener listener no longer existed.");
            return;
        }

        // An error text is reported before any response is looked at.
        if (errorMessage != null && errorMessage.length() > 0) {
            listener.onError(errorMessage);
        } else {
            // With no error and a null object, neither callback is made.
            if (response != null) {
                try {
                    AppLogger.debug("Response : " + response.toString());
                    LoadingPictureParser.LoadingPicture picture = new LoadingPictureParser.LoadingPicture();
                    // Fills picture from the JSON. A JSONException is reported as onError with the
                    // raw reply, and the stored reply is then cleared.
                    LoadingPictureParser.parseLoadingPicture(response, picture);
                    listener.onResult(picture);
                } catch (JSONException je) {
                    listener.onError("got an exception during parsing json object in response:\n" + response.toString());
                    response = null;
                }
            }
        }
    }

    /**
     * Sends the request if the request service is available.
     */
    public void send() {
        WebsiteFacade website = WebsiteFacade.getInstance();
        // If the facade is not ready, send logs and returns without calling the listener.
        if (website == null) {
            AppLogger.warn("website is not ready yet at GetGameLoadingBulletinRequest.send().");
            return;
        }

        // get web site URL
        String uri = website.getValue(1) +
                "/MobileApp/GetGameLoadingBulletin.ashx";

        Map<String, Object> postParam = new HashMap<>();
        LoadingPictureParser.putGameIds(postParam, page, pageSize);

        request = new WebsiteJsonObjectRequest(
                Request.Method.POST,
                uri,
                successListener,
                errorListener,
                postParam,
                null
        );

        // Without a data service the request is built and stored but never queued, so no callback
        // follows; terminate would then cancel an unqueued request.
        if (ServiceRegistry.getDataService() != null) {
            ServiceRegistry.getDataService().addRequest(request);
        }
    }

    /**
     * @param page
     * @param pageSize
     */
    public void setParams(int page, int pageSize) {
        this.page = page;
        this.pageSize = pageSize;
    }

    /**
     * Cancels the pending request.
     */
    public void terminate() {
        // Skipped when send returned before building a request.
        if (request != null) {
            request.cancel();
        }
    }

    /**
     * Listener for GetGameLoadingBulletinRequest
     */
    public interface GameLoadingBulletinListener {

        /**
         * onResult
         *
         * @param result LoadingPicture
         */
        void onResult(LoadingPictureParser.LoadingPicture result);

        /**
         * onError
         *
         * @param cause String
         */
        void onError(String cause);
    }
}
