/*
 * Fetches scratch card information from the website and reports the parsed card list to a weakly
 * held Listener. send() posts to the endpoint without parameters and queues a
 * WebsiteJsonObjectRequest. The Volley callbacks store the JSON reply or an error text and call
 * deliver(). parserAndTellListener checks, in order, for a live listener, an error text and an
 * empty reply, and only then hands the JSON to CardListParser.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.CardListParser;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class GetScratchCardInfoRequest extends NativeRequest {
    public interface Listener {
        void onSuccess(CardListParser.CardListResult result);
        void onError(String msg);
    }

    private WeakReference<Listener> listenerRef = null;
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;

    public GetScratchCardInfoRequest(Listener l){
        super(false);
        listenerRef = new WeakReference<>(l);
    }

    // parses the response and tells the listener, no network operation here
    @Override
    protected void parserAndTellListener() {
        // check listener status at first
        Listener listener = listenerRef.get();
        if (listener == null) {
            AppLogger.warn("GetScratchCardInfoRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        if(errorMessage != null && errorMessage.length() > 0) {
            listener.onError(errorMessage);
            return;
        }

        // JSONObject.length() counts keys, so a reply of {} is treated as empty, as is a null one;
        // an error with no message and no network response also lands here, since errorListener
        // then leaves errorMessage null and clears response.
        if(response == null || response.length() == 0) {
            listener.onError("GetScratchCardInfoRequest request has received an empty response.");
            return;
        }

        try {
            // parsing JSON object in response
            CardListParser.CardListResult result = new CardListParser.CardListResult();
            // parseCards fills the result object passed in; a JSONException from it is reported
            // with the full reply text.
            CardListParser.parseCards(response, result);
            listener.onSuccess(result);
        } catch (JSONException ex) {
            listener.onError("got an exception during parsing json object in response:\n" + response.toString());
            response = null;
        }
    }

    private com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>() {
        @Override
        public void onResponse(final JSONObject response) {
            AppLogger.debug("GetScratchCardInfoRequest response :\n" + response);
            GetScratchCardInfoRequest.this.response = response;

            GetScratchCardInfoRequest.this.deliver();
        }
    };

    // append http code to error message if message is empty
    private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
        @Override
        public void onErrorResponse(final VolleyError error) {
            errorMessage = error.getMessage();
            // Example: a message-less error whose network response has status 404 becomes "Http
            // error code: 404"; with no network response errorMessage stays null.
            if((errorMessage==null || errorMessage.isEmpty()) && error.networkResponse != null){
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            // Clearing response means a failed call is never parsed as a success.
            response = null;
            deliver();
        }
    };

    public void send(){
        WebsiteFacade website = WebsiteFacade.getInstance();
        // Without a facade only a warning is logged; no request is queued and no callback runs.
        if (website == null) {
            AppLogger.warn("website is not ready yet at GetScratchCardInfoRequest.send().");
            return;
        }

        // prepare url
        String url = website.getValue(1)+"/MobileApp/GetScratchCardInfo.ashx";

        request = new WebsiteJsonObjectRequest(Request.Method.POST,url,responseListener,errorListener);
        ServiceRegistry.getDataService().add(request);
    }

    public void terminate() {
        // request is assigned only in send(), so this does nothing before then.
        if (this.request != null) {
            this.request.cancel();
        }
    }
}
