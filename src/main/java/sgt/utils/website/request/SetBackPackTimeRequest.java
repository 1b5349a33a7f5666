/*
 * Calls the website's SetBackPackTime endpoint with a POST that has no parameters and reports the
 * parsed simple result to a weakly held Listener. send() queues a WebsiteJsonObjectRequest, and
 * the Volley callbacks store either the JSON reply or an error text before calling deliver().
 * parserAndTellListener reads those fields, gives the error text priority, and passes the reply to
 * SimpleDataApi for parsing. A missing WebsiteFacade is stored as an error text and delivered the
 * same way.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.SimpleDataApi;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class SetBackPackTimeRequest extends NativeRequest {
    public interface Listener {
        void onSuccess(SimpleDataApi.SimpleDataResult result);
        void onError(String msg);
    }

    /**
     * Weak so the request does not keep the caller alive; a collected listener only leads to a
     * logged warning.
     */
    private WeakReference<Listener> listenerRef = null;
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;

    public SetBackPackTimeRequest(Listener l){
        super(false);
        listenerRef = new WeakReference<>(l);
    }

    // parses the response and tells the listener, no network operation here
    @Override
    protected void parserAndTellListener() {
        // check listener status at first
        Listener listener = listenerRef.get();
        if (listener == null) {
            AppLogger.warn("SetBackPackTimeRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // Any non-empty error text is reported before the reply is looked at.
        if(errorMessage != null && errorMessage.length() > 0) {
            listener.onError(errorMessage);
            return;
        }

        // A null reply with no error text ends without any callback.
        if(response != null) {
            // parsing JSON object in response
            try {
                SimpleDataApi.SimpleDataResult result = new SimpleDataApi.SimpleDataResult();
                // Fills the supplied result; on JSONException the full reply goes into the error
                // message and the stored reply is cleared.
                SimpleDataApi.parseSimpleData(response, result);
                listener.onSuccess(result);
            } catch (JSONException ex) {
                listener.onError("got an exception during parsing json object in response:\n" + response.toString());
                response = null;
            }
        }
    }

    private com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>() {
        @Override
        public void onResponse(final JSONObject response) {
            AppLogger.debug("SetBackPackTimeRequest response :\n" + response);
            SetBackPackTimeRequest.this.response = response;

            SetBackPackTimeRequest.this.deliver();
        }
    };

    // append http code to error message if message is empty
    private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
        @Override
        public void onErrorResponse(final VolleyError error) {
            errorMessage = error.getMessage();
            if((errorMessage==null || errorMessage.isEmpty()) && error.networkResponse != null){
                // Reached only when Volley gave no message and a network response exists;
                // with neither, the error's own description is used below.
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            if(errorMessage==null || errorMessage.isEmpty()){
                errorMessage = error.toString();
            }
            // Clearing the reply means only the error branch is taken afterwards.
            response = null;
            deliver();
        }
    };

    public void send(){
        WebsiteFacade website = WebsiteFacade.getInstance();
        // The missing-facade case stores an error text and calls deliver(), the same path a Volley
        // error takes.
        if (website == null) {
            errorMessage = "website is not ready yet at SetBackPackTimeRequest.send().";
            deliver();
            return;
        }

        // prepare url
        String url = website.getValue(1)+"/MobileApp/SetBackPackTime.ashx";

        // No parameter map is passed to this endpoint.
        request = new WebsiteJsonObjectRequest(Request.Method.POST,url,responseListener,errorListener);
        ServiceRegistry.getDataService().add(request);
    }

    public void terminate(){
        // Cancels only a request that send() has queued; before that, request is null.
        if(this.request != null) {
            this.request.cancel();
        }
    }
}
