/*
 * Asks the website to check a point transfer of a given amount to a target, then reports the
 * returned result code and message, or an error text, to a weakly held listener. send takes the
 * cipher from WebsiteFacade, builds an encrypted POST from the cached amount and target, and
 * queues it. The Volley callbacks store the body or an error text and call deliver.
 * parserAndTellListener Base64-decodes and decrypts the body with that same cipher before parsing
 * the JSON, so send must have run before a body is parsed.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.request.StringRequest;
import app.util.AppLogger;
import app.webapi.ChangePointsParser;
import crypto.AesCipher;
import codec.Base64Codec;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class TransferCheckRequest extends NativeRequest {

    public interface TransferCheckListener {
        /**
         * onResult carries the code and message parsed from the decrypted JSON; onError covers
         * transport, empty body, decryption and parse failures.
         */
        void onResult(int resultCode, String message);
        void onError(String detail);
    }

    /**
     * Weak so the request does not keep its caller alive; a collected listener turns delivery into
     * a logged no-op.
     */
    private WeakReference<TransferCheckListener> listener = null;
    private StringRequest request = null;
    private String responseBody = null;
    /**
     * Set in send and reused by parserAndTellListener to decrypt the response.
     */
    private AesCipher cipher = null;
    private String errorMessage = null;

    // cache some parameters from setParameter()
    private double amount = 0.0;
    private String targetId = null;

    public TransferCheckRequest(TransferCheckListener listener) {
        super(false);
        this.listener = new WeakReference<TransferCheckListener>(listener);
    }

    @Override
    protected void parserAndTellListener() {
        TransferCheckListener theListener = this.listener.get();
        if (theListener == null) {
            AppLogger.warn("TransferCheckRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        if (errorMessage != null && errorMessage.length() > 0) {
            theListener.onError(errorMessage);
        } else if (responseBody == null || responseBody.length() == 0) {
            theListener.onError("TransferCheckRequest reqeust has received an empty response.");
        } else {
            // A null result from decrypt counts as a decryption failure, and the raw body is
            // reported.
            byte[] decryptData = this.cipher.decrypt(Base64Codec.decode(responseBody));
            if (decryptData == null) {
                theListener.onError("got an exception during doing decryption from TransferCheckRequest response string -\n" + responseBody);
            } else {
                String jsonString = new String(decryptData);
                AppLogger.debug("TransferCheckRequest response decryption:\n" + jsonString);
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    ChangePointsParser.ResultMessageResult result = new ChangePointsParser.ResultMessageResult();
                    ChangePointsParser.parseResultMessage(jsonObject, result);
                    theListener.onResult(result.resultCode, result.resultMessage);
                } catch (JSONException ex) {
                    // The error text carries the raw encrypted body rather than the decrypted
                    // JSON, and the body is cleared afterwards.
                    theListener.onError("got an exception during parsing json object in response:\n" + responseBody.toString());
                    responseBody = null;
                }
            }
        }
    }

    public void send() {
        WebsiteFacade facade = WebsiteFacade.getInstance();
        // A missing facade is only logged; the cipher stays null, but no request is queued, so no
        // callback will reach the decrypt step.
        if (facade == null) {
            AppLogger.warn("website is not ready yet at TransferCheckRequest.send().");
            return;
        }

        this.cipher = facade.getConfig();
        HashMap<String, Object> params = new HashMap<String, Object>();
        // amount is 0.0 and targetId null unless setParameter ran before send.
        ChangePointsParser.putChangePointsParams(params, amount, targetId);
        this.request = new WebsiteRequest(
                Request.Method.POST,
                WebsiteFacade.getInstance().getValue(1) + "/MobileApp/TransferCheck.ashx",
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
            AppLogger.debug("TransferCheckRequest response :\n" + response);
            TransferCheckRequest.this.responseBody = response;
            TransferCheckRequest.this.deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(
                VolleyError error) {
            TransferCheckRequest.this.errorMessage = error.getMessage();
            // With neither a Volley message nor a network response the text stays null or empty,
            // and the empty body branch of parserAndTellListener then reports the failure.
            if (TransferCheckRequest.this.errorMessage == null || TransferCheckRequest.this.errorMessage.isEmpty()) {
                if (error.networkResponse != null) {
                    TransferCheckRequest.this.errorMessage = "Http error code: " + error.networkResponse.statusCode;
                }
            }
            TransferCheckRequest.this.responseBody = null;
            TransferCheckRequest.this.deliver();
        }
    };

    /**
     * Call before send, which reads both values when it fills the parameters.
     */
    public void setParameter(double amount, String targetId) {
        this.amount = amount;
        this.targetId = targetId;
    }

    /**
     * Has an effect only after send has queued a request.
     */
    public void terminate() {
        if (this.request != null) {
            this.request.cancel();
        }
    }
}
