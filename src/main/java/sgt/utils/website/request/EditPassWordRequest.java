/*
 * Sends an old and a new password to the server as an encrypted POST and reports the outcome to a
 * listener that is held weakly. Call setParameter before send. send takes an AesCipher from
 * WebsiteFacade, builds a WebsiteRequest with it and queues that request on the data service. The
 * success and error callbacks store the raw reply or an error text and call deliver().
 * parserAndTellListener then reads those fields, Base64-decodes the reply, decrypts it with the
 * same cipher, parses the JSON and calls onResult or onError.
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

import app.util.AppLogger;
import app.webapi.EditPasswordApi;
import crypto.AesCipher;
import app.request.StringRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import codec.Base64Codec;

public class EditPassWordRequest extends NativeRequest {

    /**
     * Held weakly so that a pending request does not keep the listener alive; if the listener has
     * been collected, the outcome is dropped with a warning.
     */
    private WeakReference<EditPassWordListener> listenerRef = null;

    private StringRequest request = null;
    private String response = null;
    /**
     * Set in send and reused in parserAndTellListener, so the reply is decrypted with the cipher
     * the request was built with; it stays null if send returned early.
     */
    private AesCipher cipher = null;
    private String errorMessage = null;

    // request data
    private String oldPassword = null;
    private String newPassword = null;

    /**
     * Class constructor, creating weak references to listener
     * @param listener
     */
    public EditPassWordRequest(EditPassWordListener listener) {
        super(false);
        listenerRef = new WeakReference<EditPassWordListener>(listener);
    }

    /**
     * Sends the change password request.
     */
    public void send() {
        // If the facade is not ready, send only logs and returns: nothing is queued and the
        // listener gets no callback.
        WebsiteFacade website = WebsiteFacade.getInstance();
        if (website == null) {
            AppLogger.warn("website is not ready yet at EditPassWordRequest.send().");
            return;
        }

        cipher = website.getConfig();

        Map<String, Object> postParam = new HashMap<String, Object>();
        // Both passwords are still null here if setParameter was not called first.
        EditPasswordApi.putPasswordChange(postParam, oldPassword, newPassword);

        request = new WebsiteRequest(
                Request.Method.POST,
                WebsiteFacade.getInstance().getValue(1) + "/MobileApp/EditPassWord.ashx",
                successListener,
                errorListener,
                postParam,
                cipher
        );

        ServiceRegistry.getDataService().addRequest(request);
    }

    /**
     * Used to set the request's parameters
     * @param oldPassword
     * @param newPassword
     */
    public void setParameter(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    /**
     * Cancels the pending request.
     */
    public void terminate() {
        // Does nothing before send has built a request, including when send returned early.
        if (request != null) {request.cancel();}
    }

    /**
     * Listener for EditPassWordRequest
     */
    public interface EditPassWordListener {
        /**
         * onResult
         * @param resultCode Int
         * @param resultMessage String
         */
        void onResult(int resultCode, String resultMessage);

        /**
         * onError
         * @param cause String
         */
        void onError(String cause);
    }

    private Response.Listener<String> successListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            AppLogger.debug("EditPassWordRequest response :\n" + response);
            EditPassWordRequest.this.response = response;
            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Builds the error text in two steps: the VolleyError message first, otherwise the
            // HTTP status. For example, a null message with status 500 gives "Http error code:
            // 500". With neither, the text stays null or empty and the null response is reported
            // as an empty reply.
            EditPassWordRequest.this.errorMessage = error.getMessage();
            if ((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null) {
                EditPassWordRequest.this.errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            // Clearing the reply on failure stops a response stored earlier from being decoded
            // after this error.
            response = null;
            deliver();
        }
    };

    /**
     * Decrypts and parses the response, then notifies the listener.
     */
    @Override
    protected void parserAndTellListener() {
        EditPassWordListener listener = listenerRef.get();
        if (listener == null) {
            AppLogger.warn("EditPassWordRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // Errors are checked first, so a stored error text wins even if a response is also
        // present.
        if (errorMessage != null && errorMessage.length() > 0) {
            listener.onError(errorMessage);
        }
        else {
            if (response == null || response.length() == 0) {
                listener.onError("EditPassWordRequest reqeust has received an empty response.");
            }
            else {

                // The reply is Base64 text of encrypted bytes, so it is decoded and then
                // decrypted. A null result from decrypt is reported as an error that carries the
                // raw reply.
                byte[] decryptedData = cipher.decrypt(Base64Codec.decode(response));
                if (decryptedData == null) {
                    listener.onError("got an exception during doing decryption from change password response string -\n" + response);
                } else {
                    String decryptionStr = new String(decryptedData);
                    try {
                        AppLogger.debug("EditPassWordRequest decryption :\n" + decryptionStr);
                        JSONObject jsonObject = new JSONObject(decryptionStr);
                        EditPasswordApi.PasswordResult result = new EditPasswordApi.PasswordResult();
                        EditPasswordApi.parsePasswordResult(jsonObject, result);
                        listener.onResult(result.resultCode, result.resultMsg);
                    } catch (JSONException je) {
                        // If the decrypted payload is not valid JSON, the listener is given the
                        // original encrypted reply, not the decrypted text, and the stored reply
                        // is cleared.
                        listener.onError("got an exception during parsing json object in response:\n" + response.toString());
                        response = null;
                    }
                }
            }
        }
    }
}
