/*
 * Sends a token to the website as an encrypted POST and returns the decoded pincode result to a
 * listener. setParameter stores the token. send either records a "not ready" error and delivers at
 * once, or takes the facade's cipher, puts the token in the map with PincodeParser.putPinCode and
 * queues a WebsiteRequest. The Volley callbacks store the encrypted body or an error text, each
 * clearing the other, then call deliver. parserAndTellListener reports the error, or
 * Base64-decodes, decrypts and parses the body into a PincodeResult.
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

import app.request.StringRequest;
import app.util.AppLogger;
import app.webapi.PincodeParser;
import codec.Base64Codec;
import crypto.AesCipher;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public final class GetNoVerifyRequest extends NativeRequest
{
    private WeakReference<GetNoVerifyListener> listener = null;
    /**
     * Set only when send finds a facade; it encrypts the request and decrypts its reply.
     */
    private AesCipher encryptor = null;
    private StringRequest request = null;
    private String encryptedResponse = null;
    private String errorMessage = null;
    private String token = null;

    public interface GetNoVerifyListener
    {
        void onSuccess(PincodeParser.PincodeResult result);
        void onFailure(String error);
    }

    public GetNoVerifyRequest(GetNoVerifyListener l)
    {
        super(false);
        listener = new WeakReference<>(l);

    }

    @Override
    protected void parserAndTellListener()
    {
        GetNoVerifyListener l = listener.get();
        if (l == null)
        {
            AppLogger.warn("GetNoVerifyRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // This check must come before decryption: when send found no facade, the error is set
        // while encryptor and encryptedResponse are still null.
        if( errorMessage != null && errorMessage.length()>0 )
        {
            l.onFailure(errorMessage);
            return;
        }

        // Decoded from Base64, then decrypted with the request's cipher; null marks a failed
        // decryption.
        byte [] decryptionBody = encryptor.decrypt(Base64Codec.decode(encryptedResponse));
        if (decryptionBody == null)
        {
            l.onFailure("got an exception during doing decryption from response string -\n"+encryptedResponse);
            return;
        }
        // Bytes become text with the platform default charset.
        String decryptedResponse = new String(decryptionBody);

        AppLogger.debug("GetNoVerifyRequest response decryption: \n"+decryptedResponse);

        try
        {
            PincodeParser.PincodeResult result = new PincodeParser.PincodeResult();
            // parsePincodeGifts fills result in place; a JSONException from the constructor or
            // from the parser goes to onFailure with its own message.
            PincodeParser.parsePincodeGifts(new JSONObject(decryptedResponse), result);
            l.onSuccess(result);
        }
        catch (JSONException e)
        {
            l.onFailure(e.getMessage());
        }
    }

    Response.Listener<String> responseListener =
            new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    AppLogger.debug("GetNoVerifyRequest response : \n" + response);

                    GetNoVerifyRequest.this.encryptedResponse = response;
                    // Clears an error left by an earlier attempt, so this body is what gets
                    // parsed.
                    GetNoVerifyRequest.this.errorMessage = null;
                    GetNoVerifyRequest.this.deliver();
                }
            };

    Response.ErrorListener errorListener =
            new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // The text is taken from Volley's message, else from the HTTP status when a
                    // reply exists, else from error.toString().
                    GetNoVerifyRequest.this.errorMessage = error.getMessage();
                    if( (GetNoVerifyRequest.this.errorMessage == null || GetNoVerifyRequest.this.errorMessage.isEmpty())
                            && error.networkResponse != null )
                        GetNoVerifyRequest.this.errorMessage = "Http error code: " + error.networkResponse.statusCode;
                    if( GetNoVerifyRequest.this.errorMessage == null || GetNoVerifyRequest.this.errorMessage.isEmpty() )
                        GetNoVerifyRequest.this.errorMessage = error.toString();

                    // The body is cleared so decryption is never attempted on a stale reply.
                    GetNoVerifyRequest.this.encryptedResponse = null;
                    GetNoVerifyRequest.this.deliver();
                }
            };

    public void send()
    {
        // With no facade the listener still hears back: the error is stored and delivered through
        // the same path as a network failure.
        if( WebsiteFacade.getInstance() == null )
        {
            errorMessage = "website is not ready yet at GetNoVerifyRequest.send().";
            deliver();
        }
        else
        {
            encryptor = WebsiteFacade.getInstance().getConfig();
            Map<String, Object> mapParms = new HashMap<>();

            // token is whatever setParameter last stored, null if it was never called.
            PincodeParser.putPinCode(mapParms, token);

            request = new WebsiteRequest(
                    Request.Method.POST,
                    WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetNoVerify.ashx",
                    responseListener,
                    errorListener,
                    mapParms,
                    encryptor);
            ServiceRegistry.getDataService().add(request);
        }
    }

    /**
     * Cancels the queued request; before send it does nothing.
     */
    public void terminate()
    {
        if( request != null )
            request.cancel();
    }

    /**
     * Call before send, which reads the token when building the map.
     */
    public void setParameter(String t)
    {
        token = t;
    }
}
