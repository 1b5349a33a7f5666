/*
 * Sends a start and end breakpoint through an encrypted POST and reports the server's check result
 * to a listener. setParameter stores the two values, and send reads them when it builds the
 * parameters. send also takes the cipher from the facade. parserAndTellListener later uses that
 * cipher to Base64-decode and decrypt the reply, then parses it with GameGroupCheckApi. The
 * network callbacks store responseText or errorMessage and call deliver(), after which the
 * listener gets onError or onSuccess.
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
import app.webapi.GameGroupCheckApi;
import crypto.AesCipher;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import codec.Base64Codec;

/**
 * Request to the set-breakpoint API; the response is encrypted.
 */
public class SetBreakpointsRequest extends NativeRequest {
    
    public interface SetBreakpointsListener {
        void onSuccess( GameGroupCheckApi.CheckResult result );
        void onError( String msg );
    }
    
    private WeakReference<SetBreakpointsListener>   listenerRef = null;
    private StringRequest          request = null;
    private String                              responseText = null;
    private String                              errorMessage = null;
    /**
     * Assigned in send and used when decrypting the reply, so it must stay the same instance given
     * to the request.
     */
    private AesCipher                           cipher = null;
    private String                              parameterText = null;
    /**
     * Both default to -1 and are sent as -1 if setParameter is not called before send.
     */
    private int                                 breakpointStart = -1;
    private int                                 breakpointEnd = -1;

    private Response.Listener<String> responseListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            AppLogger.debug("SetBreakpointsRequest response :\n" + response );
            responseText = response;
            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            // Falls back to the HTTP status, e.g. "Http error code: 403". With neither a message
            // nor a network response, the empty-response check reports the failure.
            if ((errorMessage == null || errorMessage.isEmpty()) && ( error.networkResponse != null ) ) {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            responseText = null;
            deliver();
        }
    };

    public SetBreakpointsRequest( SetBreakpointsListener listener ) {
        super(false);
        
        listenerRef = new WeakReference<SetBreakpointsListener>( listener );
    }
    
    @Override
    protected void parserAndTellListener() {
        SetBreakpointsListener listener = listenerRef.get();
        if ( listener == null ) {
            AppLogger.warn( "DoRegisterRequest::parserAndTellListener listener no longer existed." );
            return;
        }

        // Error text is checked first, because the error callback also clears responseText.
        if ( ( errorMessage != null ) && ( errorMessage.length() > 0 ) ) {
            listener.onError( errorMessage );
            return;
        }
        
        // A null or zero-length reply is rejected before any decoding is attempted.
        if ( ( responseText == null ) || ( responseText.length() == 0 ) ) {
            listener.onError( "SetBreakpointsRequest has received an empty response." );
            return;
        }

        // The reply is decoded from Base64, then decrypted. A null result from decrypt is reported
        // as a decryption failure.
        byte[] bb = Base64Codec.decode( responseText );
        bb = cipher.decrypt( bb );
        if ( bb == null) {
            listener.onError( "got an exception during doing decryption from SetBreakpointsRequest response string -\n" + responseText );
        }
        else {
            // Converted with the platform default charset, because no charset is given.
            String result = new String( bb );
            AppLogger.debug("SetBreakpointsRequest response decryption: \n" + result );
            try {
                JSONObject json = new JSONObject(result);
                GameGroupCheckApi.CheckResult checkResult = new GameGroupCheckApi.CheckResult();
                GameGroupCheckApi.parseCheckResult( json, checkResult );
                listener.onSuccess( checkResult );
            }
            catch( JSONException je ) {
                // This message includes the decrypted text that failed to parse, which helps tell
                // a server format change from a decryption problem.
                listener.onError( "got an exception during parsing SetBreakpointsRequest result from a json string -\n" + result );
            }
        }
    }    
    
    public void send() {
        WebsiteFacade website = WebsiteFacade.getInstance();
        // Returning here builds no request, and the listener gets no callback.
        if ( website == null ) {
            AppLogger.warn( "website is not ready yet at SetBreakpointsRequest.send()." );
            return;
        }

        cipher = website.getConfig();
        
        Map<String,Object> params = new HashMap<String, Object>();
        // GameGroupCheckApi.putGameGroup writes the two breakpoints into the map that
        // WebsiteRequest posts along with the cipher.
        GameGroupCheckApi.putGameGroup( params, breakpointStart,breakpointEnd );
        request
            = new WebsiteRequest(
                    Request.Method.POST,
                    WebsiteFacade.getInstance().getValue( 1 ) + "/MobileApp/SetBreakPointAPI.ashx",
                    responseListener, 
                    errorListener,
                    params,
                    cipher
                    );

        ServiceRegistry.getDataService().addRequest( request );
    }
    
    
           /**
            * Only stores the range; send must come afterwards for it to take effect.
            */
           public void setParameter(int _start,int _end)
           {
               this.breakpointStart=_start;
               this.breakpointEnd=_end;
           }

    public void terminate() {
        if ( request != null ) {
            request.cancel();
        }
    }

  
    
}
