/*
 * Registers a device id and token with the website through an encrypted POST and reports a boolean
 * result. setParameter stores both values. send either records a "not ready" error and delivers,
 * or takes the facade's cipher, fills the map with DeviceRegisterApi.fillParams and queues a
 * WebsiteRequest. The Volley callbacks store the encrypted body or an error text, each clearing
 * the other, then call deliver. parserAndTellListener Base64-decodes, decrypts and parses the
 * body, passing the value from DeviceRegisterApi.parseSuccess to onSuccess.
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
import app.webapi.DeviceRegisterApi;
import codec.Base64Codec;
import crypto.AesCipher;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class RegisterDeviceRequest extends NativeRequest
{
    private WeakReference<RegisterDeviceListener> listener = null;
    /**
     * Set in send when a facade exists; it encrypts the request and decrypts its reply.
     */
    private AesCipher encryptor = null;
    private StringRequest request = null;
    private String encryptedResponse = null;
    private String errorMessage = null;

    private String deviceId = null;
    private String deviceToken = null;

    public interface RegisterDeviceListener
    {
        void onSuccess(boolean r);
        void onFailure(String error);
    }

    public RegisterDeviceRequest(RegisterDeviceListener l)
    {
        super(false);
        listener = new WeakReference<>(l);
    }

    @Override
    protected void parserAndTellListener()
    {
        RegisterDeviceListener l = listener.get();
        if (l == null)
        {
            AppLogger.warn("RegisterDeviceRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // This check must come first: when send found no facade, the error is set while encryptor
        // and encryptedResponse are still null.
        if( errorMessage != null && errorMessage.length()>0 )
        {
            l.onFailure(errorMessage);
            return;
        }

        // Decoded from Base64, then decrypted with the cipher saved in send; null marks a failed
        // decryption.
        byte [] decryptionBody = encryptor.decrypt(Base64Codec.decode(encryptedResponse));
        if (decryptionBody == null)
        {
            l.onFailure("got an exception during doing decryption from response string -\n"+encryptedResponse);
            return;
        }
        // Bytes become text with the platform default charset.
        String decryptedResponse = new String(decryptionBody);

        AppLogger.debug("RegisterDeviceRequest response decryption: \n"+decryptedResponse);

        try
        {
            // A JSONException from the JSONObject constructor or from parseSuccess goes to
            // onFailure with its own message.
            l.onSuccess(DeviceRegisterApi.parseSuccess(new JSONObject(decryptedResponse)));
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
                    AppLogger.debug("RegisterDeviceRequest response : \n" + response);

                    RegisterDeviceRequest.this.encryptedResponse = response;
                    // Clears an error left by an earlier attempt, so this body is what gets
                    // decrypted.
                    RegisterDeviceRequest.this.errorMessage = null;
                    RegisterDeviceRequest.this.deliver();
                }
            };

    Response.ErrorListener errorListener =
            new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // The text is taken from Volley's message, else "Http error code: " plus the
                    // status when a reply exists, else error.toString().
                    RegisterDeviceRequest.this.errorMessage = error.getMessage();
                    if( (RegisterDeviceRequest.this.errorMessage == null || RegisterDeviceRequest.this.errorMessage.isEmpty())
                            && error.networkResponse != null )
                        RegisterDeviceRequest.this.errorMessage = "Http error code: " + error.networkResponse.statusCode;
                    if( RegisterDeviceRequest.this.errorMessage == null || RegisterDeviceRequest.this.errorMessage.isEmpty() )
                        RegisterDeviceRequest.this.errorMessage = error.toString();

                    // The body is cleared so decryption is never attempted on a stale reply.
                    RegisterDeviceRequest.this.encryptedResponse = null;
                    RegisterDeviceRequest.this.deliver();
                }
            };

    public void send()
    {
        WebsiteFacade wf = WebsiteFacade.getInstance();
        // With no facade the listener still hears back: the error is stored and delivered like a
        // network failure.
        if( wf == null )
        {
            errorMessage = "website is not ready yet at RegisterDeviceRequest.send().";
            deliver();
        }
        else
        {
            // The cipher is saved before queueing so the reply is decrypted with the same one the
            // request used.
            encryptor = wf.getConfig();
            Map<String, Object> mapParms = new HashMap<>();
            DeviceRegisterApi.fillParams(mapParms, deviceId, deviceToken);

            // The address is the base from getValue(1) plus the endpoint path.
            request = new WebsiteRequest(
                    Request.Method.POST,
                    WebsiteFacade.getInstance().getValue(1) + "/MobileApp/RegisterDevice.ashx",
                    responseListener,
                    errorListener,
                    mapParms,
                    encryptor);
            ServiceRegistry.getDataService().add(request);
        }
    }

    /**
     * Call before send, which reads both values when building the map.
     */
    public void setParameter(String did, String dtk)
    {
        deviceId = did;
        deviceToken = dtk;
    }

    /**
     * Volley calls neither listener for a cancelled request; before send this does nothing.
     */
    public void terminate()
    {
        if( request != null )
            request.cancel();
    }
}
