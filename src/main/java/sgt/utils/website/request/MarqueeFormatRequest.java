/*
 * Downloads the marquee format JSON with an unencrypted GET and passes the resulting object to a
 * listener. send picks a language-specific file path when a resource language is cached, and
 * otherwise the default path. The network callbacks store either responseObject or a never-empty
 * errorMessage, then call deliver(). parserAndTellListener calls onError for any error string. A
 * stored response is wrapped through JsonObjectHolder and passed to onSuccess.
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
import app.webapi.JsonObjectHolder;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.model.DataEntry;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

/**
 * Get the marquee format.
 */
public final class MarqueeFormatRequest extends NativeRequest {
    
    public interface MarqueeFormatListener {
        void onSuccess( JSONObject json );
        void onError( String msg );
    }
    
    /**
     * Weak, so a listener that has been collected simply misses the result, which is logged as a
     * warning.
     */
    private WeakReference<MarqueeFormatListener>   listenerRef = null;
    private JsonObjectRequest                                                       request = null;
    private JSONObject                                                                  responseObject = null;
    private String                                                                              errorMessage = null;

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            AppLogger.debug("GetMarqueeFormatRequest response :\n" + response.toString() );
            responseObject = response;
            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            if ((errorMessage == null || errorMessage.isEmpty()) && ( error.networkResponse != null ) ) {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            // A second fallback ensures an error always carries text. With no message and no
            // network response, error.toString() supplies at least the exception class name. The
            // error check in parserAndTellListener therefore always fires on this path.
            if ( errorMessage == null || errorMessage.isEmpty() ) {
                errorMessage = error.toString();
            }
            responseObject = null;
            deliver();
        }
    };

    public MarqueeFormatRequest( MarqueeFormatListener listener ) {
        super(false);
        
        listenerRef = new WeakReference<MarqueeFormatListener>( listener );
    }
    
    @Override
    protected void parserAndTellListener() {
        MarqueeFormatListener listener = listenerRef.get();
        if ( listener == null ) {
            AppLogger.warn( "GetMarqueeFormatRequest::parserAndTellListener listener no longer existed." );
            return;
        }

        if ( ( errorMessage != null ) && ( errorMessage.length() > 0 ) ) {
            listener.onError( errorMessage );
            return;
        }
        
        // JsonObjectHolder.wrapJsonObject fills the holder, and its json member is what the
        // listener receives. A JSONException here becomes onError with the raw response.
        if ( responseObject != null ) {
            try {
                JsonObjectHolder.JsonHolder json = new JsonObjectHolder.JsonHolder();
                JsonObjectHolder.wrapJsonObject( responseObject, json );
                listener.onSuccess( json.json );
            }
            catch( JSONException je ) {
                listener.onError( "got an exception during parsing json object in response:\n" + responseObject.toString() );
                responseObject = null;
            }
        }
    }    
    
    public void send() {
        if ( WebsiteFacade.getInstance() == null ) {
            AppLogger.warn( "website is not ready yet at GetMarqueeFormatRequest.send()." );
            return;
        }
		// use the language specific format file when a resource language is set
        DataEntry entry = GlobalModel.CacheKeys.resourceLanguage;
				String lang = ModelHelper.getString(entry);
				
		String path="/Html/UploadFiles/MiscData/MarqueeFormat.json";
		if(lang != null && !lang.isEmpty())
			path=String.format("/Html/UploadFiles/MiscData/%s/MarqueeFormat.json", ModelHelper.getString(entry) );
		
        // This uses GET and takes its prefix from getValue(2), whereas the POST handlers in this
        // package use getValue(1).
        request
            = new WebsiteJsonObjectRequest(
                    Request.Method.GET, // none cipher request
                    WebsiteFacade.getInstance().getValue( 2 ) + path,
                    responseListener, 
                    errorListener
                    );

        ServiceRegistry.getDataService().addRequest( request );
    }

    public void terminate() {
        // Does nothing if send returned early for a missing facade, because request is then still
        // null.
        if ( request != null ) {
            request.cancel();
        }
    }
    
}
