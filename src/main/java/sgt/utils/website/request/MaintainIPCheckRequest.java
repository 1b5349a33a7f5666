/*
 * Sends an encrypted POST with no parameters to the MaintainIPCheck handler and reports a
 * BooleanResult to a weakly held listener. send() takes the cipher from the WebsiteFacade, keeps
 * it in a field, builds the request and queues it. The callbacks store the raw response text or an
 * error message and call deliver(). parserAndTellListener Base64-decodes the text and decrypts it
 * with that cipher. It then passes the plain text to onRawResponse and parses it as JSON, so
 * onRawResponse runs before onResult or the parse onError for each decrypted body.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLogger;
import app.request.StringRequest;
import app.webapi.BooleanResultParser;
import app.webapi.BooleanResultParser.BooleanResult;
import codec.Base64Codec;
import crypto.AesCipher;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class MaintainIPCheckRequest extends NativeRequest {
    // -- public definitions
    // --------------------------------------------------
    public interface MaintainIPCheckListener {
        /**
         * Receives the result filled by BooleanResultParser.parseBooleanResult.
         */
        public void onResult(BooleanResult result);
        /**
         * Covers transport errors, an empty body, a decryption failure and a JSON failure.
         */
        public void onError(String message);

        /** Receives the decrypted response text before it is parsed. */
        public void onRawResponse(String raw);
    }

    // -- private definitions
    // --------------------------------------------------
    private WeakReference<MaintainIPCheckListener> listener = null;
    /**
     * Assigned in send() and read in parserAndTellListener, so decryption relies on send() having
     * run first.
     */
    private AesCipher cipher = null;

    private StringRequest request = null;
    /**
     * Holds the Base64 text as received; it is decoded only in parserAndTellListener.
     */
    private String responseText   = null;
    private String errorMessage   = null;

    // -- public methods
    // --------------------------------------------------
    public MaintainIPCheckRequest(MaintainIPCheckListener listener)
    {
        super(false);
        this.listener = new WeakReference<MaintainIPCheckListener>(listener);
    }

    public void terminate()
    {
        if (request != null)
        {
            // Cancels only a request that send() actually built.
            request.cancel();
        }
    }

    public void send()
    {
        WebsiteFacade website = WebsiteFacade.getInstance();
        if (website == null)
        {
            // Without a facade, send() only logs and returns, so no listener method is called.
            AppLogger.warn("website is not ready yet at MaintainIPCheckRequest.send().");
            return;
        }
        cipher = website.getConfig();

        // The URL is the facade's getValue(1) plus the handler path; the parameter map is null and
        // the cipher is passed along.
        request = new WebsiteRequest(
                Request.Method.POST,
                WebsiteFacade.getInstance().getValue(1) + "/MobileApp/MaintainIPCheck.ashx",
                responseListener,
                errorListener,
                null,
                cipher
        );

        ServiceRegistry.getDataService().addRequest(request);
    } // send()

    // -- protected methods
    // --------------------------------------------------
    @Override
    protected void parserAndTellListener()
    {
        // A collected listener turns the outcome into a warning only.
        MaintainIPCheckListener callerListener = listener.get();
        if (callerListener == null)
        {
            AppLogger.warn("MaintainIPCheckRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // A stored error message takes priority.
        if (errorMessage != null && errorMessage.length() > 0)
        {
            callerListener.onError(errorMessage);
        }
        else if (responseText == null || responseText.length() == 0)
        {
            // Also reached after a Volley error with no message and no network response, because
            // errorMessage stays null or empty and responseText has been cleared.
            callerListener.onError("MaintainIPCheckRequest has received an empty response.");
        }
        else
        {
            // The text is decoded from Base64 and then decrypted; a null from decrypt counts as a
            // failure.
            byte[] rawResponseData = cipher.decrypt(Base64Codec.decode(responseText));
            if (rawResponseData == null)
            {
                callerListener.onError("got an exception during doing decryption from response string -\n" + responseText);
            }
            else
            {
                // Decodes the bytes with the platform default charset.
                String response = new String(rawResponseData);
                AppLogger.debug("MaintainIPCheckRequest response decryption: \n" + response);
                // Called before parsing, so the listener sees the decrypted text even when it
                // turns out not to be valid JSON.
                callerListener.onRawResponse(response);

                try
                {
                    JSONObject json = new JSONObject(response);
                    BooleanResult result = new BooleanResult();
                        BooleanResultParser.parseBooleanResult(json, result);
                    callerListener.onResult(result);
                }
                catch(JSONException ex)
                {
                    // The message carries the encrypted responseText, not the decrypted string.
                    callerListener.onError("got an exception during parsing request from a json string -\n" + responseText);
                }
            }
        }
    } // parserAndTellListener()

    // -- request response listener
    // --------------------------------------------------
    private Response.Listener<String> responseListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response)
        {
            AppLogger.debug("MaintainIPCheckRequest response :\n" + response);

            // Stored still encrypted; nothing is decoded on this callback.
            responseText  = response;
            MaintainIPCheckRequest.this.deliver();
        }
    };
    // -- request error listener
    // --------------------------------------------------
    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error)
        {
            errorMessage = error.getMessage();
            // Falls back to a message built from networkResponse.statusCode only when the error has no
            // message and a network response exists.
            if ((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null)
            {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }

            // Clears any earlier text so it cannot be decrypted and reported after this error.
            responseText = null;
            MaintainIPCheckRequest.this.deliver();
        }
    };
}
