/*
 * Runs a two-step login check. First it gets AES key material from the GetKey endpoint. Then it
 * posts the username and password, encrypted with that key, to MobileLoginAuthCheck and decodes
 * the reply. execute sends the key request with data from cryptoHelper. keyResponseListener
 * decodes the returned Data field with the same RsaCipher, loads the key and IV into the facade,
 * and queues the login request. Every failure and the final login reply call complete.
 * parserAndTellListener reads the fields they set and decrypts the reply with the stored key.
 */
package sgt.utils.website.request;

import android.os.RemoteException;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import codec.Base64Codec;
import crypto.AesCipher;
import crypto.RsaCipher;
import app.request.JsonObjectRequest;
import app.request.StringRequest;
import app.util.AppLogger;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.command.NativeCommand;
import sgt.utils.website.internal.ServiceRegistry;
import app.webapi.AesParamsCodec;
import app.webapi.MemberVerifyApi;

public class MobileLoginAuthCommand extends NativeCommand
{
    /**
     * Held strongly, unlike the weak references in the request classes. It is set to null once an
     * error has been reported.
     */
    private volatile MobileLoginAuthCommandListener listener = null;
    /**
     * Final and created once per command, because putKey in execute and decodeAesParams in the key
     * reply must use the same instance.
     */
    private final RsaCipher                         cryptoHelper    = new RsaCipher();
    /**
     * Set only after the facade has taken the new key and IV. parserAndTellListener uses it to
     * decrypt the login reply.
     */
    private AesCipher                               key             = null;
    private JsonObjectRequest                       keyRequest      = null;
    private StringRequest                           loginRequest    = null;
    private String                                  response        = null;
    private String                                  errorMessage          = null;
    private String                                  username        = null;
    private String                                  password        = null;

    public MobileLoginAuthCommand(MobileLoginAuthCommandListener p_listener)
    {
        super(false);
        listener = p_listener;
    }

    public static interface MobileLoginAuthCommandListener
    {
        public abstract void onSuccess(MemberVerifyApi.MemberListResult result);
        public abstract void onError(String message);
    }

