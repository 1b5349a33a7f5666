/*
 * Fetches seat status as a JSON array through an unencrypted POST and passes the parsed holder to
 * a listener. setParameter stores two integers and a text value, which send copies into the
 * request parameters with GameSeatParams.putGameSeatParams. The success callback stores the array
 * and clears errorMessage; the error callback stores a message and clears the array. Both then
 * call deliver(). parserAndTellListener reports onError for an error, a missing array or an empty
 * array, and onSuccess otherwise.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import app.request.JsonArrayRequest;
import app.util.AppLogger;
import app.webapi.GameSeatParams;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

/**
 * Request to retrieve the seat status.
 */
public class SeatStatusRequest extends NativeRequest {
    
    public interface SeatStatusListener {
        void onSuccess(GameSeatParams.ArrayHolder json);
        void onError(String msg);
    }
    
    private WeakReference<SeatStatusListener>   listenerRef = null;
    private JsonArrayRequest       request = null;
    private JSONArray                           response = null;
    private String                              errorMessage = null;
    /**
     * Defaults of 0, 0 and null are what send uses when setParameter has not been called.
     */
    private int                                 parameterOne = 0;
    private int                                 parameterTwo = 0;
    private String                              parameterText = null;
    private Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>() {

        @Override
        public void onResponse(JSONArray response) {
            AppLogger.debug("GetSeatStatusRequest response :\n" + response );
            // The callback parameter has the same name as the field, so the outer instance is
            // named explicitly to store it.
            SeatStatusRequest.this.response = response;
            // Clearing the error here keeps a message from an earlier failure from outranking this
            // successful reply.
            errorMessage = null;
            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            // Uses the HTTP status when the error has no message, e.g. "Http error code: 500".
            // With no network response, the empty-response check reports the failure instead.
            if ((errorMessage == null || errorMessage.isEmpty()) && ( error.networkResponse != null ) ) {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            SeatStatusRequest.this.response = null;
            deliver();
        }
    };

    public SeatStatusRequest( SeatStatusListener listener ) {
        super(false);
        
        listenerRef = new WeakReference<SeatStatusListener>( listener );
    }
    
    @Override
    protected void parserAndTellListener() {
        SeatStatusListener listener = listenerRef.get();
        if ( listener == null ) {
            AppLogger.warn( "GetSeatStatusRequest::parserAndTellListener listener no longer existed." );
            return;
        }

        if ( ( errorMessage != null ) && ( errorMessage.length() > 0 ) ) {
            listener.onError( errorMessage );
            return;
        }
        
        // An array of length 0 is treated like no response and reported as an error rather than
        // passed as an empty success.
        if ( ( response == null ) || ( response.length() == 0 ) ) {
            listener.onError( "GetSeatStatusRequest reqeust has received an empty response." );
            return;
        }

        try {
            GameSeatParams.ArrayHolder json = new GameSeatParams.ArrayHolder();
            // GameSeatParams.setArrayValue fills the holder from the array. It may throw
            // JSONException, which is turned into onError with the raw array text.
            GameSeatParams.setArrayValue( response,json );
            listener.onSuccess( json );
        }
        catch( JSONException je ) {
            listener.onError( "got an exception during parsing json object in response:\n" + response.toString() );
            response = null;
        }

    }    
    
    public void send() {
        if ( WebsiteFacade.getInstance() == null ) {
            AppLogger.warn( "website is not ready yet at GetSeatStatusRequest.send()." );
            return;
        }
        
        Map<String,Object> params = new HashMap<String, Object>();
        GameSeatParams.putGameSeatParams( params, parameterOne, parameterTwo, parameterText );
        // The parameter map is posted to the seat status handler under the getValue(1) prefix.
        request
            = new WebsiteJsonArrayRequest(
                    Request.Method.POST, // none cipher request
                    WebsiteFacade.getInstance().getValue( 1 ) + "/MobileApp/GetSeatStatus.ashx",
                    responseListener, 
                    errorListener,
                    params,
                    null
                    );

        ServiceRegistry.getDataService().addRequest( request );
    }
    
    
           /**
            * Must be called before send; values set afterwards are not sent.
            */
           public void setParameter(int _parameterOne,int _parameterTwo,String _parameterText)
           {
               this.parameterOne=_parameterOne;
               this.parameterTwo=_parameterTwo;
               this.parameterText=_parameterText;
               
           }

    public void terminate() {
        // request stays null when send returned early, so this is then a no-op.
        if ( request != null ) {
            request.cancel();
        }
    }
    
}
