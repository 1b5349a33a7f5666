/*
 * Requests the member VT list with an unencrypted POST and passes the parsed card list to a
 * listener. setParameter supplies two integers and a text value, which send copies into the
 * request parameters through CardListApi.putCardListParams. The network callbacks store either
 * responseObject or a non-empty errorMessage, then call deliver(). parserAndTellListener calls
 * onError for an error string. Otherwise it parses the stored object into a CardListResult for
 * onSuccess.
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

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.CardListApi;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

/**
 * Get the VT list.
 */
public class MemberVTList2Request extends NativeRequest {
    
    public interface MemberVTList2Listener {
        void onSuccess( CardListApi.CardListResult json );
        void onError( String msg );
    }
    
    /**
     * Weak reference: if the listener is collected before the reply arrives, the result is dropped
     * and only a warning is logged.
     */
    private WeakReference<MemberVTList2Listener>   listenerRef = null;
    private JsonObjectRequest request = null;
    private JSONObject                              responseObject = null;
    private String                              errorMessage = null;
    /**
     * Defaults of 0, 0 and null are sent when setParameter is not called before send.
     */
    private int                                 parameterOne = 0;
    private int                                 parameterTwo = 0;
    private String                              parameterText = null;

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            AppLogger.debug("MemberVTList2Request response :\n" + response );
            responseObject = response;
            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            // Falls back first to the HTTP status and then to error.toString(). For example, a
            // timeout with no message and no network response still produces text, so the error
            // branch always handles it.
            if ((errorMessage == null || errorMessage.isEmpty()) && ( error.networkResponse != null ) ) {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = error.toString();
            }
            responseObject = null;
            deliver();
        }
    };

    public MemberVTList2Request( MemberVTList2Listener listener ) {
        super(false);
        
        listenerRef = new WeakReference<MemberVTList2Listener>( listener );
    }
    
    @Override
    protected void parserAndTellListener() {
        MemberVTList2Listener listener = listenerRef.get();
        if ( listener == null ) {
            AppLogger.warn( "MemberVTList2Request::parserAndTellListener listener no longer existed." );
            return;
        }

        // Checked before the response, because the error callback also clears responseObject.
        if ( ( errorMessage != null ) && ( errorMessage.length() > 0 ) ) {
            listener.onError( errorMessage );
            return;
        }
        
        // The listener receives no callback when there is no error text and no response object.
        if ( responseObject == null ) {
            return;
        }

        try {
            CardListApi.CardListResult  json = new CardListApi.CardListResult();
            CardListApi.parseCardList(responseObject, json );
            listener.onSuccess( json );
        }
        catch( JSONException je ) {
            // On a parse failure, the raw JSON is included in the message and the stored response
            // is cleared.
            listener.onError( "got an exception during parsing json object in response:\n" + responseObject.toString() );
            responseObject = null;
        }

    }    
    
    public void send() {
        if ( WebsiteFacade.getInstance() == null ) {
            AppLogger.warn( "website is not ready yet at MemberVTList2Request.send()." );
            return;
        }
        
        Map<String,Object> params = new HashMap<String, Object>();
        CardListApi.putCardListParams(params, parameterOne, parameterTwo, parameterText);
        // Posts the parameter map to the VT list handler under the getValue(1) prefix; the final
        // argument passed is null.
        request
            = new WebsiteJsonObjectRequest(
                    Request.Method.POST, 
                    WebsiteFacade.getInstance().getValue( 1 ) + "/MobileApp/MemberVTList2.ashx",
                    responseListener, 
                    errorListener,
                    params,
                    null
                    );

        ServiceRegistry.getDataService().addRequest( request );
    }
    
           /**
            * Only stores values; call it before send for them to be sent.
            */
           public void setParameter(int _parameterOne,int _parameterTwo,String _parameterText)
           {
               this.parameterOne=_parameterOne;
               this.parameterTwo=_parameterTwo;
               this.parameterText=_parameterText;
               
           }

    public void terminate() {
        if ( request != null ) {
            request.cancel();
        }
    }

}
