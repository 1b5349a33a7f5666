/*
 * Posts a member account and password to the website's mobile group add endpoint and reports the
 * parsed result to a weakly held Listener. setParameter builds the parameter map that send()
 * passes to the WebsiteJsonObjectRequest, so it has to run first; otherwise params is still null
 * when the request is built. The Volley callbacks store the JSON reply or an error text and call
 * deliver(). parserAndTellListener turns those fields into onSuccess or onError. send() does not
 * queue anything when the data service is not available.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.MemberMobileGroupAddResultParser;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class MemberMobileGroupAddRequest extends NativeRequest {
    public interface Listener {
        void onSuccess(MemberMobileGroupAddResultParser.SimpleResult result);
        void onError(String msg);
    }

    /**
     * Held weakly, so if the listener has been collected only a warning is logged.
     */
    private final WeakReference<Listener> listenerRef;
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;
    /**
     * Package-private and null until setParameter runs; each call replaces the whole map.
     */
    Map<String, Object> params = null;

    public MemberMobileGroupAddRequest(MemberMobileGroupAddRequest.Listener l){
        super(false);
        listenerRef = new WeakReference<>(l);
    }

    // parses the response and tells the listener, no network operation here
    @Override
    protected void parserAndTellListener() {
        // check listener status at first
        MemberMobileGroupAddRequest.Listener listener = listenerRef.get();
        if (listener == null) {
            AppLogger.warn("MemberMobileGroupAddRequest:parserAndTellListener listener no longer existed.");
            return;
        }

        // An error text is reported first; the success callback clears it so a stale one from an
        // earlier call does not hide a new reply.
        if(errorMessage != null && errorMessage.length() > 0) {
            listener.onError(errorMessage);
            return;
        }

        // parsing JSON object in response
        try{
            // When response is null and there is no error text, no callback runs at all.
            if(response!=null){
                AppLogger.debug("Response : " + response.toString());
                MemberMobileGroupAddResultParser.SimpleResult result = new MemberMobileGroupAddResultParser.SimpleResult();
                // parseSimpleResult fills the result object supplied here instead of returning a
                // new one.
                MemberMobileGroupAddResultParser.parseSimpleResult(response, result);
                listener.onSuccess(result);
            }
        }catch(JSONException ex) {
            listener.onError("got an exception during parsing json object in response:\n" + response.toString());
            response = null;
        }
    }

    private final com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>() {
        @Override
        public void onResponse(final JSONObject response) {
            AppLogger.debug("MemberMobileGroupAddRequest response :\n" + response);
            MemberMobileGroupAddRequest.this.response = response;
            errorMessage = null;

            MemberMobileGroupAddRequest.this.deliver();
        }
    };

    // append http code to error message if message is empty
    private final com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
        @Override
        public void onErrorResponse(final VolleyError error) {
            errorMessage = error.getMessage();
            // The fallback needs both an empty Volley message and a network response; without a
            // network response the error's own text is used.
            if((errorMessage==null || errorMessage.isEmpty()) && error.networkResponse != null){
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            if(errorMessage==null || errorMessage.isEmpty()) {
                errorMessage = error.toString();
            }
            // Clearing the stored reply keeps an older success from being parsed after this
            // failure.
            response = null;
            deliver();
        }
    };

    public void send(){
        WebsiteFacade website = WebsiteFacade.getInstance();
        if (website == null) {
            AppLogger.warn("website is not ready yet at MemberMobileGroupAddRequest.send().");
            return;
        }
        String url = website.getValue(1)+"/MobileApp/MemberMobileGroupAdd.ashx";
        request = new WebsiteJsonObjectRequest(Request.Method.POST,url,responseListener,errorListener, params,null);
        // If the data service is missing, the request is built but never queued, and the listener
        // is not called.
        if(ServiceRegistry.getDataService() != null) {
            ServiceRegistry.getDataService().add(request);
        }
    }

    public void terminate(){
        if(this.request != null) {
            this.request.cancel();
        }
    }

    public void setParameter(String account, String password){
        // MemberAccount and MemberPassword are the key names put into the map that send() hands to
        // the request.
        params = new HashMap<>();
        params.put("MemberAccount",account);
        params.put("MemberPassword",password);
    }
}
