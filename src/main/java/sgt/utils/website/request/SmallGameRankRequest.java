/*
 * Requests the ranking for one small-game activity and returns the result code, message and
 * entries to a weakly held listener. Call setParameter with the activity id before send(); send()
 * puts it into the POST query map, builds the URL from the facade and queues the request. Each
 * callback stores its outcome and calls deliver(). parserAndTellListener reports a stored error,
 * or parses a stored response with ActivityRankApi and unpacks it into onSuccess. A missing facade
 * is only logged.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.ActivityRankApi;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class SmallGameRankRequest  extends NativeRequest {
    private WeakReference<SmallGameRankListener> listener = null;
    private JsonObjectRequest request = null;

    private JSONObject response = null;
    private String error = null;
    /**
     * Read by send() when it builds the query map; it stays 0 unless setParameter ran first.
     */
    private int rankParameter = 0;
    private int secondaryParameter = 0;

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            AppLogger.debug("GetSmallGameRankRequest response :\n" + response);
            SmallGameRankRequest.this.response = response;
            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener(){
        @Override
        public void onErrorResponse(VolleyError err) {
            // The order is the message, then the status (for example "Http error code: 500"), then
            // err.toString(), so every failure carries text.
            error = err.getMessage();
            if((error == null || error.isEmpty()) && err.networkResponse != null) {
                error = "Http error code: " + err.networkResponse.statusCode;
            }
            if(error == null || error.isEmpty()) {
                error = err.toString();
            }
            // Cleared so that delivery sees only the error.
            response = null;
            deliver();
        }
    };

    public SmallGameRankRequest(SmallGameRankListener ml) {
        super(false);
        listener = new WeakReference<>(ml);
    }


    @Override
    protected void parserAndTellListener() {
        SmallGameRankListener l = listener.get();
        if (l == null) {
            AppLogger.warn("GetSmallGameRankRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        if (error != null && error.length() > 0) {
            l.onError(error);
        } else if (response != null){
            try {
                ActivityRankApi.ActivityRankResult arResult = new ActivityRankApi.ActivityRankResult();
                ActivityRankApi.parseActivityRank(response, arResult);

                // The listener gets the three ActivityRankResult fields separately, not the result
                // object.
                l.onSuccess(arResult.resultCode, arResult.resultMsg, arResult.items);
            } catch (JSONException e) {
                l.onError("got an exception during parsing json object in response:\n" + response.toString());
                response = null;
            }
        }
    }

    public void send() {
        if (WebsiteFacade.getInstance() == null) {
            AppLogger.warn("website is not ready yet at GetSmallGameRankRequest.send().");
        } else {
            HashMap<String, Object> queries = new HashMap<>();
            // The activity id becomes part of the POST queries through ActivityRankApi rather than
            // being put into the URL.
            ActivityRankApi.putActivityIdParams(queries, rankParameter);

            final String url = WebsiteFacade.getInstance().getValue(1)
                    + "/MobileApp/GetSmallGameRank.ashx";

            request = new WebsiteJsonObjectRequest(Request.Method.POST, url,
                    responseListener,
                    errorListener,
                    queries,
                    null);

            ServiceRegistry.getDataService().add(request);
        }
    }

    public void terminate() {
        if (request != null) {
            request.cancel();
        }
    }

    public void setParameter(int value) {
        // Affects only a later send(); a request already queued keeps the id it was built with.
        rankParameter = value;
    }

    public interface SmallGameRankListener {
        void onSuccess(int resultCode, String resultMsg, List<ActivityRankApi.ActivityRankEntry> items);
        void onError(String error);
    }
}
