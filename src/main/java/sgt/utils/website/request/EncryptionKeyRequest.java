/*
 * Requests an encryption key identified by a key type and version, then decrypts and parses the
 * server's reply for a listener. send takes the AES cipher from the facade config and uses it
 * twice: for the outgoing WebsiteRequest and later to decode the reply. The callbacks store the
 * raw reply text or an error message and call deliver. parserAndTellListener Base64-decodes the
 * text, decrypts it with that same cipher, and parses the JSON. It then passes the string returned
 * by GameKeyUtil.parseKey to onResponse.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import codec.Base64Codec;
import crypto.AesCipher;
import app.request.StringRequest;
import app.util.AppLogger;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import app.webapi.GameKeyUtil;

public final class EncryptionKeyRequest extends NativeRequest
{
    /**
     * Held weakly; a collected listener means the decrypted result is dropped with a warning.
     */
    private WeakReference<EncryptionKeyListener>    listener     = null;
    private AesCipher                              cipher       = null;
    private StringRequest                          request      = null;
    private String                                 response     = null;
    private String                                 errorMessage       = null;
    /**
     * -1 is what gets sent for both values when setParameter was never called.
     */
    private int                                    keyType      = -1;
    private int                                    keyVersion   = -1;

    public EncryptionKeyRequest(EncryptionKeyListener p_listener)
    {
        super(false);
        listener  = new WeakReference<>(p_listener);
    }

    public static interface EncryptionKeyListener
    {
        public abstract void    onResponse(String content);
        public abstract void    onError(String message);
    }

    /**
     * The reply is handled as a string rather than JSON, because its body is Base64 text that must
     * be decrypted before it can be parsed.
     */
    com.android.volley.Response.Listener<String> responseListener =
    new com.android.volley.Response.Listener<String>()
    {
        @Override
        public void onResponse(String p_response)
        {
            AppLogger.debug("GetEncryptionKeyRequest response : \n" + p_response);
            response         = p_response;
            errorMessage          = null;
            deliver();
        }
    };

    com.android.volley.Response.ErrorListener    errorListener = new com.android.volley.Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            errorMessage  = error.getMessage();
            if (errorMessage == null || errorMessage.isEmpty())
            {
                // With neither a message nor a network response, the error class name is used, for
                // example "Network error: TimeoutError". This keeps errorMessage non-empty on
                // every failure.
                if (error.networkResponse != null)
                    errorMessage  = "Http error code: " + error.networkResponse.statusCode;
                else
                    errorMessage  = "Network error: " + error.getClass().getSimpleName();
            }
            response  = null;
            deliver();
        }
    };

    @Override
    protected void parserAndTellListener()
    {
        EncryptionKeyListener  l  = listener.get();
        if (l == null)
        {
            AppLogger.warn("GetEncryptionKeyRequest::parserAndTellListener listener no longer existed.");
            return;
        }
        // cipher is assigned only in send when the facade exists. The no-facade path sets
        // errorMessage instead, so this branch never reaches decryption while cipher is still
        // null.
        if (errorMessage != null && errorMessage.length() > 0)
            l.onError(errorMessage);
        else
        {
            final byte[]  raw  = cipher.decrypt(Base64Codec.decode(response));
            // A null from decrypt means decryption failed; that case is reported together with the
            // raw reply text.
            if (raw == null)
                l.onError("got an exception during doing decryption from response string -\n" + response);
            else
            {
                // new String(raw) decodes the bytes with the platform default charset.
                final String    decryption  = new String(raw);
                // the decrypted content holds key material, so it is not written to the log
                AppLogger.debug("GetEncryptionKeyRequest response decrypted.");
                try
                {
                    l.onResponse(GameKeyUtil.parseKey(new JSONObject(decryption)));
                }
                catch (JSONException err)
                {
                    // A decrypted body that is not valid JSON reaches the listener as the parser's
                    // own message.
                    l.onError(err.getMessage());
                }
            }
        }
    }

    public void send()
    {
        WebsiteFacade facade    = WebsiteFacade.getInstance();
        if (facade == null)
        {
            errorMessage  = "website is not ready yet at GetEncryptionKeyRequest.send().";
            deliver();
        }
        else
        {
            cipher     = facade.getConfig();
            HashMap<String, Object> params = new HashMap<>();
            GameKeyUtil.putGameIds(keyType, keyVersion, params);
            request  = new WebsiteRequest(Request.Method.POST,
                                          WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetEncryptionKey.ashx",
                                          responseListener, errorListener, params, cipher);
            ServiceRegistry.getDataService().addRequest(request);
        }
    }

    public void terminate()
    {
    	if (request != null)
    		request.cancel();
    }

    /**
     * Both values must be set before send, which passes them to putGameIds together with the
     * parameter map.
     */
    public void setParameter(int keyType, int keyVersion)
    {
        this.keyType    = keyType;
        this.keyVersion = keyVersion;
    }
}
