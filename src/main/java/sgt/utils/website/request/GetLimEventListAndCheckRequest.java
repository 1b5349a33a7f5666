/*
 * Fetches the limited-time gift pack list from the website and passes the result code and list to
 * a weakly held Listener. send() posts to the endpoint with no parameters and queues a
 * WebsiteJsonObjectRequest. The Volley callbacks store the reply or an error text and call
 * deliver(). parserAndTellListener then maps the stored JSON onto the Gson type
 * GetLimEventListAndCheck.ResponseData instead of walking the JSONObject by hand. Only the
 * ResultCode and LimGiftPackList fields of that type reach the listener.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.request.JsonObjectRequest;
import app.util.AppLogger;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.gson.GetLimEventListAndCheck;
import sgt.utils.website.internal.ServiceRegistry;

public class GetLimEventListAndCheckRequest extends NativeRequest {
    public interface Listener {
        void onSuccess(int resultCode, List<GetLimEventListAndCheck.ResponseData.LimGiftPackList> limGiftPackList);
        void onError(String msg);
    }

    private WeakReference<Listener> listenerRef = null;
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;

    public GetLimEventListAndCheckRequest(Listener l){
        super(false);
        listenerRef = new WeakReference<>(l);
    }

    // parses the response and tells the listener, no network operation here
    @Override
    protected void parserAndTellListener() {
        // check listener status at first
        GetLimEventListAndCheckRequest.Listener listener = listenerRef.get();
        if (listener == null) {
            AppLogger.warn("GetLimEventListAndCheckRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // An error text takes priority; a successful reply clears it so a stale one cannot win.
        if(errorMessage != null && errorMessage.length() > 0) {
            listener.onError(errorMessage);
            return;
        }

        try{
            // The JSONObject is turned back into text so Gson can bind it by field name to
            // ResponseData.
            GetLimEventListAndCheck.ResponseData responseObject = new Gson().fromJson(String.valueOf(response), GetLimEventListAndCheck.ResponseData.class);
            listener.onSuccess(responseObject.ResultCode, responseObject.LimGiftPackList);
        }catch(JsonSyntaxException ex) {
            ex.printStackTrace();
            AppLogger.error("got an exception during parsing json object in response:\n" + response.toString());
            listener.onError(ex.getMessage());
        }
    }

    com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>() {
        @Override
        public void onResponse(final JSONObject response) {
            AppLogger.debug("GetLimEventListAndCheckRequest response : \n" + response);
            GetLimEventListAndCheckRequest.this.response = response;
            // Clears any error left from an earlier failure so the reply just stored is what gets
            // parsed.
            errorMessage = null;

            deliver();
        }
    };

    com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
        @Override
        public void onErrorResponse(final VolleyError error) {
            errorMessage = error.getMessage();
            // With no Volley message and no network response, the error's own text is used.
            if((errorMessage==null || errorMessage.isEmpty()) && error.networkResponse != null){
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            if(errorMessage==null || errorMessage.isEmpty()) {
                errorMessage = error.toString();
            }
            // Dropping the reply leaves the error branch as the only one taken.
            response = null;
            deliver();
        }
    };

    public void send(){
        WebsiteFacade website = WebsiteFacade.getInstance();
        // A missing facade stores an error text and calls deliver(), the same path a network error
        // takes.
        if (website == null) {
            errorMessage = "website is not ready yet at GetFriendListForbiddenRequest.send().";
            deliver();
            return;
        }

        // prepare url
        String url = website.getValue(1)+"/MobileApp/GetLimEventListAndCheck.ashx";

        // No parameter map is passed for this endpoint.
        request = new WebsiteJsonObjectRequest(Request.Method.POST,url,responseListener,errorListener);
        ServiceRegistry.getDataService().add(request);
    }

    public void terminate(){
        // Cancels only a request that send() actually queued.
        if(this.request != null) {
            this.request.cancel();
        }
    }
}