    /**
     * Shared by both requests, so a failure in either step reaches parserAndTellListener the same
     * way.
     */
    private com.android.volley.Response.ErrorListener  errorListener = new com.android.volley.Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            errorMessage  = error.getMessage();
            // If there is no message and no network response, errorMessage stays as getMessage
            // returned it. A null leads to the empty-response error in parserAndTellListener; an
            // empty string is passed to onError unchanged.
            if (errorMessage == null || errorMessage.isEmpty())
            {
                if (error.networkResponse != null)
                    errorMessage  = "Http error code: " + error.networkResponse.statusCode;
            }
            response  = null;
            complete();
        }
    };

    private com.android.volley.Response.Listener<JSONObject> keyResponseListener
            = new com.android.volley.Response.Listener<JSONObject>()
    {
        @Override
        public void onResponse(JSONObject p_response)
        {
            AppLogger.debug("GetAESKey response : \n" + p_response.toString());
            String  encrypted;
            AesParamsCodec.AesParams    params  = new AesParamsCodec.AesParams();
            try
            {
                // The encrypted key material arrives as a string under "Data". If that entry is
                // missing, the command ends with the JSON error text.
                encrypted   = p_response.getString("Data");
            }
            catch (JSONException e)
            {
                errorMessage = e.getMessage();
                response    = null;
                complete();
                return;
            }
            AesParamsCodec.decodeAesParams(cryptoHelper, encrypted, params);
            // The decoded key and IV must each be at least 16 characters. For example, a
            // 12-character key ends the command with "Data Parser Error !!" before the facade is
            // touched.
            if (params.key.isEmpty() || params.key.length() < 16 ||
                params.iv.isEmpty()  || params.iv.length()  < 16)
            {
                errorMessage = "Data Parser Error !!";
                complete();
                return;
            }
            // sync facade
            try
            {
                // initConfig must run before getConfig, so that key holds the facade config built
                // from the values just received. A RemoteException from these calls ends the
                // command.
                WebsiteFacade   website = WebsiteFacade.getInstance();
                website.initConfig(params.key,
                                   params.iv);
                website.syncWebsite();
                key   = website.getConfig();
            }
            catch (RemoteException e)
            {
                errorMessage = e.getMessage();
                response = null;
                complete();
                return;
            }
            // login request
            final HashMap<String, Object>   postData  = new HashMap<>();
            MemberVerifyApi.putVerifyCode(postData,
                                          username,
                                          password);
            // The login POST is given the key just read, and parserAndTellListener later decrypts
            // the reply text with that same key.
            loginRequest    = new WebsiteRequest(Request.Method.POST,
                                                 WebsiteFacade.getInstance().getValue(1) + "/MobileApp/MobileLoginAuthCheck.ashx",
                                                 loginResponseListener,
                                                 errorListener,
                                                 postData,
                                                 key);
            ServiceRegistry.getDataService().addRequest(loginRequest);
        }
    };

    private com.android.volley.Response.Listener<String>  loginResponseListener
            = new com.android.volley.Response.Listener<String>()
    {
        @Override
        public void onResponse(String p_response)
        {
            // The reply is logged while still encrypted; decryption happens in
            // parserAndTellListener.
            AppLogger.debug("MobileLoginAuthCommand response : \n" + p_response);
            response    = p_response;
            complete();
        }
    };

    public void execute()
    {
        // A missing facade is reported to the listener as an error.
        if (WebsiteFacade.getInstance() == null)
        {
            AppLogger.warn("website is not ready yet at MobileLoginAuthCheckRequest.execute().");
            errorMessage = "website is not ready yet at MobileLoginAuthCheckRequest.execute().";
            complete();
        }
        else
        {
            final HashMap<String, Object>       postData        = new HashMap<>();
            AesParamsCodec.putKey(cryptoHelper, postData);
            // A plain JsonObjectRequest with a null last argument, because key is still null at
            // this point.
            keyRequest  = new JsonObjectRequest(Request.Method.POST,
                                                WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetKey.ashx",
                                                keyResponseListener,
                                                errorListener,
                                                postData,
                                                null);
            ServiceRegistry.getDataService().addRequest(keyRequest);
        }
    }

    @Override
    protected void parserAndTellListener()
    {
        // Checks only for null, so any recorded error, even an empty one, goes to onError. The
        // listener reference is then dropped.
        if (errorMessage != null)
        {
            listener.onError(errorMessage);
            listener  = null;
            return;
        }
        if (response == null || response.length() == 0)
        {
            listener.onError("MobileLoginAuthCheckRequest has received an empty response.");
            return;
        }
        // The reply is Base64-decoded, then AES-decrypted. A null result means failure and is
        // reported with the raw reply.
        final byte[]    decryption  = key.decrypt(Base64Codec.decode(response));
        if (decryption == null)
        {
            listener.onError("got an exception during doing decryption from MobileLoginAuthCheckRequest response string -\n" + response);
            return;
        }
        final String    json    = new String(decryption);
        AppLogger.debug("MobileLoginAuthCheckRequest response : \n" + json);
        JSONObject  object;
        try
        {
            object  = new JSONObject(json);
            MemberVerifyApi.MemberListResult    result  = new MemberVerifyApi.MemberListResult();
            MemberVerifyApi.parseMemberList(object, result);
            listener.onSuccess(result);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // The message includes the decrypted JSON text, so the payload that failed to parse
            // can be seen.
            listener.onError("got an exception during parsing login result from a json string -\n" + json);
            response  = null;
        }
    }

    /**
     * Stored until keyResponseListener builds the login POST, so values changed after execute but
     * before the key reply arrives are the ones sent.
     */
    public void setParameter(String username, String password)
    {
        this.username   = username;
        this.password   = password;
    }
}
