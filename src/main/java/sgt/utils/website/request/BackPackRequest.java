/*
 * Fetches the back pack with an unencrypted POST and passes the parsed activity list to a
 * listener. send builds the request and queues it with the data service. The network callbacks
 * store either responseObject or errorMessage and then call deliver(). parserAndTellListener reads
 * those fields and calls the listener's onError or onSuccess. terminate cancels the queued
 * request, if send created one.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.ActivityListApi;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

/**
 * Request to retrieve the back pack.
 */
public class BackPackRequest extends NativeRequest {
    
    public interface BackPackListener {
        void onSuccess( ActivityListApi.ActivityListResult result );
        void onError( String msg );
    }
    
    /**
     * Held weakly, so this request does not keep the listener alive; once the listener is
     * collected, the result is dropped with only a warning.
     */
    private WeakReference<BackPackListener>   listenerRef = null;
    private JsonObjectRequest       request = null;
    private JSONObject                              responseObject = null;
    private String                              errorMessage = null;

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            AppLogger.debug("GetBackPackRequest response :\n" + response );
            // Stores the reply in the field that parserAndTellListener reads, then calls
            // deliver().
            responseObject = response;
            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            // Falls back to the HTTP status when the error has no message. For example, a null
            // message with status 500 becomes "Http error code: 500". With no message and no
            // network response, errorMessage stays empty, and parserAndTellListener then reports
            // "got no response".
            if ((errorMessage == null || errorMessage.isEmpty()) && ( error.networkResponse != null ) ) {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            responseObject = null;
            deliver();
        }
    };

    public BackPackRequest( BackPackListener listener ) {
        super(false);
        
        listenerRef = new WeakReference<BackPackListener>( listener );
    }
    
    @Override
    protected void parserAndTellListener() {
        BackPackListener listener = listenerRef.get();
        if ( listener == null ) {
            AppLogger.warn( "GetBackPackRequest::parserAndTellListener listener no longer existed." );
            return;
        }

        // A non-empty error string takes priority over any stored response.
        if ( ( errorMessage != null ) && ( errorMessage.length() > 0 ) ) {
            listener.onError( errorMessage );
            return;
        }
        
        // A null response with no error message is reported as an error.
        if ( responseObject == null ) {
            listener.onError( "GetBackPackRequest got no response." );
            return;
        }

        // onSuccess runs only when ActivityListApi.parseResponse fills the result without
        // throwing. A JSONException instead yields onError with the raw JSON text.
        try {
            ActivityListApi.ActivityListResult  json = new ActivityListApi.ActivityListResult();
            ActivityListApi.parseResponse(responseObject, json );
            listener.onSuccess( json );
        }
        catch( JSONException je ) {
            listener.onError( "got an exception during parsing json object in response:\n" + responseObject.toString() );
            responseObject = null;
        }

    }    
    
    public void send() {
        // If the facade is missing, no request is built. The error is still delivered, so the
        // listener gets onError instead of silence.
        if ( WebsiteFacade.getInstance() == null ) {
            errorMessage = "website is not ready yet at GetBackPackRequest.send().";
            deliver();
            return;
        }
        
        // The URL is the prefix from getValue(1) followed by the back pack handler path.
        request
            = new WebsiteJsonObjectRequest(
                    Request.Method.POST, // none cipher request
                    WebsiteFacade.getInstance().getValue( 1 ) + "/MobileApp/GetBackPack.ashx",
                    responseListener, 
                    errorListener
                    );

        ServiceRegistry.getDataService().addRequest( request );
    }

    public void terminate() {
        // request is null until send gets past the facade check, so calling this earlier does
        // nothing.
        if ( request != null ) {
            request.cancel();
        }
    }

}
