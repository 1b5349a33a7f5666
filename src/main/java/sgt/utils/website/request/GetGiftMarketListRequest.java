/*
 * Fetches one page of the gift market list. setParameter stores the page number and size, and
 * send() puts them into POST parameters and queues a JSON request. The Volley callbacks store the
 * reply or an error text before calling deliver(). parserAndTellListener then hands the listener
 * either the error or the result of ActListApi.parseActList. terminate() cancels the queued
 * request.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.ActListApi;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

/**
 * A request to get the gift market list.
 */
public class GetGiftMarketListRequest extends NativeRequest {
    public interface GetGiftMarketListListener {
        void onSuccess(ActListApi.ActListResult actListResult);
        void onError(String serverMsg);
    }

    private WeakReference<GetGiftMarketListListener> listener = null;
    private JsonObjectRequest request = null;

    private JSONObject response = null;
    private String errorMessage = null;
    /**
     * Both stay 0 unless setParameter is called before send(); they are read only when send()
     * builds the parameters.
     */
    private int pageNumber = 0;
    private int pageSize = 0;

    private com.android.volley.Response.Listener<JSONObject> responseListener =
        new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppLogger.debug("GetGiftMarketListRequest response :\n" + response);
                GetGiftMarketListRequest.this.response = response;
                deliver();
            }
        };
    
    private com.android.volley.Response.ErrorListener errorListener 
            = new com.android.volley.Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Message fallback order: Volley's text, then status text such as "Http error code:
            // 404", then toString(), so an error reply leaves errorMessage non-empty.
            errorMessage = error.getMessage();
            if ((errorMessage == null || errorMessage.isEmpty())
                    && error.networkResponse != null) {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = error.toString();
            }
            response = null;
            deliver();
        }
    };

    public GetGiftMarketListRequest(GetGiftMarketListListener listener) {
        super(false);
        this.listener = new WeakReference<>(listener);
    }

    @Override
    protected void parserAndTellListener() {
        GetGiftMarketListListener listener = this.listener.get();
        if ( listener == null ) {
            AppLogger.warn("GetGiftMarketListRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // A non-empty errorMessage takes priority; a null reply without an error produces no
        // callback.
        if ( errorMessage != null && errorMessage.length() > 0 ) {
            listener.onError( errorMessage );
        } else {
            if ( response != null ) {
                try{
                    // parseActList builds the result directly from the reply; a JSONException from
                    // it becomes onError with the raw reply text.
                    listener.onSuccess(ActListApi.parseActList(response));
                } catch (JSONException e) {
                    listener.onError( "got an exception during parsing json object in response:\n"
                                        + response.toString() );
                    response = null;
                }
            }
        }
    }

    public void send() {
        // When the facade is missing this only logs and returns, so no request is queued and no
        // listener method is called.
        if (WebsiteFacade.getInstance() == null) {
            AppLogger.warn("website is not ready yet at " +
                    "GetGiftMarketListRequest.send().");
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        // The int values are copied into params at this point, so calling setParameter after
        // send() does not change a request already queued.
        ActListApi.putPaging(params, pageNumber, pageSize);
        request = new WebsiteJsonObjectRequest(Request.Method.POST,
                WebsiteFacade.getInstance().getValue( 1 )
                        + "/MobileApp/GetGiftMarketList.ashx",
                responseListener, errorListener, params, null);
        ServiceRegistry.getDataService().addRequest( request );
    }

    public void setParameter(int pageNumber, int pageSize) {
        // Call before send(); the values are only read when send() builds the parameters.
        this.pageNumber = pageNumber ;
        this.pageSize = pageSize ;
    }

    public void terminate() {
        // Null until send() queues a request.
        if ( request != null ) {
            request.cancel();
        }
    }
}
