/*
 * Runs the second version of the server-side check, which unlike the first sends a caller-supplied
 * JSONObject and token. execute posts key material from an RsaCipher to GetKey.ashx. keyListener
 * decodes the AES key and IV from the Data field, installs them in the facade, builds params from
 * the data and token and posts them to IllegalSimulatorCheckV2.ashx with the resulting cipher.
 * Failures after a request is sent go into errorMessage. parserAndTellListener either reports
 * errorMessage or decrypts the Base64 reply into a DeviceResult.
 */
package sgt.utils.website.command;

import android.os.RemoteException;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.request.JsonObjectRequest;
import app.request.StringRequest;
import app.util.AppLogger;
import app.webapi.AesParamsCodec;
import app.webapi.IllegalSimulatorCheckV2Api;
import crypto.AesCipher;
import codec.Base64Codec;
import crypto.RsaCipher;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.request.WebsiteRequest;

public class IllegalSimulatorCheckV2Command extends NativeCommand
{
    /**
     * volatile for visibility across threads; set to null after an error is reported.
     */
    private volatile IllegalSimulatorCheckV2Listener listener         = null;
    /**
     * One instance links both stages: putKey fills the key request from it and decodeAesParams
     * reads the reply with it.
     */
    private final RsaCipher                        cryptoContext   = new RsaCipher();
    /**
     * Filled by keyListener from the facade; only the success path of parserAndTellListener uses
     * it.
     */
    private AesCipher                              cipher          = null;
    private JsonObjectRequest                      request         = null;
    private StringRequest                          infoRequest     = null;
    private String                                 response        = null;
    private String                                 errorMessage    = null;
    /**
     * data and token are stored by setParameter and read only when keyListener builds the check
     * params. Either is null if setParameter was never called.
     */
    private JSONObject                             data            = null;
    private String                                 token           = null;

    private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener()
    {
        @Override
        public void onErrorResponse( VolleyError err )
        {
            // Both requests report failures here. A message-less error that has an HTTP response
            // becomes text such as "Http error code: 403".
            errorMessage    = err.getMessage();
            if ((errorMessage == null || errorMessage.isEmpty()) && err.networkResponse != null)
            {
                errorMessage = "Http error code: " + err.networkResponse.statusCode;
            }
            response        = null;
            IllegalSimulatorCheckV2Command.this.complete();
        }
    };

    private com.android.volley.Response.Listener<JSONObject> keyListener = new com.android.volley.Response.Listener<JSONObject>()
    {
        @Override
        public void onResponse( JSONObject response )
        {
            AppLogger.debug("GetAESKey response : \n" + response.toString());
            
            AesParamsCodec.AesParams   aesParams = new AesParamsCodec.AesParams();
            String      data;

            try {
                // The local data holds the Data string from the key reply and shadows the field of
                // the same name, which is why the field is reached through
                // IllegalSimulatorCheckV2Command.this below.
                data = response.getString("Data");
            } catch (JSONException e) {
                errorMessage = e.getMessage();
                IllegalSimulatorCheckV2Command.this.response = null;
                IllegalSimulatorCheckV2Command.this.complete();
                return;
            }

            AesParamsCodec.decodeAesParams(cryptoContext, data, aesParams);
            // A key or IV shorter than 16 characters, such as a 10-character IV, stops the command
            // with "Data Parser Error !!".
            if (aesParams.key.isEmpty() || aesParams.key.length() < 16 || aesParams.iv.isEmpty() || aesParams.iv.length() < 16)
            {
                errorMessage    = "Data Parser Error !!";
                IllegalSimulatorCheckV2Command.this.complete();
                return;
            }
            
            try {
                // The cipher is read only after initConfig and syncWebsite have run with the
                // decoded key and IV. A RemoteException fails the command with its message.
                WebsiteFacade website = WebsiteFacade.getInstance();
                website.initConfig(aesParams.key, aesParams.iv);
                website.syncWebsite();
                cipher = website.getConfig();
            } catch (RemoteException e) {
                errorMessage    = e.getMessage();
                IllegalSimulatorCheckV2Command.this.response = null;
                IllegalSimulatorCheckV2Command.this.complete();
                return;
            }

            HashMap<String, Object> params = new HashMap<String, Object>();
            // fillParams combines the stored JSONObject and token into the request params.
            IllegalSimulatorCheckV2Api.fillParams(params, IllegalSimulatorCheckV2Command.this.data, token);
            // The URL is built on facade slot 1, the same base as the key request.
            infoRequest = new WebsiteRequest
            (
                Request.Method.POST, 
                WebsiteFacade.getInstance().getValue(1) + "/MobileApp/IllegalSimulatorCheckV2.ashx", 
                infoListener, 
                errorListener, 
                params, 
                cipher
            );
            ServiceRegistry.getDataService().add(infoRequest);
        }
    };

