/*
 * Asks the website whether the account is frozen. send() POSTs to the freeze-check endpoint with
 * no parameters, and the Volley callbacks store the JSON reply or an error text and call
 * deliver(). parserAndTellListener turns that state into one listener callback. A reply counts as
 * success only when its "Result" field is 1, and is then parsed into a TransferStatus; any other
 * code is reported with the server's "ResultMsg". terminate() cancels the queued request.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.TransferStatusParser;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

/**
 * A request to check freeze account.
 *
 */
public class FreezeAccountCheckRequest extends NativeRequest {
    public interface FreezeAccountCheckListener {
        void onSuccess(TransferStatusParser.TransferStatus status);
        void onError(String serverMsg);
    }

    /**
     * Weak so this request does not keep its caller alive; when the listener has been collected,
     * the result is dropped with a warning.
     */
    private WeakReference<FreezeAccountCheckListener> listener = null;
    private JsonObjectRequest request = null;

    private JSONObject response = null;
    private String errorMessage = null;

    private com.android.volley.Response.Listener<JSONObject> responseListener =
        new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppLogger.debug("FreezeAccountCheckRequest response :\n" + response);
                FreezeAccountCheckRequest.this.response = response;
                deliver();
            }
        };
    
    private com.android.volley.Response.ErrorListener errorListener 
            = new com.android.volley.Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Builds the message in three steps: Volley's own message, else status text such as
            // "Http error code: 503", else the error's toString().
            errorMessage = error.getMessage();
            if ((errorMessage == null || errorMessage.isEmpty())
                    && error.networkResponse != null) {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            // Because of this last fallback, an error reply leaves errorMessage non-empty, so
            // parserAndTellListener takes the error branch for it.
            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = error.toString();
            }
            response = null;
            deliver();
        }
    };

    public FreezeAccountCheckRequest(FreezeAccountCheckListener listener) {
        super(false);
        this.listener = new WeakReference<>(listener);
    }

    @Override
    protected void parserAndTellListener() {
        FreezeAccountCheckListener listener = this.listener.get();
        if ( listener == null ) {
            AppLogger.warn("FreezeAccountCheckRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        if ( errorMessage != null && errorMessage.length() > 0 ) {
            listener.onError( errorMessage );
        } else {
            // With no error and no reply, no listener method is called.
            if ( response != null ) {
                try {
                    int resultCode = response.getInt("Result");
                    // Example: {"Result":1,...} goes to parseTransferStatus;
                    // {"Result":0,"ResultMsg":"x"} yields onError("FreezeAccountCheckRequest error
                    // :x").
                    if (resultCode == 1) {
                        TransferStatusParser.TransferStatus status = new TransferStatusParser.TransferStatus();
                        TransferStatusParser.parseTransferStatus(response, status);
                        listener.onSuccess(status);
                    } else {
                        listener.onError("FreezeAccountCheckRequest error :" + response.getString("ResultMsg"));
                    }
                } catch (JSONException e) {
                    listener.onError( "got an exception during parsing json object in response:\n"
                            + response.toString() + "  e :" + e);
                    response = null;
                }
            }
        }
    }

    public void send() {
        // A missing facade is reported through deliver(), so the listener still gets onError.
        if (WebsiteFacade.getInstance() == null) {
            errorMessage = "website is not ready yet at " +
                    "FreezeAccountCheckRequest.send().";
            deliver();
            return;
        }

        // This API does not require additional parameters.
        request = new WebsiteJsonObjectRequest(Request.Method.POST,
                WebsiteFacade.getInstance().getValue( 1 )
                        + "/MobileApp/FreezeAccountCheck.ashx",
                responseListener, errorListener, null, null);
        ServiceRegistry.getDataService().addRequest( request );
    }

    public void terminate() {
        // Null until send() queues a request.
        if ( request != null ) {
            request.cancel();
        }
    }
}
