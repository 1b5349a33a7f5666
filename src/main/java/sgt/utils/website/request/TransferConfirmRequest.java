/*
 * Confirms a point transfer between two ids with a memo and an amount, then reports the transfer
 * number, success flag and message, or an error text, to a weakly held listener. send takes the
 * cipher from WebsiteFacade, builds an encrypted POST from the cached values, and queues it. The
 * Volley callbacks store the body or an error text and call deliver. parserAndTellListener
 * Base64-decodes and decrypts the body with that same cipher and parses the JSON into a
 * TransferResult, so send must run before a body is parsed.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.request.StringRequest;
import app.util.AppLogger;
import app.webapi.TransferResultParser;
import crypto.AesCipher;
import codec.Base64Codec;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class TransferConfirmRequest extends NativeRequest {

    public interface TransferConfirmListener {
        /**
         * onResult carries the three fields of the parsed TransferResult; onError covers
         * transport, empty body, decryption and parse failures.
         */
        void onResult(int transferNo, boolean success, String message);
        void onError(String detail);
    }

    /**
     * Weak so a pending transfer request does not keep its caller alive; once it is collected,
     * results are dropped with a warning.
     */
    private WeakReference<TransferConfirmListener> listener = null;
    private StringRequest request = null;
    private String responseBody = null;
    /**
     * Set in send and needed later by parserAndTellListener to decrypt the reply.
     */
    private AesCipher cipher = null;
    private String errorMessage = null;

    // cache some parameters from setParameter()
    private int sourceId =  0;
    /**
     * All four transfer values start as zero or null and are sent as they are unless setParameter
     * ran first.
     */
    private int targetId =  0;
    private String memo = null;
    private double transferAmount = 0.0;

    public TransferConfirmRequest(TransferConfirmListener listener) {
        super(false);
        this.listener = new WeakReference<TransferConfirmListener>(listener);
    }

    @Override
    protected void parserAndTellListener() {
        TransferConfirmListener theListener = this.listener.get();
        if (theListener == null) {
            AppLogger.warn("TransferConfirmRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        if (errorMessage != null && errorMessage.length() > 0) {
            theListener.onError(errorMessage);
        } else if (responseBody == null || responseBody.length() == 0) {
            theListener.onError("TransferConfirmRequest reqeust has received an empty response.");
        } else {
            // A null result from decrypt is treated as a decryption failure, and the raw body is
            // reported.
            byte[] decryptData = this.cipher.decrypt(Base64Codec.decode(responseBody));
            if (decryptData == null) {
                theListener.onError("got an exception during doing decryption from TransferConfirmRequest response string -\n" + responseBody);
            } else {
                String jsonString = new String(decryptData);
                AppLogger.debug("TransferConfirmRequest response decryption:\n" + jsonString);
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    TransferResultParser.TransferResult result = new TransferResultParser.TransferResult();
                    TransferResultParser.parseTransferResult(jsonObject, result);
                    theListener.onResult(result.transferNo, result.success, result.message);
                } catch (JSONException ex) {
                    // The error text carries the encrypted body rather than the decrypted JSON,
                    // and the body is then cleared.
                    theListener.onError("got an exception during parsing json object in response:\n" + responseBody.toString());
                    responseBody = null;
                }
            }
        }
    }

    public void send() {
        WebsiteFacade facade = WebsiteFacade.getInstance();
        // A missing facade is only logged; no request is queued, so the listener is never told and
        // the null cipher is never used.
        if (facade == null) {
            AppLogger.warn("website is not ready yet at TransferConfirmRequest.send().");
            return;
        }

        this.cipher = facade.getConfig();
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The four cached values enter the POST parameters through TransferResultParser.
        TransferResultParser.putTransferParams(params, sourceId, targetId, memo, transferAmount);
        this.request = new WebsiteRequest(
                Request.Method.POST,
                WebsiteFacade.getInstance().getValue(1) + "/MobileApp/TransferConfirm.ashx",
                responseListener,
                errorListener,
                params,
                this.cipher
        );
        ServiceRegistry.getDataService().addRequest(this.request);
    }

    private Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(
                String response) {
            AppLogger.debug("TransferConfirmRequest response :\n" + response);
            TransferConfirmRequest.this.responseBody = response;
            TransferConfirmRequest.this.deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(
                VolleyError error) {
            TransferConfirmRequest.this.errorMessage = error.getMessage();
            // Without a Volley message and without a network response the text stays null or
            // empty, leaving the empty body branch to report the failure.
            if (TransferConfirmRequest.this.errorMessage == null || TransferConfirmRequest.this.errorMessage.isEmpty()) {
                if (error.networkResponse != null) {
                    TransferConfirmRequest.this.errorMessage = "Http error code: " + error.networkResponse.statusCode;
                }
            }
            TransferConfirmRequest.this.responseBody = null;
            TransferConfirmRequest.this.deliver();
        }
    };

    /**
     * Call before send, which reads these values only when it builds the parameters.
     */
    public void setParameter(int sourceId, int targetId, String memo, double transferAmount) {
        this.sourceId = sourceId;
        this.targetId = targetId;
        this.memo = memo;
        this.transferAmount = transferAmount;
    }

    /**
     * Cancels only a request that send actually queued.
     */
    public void terminate() {
        if (this.request != null) {
            this.request.cancel();
        }
    }

}
