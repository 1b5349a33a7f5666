/*
 * Loads the list of games for the rank activity icons. send() POSTs to the rank activity game list
 * endpoint, and the Volley callbacks keep the JSON reply or an error text and call deliver().
 * parserAndTellListener reports the outcome: a missing or empty reply counts as an error, and a
 * non-empty one is parsed into an EventListResult by ActivityEventApi.parseResponse. terminate()
 * cancels the queued request.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.ActivityEventApi;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

/**
 * A request to get Rank Icon List data.
 *
 */
public class GetRankIconForGameListRequest extends NativeRequest {
    public interface GetRankIconForGameListListener {
        void onSuccess(ActivityEventApi.EventListResult result);
        void onError(String serverMsg);
    }

    private WeakReference<GetRankIconForGameListListener> listener = null;
    private JsonObjectRequest request = null;

    private JSONObject response = null;
    private String errorMessage = null;

    private com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            AppLogger.debug("GetRankIconForGameListRequest response :\n" + response);
            GetRankIconForGameListRequest.this.response = response;
            deliver();
        }
    };

    private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Only two sources for the message: Volley's text, or status text such as "Http error
            // code: 500"; with neither, it stays null.
            errorMessage = error.getMessage();
            if ((errorMessage == null || errorMessage.isEmpty())
                    && error.networkResponse != null) {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            // Clearing the reply matters when the message stayed null, because
            // parserAndTellListener then finds no reply and reports the empty-response error.
            response = null;
            deliver();
        }
    };

    public GetRankIconForGameListRequest(GetRankIconForGameListListener listener) {
        super(false);
        this.listener = new WeakReference<>(listener);
    }

    @Override
    protected void parserAndTellListener() {
        GetRankIconForGameListListener listener = this.listener.get();
        if ( listener == null ) {
            AppLogger.warn("GetRankIconForGameListRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        if ( errorMessage != null && errorMessage.length() > 0 ) {
            listener.onError( errorMessage );
        } else {
            // Catches both a missing reply and {}, since JSONObject.length() counts keys.
            if ( response == null || response.length() == 0) {
                listener.onError("GetRankIconForGameListRequest request has received an empty response.");
                return;
            }

            try{
                ActivityEventApi.EventListResult result = new ActivityEventApi.EventListResult();
                // Fills result in place; on a JSONException, onSuccess is skipped and the raw
                // reply is reported instead.
                ActivityEventApi.parseResponse(response, result);
                listener.onSuccess( result );
                 } catch (JSONException e) {
                listener.onError( "got an exception during parsing json object in response:\n"
                                    + response.toString() );
                response = null;
            }
        }
    }

    public void send() {
        if (WebsiteFacade.getInstance() == null) {
            // Reporting through deliver() lets a missing facade reach the listener as onError.
            errorMessage = "website is not ready yet at " +
                    "GetRankIconForGameListRequest.send().";
            deliver();
            return;
        }

        // Uses the four-argument constructor, so no body parameters are sent.
        request = new WebsiteJsonObjectRequest(Request.Method.POST,
                WebsiteFacade.getInstance().getValue( 1 )
                        + "/MobileApp/GetRankActivityGameList.ashx",
                responseListener, errorListener);
        ServiceRegistry.getDataService().addRequest( request );
    }

    public void terminate() {
        // Null until send() queues a request.
        if ( request != null ) {
            request.cancel();
        }
    }
}
