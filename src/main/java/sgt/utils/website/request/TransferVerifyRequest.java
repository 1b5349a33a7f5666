/*
 * Submits a transfer verification to the website and reports the decrypted result to a listener.
 * setParameter stores a type id, token, code and amount, and send posts them with a cipher taken
 * from the website facade. The reply is Base64 text. parserAndTellListener decodes it, decrypts it
 * with the same stored cipher, parses the JSON and forwards the transfer number, success flag and
 * message. Errors from the network, decryption or parsing all arrive through onError.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import codec.Base64Codec;
import crypto.AesCipher;
import app.request.StringRequest;
import app.util.AppLogger;
import app.webapi.TransferSubmitApi;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

/**
 * Sending a transfer verify request to website and tell external listener about the result of this request.
 */
public class TransferVerifyRequest extends NativeRequest {
    /**
     * Any object can use this interface to get message when a transfer verify request has terminated and return its result.
     */
    public interface TransferVerifyListener
    {
        /**
         * Called when response to this request is sent successfully
         */
        void onSuccess(int transferNo, boolean isSuccess, String errorMessage);

        /**
         * Called when the request fails, with an error message (http status code error, exception)
         */
        void onError(String errorMessage);
    }

    /**
     * Weak reference: if the listener is gone when parsing runs, the result is only logged.
     */
    private WeakReference<TransferVerifyListener> listener = null;
    private StringRequest request = null;
    private String responseBody = null;
    /**
     * Set in send from website.getConfig(); parserAndTellListener relies on it, so a reply can
     * only be decoded after send has run.
     */
    private AesCipher decryptor = null;
    private String errorMessage = null;
    /**
     * These four values are filled by setParameter and posted in this order by putTransferParams.
     */
    private int typeId = 0;
    private String token = null;
    private String code = null;
    private double amount = 0.0;

    private Response.Listener<String> successListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            AppLogger.debug("TransferVerifyRequest response :\n" + response);
            // Keeps the still-encrypted reply for parserAndTellListener.
            responseBody = response;
            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

            errorMessage = error.getMessage();
            if ((errorMessage == null || errorMessage.isEmpty()) &&
                    error.networkResponse != null) {
                // Example: no message and a 401 response gives "Http error code: 401".
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            responseBody = null;
            deliver();
        }
    };

    public TransferVerifyRequest(TransferVerifyListener listener1) {
        super(false);

        listener = new WeakReference<>(listener1);
    }

    @Override
    protected void parserAndTellListener() {
        TransferVerifyListener treePtr = listener.get();

        if (treePtr == null) {
            AppLogger.warn("TransferVerifyRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // Error text takes priority; a null or empty body is reported before any decoding is
        // tried.
        if (errorMessage != null && errorMessage.length() > 0) {
            treePtr.onError(errorMessage);
        } else if (responseBody == null || responseBody.length() == 0) {
            treePtr.onError("TransferVerifyRequest reqeust has received an empty response.");
        } else {
            // Decodes from Base64 and then decrypts; a null result means decryption failed, and
            // the raw body is reported.
            byte[] resp = decryptor.decrypt(Base64Codec.decode(responseBody));
            if (resp == null)
            {
                treePtr.onError("got an exception during doing decryption from TransferVerifyRequest response string -\n" + responseBody);
                return;
            }

            // Bytes become text with the platform default charset before JSON parsing.
            String decrypted = new String(resp);
            AppLogger.debug("TransferVerifyRequest response decryption:\n" + decrypted);

            try {
                JSONObject json = new JSONObject(decrypted);

                TransferSubmitApi.TransferResult result =
                        new TransferSubmitApi.TransferResult();
                // A parsed result whose isSuccess is false still goes to onSuccess, along with the
                // server's message; onError is reserved for transport, decryption and parsing
                // failures.
                TransferSubmitApi.parseTransferResult(json, result);

                // tell the caller last request has completed
                treePtr.onSuccess(result.transferNo, result.isSuccess, result.message);
            } catch (JSONException exception) {
                treePtr.onError("got an exception during parsing json object in response:\n" +
                    responseBody.toString());
                responseBody = null;
            }
        }
    }

    public void send() {
        WebsiteFacade website = WebsiteFacade.getInstance();

        // A missing facade only logs a warning; the listener is not notified.
        if (website == null) {
            AppLogger.warn("website is not ready yet at TransferVerifyRequest.send().");
        } else {
            // Kept for decrypting the reply later, and handed to WebsiteRequest together with the
            // parameters.
            decryptor = website.getConfig();

            HashMap<String, Object> params = new HashMap<String, Object>();
            TransferSubmitApi.putTransferParams(params, typeId, token, code, amount);

            // The URL is the string getValue returns for key 1, followed by the transfer-verify
            // path.
            request = new WebsiteRequest(Request.Method.POST, WebsiteFacade.getInstance().getValue(
                    1) + "/MobileApp/TransferVerify.ashx",
                    successListener, errorListener, params, decryptor);
            ServiceRegistry.getDataService().addRequest(request);
        }
    }

    /**
     * Call this before send; otherwise the defaults 0, null, null and 0.0 are posted.
     */
    public void setParameter(int typeId, String token, String code, double amount) {
        this.typeId = typeId;
        this.token = token;
        this.code = code;
        this.amount = amount;
    }

    /**
     * Cancels the request if send queued one; otherwise nothing happens.
     */
    public void terminate() {
        if (request != null)
            request.cancel();
    }

}
