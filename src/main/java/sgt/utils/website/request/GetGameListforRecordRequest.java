/*
 * Requests a list of games for one game type with a POST and passes the parsed GameInfo list to a
 * listener held weakly. setParameter records the type, and send puts it into the POST map through
 * GameTypeParser, builds an unencrypted WebsiteJsonArrayRequest and queues it on the data service.
 * The callbacks store either the returned JSONArray or an error text before calling deliver().
 * parserAndTellListener reads these fields and reports through onResult or onError.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import app.util.AppLogger;
import app.webapi.GameTypeParser;
import app.request.JsonArrayRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class GetGameListforRecordRequest extends NativeRequest {

    /**
     * A weak reference lets the listener be collected while the request is pending; in that case
     * the outcome is logged and dropped.
     */
    private WeakReference<GameRecordListener> listenerRef = null;

    private JsonArrayRequest request = null;
    private JSONArray response = null;
    private String errorMessage = null;

    //paramter
    private int gameType = 0;

    /**
     * Listener for receiving server's response
     */
    private Response.Listener<JSONArray> successListener = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {
            AppLogger.debug("GetGameListforRecordRequest response :\n" + response);
            GetGameListforRecordRequest.this.response = response;
            deliver();
        }
    };

    /**
     * Error listener
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The message falls back from the VolleyError text to the HTTP status, for example
            // "Http error code: 404", and then to error.toString(), so the error branch below
            // receives non-empty text when one of these sources has any.
            GetGameListforRecordRequest.this.errorMessage = error.getMessage();
            if ((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null) {
                GetGameListforRecordRequest.this.errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            if (errorMessage == null || errorMessage.isEmpty()) {
                GetGameListforRecordRequest.this.errorMessage = error.toString();
            }
            // Drops any earlier reply so that only the error is reported.
            response = null;
            deliver();
        }
    };

    /**
     * Class constructor, creating weak references to listener
     *
     * @param listener
     */
    public GetGameListforRecordRequest(GameRecordListener listener) {
        super(false);
        listenerRef = new WeakReference<GameRecordListener>(listener);
    }

    /**
     * Parses the response and notifies the listener.
     */
    @Override
    protected void parserAndTellListener() {
        GameRecordListener listener = listenerRef.get();
        if (listener == null) {
            AppLogger.warn("GetGameListforRecordRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // A stored error text takes precedence over a stored array.
        if (errorMessage != null && errorMessage.length() > 0) {
            listener.onError(errorMessage);
        }
        else {
            // If there is no error and no array, the listener receives nothing.
            if (response != null) {
                try {
                    // Parsing errors from parseGameList are turned into onError with the raw array
                    // text, after which the stored array is cleared.
                    List<GameTypeParser.GameInfo> infos = GameTypeParser.parseGameList(response);
                    listener.onResult(infos);
                } catch (JSONException je) {
                    listener.onError("got an exception during parsing json object in response:\n" + response.toString());
                    response = null;
                }
            }
        }
    }

    /**
     * Cancels the pending request.
     */
    public void terminate() {
        // Does nothing unless send got far enough to build the request.
        if (request != null) {request.cancel();}
    }

    /**
     * Sends the request.
     */
    public void send() {

        WebsiteFacade website = WebsiteFacade.getInstance();
        // A facade that is not ready makes send log and return, so no request is queued and no
        // callback follows.
        if (website == null) {
            AppLogger.warn("website is not ready yet at GetGameListforRecordRequest.send().");
            return;
        }

        Map<String, Object> postParam = new HashMap<String, Object>();
        // gameType is 0 when setParameter was not called before send.
        GameTypeParser.putGameTypeId(postParam, gameType);

        request = new WebsiteJsonArrayRequest(
                Request.Method.POST,
                WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetGameListforRecord.ashx",
                successListener,
                errorListener,
                postParam,
                null ///cipher
        );
        ServiceRegistry.getDataService().addRequest(request);
    }


    /**
     * Used to set the request's parameters
     *
     */
    public void setParameter(int gameType) {
        this.gameType = gameType;
    }

    /**
     * Listener for GetGameListforRecordRequest
     */
    public interface GameRecordListener {
        /**
         * onResult
         *
         * @param results
         */
        void onResult(List<GameTypeParser.GameInfo> results);

        /**
         * onError
         *
         * @param cause  String
         */
        void onError(String cause);
    }
}