    private com.android.volley.Response.Listener<String> infoListener = new com.android.volley.Response.Listener<String>()
    {
        @Override
        public void onResponse( String response )
        {
            AppLogger.debug("IllegalSimulatorCheckV2Command response : \n" + response);
            IllegalSimulatorCheckV2Command.this.response = response;
            IllegalSimulatorCheckV2Command.this.complete();
        }
    };

    public interface IllegalSimulatorCheckV2Listener
    {
        void onSuccess( IllegalSimulatorCheckV2Api.DeviceResult result );
        void onFailure( String error_msg );
    }

    public IllegalSimulatorCheckV2Command( final IllegalSimulatorCheckV2Listener listener )
    {
        super(false);

        this.listener = listener;
    }

    public void execute()
    {
        // A missing facade logs a warning and returns without calling complete, so the listener is
        // not told.
        if (null == WebsiteFacade.getInstance())
        {
            AppLogger.warn("website is not ready yet at IllegalSimulatorCheckV2Command.execute().");
            return;
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        // No cipher exists yet, so the key request is sent without encryption.
        AesParamsCodec.putKey(cryptoContext, params);
        request = new JsonObjectRequest
        (
            Request.Method.POST, 
            WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetKey.ashx", 
            keyListener, 
            errorListener, 
            params, 
            null    // no encryption
        );
        ServiceRegistry.getDataService().add(request);        
    }

    @Override
    protected void parserAndTellListener()
    {
        // Any non-null errorMessage means failure, regardless of response; the listener is dropped
        // afterwards.
        if (errorMessage != null)
        {
            listener.onFailure(errorMessage);
            listener = null;
        }
        else
        {
            if (response == null || response.length() == 0)
            {
                listener.onFailure("IllegalSimulatorCheckV2Command has received an empty response.");
                return;
            }

            // Base64-decode the reply, then decrypt it with the key-stage cipher. If decrypt
            // returns null, onFailure receives the raw reply.
            byte[] raw_data = cipher.decrypt(Base64Codec.decode(response));
            if (raw_data == null)
            {
                listener.onFailure("got an exception during doing decryption from IllegalSimulatorCheckV2Command response string -\n" + response);
                return;
            }

            // The String constructor uses the platform default charset.
            String decrypted_data = new String(raw_data);
            AppLogger.debug("IllegalSimulatorCheckV2Command response : \n" + decrypted_data);

            try 
            {
                JSONObject jsonObj         = new JSONObject(decrypted_data);
                IllegalSimulatorCheckV2Api.DeviceResult    result          = new IllegalSimulatorCheckV2Api.DeviceResult();
                
                // parseResponse fills result in place. A JSONException reports the decrypted text
                // through onFailure instead of calling onSuccess.
                IllegalSimulatorCheckV2Api.parseResponse(jsonObj, result);
                listener.onSuccess(result);
            } 
            catch (JSONException e) 
            {
                e.printStackTrace();

                listener.onFailure("got an exception during parsing IllegalSimulatorCheckV2Command result from a json string -\n" + decrypted_data);
                response = null;
            }
        }
    }

    /**
     * Call before execute, or at least before the key reply arrives, because keyListener reads
     * both values.
     */
    public void setParameter(JSONObject data, String token)
    {
        this.data  = data;
        this.token = token;
    }

    public void terminate() 
    {
        // Each request is cancelled only if its stage was reached.
        if (request != null)
        {
            request.cancel();
        }
        if (infoRequest != null)
        {
            infoRequest.cancel();
        }
    }
}
