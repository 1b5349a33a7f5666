/*
 * Posts two integer parameters to the CheckGameAuth handler and reports the decoded outcome to a
 * weakly held listener. The caller calls setParameter first. send() then takes the cipher from the
 * WebsiteFacade, builds a POST request and queues it with the data service. The response callback
 * stores the raw text, or the error callback stores a message, and each then calls deliver().
 * parserAndTellListener reads those fields in order: an error message comes first, an empty body
 * is reported as an error, and any other body is Base64-decoded, decrypted with the stored cipher
 * and parsed into a GameGroupResult.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLogger;
import app.request.StringRequest;
import app.webapi.GameGroupApi;
import app.webapi.GameGroupApi.GameGroupResult;
import codec.Base64Codec;
import crypto.AesCipher;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class CheckGameAuthRequest extends NativeRequest
{
    // -- public definitions
    // --------------------------------------------------
    // -- [interface] CheckGameAuthListener
    // --------------------------------------------------
        public interface CheckGameAuthListener
        {
            /**
             * Receives the GameGroupResult filled by GameGroupApi.parseGameGroupResult, but only
             * after the body has been decrypted and read as JSON.
             */
            void onResult(GameGroupResult result);
            /**
             * Receives a transport error text, an empty-response notice, a decryption failure or a
             * JSON failure; the last two carry the still-encrypted response text.
             */
            void onError(String message);
        }

    // -- private definitions
    // --------------------------------------------------
        private WeakReference<CheckGameAuthListener> listener = null;

        /**
         * Kept so terminate() can cancel it; it stays null until send() gets past the facade
         * check.
         */
        private StringRequest request    = null;
        private String responseText      = null;
        /**
         * Set in send() and reused by parserAndTellListener to decrypt, so the parser's decrypt
         * branch depends on send() having assigned it.
         */
        private AesCipher cipher         = null;
        private String errorMessage      = null;

        /**
         * Both default to 0 and are sent unchanged if setParameter is never called.
         */
        private int firstParam  = 0;
        private int secondParam = 0;

    // -- public methods
    // --------------------------------------------------
        public CheckGameAuthRequest(CheckGameAuthListener caller)
        {
           super(false);
           listener = new WeakReference<CheckGameAuthListener>(caller);
        } // CheckGameAuthRequest(CheckGameAuthListener)

        public void terminate()
        {
            // Does nothing before send() has built a request, or when send() returned early
            // because the facade was missing.
            if (request != null) request.cancel();
        } // terminate()

        public void setParameter(int firstParam, int secondParam)
        {
            // Must run before send(), which reads these fields while building the parameter map;
            // later calls do not change a request that is already queued.
            this.firstParam = firstParam;
            this.secondParam = secondParam;
        }

    // -- protected methods
    // --------------------------------------------------
        @Override
        protected void parserAndTellListener()
        {
            // The listener is held through a WeakReference, so the caller may already have been
            // collected; in that case the outcome is logged and dropped.
            CheckGameAuthListener caller = listener.get();
            if (caller == null)
            {
                AppLogger.warn("CheckGameAuthRequest::parserAndTellListener listener no longer existed.");
                return;
            }

            // A non-empty error message takes priority over any stored response text.
            if (errorMessage != null && errorMessage.length() > 0)
            {
                caller.onError(errorMessage);
            }
            else if (responseText == null || responseText.length() == 0)
            {
                // Also reached after a Volley error that has no message and no network response:
                // errorMessage stays null or empty while responseText has been cleared.
                caller.onError("CheckGameAuthRequest reqeust has received an empty response.");
            }
            else
            {
                // The text is Base64-decoded to bytes and then decrypted; a null from decrypt is
                // treated as a decryption failure.
                byte[] rawResponseData = cipher.decrypt(Base64Codec.decode(responseText));
                if (rawResponseData == null)
                {
                    caller.onError("got an exception during doing decryption from CheckGameAuthRequest response string -\n" + responseText);
                }
                else
                {
                    // Converts the decrypted bytes with the platform default charset.
                    String response = new String(rawResponseData);
                    AppLogger.debug("CheckGameAuthRequest response decryption:\n" + response);

                    try {
                        GameGroupResult data = new GameGroupResult();
                        JSONObject json = new JSONObject(response);
                            GameGroupApi.parseGameGroupResult(json, data);
                        caller.onResult(data);
                    }
                    catch (JSONException ex)
                    {
                        // The message holds the encrypted responseText, not the decrypted JSON;
                        // the field is then cleared.
                        caller.onError("got an exception during parsing json object in response:\n" + responseText.toString());
                        responseText = null;
                    }
                }
            }
        } // parserAndTellListener()

        public void send()
        {
            WebsiteFacade website = WebsiteFacade.getInstance();
            if (website == null)
            {
                AppLogger.warn("website is not ready yet at CheckGameAuthRequest.send().");
                return;
            }
            // getConfig() supplies the AesCipher that is passed to the request and later used for
            // decryption.
            cipher = website.getConfig();

            HashMap params = new HashMap<>();
            // Fills the map from the two integers stored by setParameter.
            GameGroupApi.putGameGroup(params, firstParam, secondParam);
            // The URL is the facade's getValue(1) followed by the handler path; the parameter map
            // and cipher go to the request constructor.
            request = new WebsiteRequest(
                    Request.Method.POST,
                    WebsiteFacade.getInstance().getValue(1) + "/MobileApp/CheckGameAuth.ashx",
                    responseListener,
                    errorListener,
                    params,
                    cipher
            );
            // After queueing, the outcome arrives through responseListener or errorListener below.
            ServiceRegistry.getDataService().addRequest(request);
        } // send()

        // -- request response listener
        private Response.Listener<String> responseListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    AppLogger.debug("CheckGameAuthRequest response :\n" + response);

                    // Stores the text still encrypted; decoding waits for parserAndTellListener.
                    CheckGameAuthRequest.this.responseText  = response;
                    CheckGameAuthRequest.this.deliver();
                }
            };

        // -- request error listener
        private Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    errorMessage = error.getMessage();
                    // Falls back to a message built from networkResponse.statusCode only when the error has
                    // no message and a network response exists.
                    if ((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null)
                    {
                        errorMessage = "Http error code: " + error.networkResponse.statusCode;
                    }
                    // Clears any earlier response so that text from an older reply is not parsed
                    // after this error.
                    responseText = null;
                    CheckGameAuthRequest.this.deliver();
                }
            };
}
