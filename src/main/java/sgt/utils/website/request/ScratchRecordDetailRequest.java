/*
 * Queries a page of bet-record details, filtered by game type, date range, status and game name,
 * with an unencrypted POST. It returns the total record count and the records on that page to a
 * listener held weakly. setParameter stores the seven filter values, and send writes them through
 * BetRecordApi.putBetQuery, builds a WebsiteJsonObjectRequest and queues it. The callbacks store
 * the JSONObject or an error text and call deliver(). parserAndTellListener then parses a
 * BetRecordPage and calls onResult or onError.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLogger;
import app.webapi.BetRecordApi;
import app.request.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class ScratchRecordDetailRequest extends NativeRequest {

    /**
     * Held weakly; a listener collected before delivery means the outcome is logged and dropped.
     */
    private WeakReference<ScratchRecordDetailListener> listenerRef = null;

    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;

    //paramter
    private int gameType = 0;
    /**
     * All seven filter fields keep these defaults, zeros and nulls, unless setParameter is called
     * before send.
     */
    private int pageIndex = 0;
    private String startDate = null;
    private String endDate = null;
    private int pageSize = 0;
    private int status = 0;
    private String gameName = null;

    /**
     * Listener for receiving server's response
     */
    private Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            AppLogger.debug("ScratchRecordDetailRequest response :\n" + response);
            ScratchRecordDetailRequest.this.response = response;
            deliver();
        }
    };

    /**
     * Error listener
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Three fallbacks produce the error text: the VolleyError message, then the HTTP
            // status when a network response exists, then error.toString(). A 500 reply without a
            // message becomes "Http error code: 500".
            ScratchRecordDetailRequest.this.errorMessage = error.getMessage();
            if ((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null) {
                ScratchRecordDetailRequest.this.errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            if (errorMessage == null || errorMessage.isEmpty()) {
                ScratchRecordDetailRequest.this.errorMessage = error.toString();
            }
            // The stored object is cleared so that the error, not an earlier page, is reported.
            response = null;
            deliver();
        }
    };

    /**
     * Class constructor, creating weak references to listener
     *
     * @param listener
     */
    public ScratchRecordDetailRequest(ScratchRecordDetailListener listener) {
        super(false);
        listenerRef = new WeakReference<ScratchRecordDetailListener>(listener);
    }

    /**
     * Parses the response and notifies the listener.
     */
    @Override
    protected void parserAndTellListener() {
        ScratchRecordDetailRequest.ScratchRecordDetailListener listener = listenerRef.get();
        if (listener == null) {
            AppLogger.warn("ScratchRecordDetailRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // An error text is handled before any response.
        if (errorMessage != null && errorMessage.length() > 0) {
            listener.onError(errorMessage);
        }
        else {
            // With a null object and no error, the listener is not called.
            if (response != null) {
                try {
                    AppLogger.debug("Response : " + response.toString());
                    BetRecordApi.BetRecordPage page = new BetRecordApi.BetRecordPage();
                    // Fills page from the JSON. totalRecord can be larger than the size of
                    // records, because records holds only the requested page.
                    BetRecordApi.parseBetRecordPage(response, page);
                    listener.onResult(page.totalRecord, page.records);
                } catch (JSONException je) {
                    // A JSONException during parsing is passed to onError with the raw reply, and
                    // the stored reply is then cleared.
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
        // Has no effect if send returned before the request was created.
        if (request != null) {request.cancel();}
    }

    /**
     * Sends the request.
     */
    public void send() {

        WebsiteFacade website = WebsiteFacade.getInstance();
        if (website == null) {
            // When the facade is not ready, send logs and returns, so nothing is queued and the
            // listener is never called.
            AppLogger.warn("website is not ready yet at ScratchRecordDetailRequest.send().");
            return;
        }

        Map<String, Object> postParam = new HashMap<String, Object>();

        // The values are passed in the order gameType, pageIndex, startDate, endDate, pageSize,
        // status and gameName; any of them not set by setParameter go out as 0 or null.
        BetRecordApi.putBetQuery(postParam, gameType, pageIndex, startDate, endDate, pageSize, status, gameName);

        request = new WebsiteJsonObjectRequest(
                Request.Method.POST,
                WebsiteFacade.getInstance().getValue(1) + "/MobileApp/ScratchGameDetail.ashx",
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
    public void setParameter(int gameType,
                             int pageIndex,
                             String startDate,
                             String endDate,
                             int pageSize,
                             int status,
                             String gameName) {
        // Only stores the values; they take effect on the next send.
        this.gameType = gameType;
        this.pageIndex = pageIndex;
        this.startDate = startDate;
        this.endDate = endDate;
        this.pageSize = pageSize;
        this.status = status;
        this.gameName = gameName;
    }

    /**
     * Listener for ScratchRecordDetailRequest
     */
    public interface ScratchRecordDetailListener {
        /**
         * onResult
         *
         * @param totalRecord
         * @param records
         */
        void onResult(int totalRecord, List<BetRecordApi.BetRecord> records);

        /**
         * onError
         *
         * @param cause  String
         */
        void onError(String cause);
    }
}
