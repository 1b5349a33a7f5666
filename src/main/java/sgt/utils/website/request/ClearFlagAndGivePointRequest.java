/*
 * Clears a flag and grants points through an encrypted POST, then reports the decrypted flag
 * status to a listener. Call setParameter before send, because send reads flagId when it fills the
 * request parameters. send also stores the facade's cipher, and parserAndTellListener later uses
 * that same cipher to decrypt the Base64 reply. The network callbacks store either responseText or
 * errorMessage and call deliver(), after which the listener gets onError or onSuccess.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.StringRequest;
import app.util.AppLogger;
import app.webapi.FlagStatusApi;
import crypto.AesCipher;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import codec.Base64Codec;

/**
 * Request to clear a flag and give points; the response is encrypted.
 */
public class ClearFlagAndGivePointRequest extends NativeRequest {
    
    public interface ClearFlagAndGivePointListener {
        void onSuccess( FlagStatusApi.FlagResult result );
        void onError( String msg );
    }
    
    private WeakReference<ClearFlagAndGivePointListener>   listenerRef = null;
    private StringRequest          request = null;
    private String                              responseText = null;
    /**
     * Assigned only in send; parserAndTellListener decrypts with it, so it must be the instance
     * that was handed to the request.
     */
    private AesCipher                           cipher = null;
    private String                              errorMessage = null;
    /**
     * Stays 0 and is sent as 0 when setParameter is not called before send.
     */
    private long                                flagId = 0;

    private Response.Listener<String> responseListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            AppLogger.debug("ClearFlagAndGivePointRequest response :\n" + response );
            responseText = response;
            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            // Uses the HTTP status as the message when Volley gives none, e.g. "Http error code:
            // 404". Without a network response, the empty-response check below reports the
            // failure.
            if ((errorMessage == null || errorMessage.isEmpty()) && ( error.networkResponse != null ) ) {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            responseText = null;
            deliver();
        }
    };

    public ClearFlagAndGivePointRequest( ClearFlagAndGivePointListener listener ) {
        super(false);
        
        listenerRef = new WeakReference<ClearFlagAndGivePointListener>( listener );
    }
    
    @Override
    protected void parserAndTellListener() {
        ClearFlagAndGivePointListener listener = listenerRef.get();
        if ( listener == null ) {
            AppLogger.warn( "ClearFlagAndGivePointRequest::parserAndTellListener listener no longer existed." );
            return;
        }

        if ( ( errorMessage != null ) && ( errorMessage.length() > 0 ) ) {
            listener.onError( errorMessage );
            return;
        }
        
        // Both a null and a zero-length body count as an empty response.
        if ( ( responseText == null ) || ( responseText.length() == 0 ) ) {
            listener.onError( "ClearFlagAndGivePointRequest reqeust has received an empty response." );
            return;
        }

        // The reply is Base64 text. It is decoded to bytes and then decrypted, and a null result
        // from decrypt is treated as a decryption failure.
        byte[] bb = Base64Codec.decode( responseText );
        bb = cipher.decrypt( bb );
        if ( bb == null) {
            listener.onError( "got an exception during doing decryption from ClearFlagAndGivePointRequest response string -\n" + responseText );
        }
        else {
            // new String(bytes) decodes with the platform default charset, so the server text must
            // match that charset.
            String result = new String( bb );
            AppLogger.debug("ClearFlagAndGivePointRequest response decryption:\n" + result );
            try {
                JSONObject json = new JSONObject(result);
                FlagStatusApi.FlagResult flagResult = new FlagStatusApi.FlagResult();
                FlagStatusApi.parseResponse(json,flagResult);
                listener.onSuccess( flagResult );
            }
            catch( JSONException je ) {
                // The message carries the still-encrypted reply text, not the decrypted string
                // that failed to parse.
                listener.onError( "got an exception during parsing json object in response:\n" + responseText.toString() );
                responseText = null;
            }
        }
    }    
    
    public void send() {
        WebsiteFacade website = WebsiteFacade.getInstance();
        // Unlike the network error path, a missing facade is only logged, and the listener
        // receives no callback at all.
        if ( website == null ) {
            AppLogger.warn( "website is not ready yet at ClearFlagAndGivePointRequest.send()." );
            return;
        }

        cipher = website.getConfig();
        
        Map<String,Object> params = new HashMap<String, Object>();
        FlagStatusApi.fillParams(params, flagId);
        // Parameters and cipher are both passed to WebsiteRequest, which posts to the clear-flag
        // handler under the getValue(1) prefix.
        request
            = new WebsiteRequest(
                    Request.Method.POST,
                    WebsiteFacade.getInstance().getValue( 1 ) + "/MobileApp/ClearFlagAndGivePoint.ashx",
                    responseListener, 
                    errorListener,
                    params,
                    cipher
                    );

        ServiceRegistry.getDataService().addRequest( request );
    }

    public void terminate() {
        if ( request != null ) {
            request.cancel();
        }
    }

    /**
     * Only stores the id; it has effect only if called before send.
     */
    public void setParameter(long _flagId)
    {
        this.flagId=_flagId;

    }
    
}
