/*
 * Fetches event data for a refer page and hands an EventResult or an error text to a weakly held
 * listener. Call setParameter before send(); send() puts the page into the POST query map, builds
 * the URL from the facade and queues the request. Each callback stores its outcome, clears the
 * other field and calls deliver(). parserAndTellListener checks error first and otherwise parses
 * the response with EventPageParams. A missing facade is reported to the listener through the same
 * error path instead of only being logged.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.EventPageParams;
import crypto.AesCipher;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class EventDataRequest extends NativeRequest {
    private WeakReference<EventDataListener> listener = null;
    private AesCipher dataHolder = null;
    private JsonObjectRequest request = null;

    private JSONObject response = null;
    private String error =null;

    /**
     * Defaults to the empty string, so calling send() without setParameter passes an empty refer
     * page to putEventPageUrl.
     */
    private String parameter = "";

    Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            AppLogger.debug( ("GetEventDataRequest response : \n" + response));
            EventDataRequest.this.response = response;
            // Resetting error matters because parserAndTellListener checks error before response,
            // and a leftover message would hide this response.
            error = null;
            deliver();
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener(){
        @Override
        public void onErrorResponse(VolleyError err) {
            error = err.getMessage();
            if((error == null || error.isEmpty()) && err.networkResponse != null) {
                error = "Http error code: " + err.networkResponse.statusCode;
            }
            if(error == null || error.isEmpty()) {
                // The last fallback: with no message and no network response, err.toString() keeps
                // error non-empty.
                error = err.toString();
            }
            response = null;
            deliver();
        }
    };



    public EventDataRequest(EventDataListener ml) {
        super(false);
        listener = new WeakReference<>(ml);
    }

    @Override
    protected void parserAndTellListener() {
        EventDataListener l = listener.get();
        if (l == null) {
            AppLogger.warn("GetEventDataRequest::parserAndTellListener listener no longer existed.");
           return;
        }

        if (error != null && error.length() > 0) {
            l.onError(error);
        } else {
            try {
                EventPageParams.EventResult e = new EventPageParams.EventResult();
                EventPageParams.parseEventId(response, e);

                l.onSuccess(e);
            } catch (JSONException e) {
                // Parse failures reach the listener as the exception's message only, without the
                // raw body.
                l.onError(e.getMessage());
            }
        }
    }

    public void send() {
        if (WebsiteFacade.getInstance() == null) {
            // Setting error and calling deliver() sends the failure through parserAndTellListener,
            // so the listener still receives onError without any network call.
            error = "website is not ready yet at GetEventDataRequest.send().";
            deliver();
        } else {
            HashMap<String, Object> queries = new HashMap<>();
            EventPageParams.putEventPageUrl(queries, parameter);

            final String url = WebsiteFacade.getInstance().getValue(8)
                    + "/Event/GetData/ChannelStoredGift/GetEventData.ashx";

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

    public void setParameter(String referPage) {
        // Read only when send() builds the query map, so it must be set before send().
        parameter = referPage;
    }

    public interface EventDataListener {
        void onSuccess(EventPageParams.EventResult result);
        void onError(String error);
    }
}
