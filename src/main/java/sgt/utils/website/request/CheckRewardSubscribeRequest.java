/*
 * Posts a reward-subscribe check to the website's MobileApp endpoint and reports the outcome to a
 * weakly held Listener. send() builds the URL from the WebsiteFacade value and a parameter map
 * holding the id given to setParameter, then queues a WebsiteRequest on the data service. The
 * Volley callbacks store either the raw response text or an error text in shared fields and call
 * deliver(). parserAndTellListener reads those fields and gives the error precedence over parsing.
 * setParameter has to run before send for the id to be included, and terminate cancels a queued
 * request.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.request.StringRequest;
import app.util.AppLogger;
import app.webapi.BankOrderParser;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class CheckRewardSubscribeRequest extends NativeRequest {
    public interface Listener {
        void onSuccess(BankOrderParser.BankOrderResult result);
        void onError(String msg);
    }

    /**
     * Held weakly so a pending request does not keep the caller alive; once the listener has been
     * collected the outcome is only logged.
     */
    private WeakReference<Listener> listenerRef = null;
    private StringRequest request = null;
    /**
     * Raw body text from the string request; it is turned into a JSONObject only in
     * parserAndTellListener.
     */
    private String response = null;
    private String errorMessage = null;
    private String subscribeParam;

    public CheckRewardSubscribeRequest(Listener l){
        super(false);
        listenerRef = new WeakReference<>(l);
    }

    // parses the response and tells the listener, no network operation here
    @Override
    protected void parserAndTellListener() {
        // check listener status at first
        Listener listener = listenerRef.get();
        if (listener == null) {
            AppLogger.warn("CheckRewardSubscribe::parserAndTellListener listener no longer existed.");
            return;
        }

        // A non-empty errorMessage wins over any stored response, which is why the success
        // callback clears it and the error callback clears response.
        if(errorMessage != null && errorMessage.length() > 0) {
            listener.onError(errorMessage);
            return;
        }

        try{
            BankOrderParser.BankOrderResult result = new BankOrderParser.BankOrderResult();
            // A body that is not a JSON object throws JSONException here and is reported through
            // onError with the parser's message.
            JSONObject obj = new JSONObject(response);
            BankOrderParser.parseBankOrderData(obj, result);

            listener.onSuccess(result);
        }catch(JSONException ex) {
            listener.onError(ex.getMessage());
        }
    }

    com.android.volley.Response.Listener<String> responseListener = new com.android.volley.Response.Listener<String>() {
        @Override
        public void onResponse(final String response) {
            AppLogger.debug("CheckRewardSubscribeRequest response : \n" + response);
            CheckRewardSubscribeRequest.this.response = response;
            // Clearing the message stops an error left from an earlier failure of this instance
            // from hiding this success.
            CheckRewardSubscribeRequest.this.errorMessage = null;

            deliver();
        }
    };

    com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
        @Override
        public void onErrorResponse(final VolleyError error) {
            errorMessage = error.getMessage();
            // With no Volley message and no network response the error's own description is used.
            if((errorMessage==null || errorMessage.isEmpty()) && error.networkResponse != null){
                // Example: a VolleyError with no message whose network response has status 500
                // yields "Http error code: 500".
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            if(errorMessage==null || errorMessage.isEmpty()){
                errorMessage = error.toString();
            }
            response = null;
            deliver();
        }
    };

    public void send(){
        WebsiteFacade website = WebsiteFacade.getInstance();
        // With no facade an error text is stored and deliver() is called, the same path the Volley
        // error callback takes.
        if (website == null) {
            errorMessage = "website is not ready yet at CheckRewardSubscribeRequest.send().";
            deliver();
            return;
        }

        // prepare url
        String url = website.getValue(1)+"/MobileApp/CheckRewardSubscribe.ashx";

        // setup parameters for request
        HashMap params = new HashMap<>();
        // subscribeParam is null unless setParameter ran first.
        BankOrderParser.putBankOrderId(params, this.subscribeParam);

        request = new WebsiteRequest(Request.Method.POST,url,responseListener,errorListener, params, null);
        ServiceRegistry.getDataService().add(request);
    }

    public void terminate(){
        if(this.request != null) {
            // Has no effect before send(), since request is only assigned there.
            this.request.cancel();
        }
    }

    public void setParameter(String subscribeParam){
        this.subscribeParam = subscribeParam;
    }
}
