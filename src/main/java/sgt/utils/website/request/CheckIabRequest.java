/*
 * Checks an in-app purchase with the website. send() signs the product and package into POST
 * parameters and queues a WebsiteRequest that carries the AES cipher from the WebsiteFacade
 * config. The Volley callbacks store either the raw reply or an error text before calling
 * deliver(). parserAndTellListener then Base64-decodes and AES-decrypts the reply with that same
 * cipher, parses the JSON into a SignatureResult and reports to the listener. setParameter must be
 * called before send() so the payload has its values, and terminate() cancels the queued request.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.request.StringRequest;
import app.util.AppLogger;
import app.webapi.SignatureApi;

import crypto.AesCipher;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import codec.Base64Codec;

/**
 * A request to check iab(in-app-billing) purchase.
 *
 */
public class CheckIabRequest extends NativeRequest {
    public interface CheckIabListener {
        void onSuccess(SignatureApi.SignatureResult result);
        void onError(String serverMsg);
    }

    private final int method = Request.Method.POST;
    /**
     * Held weakly so a pending request does not keep the caller alive; once the listener is
     * collected, results are dropped with a warning.
     */
    private WeakReference<CheckIabListener> listener = null;
    /**
     * AES cipher taken from the facade in send() before the request is queued, so it is in place
     * when parserAndTellListener decrypts a reply.
     */
    private AesCipher request = null;
    private StringRequest volleyRequest = null;
    /**
     * Base64 text of the encrypted reply; the error path clears it so an earlier body is not left
     * behind.
     */
    private String response = null;
    private String errorMessage = null;
    private String productId = null;
    private String packageName = null;
    private String purchaseToken = null;

    com.android.volley.Response.Listener<String> responseListener =
        new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppLogger.debug("CheckIabRequest response : \n" + response);
                CheckIabRequest.this.response = response;
                // Clearing the error lets parserAndTellListener take the success branch, which it
                // picks only when errorMessage is null or empty.
                CheckIabRequest.this.errorMessage = null;
                deliver();
            }
        };

    com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            CheckIabRequest.this.errorMessage = error.getMessage();
            // Falls back to the HTTP status when Volley gives no message, so a 500 reply becomes
            // "Http error code: 500"; with no network response either, the message can stay null.
            if ((CheckIabRequest.this.errorMessage == null || CheckIabRequest.this.errorMessage.isEmpty())
                    && error.networkResponse != null) {
                CheckIabRequest.this.errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            CheckIabRequest.this.response = null;
            deliver();
        }
    };

    public CheckIabRequest(CheckIabListener listener) {
        super(false);
        this.listener = new WeakReference<>(listener);
    }

    @Override
    protected void parserAndTellListener() {
        CheckIabListener listener = this.listener.get();
        if ( listener == null ) {
            AppLogger.warn("CheckIabRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // A stored error text wins over any reply; a null or empty text counts as no error.
        if ( errorMessage != null && errorMessage.length() > 0 ) {
            listener.onError(errorMessage);
        } else {
            // Reply path: Base64 text to bytes, then AES decryption with the cipher from send(); a
            // null result marks a failed decryption.
            byte [] responseDecryption = request.decrypt( Base64Codec.decode(response) );
            if ( responseDecryption == null ) {
                listener.onError( "got an exception during doing decryption from response string -\n"
                        + response );
                return;
            }
            // new String(byte[]) decodes with the platform default charset.
            String responseStr = new String(responseDecryption);
            AppLogger.debug("CheckIabRequest response decryption: \n" + responseStr);

            try {
                final SignatureApi.SignatureResult result = new SignatureApi.SignatureResult();
                // A JSONException here, from malformed text or missing fields, is reported through
                // onError and onSuccess is not called.
                SignatureApi.parseSignatureResult(new JSONObject(responseStr), result);
                listener.onSuccess(result);
            } catch (JSONException json) {
                listener.onError(json.getMessage());
            }

        }
    }

    public void send() {
        WebsiteFacade websiteFacade = WebsiteFacade.getInstance();
        // Without a facade no request is built, and the error goes straight to deliver() so the
        // listener still hears back.
        if (websiteFacade == null) {
            errorMessage = "website is not ready yet at CheckIabRequest.send().";
            deliver();
            return;
        }

        request = websiteFacade.getConfig();
        HashMap<String, Object> params = new HashMap<>();
        // Fills params with the signed payload built from the productId and packageName stored by
        // setParameter.
        SignatureApi.putSignedPayload(params, 1, productId, packageName, null);
        // The URL is the base from the facade's getValue(1) plus the purchase-check path, and the
        // cipher from the config is passed along with the listeners.
        volleyRequest = new WebsiteRequest(
                method,
                WebsiteFacade.getInstance().getValue( 1 )
                        + "/WebAPI/Android/InAppBillingCheck.aspx",
                responseListener, errorListener, params, request);
        ServiceRegistry.getDataService().addRequest( volleyRequest );
    }

    public void setParameter(String productId, String packageName, String purchaseToken) {
        this.productId = productId;
        this.packageName = packageName;
        this.purchaseToken = purchaseToken;
    }

    public void terminate() {
        // Stays null until send() has queued a request, so calling terminate() earlier does
        // nothing.
        if ( volleyRequest != null ) {
            volleyRequest.cancel();
        }
    }
}
