/*
 * Posts to a fixed ad-counter address and reports only failures to an optional listener that is
 * held weakly. send() builds the POST and queues it with the data service. One of the two Volley
 * callbacks then stores either the JSON body or an error text and calls deliver(), and
 * parserAndTellListener reads those stored fields. A non-empty response with no error produces no
 * listener call. With no listener, an error is only logged. terminate() cancels the request if
 * send() created one.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public final class AdCounterRequest  extends NativeRequest {
    /**
     * Held weakly so a pending request does not keep the listener alive; once the listener is
     * collected, errors go only to the log.
     */
    private WeakReference<AdCounterListener> listener = null;
    private JsonObjectRequest request = null;

    private JSONObject response = null;
    private String error = null;

    public interface AdCounterListener {
        void onError(String error);
    }

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            AppLogger.debug("DoLogoutRequest response : \n" + response);
            AdCounterRequest.this.response = response;
            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener(){
        @Override
        public void onErrorResponse(VolleyError err) {
            // The error text is the exception message, with the HTTP status as a fallback: a null
            // message with status 503 gives "Http error code: 503". With neither, error stays
            // null.
            AdCounterRequest.this.error = err.getMessage();
            if((error == null || error.isEmpty()) && err.networkResponse != null) {
                error = "Http error code: " + err.networkResponse.statusCode;
            }

            deliver();
        }
    };

    public AdCounterRequest() {
        super(false);
        // Wrapping null means listener.get() in parserAndTellListener always has a reference
        // object to call, even without a listener.
        listener = new WeakReference<>(null);
    }

    public AdCounterRequest(AdCounterListener ml) {
        super(false);
        listener = new WeakReference<>(ml);
    }

    @Override
    protected void parserAndTellListener() {
        AdCounterListener l = listener.get();
        if (l == null) {
            if (error != null && error.length() > 0) {
                //for no callback scenario, just log the error message only
                AppLogger.error("OpAdCounterRequest::onErrorResponse\n" + error);
            }
        } else if (error != null && error.length() > 0) {
            l.onError(error);
        } else {
            // Reached when there is no error text. A null or empty response is reported as empty,
            // which also covers a failure that had neither a message nor a network response.
            if (response == null || response.length() == 0) {
                l.onError("OpAdCounterRequest reqeust has received an empty response.");
            }
        }
    }

    public void send() {
        if (WebsiteFacade.getInstance() == null) {
            AppLogger.warn("website is not ready yet at OpAdCounterRequest.send().");
        } else {
            final String url = "https://ads.example/ADCounter.ashx";
            request = new WebsiteJsonObjectRequest(Request.Method.POST, url,
                    responseListener,
                    errorListener);
            ServiceRegistry.getDataService().add(request);
        }
    }

    public void terminate() {
        if (request != null) {
            request.cancel();
        }
    }
}
