/*
 * Fetches a page of list entries with a POST that carries a page index, then hands the parsed
 * entries to a listener held weakly. setParameter stores the index, and send writes it into the
 * POST map, builds a WebsiteJsonArrayRequest with no cipher and queues it on the data service. The
 * success and error callbacks store a JSONArray or an error text and call deliver().
 * parserAndTellListener then turns the stored state into onResult or onError.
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
import app.webapi.ListTypeApi;
import app.request.JsonArrayRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class ElectronicGameListRequest extends NativeRequest {

    /**
     * Weak, so a listener that has gone away is skipped with a warning instead of being kept alive
     * by this request.
     */
    private WeakReference<ElectronicGameListListener> listenerRef = null;

    private JsonArrayRequest request = null;
    private JSONArray response = null;
    private String errorMessage = null;

    //paramter
    private int pageIndex = 0;

    /**
     * Listener for receiving server's response
     */
    private Response.Listener<JSONArray> successListener = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {
            AppLogger.debug("ElectronicGameListRequest response :\n" + response);
            ElectronicGameListRequest.this.response = response;
            deliver();
        }
    };

    /**
     * Error listener
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The error text falls back in three steps: the VolleyError message, then "Http error
            // code: " plus the status when a network response exists, then error.toString(). A
            // failure with no message and no network response therefore still yields non-empty
            // text.
            ElectronicGameListRequest.this.errorMessage = error.getMessage();
            if ((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null) {
                ElectronicGameListRequest.this.errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            if (errorMessage == null || errorMessage.isEmpty()) {
                ElectronicGameListRequest.this.errorMessage = error.toString();
            }
            // The array is cleared so that parserAndTellListener takes the error branch and does
            // not parse an earlier reply.
            response = null;
            deliver();
        }
    };

    /**
     * Class constructor, creating weak references to listener
     *
     * @param listener
     */
    public ElectronicGameListRequest(ElectronicGameListListener listener) {
        super(false);
        listenerRef = new WeakReference<ElectronicGameListListener>(listener);
    }

    /**
     * Parses the response and notifies the listener.
     */
    @Override
    protected void parserAndTellListener() {
        ElectronicGameListRequest.ElectronicGameListListener listener = listenerRef.get();
        if (listener == null) {
            AppLogger.warn("ElectronicGameListRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        if (errorMessage != null && errorMessage.length() > 0) {
            listener.onError(errorMessage);
        }
        else {
            // With no error text and a null array, neither callback fires.
            if (response != null) {
                try {

                    // parseListTypes may throw JSONException on malformed data. That is reported
                    // through onError with the raw array text, and the stored array is then
                    // cleared.
                    List<ListTypeApi.ListTypeEntry> entries = ListTypeApi.parseListTypes(response);
                    listener.onResult(entries);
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
        // Does nothing if send never built a request, for example when the facade was not ready.
        if (request != null) {request.cancel();}
    }

    /**
     * Sends the request.
     */
    public void send() {

        WebsiteFacade website = WebsiteFacade.getInstance();
        // If the facade is not ready, nothing is queued and the listener is never called.
        if (website == null) {
            AppLogger.warn("website is not ready yet at ElectronicGameListRequest.send().");
            return;
        }

        Map<String, Object> postParam = new HashMap<String, Object>();
        // pageIndex is 0 unless setParameter ran before send.
        ListTypeApi.putListType(postParam, pageIndex);

        request = new WebsiteJsonArrayRequest(
                Request.Method.POST,
                WebsiteFacade.getInstance().getValue(1) + "/MobileApp/ElectronicGameList.ashx",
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
    public void setParameter(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Listener for ElectronicGameListRequest
     */
    public interface ElectronicGameListListener {
        /**
         * onResult
         *
         * @param infos
         */
        void onResult(List<ListTypeApi.ListTypeEntry> infos);

        /**
         * onError
         *
         * @param cause  String
         */
        void onError(String cause);
    }
}
