/*
 * Sends the app's push notification on/off choice to the website and reports the parsed setting
 * result to a weakly held Listener. setParameter stores the flag, and send() has SettingApi put it
 * in the POST map before queueing a WebsiteJsonObjectRequest. The Volley callbacks store either
 * the JSON reply or an error text and call deliver(). parserAndTellListener turns those fields
 * into onSuccess or onError. If setParameter is never called, the flag sent is false.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.SettingApi;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class SetAppPushSettingRequest extends NativeRequest {
    public interface Listener {
        void onSuccess(SettingApi.SettingResult result);
        void onError(String msg);
    }

    private WeakReference<Listener> listenerRef = null;
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;
    /**
     * Read only when send() builds the parameter map, so a change after send() does not affect a
     * request already queued.
     */
    private boolean pushEnabled = false;

    public SetAppPushSettingRequest(Listener l){
        super(false);
        listenerRef = new WeakReference<>(l);
    }

    // parses the response and tells the listener, no network operation here
    @Override
    protected void parserAndTellListener() {
        // check listener status at first
        Listener listener = listenerRef.get();
        if (listener == null) {
            AppLogger.warn("SetAppPushSettingRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // An error text is reported before the reply is examined.
        if(errorMessage != null && errorMessage.length() > 0) {
            listener.onError(errorMessage);
            return;
        }

        // With no reply and no error text, no callback runs.
        if(response != null){
            // parsing JSON object in response
            try{
                SettingApi.SettingResult result = new SettingApi.SettingResult();
                // parseSetting fills the result object passed in; a JSONException is reported with
                // the whole reply, and the stored reply is then cleared.
                SettingApi.parseSetting(response, result);
                listener.onSuccess(result);
            }catch(JSONException ex) {
                listener.onError("got an exception during parsing json object in response:\n" + response.toString());
                response = null;
            }
        }
    }

    private com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>() {
        @Override
        public void onResponse(final JSONObject response) {
            AppLogger.debug("SetAppPushSettingRequest response :\n" + response);
            SetAppPushSettingRequest.this.response = response;

            SetAppPushSettingRequest.this.deliver();
        }
    };

    // append http code to error message if message is empty
    private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
        @Override
        public void onErrorResponse(final VolleyError error) {
            errorMessage = error.getMessage();
            // If Volley gives no message and there is no network response, the error's own text is
            // used.
            if((errorMessage==null || errorMessage.isEmpty()) && error.networkResponse != null){
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            if(errorMessage==null || errorMessage.isEmpty()) {
                // Example: a VolleyError with no message and no network response falls back to
                // Throwable.toString(), which for a null message is just the class name.
                errorMessage = error.toString();
            }
            // Clearing the reply keeps an earlier success from being parsed alongside this error.
            response = null;
            deliver();
        }
    };

    public void send(){
        WebsiteFacade website = WebsiteFacade.getInstance();
        // A missing facade stores an error text and calls deliver(), the same path a Volley error
        // takes.
        if (website == null) {
            errorMessage = "website is not ready yet at SetAppPushSettingRequest.send().";
            deliver();
            return;
        }

        // prepare url
        String url = website.getValue(1)+"/MobileApp/SetAppPushSetting.ashx";

        // setup parameters for request
        HashMap params = new HashMap<>();
        // SettingApi decides the key and form of the flag in the map.
        SettingApi.putSettingParams(params, pushEnabled);

        request = new WebsiteJsonObjectRequest(Request.Method.POST,url,responseListener,errorListener,params,null);
        ServiceRegistry.getDataService().add(request);
    }

    public void terminate(){
        if(this.request != null) {
            this.request.cancel();
        }
    }

    public void setParameter(boolean enable){
        // Must be called before send() to take effect.
        pushEnabled = enable;
    }
}
