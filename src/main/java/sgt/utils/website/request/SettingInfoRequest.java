/*
 * Fetches setting info with an unencrypted POST and passes the result to a listener in two forms:
 * the raw JSON text first, then the parsed treasure info. send builds and queues the request. The
 * network callbacks store either responseObject or errorMessage, then call deliver().
 * parserAndTellListener reports an error string, a missing object or an empty object through
 * onError, and otherwise calls onRawResponse and then onSuccess.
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
import app.webapi.VirtualTreasureParser;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

/**
 * Request to retrieve the setting info.
 */
public class SettingInfoRequest extends NativeRequest {
    
    public interface SettingInfoListener {
        void onSuccess( VirtualTreasureParser.TreasureInfo json );
        /**
         * Called with the unparsed JSON text before parsing starts, so it runs even when parsing
         * later fails.
         */
        void onRawResponse( String text );
        void onError( String msg );
    }
    
    /**
     * Weak, so an abandoned listener can be collected; its result is then dropped with a warning.
     */
    private WeakReference<SettingInfoListener>   listenerRef = null;
    private JsonObjectRequest       request = null;
    private JSONObject                              responseObject = null;
    private String                              errorMessage = null;

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            AppLogger.debug("GetSettingInfoRequest response :\n" + response );
            responseObject = response;
            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            // Turns a message-less error into the HTTP status text, e.g. "Http error code: 502".
            // Without a network response, the empty-response branch handles it instead.
            if ((errorMessage == null || errorMessage.isEmpty()) && ( error.networkResponse != null ) ) {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            responseObject = null;
            deliver();
        }
    };

    public SettingInfoRequest( SettingInfoListener listener ) {
        super(false);
        
        listenerRef = new WeakReference<SettingInfoListener>( listener );
    }
    
    @Override
    protected void parserAndTellListener() {
       SettingInfoListener listener = listenerRef.get();
        if ( listener == null ) {
            AppLogger.warn( "GetSettingInfoRequest::parserAndTellListener listener no longer existed." );
            return;
        }

        if ( ( errorMessage != null ) && ( errorMessage.length() > 0 ) ) {
            listener.onError( errorMessage );
            return;
        }
        
        // An object with no keys, i.e. {}, counts as an empty response, as does a null one.
        if ( ( responseObject == null ) || ( responseObject.length() == 0 ) ) {
            listener.onError( "GetSettingInfoRequest reqeust has received an empty response." );
            return;
        }

        try {
            // If parsing then throws, the listener has already received the raw text and will also
            // receive onError.
            listener.onRawResponse( responseObject.toString() );
            VirtualTreasureParser.TreasureInfo  json = new VirtualTreasureParser.TreasureInfo();
            VirtualTreasureParser.parseTreasureInfo(responseObject, json );
            listener.onSuccess( json );
        }
        catch( JSONException je ) {
            listener.onError( "got an exception during parsing json object in response:\n" + responseObject.toString() );
            responseObject = null;
        }

    }    
    
    public void send() {
        // With no facade, only a warning is logged and the listener receives no callback.
        if ( WebsiteFacade.getInstance() == null ) {
            AppLogger.warn( "website is not ready yet at GetSettingInfoRequest.send()." );
            return;
        }
        
        // No parameters are sent. The URL is the getValue(1) prefix followed by the setting info
        // handler path.
        request
            = new WebsiteJsonObjectRequest(
                    Request.Method.POST, // none cipher request
                    WebsiteFacade.getInstance().getValue( 1 ) + "/MobileApp/GetSettingInfo.ashx",
                    responseListener, 
                    errorListener
                    );

        ServiceRegistry.getDataService().addRequest( request );
    }

    public void terminate() {
        // Does nothing when send never created the request.
        if ( request != null ) {
            request.cancel();
        }
    }

}
