/*
 * Asks the website for the member's mobile group account settings and reports the parsed result to
 * a weakly held Listener. send() posts to the endpoint without a parameter map and queues a
 * WebsiteJsonObjectRequest when the data service exists. The Volley callbacks store the JSON reply
 * or an error text and call deliver(). parserAndTellListener reads those fields, prefers the
 * error, and hands the reply to AccountSettingsParser.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.AccountSettingsParser;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class MemberMobileGroupInfoRequest extends NativeRequest {
    public interface Listener {
        void onSuccess(AccountSettingsParser.AccountSettingsResult result);
        void onError(String msg);
    }

    /**
     * Final and weak: set once in the constructor, and a collected listener only leads to a logged
     * warning.
     */
    private final WeakReference<Listener> listenerRef;
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;

    public MemberMobileGroupInfoRequest(MemberMobileGroupInfoRequest.Listener l){
        super(false);
        listenerRef = new WeakReference<>(l);
    }

    // parses the response and tells the listener, no network operation here
    @Override
    protected void parserAndTellListener() {
        // check listener status at first
        MemberMobileGroupInfoRequest.Listener listener = listenerRef.get();
        if (listener == null) {
            AppLogger.warn("MemberMobileGroupInfoRequest:parserAndTellListener listener no longer existed.");
            return;
        }

        // Checked before the reply, so an error text always wins over a stored response.
        if(errorMessage != null && errorMessage.length() > 0) {
            listener.onError(errorMessage);
            return;
        }

        // parsing JSON object in response
        try{
            // A null reply with no error text ends the method without calling the listener.
            if(response!=null){
                AppLogger.debug("Response : " + response.toString());
                AccountSettingsParser.AccountSettingsResult result = new AccountSettingsParser.AccountSettingsResult();
                // Fills the result object passed in; a JSONException here is reported with the
                // full reply text, after which the stored reply is cleared.
                AccountSettingsParser.parseAccountSettings(response, result);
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
            AppLogger.debug("MemberMobileGroupInfoRequest response :\n" + response);
            MemberMobileGroupInfoRequest.this.response = response;
            // Drops any error text from an earlier failure so this reply is the one parsed.
            errorMessage = null;

            MemberMobileGroupInfoRequest.this.deliver();
        }
    };

    // append http code to error message if message is empty
    private final com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
        @Override
        public void onErrorResponse(final VolleyError error) {
            errorMessage = error.getMessage();
            // With no Volley message and no network response, the error's own text is used.
            if((errorMessage==null || errorMessage.isEmpty()) && error.networkResponse != null){
                // Example: no message and a network response with status 503 gives "Http error
                // code: 503".
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            if(errorMessage==null || errorMessage.isEmpty()) {
                errorMessage = error.toString();
            }
            response = null;
            deliver();
        }
    };

    public void send(){
        WebsiteFacade website = WebsiteFacade.getInstance();
        if (website == null) {
            // Without a facade only a warning is logged; nothing is queued and the listener is not
            // called.
            AppLogger.warn("website is not ready yet at MemberMobileGroupInfoRequest.send().");
            return;
        }
        String url = website.getValue(1)+"/MobileApp/MemberMobileGroupInfo.ashx";
        request = new WebsiteJsonObjectRequest(Request.Method.POST,url,responseListener,errorListener);
        // With no data service the request is built but never queued, so no callback follows.
        if(ServiceRegistry.getDataService() != null) {
            ServiceRegistry.getDataService().add(request);
        }
    }

    public void terminate(){
        if(this.request != null) {
            this.request.cancel();
        }
    }
}
