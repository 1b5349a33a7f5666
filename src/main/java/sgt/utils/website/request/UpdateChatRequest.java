/*
 * Posts a chat update for a room and returns a RoomCreateApi.RoomCreateResult parsed from an
 * encrypted, Base64 reply. Callers call setParameter and then send(). send() takes the cipher from
 * the website facade, fills the form map through RoomCreateApi.fillParams and queues the request.
 * The callbacks store the reply or an error and call deliver(). parserAndTellListener reports an
 * error, an empty reply, a failed decryption or a failed parse through onError, and otherwise
 * calls onSuccess. If the facade is missing, send() only logs a warning and the listener is never
 * called.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.request.StringRequest;
import app.util.AppLogger;
import app.webapi.RoomCreateApi;
import crypto.AesCipher;
import codec.Base64Codec;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public final class UpdateChatRequest extends NativeRequest {
    public interface UpdateChatListener {

        public void onSuccess(RoomCreateApi.RoomCreateResult result);

        public void onError(String message);
    }

    private WeakReference<UpdateChatListener> listenerRef;

    private StringRequest volleyRequest = null;

    /**
     * Taken from the facade in send() and used again to decrypt the reply, so send() must have got
     * past the facade check before a reply can be decoded.
     */
    private AesCipher cipher = null;

    private String responseBody = null;
    private String errorMessage = null;

    private String roomId = null;
    private String message = null;
    private int messageType = 0;
    /**
     * extra starts as an empty string while the other optional fields start as null; setParameter
     * overwrites all five.
     */
    private String extra = "";
    private String extraData = null;

    public UpdateChatRequest(UpdateChatListener listener) {
        super(false);
        this.listenerRef = new WeakReference<>(listener);
    }

    /**
     * Created with the object, so every send() on this instance shares this listener and the error
     * listener below.
     */
    private Response.Listener<String> responseListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String obj) {
            AppLogger.debug("UpdateChatRequest response : \n" + obj);
            responseBody = obj;
            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError arg0) {
            errorMessage = arg0.getMessage();

            // Falls back to the HTTP status, for example "Http error code: 503", when Volley
            // supplies no message but a network response exists.
            if ((errorMessage == null || errorMessage.isEmpty()) && arg0.networkResponse != null) {
                errorMessage = "Http error code: " + arg0.networkResponse.statusCode;
            }
            // Cleared so an error with no text is reported as an empty response at delivery.
            responseBody = null;
            deliver();
        }
    };

    @Override
    protected void parserAndTellListener() {

        UpdateChatListener l = listenerRef.get();

        if (l != null) {

            // Checks run in order: error text first, then an empty body, then decryption and
            // parsing.
            if (errorMessage != null && errorMessage.length() > 0) {

                l.onError(errorMessage);

            } else if (responseBody == null || responseBody.length() == 0) {

                l.onError("UpdateChatRequest has received an empty response.");

            } else {

                // The body is Base64 text of encrypted bytes; it is decoded, then decrypted with
                // the cipher saved in send().
                byte[] decrypt_bytes = cipher.decrypt(Base64Codec.decode(responseBody));

                if (decrypt_bytes != null) {
                    String responseJsonStr = new String(decrypt_bytes);
                    AppLogger.debug("UpdateChatRequest response decryption: \n" + responseJsonStr);

                    try {
                        JSONObject responseJson = new JSONObject(responseJsonStr);
                        RoomCreateApi.RoomCreateResult result = new RoomCreateApi.RoomCreateResult();
                        // parseResponse fills the result in place; a JSONException from it or from
                        // the JSONObject constructor is caught below.
                        RoomCreateApi.parseResponse(responseJson, result);
                        l.onSuccess(result);

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        // The message carries the raw Base64 body rather than the decrypted text,
                        // and the body is cleared afterwards.
                        l.onError("got an exception during parsing json object in response:\n" + responseBody.toString());
                        responseBody = null;
                    }
                } else {
                    l.onError("got an exception during doing decryption from UpdateChatRequest response string -\n" + responseBody);
                }
            }

        } else {
            AppLogger.warn("UpdateChatRequest::parserAndTellListener listener no longer existed.");
        }

    }

    public void send() {
        WebsiteFacade wf = WebsiteFacade.getInstance();
        // No deliver() on this path, so a missing facade produces only the warning.
        if (wf == null) {
            AppLogger.warn("website is not ready yet at UpdateChatRequest.send().");
            return;
        }

        cipher = wf.getConfig();

        HashMap<String, Object> map = new HashMap<>();
        RoomCreateApi.fillParams(map, roomId, message, messageType, extra, extraData);
        // The form map and the same cipher go into the request, so parameters and reply share one
        // cipher.
        volleyRequest = new WebsiteRequest(Request.Method.POST, wf.getValue(1) + "/MobileApp/UpdateChat.ashx", responseListener, errorListener, map, cipher);

        ServiceRegistry.getDataService().add(volleyRequest);

    }

    /**
     * Must be called before send(), which reads these fields when it fills the form map.
     */
    public void setParameter(String roomId, String message, int messageType, String extra, String extraData) {
        this.roomId = roomId;
        this.message = message;
        this.messageType = messageType;
        this.extra = extra;
        this.extraData = extraData;
    }

    public void terminate() {
        if (volleyRequest != null) {
            volleyRequest.cancel();
        }
    }
}
