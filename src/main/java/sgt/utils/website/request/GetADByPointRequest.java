/*
 * Requests a page of ad items for a point type from the website and hands the parsed list to a
 * weakly held Listener. setParameter stores point type, page index, page size and count, and
 * send() has AdListApi put them in the POST map before queueing a WebsiteJsonObjectRequest. The
 * Volley callbacks record either the JSON reply or an error text and call deliver().
 * parserAndTellListener turns those fields into onSuccess or onError. All four numbers stay 0 when
 * setParameter is not called first.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.AdListApi;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class GetADByPointRequest extends NativeRequest {
    public interface Listener {
        void onSuccess(int resultCode, String resultMsg, List<AdListApi.AdItem> adItems);
        void onError(String msg);
    }

    private WeakReference<Listener> listenerRef = null;
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;

    /**
     * Request inputs, read only when send() builds the parameter map.
     */
    private int pointType = 0;
    private int pageIndex = 0;
    private int pageSize = 0;
    private int adCount = 0;

    public GetADByPointRequest(Listener l){
        super(false);
        listenerRef = new WeakReference<>(l);
    }

    // parses the response and tells the listener, no network operation here
    @Override
    protected void parserAndTellListener() {
        // check listener status at first
        Listener listener = listenerRef.get();
        if (listener == null) {
            AppLogger.warn("GetADByPointRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // An error text is reported before any stored response is looked at.
        if(errorMessage != null && errorMessage.length() > 0) {
            listener.onError(errorMessage);
            return;
        }

        // With neither an error text nor a response, no callback runs.
        if(response != null) {
            // parsing JSON object in response
            try {
                AdListApi.AdListResult result = new AdListApi.AdListResult();
                // parseResponse fills resultCode, resultMsg and items on the result object, and
                // these are then passed on as three separate arguments.
                AdListApi.parseResponse(response, result);
                listener.onSuccess(result.resultCode, result.resultMsg, result.items);
            } catch (JSONException ex) {
                // The whole reply goes into the error message, and the stored response is then
                // cleared.
                listener.onError("got an exception during parsing json object in response:\n" + response.toString());
                response = null;
            }
        }
    }

    private com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>() {
        @Override
        public void onResponse(final JSONObject response) {
            AppLogger.debug("GetADByPointRequest response :\n" + response);
            GetADByPointRequest.this.response = response;

            GetADByPointRequest.this.deliver();
        }
    };

    // append http code to error message if message is empty
    private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
        @Override
        public void onErrorResponse(final VolleyError error) {
            errorMessage = error.getMessage();
            if((errorMessage==null || errorMessage.isEmpty()) && error.networkResponse != null){
                // Without a network response and with no Volley message, the error's own text is
                // used below.
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            if(errorMessage==null || errorMessage.isEmpty()){
                // Example: a timeout with no message and no network response ends up as
                // Throwable.toString(), which for a null message is just the error's class name.
                errorMessage = error.toString();
            }
            response = null;
            deliver();
        }
    };

    public void send(){
        WebsiteFacade website = WebsiteFacade.getInstance();
        // Without a facade only a warning is logged; nothing is queued and the listener is never
        // called.
        if (website == null) {
            AppLogger.warn("website is not ready yet at GetADByPointRequest.send().");
            return;
        }

        // prepare url
        String url = website.getValue(1)+"/MobileApp/GetADByPoint.ashx";

        // setup parameters for request
        HashMap params = new HashMap<>();
        // AdListApi fills the map, so the key names are not set in this class.
        AdListApi.fillParams(params, pointType, pageIndex, pageSize, adCount);

        request = new WebsiteJsonObjectRequest(Request.Method.POST,url,responseListener,errorListener,params,null);
        ServiceRegistry.getDataService().add(request);
    }

    public void setParameter(int ptype, int pidx, int psize, int count){
        pointType = ptype;
        pageIndex = pidx;
        pageSize = psize;
        adCount = count;
    }

    public void terminate() {
        // request stays null until send() gets past the facade check, so cancelling earlier does
        // nothing.
        if (this.request != null) {
            this.request.cancel();
        }
    }
}
