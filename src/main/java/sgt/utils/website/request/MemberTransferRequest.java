/*
 * Transfers an amount to a member through an encrypted POST and reports the server's result code
 * and message. setParameter must come before send, because send copies memberId, amount and
 * transferType into the request parameters when it builds the request. send also stores the
 * facade's cipher. parserAndTellListener uses that cipher to Base64-decode and decrypt the reply,
 * then parses it with PointTransferApi. The network callbacks store either responseText or
 * errorMessage and call deliver(), after which the listener gets exactly one callback if it is
 * still reachable.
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
import app.webapi.PointTransferApi;
import crypto.AesCipher;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import codec.Base64Codec;

/**
 * Request to transfer points to a member; the response is encrypted.
 */
public class MemberTransferRequest extends NativeRequest {

    public interface MemberTransferListener {
        /**
         * Receives only the two fields read from PointTransferResult, not the whole parsed result.
         */
        void onSuccess( int resultCode, String resultMessage );
        void onError( String msg );
    }

    
    private WeakReference<MemberTransferListener>   listenerRef = null;
    private StringRequest          request = null;
    private String                              responseText = null;
    /**
     * Set in send and used again in parserAndTellListener, so decryption depends on send having
     * run past its facade check.
     */
    private AesCipher                           cipher = null;
    private String                              errorMessage = null;
    /**
     * These defaults (null, 0.0, 0) are what gets sent if setParameter is never called.
     */
    private String                              memberId = null;
    private double                              amount = 0.0;
    private int                                 transferType = 0;

    private Response.Listener<String> responseListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            AppLogger.debug("MemberTransferRequest response :\n" + response );
            responseText = response;
            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            // A missing message falls back to the HTTP status, e.g. "Http error code: 503". With
            // neither available, the empty-response branch reports the failure instead.
            if ((errorMessage == null || errorMessage.isEmpty()) && ( error.networkResponse != null ) ) {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            responseText = null;
            deliver();
        }
    };

    public MemberTransferRequest( MemberTransferListener listener ) {
        super(false);
        
        listenerRef = new WeakReference<MemberTransferListener>( listener );
    }
    
    @Override
    protected void parserAndTellListener() {
        MemberTransferListener listener = listenerRef.get();
        if ( listener == null ) {
            AppLogger.warn( "MemberTransferRequest::parserAndTellListener listener no longer existed." );
            return;
        }

        if ( ( errorMessage != null ) && ( errorMessage.length() > 0 ) ) {
            listener.onError( errorMessage );
            return;
        }
        
        // A null or zero-length body is reported as an empty response before any decoding is
        // attempted.
        if ( ( responseText == null ) || ( responseText.length() == 0 ) ) {
            listener.onError( "MemberTransferRequest reqeust has received an empty response." );
            return;
        }

        // The body is decoded from Base64 and then decrypted. A null result from decrypt is
        // treated as failure.
        byte[] bb = Base64Codec.decode( responseText );
        bb = cipher.decrypt( bb );
        if ( bb == null) {
            listener.onError( "got an exception during doing decryption from MemberTransferRequest response string -\n" + responseText );
        }
        else {
            // Decoded with the platform default charset, because no charset is passed to the
            // String constructor.
            String result = new String( bb );
            try {
                AppLogger.debug("MemberTransferRequest response :\n" + result );
                JSONObject json = new JSONObject(result);
                PointTransferApi.PointTransferResult transferResult = new PointTransferApi.PointTransferResult();
                PointTransferApi.parsePointTransfer( json, transferResult );
                listener.onSuccess( transferResult.resultCode,transferResult.resultMessage );
            }
            catch( JSONException je ) {
                // The error text shows the encrypted body, not the decrypted string.
                listener.onError( "got an exception during parsing json object in response:\n" + responseText.toString() );
                responseText = null;
            }
        }
    }    
    
    public void send() {
        WebsiteFacade website = WebsiteFacade.getInstance();
        // Returning here builds no request, and the listener is never called.
        if ( website == null ) {
            AppLogger.warn( "website is not ready yet at MemberTransferRequest.send()." );
            return;
        }

        cipher = website.getConfig();
        
        Map<String,Object> params = new HashMap<String, Object>();
        PointTransferApi.putPointTransferParams(params, memberId,amount,transferType);
        request
            = new WebsiteRequest(
                    Request.Method.POST,
                    WebsiteFacade.getInstance().getValue( 1 ) + "/MobileApp/MemberTransfer.ashx",
                    responseListener, 
                    errorListener,
                    params,
                    cipher
                    );

        ServiceRegistry.getDataService().addRequest( request );
    }
    
    
           /**
            * Values are read only when send builds the parameters, so changes made after send have
            * no effect on a request already queued.
            */
           public void setParameter(String _memberId, double _amount,int _transferType)
           {
               this.memberId=_memberId;
               this.amount=_amount;
               this.transferType=_transferType;
           }

    public void terminate() {
        // request is null until send builds it, so cancelling before that does nothing.
        if ( request != null ) {
            request.cancel();
        }
    }

  
    
}
