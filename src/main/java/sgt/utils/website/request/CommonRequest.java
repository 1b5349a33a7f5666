/*
 * Sends one POST whose fields are copied from a JSONObject given to setParameter, to one of two
 * base addresses chosen by Env, with an AesCipher from the website config when encryption is on.
 * The Volley success and error listeners store either the raw body or an error message and then
 * call deliver(). parserAndTellListener reads those stored fields, decrypts and parses the body
 * when needed, and reports to a listener held through a WeakReference. setParameter has to run
 * before send, because send iterates params. terminate cancels the queued request once send has
 * built it.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLogger;
import app.webapi.SharedStringHolder;
import app.webapi.SharedValues;
import codec.Base64Codec;
import crypto.AesCipher;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class CommonRequest extends NativeRequest
{
    //<editor-fold desc="public properties">
    public enum Env {
        /**
         * Chooses the base address in send: AG joins getValue(1) with SharedValues.value, and OP
         * joins getValue(8) with SharedStringHolder.value.
         */
        AG,OP
    }

    //<editor-fold desc="public interface">
    public interface ResponseListener {
        void onError(final String errorMsg);
        void onResponse(final JSONObject response);
    }
    //</editor-fold>
    //</editor-fold>

    //<editor-fold desc="private properties">
    private final WeakReference<CommonRequest.ResponseListener> listener;
    /**
     * When true, send takes the cipher from the website config, and parserAndTellListener
     * Base64-decodes and decrypts the body before parsing it.
     */
    private final boolean encrypted;
    private AesCipher cipher = null;
    private Env env;
    /**
     * Stays null until send builds a request, so terminate does nothing before then.
     */
    private WebsiteRequest request = null;
    private String responseBody = null;
    private String errorMessage = null;
    /**
     * Returned to the listener as the EventName field of the object passed to onResponse.
     */
    private String eventName = null;
    private JSONObject params = null;
    //</editor-fold>

    //<editor-fold desc="constructor">
    public CommonRequest(final Env env, final boolean encrypted, final CommonRequest.ResponseListener listener) {
        super(false);
        // Held weakly, so a listener that is collected before the reply arrives gets no callback;
        // parserAndTellListener logs this and drops the result.
        this.listener = new WeakReference<CommonRequest.ResponseListener>(listener);
        this.encrypted = encrypted;
        this.env = env;
    }

    //<editor-fold desc="create sending request">
    public void send() {
        final WebsiteFacade website = WebsiteFacade.getInstance();
        // Without the facade, nothing is built or queued and the listener is never called.
        if (website == null) {
            AppLogger.warn("website is not ready yet at CommonRequest.send().");
            return;
        }
        final Map<String, Object> requestParams = new HashMap<String, Object>();
        try {
            // Each top-level key of params becomes one request field. If a JSONException is thrown
            // part-way, it is printed and the fields copied so far are still sent.
            Iterator<String> it = params.keys();
            while (it.hasNext()) {
                String key = it.next();
                requestParams.put(key, params.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        cipher = encrypted ? website.getConfig() : null;
        // Both branches POST the same fields and cipher; only the base address differs.
        switch(env) {
            case AG:
                request = new WebsiteRequest(Request.Method.POST, WebsiteFacade.getInstance().getValue(1)+ SharedValues.value,responseListener, errorListener, requestParams, cipher);
                break;
            case OP:
                request = new WebsiteRequest(Request.Method.POST, WebsiteFacade.getInstance().getValue(8)+SharedStringHolder.value, responseListener, errorListener, requestParams, cipher);
                break;
        }
        ServiceRegistry.getDataService().add(request);
    }

    public void setParameter(String eventName, JSONObject params) {
        this.eventName = eventName;
        this.params = params;
    }
    //</editor-fold>

    //<editor-fold desc="response handling">
    private final Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            AppLogger.debug("CommonRequest response :\n" + response);
            // Stored raw; any decryption happens later, in parserAndTellListener.
            responseBody = response;
            deliver();
        }
    };

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            errorMessage = error.getMessage();
            // Volley may give no message, and then the network response's code is reported
            // instead. With neither, the error's own text is reported.
            if (((errorMessage == null) || errorMessage.isEmpty()) && (error.networkResponse != null)) {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            if ((errorMessage == null) || errorMessage.isEmpty()) {
                errorMessage = error.toString();
            }

            // Clearing the body ensures parserAndTellListener can only take the error branch.
            responseBody = null;

            deliver();
        }
    };

    @Override
    protected void parserAndTellListener()
    {
        CommonRequest.ResponseListener target = listener.get();
        if (target == null) {
            AppLogger.warn("CommonRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // A non-empty error message takes priority over any body and reaches the listener with a
        // fixed prefix added. When there is no error and the body is null, no callback is made.
        if ((errorMessage != null) && (errorMessage.length() > 0)) {
            target.onError("@.@ = "+ errorMessage);
        } else if (responseBody != null) {
            if (encrypted) {
                // A null result from decrypt counts as failure, and the listener receives the
                // undecrypted body text.
                final byte[] decryptedData = cipher.decrypt(Base64Codec.decode(responseBody));
                if (decryptedData == null) {
                    target.onError("got an exception during doing decryption from response string -\n" + responseBody);
                    return;
                }

                responseBody = new String(decryptedData);

                AppLogger.debug("CommonRequest response decryption: \n" + responseBody);
            }

            // Example: eventName "x" and body {"a":1} give {"EventName":"x","Data":{"a":1}}. If
            // the body is instead a JSON array, Data holds that array.
            JSONObject jo = new JSONObject();

            try {
                jo.put("EventName", eventName);
                jo.put("Data", new JSONObject(responseBody));
                target.onResponse(jo);
            }
            catch (JSONException e0) {
                // EventName was put before the object parse failed, so only Data needs adding
                // here. If the body is neither an object nor an array, onError is called.
                try {
                    jo.put("Data", new JSONArray(responseBody));
                    target.onResponse(jo);
                }
                catch (JSONException e1) {
                    target.onError("got an exception during parsing json object in response:\n" + responseBody.toString());
                }
            }
        }
    }
    //</editor-fold>

    public void terminate() {
        if (request != null) {
            request.cancel();
        }
    }
    //</editor-fold>
}
