/*
 * Loads hall-of-fame ranking data with a GET that has no body or cipher and passes the parsed
 * rankings to a listener held weakly. The listener type is borrowed from GetRankListRequest, so
 * results arrive through onSuccess and failures through onFailure. send builds a
 * WebsiteJsonArrayRequest on the address prefix returned by getValue(0) and queues it. The
 * callbacks store the array or an error text and call deliver(), after which parserAndTellListener
 * reports the outcome.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;

import app.util.AppLogger;
import app.webapi.RankingListApi;
import app.request.JsonArrayRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class HallOfFameRequest extends NativeRequest {

    /**
     * Reuses the rank-list listener interface. A collected listener causes the outcome to be
     * logged and dropped.
     */
    private WeakReference<GetRankListRequest.GetRankListListener> listenerRef = null;

    private JsonArrayRequest request = null;
    private JSONArray response = null;
    private String errorMessage = null;

    /**
     * Listener for receiving server's response
     */
    private Response.Listener<JSONArray> successListener = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {
            AppLogger.debug("HallOfFameRequest response :\n" + response);
            HallOfFameRequest.this.response = response;
            deliver();
        }
    };

    /**
     * Error listener
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The error text falls back from the VolleyError message to "Http error code: " plus
            // the status, then to error.toString(), so a reply without a message still gives a
            // non-empty cause.
            HallOfFameRequest.this.errorMessage = error.getMessage();
            if ((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null) {
                HallOfFameRequest.this.errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            if (errorMessage == null || errorMessage.isEmpty()) {
                HallOfFameRequest.this.errorMessage = error.toString();
            }
            // Clearing the array makes the error the only thing reported.
            response = null;
            deliver();
        }
    };

    /**
     * Class constructor, creating weak references to listener
     *
     * @param listener
     */
    public HallOfFameRequest(GetRankListRequest.GetRankListListener listener) {
        super(false);
        listenerRef = new WeakReference<GetRankListRequest.GetRankListListener>(listener);
    }

    /**
     * Parses the response and notifies the listener.
     */
    @Override
    protected void parserAndTellListener() {
        GetRankListRequest.GetRankListListener listener = listenerRef.get();
        if (listener == null) {
            AppLogger.warn("HallOfFameRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // A stored error takes precedence and goes to onFailure.
        if (errorMessage != null && errorMessage.length() > 0) {
            listener.onFailure(errorMessage);
        }
        else {
            // No callback fires when there is neither an error nor an array.
            if (response != null) {
                try {
                    // The result of parseRankings is handed to onSuccess directly. A JSONException
                    // goes to onFailure with the raw array text, and the stored array is then
                    // cleared.
                    listener.onSuccess(RankingListApi.parseRankings(response));
                } catch (JSONException je) {
                    listener.onFailure("got an exception during parsing json object in response:\n" + response.toString());
                    response = null;
                }
            }
        }
    }

    /**
     * Cancels the pending request.
     */
    public void terminate() {
        // Cancels only a request that send actually built.
        if (request != null) {request.cancel();}
    }

    /**
     * Sends the request.
     */
    public void send() {

        WebsiteFacade website = WebsiteFacade.getInstance();
        if (website == null) {
            // Unlike the other addresses in these requests, this one uses the prefix from
            // getValue(0). When the facade is missing, send logs and returns, so the listener gets
            // no callback.
            AppLogger.warn("website is not ready yet at HallOfFameRequest.send().");
            return;
        }

        request = new WebsiteJsonArrayRequest(
                Request.Method.GET,
                WebsiteFacade.getInstance().getValue(0) + "/Mvc/api/News/GetHallOfFameLogRank",
                successListener,
                errorListener,
                null,
                null ///cipher
        );

        ServiceRegistry.getDataService().addRequest(request);
    }
}
