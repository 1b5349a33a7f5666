/*
 * Runs a two-step encrypted phone-verification exchange with the website and reports the outcome
 * through a MobileAuthenticateListener. execute posts key data from cryptoState to GetKey.ashx.
 * keyResponseListener decodes the returned AES key and IV, installs them on WebsiteFacade, and
 * posts the stored credentials to MobileAuthenticate.ashx with the facade's cipher.
 * authResponseListener keeps the still-encrypted reply. Every path, success or failure, ends in
 * complete(), and the callbacks share state only through errorMessage, response and cipher, which
 * parserAndTellListener reads to decrypt, parse and report. The credentials are read only when the
 * key reply arrives, so setParameter must run before then.
 */
package sgt.utils.website.command;

import android.os.RemoteException;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import codec.Base64Codec;
import crypto.AesCipher;
import crypto.RsaCipher;
import app.request.JsonObjectRequest;
import app.request.StringRequest;
import app.util.AppLogger;
import app.webapi.AesParamsCodec;
import app.webapi.PhoneVerifyApi;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.request.WebsiteRequest;

public final class MobileAuthenticateCommand extends NativeCommand {

    /**
     * Cleared to null after an error has been reported, so the listener is not kept once the
     * command has failed.
     */
    private volatile MobileAuthenticateListener listener = null;
    /**
     * The same instance writes the key data into the first request and decodes the AES parameters
     * from its reply, so both steps need this one object.
     */
    private final RsaCipher cryptoState = new RsaCipher();
    /**
     * Null until the key exchange succeeds; afterwards it both encrypts the auth request and
     * decrypts its reply.
     */
    private AesCipher cipher = null;

    private JsonObjectRequest keyRequest = null;
    private StringRequest authRequest = null;

    private String response = null;
    /**
     * A non-null value marks the command as failed and takes priority over response in
     * parserAndTellListener.
     */
    private String errorMessage = null;

    private String userName = null;
    private String password = null;
    private String deviceId = null;
    private int platform = 0;
    /**
     * Stays null when the five-argument setParameter is used.
     */
    private String language = null;

    private String version = null;

    public interface MobileAuthenticateListener {
        void onSuccess(PhoneVerifyApi.PhoneVerifyResult result);
        void onError(String msg);
    }

    public MobileAuthenticateCommand(MobileAuthenticateListener listener) {
        super(false);
        this.listener = listener;
    }

    @Override
    public void execute() {

        WebsiteFacade website = WebsiteFacade.getInstance();
        // Ends the command with an error reported to the listener when the website facade is
        // missing.
        if(website == null) {
            AppLogger.warn("website is not ready yet at MobileAuthenticateCommand.execute().");
            errorMessage = "website is not ready yet.";
            response = null;
            complete();
            return;
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        // The server's reply is decoded later with this same cryptoState, so the key written here
        // must match it.
        AesParamsCodec.putKey(cryptoState, params);

        keyRequest = new JsonObjectRequest(Request.Method.POST, 
                website.getValue(1) + "/MobileApp/GetKey.ashx", 
                keyResponseListener, errorListener, params, null
                );

        ServiceRegistry.getDataService().add(keyRequest);
    }

    /**
     * Shared by the key request and the auth request, so a network failure in either step ends the
     * command here.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();

            // When Volley gives no message but the server answered, the status is used instead,
            // e.g. "Http error code: 404".
            if((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null)
                errorMessage = "Http error code: " + error.networkResponse.statusCode;

            response = null;

            complete();
        }

    };

    private Response.Listener<JSONObject> keyResponseListener = new Response.Listener<JSONObject>(){

        @Override
        public void onResponse(JSONObject response) {
            AppLogger.debug("GetAESKey response : \n" + response.toString());

            final AesParamsCodec.AesParams params = new AesParamsCodec.AesParams();
            String encodedKey = null;
            try {
                // A reply without a "Data" string throws here and ends the command with the
                // exception's message.
                encodedKey = response.getString("Data");
            } catch (JSONException e) {
                errorMessage = e.getMessage();
                MobileAuthenticateCommand.this.response = null;
                complete();
                return;
            }

            AesParamsCodec.decodeAesParams(cryptoState, encodedKey, params);

            // Both key and IV must be at least 16 characters; a 12-character key, for example,
            // fails here before any credentials are sent.
            if(params.key.isEmpty()
                    || params.key.length() < 16
                    || params.iv.isEmpty()
                    || params.iv.length() < 16) {

                errorMessage = "Data Parser Error !!";
                complete();
                return;
            }

            // The order matters: the key and IV are installed and synced first, and only then is
            // the resulting cipher read back from the facade.
            try {
                WebsiteFacade website = WebsiteFacade.getInstance();
                website.initConfig(params.key, params.iv);
                website.syncWebsite();
                cipher = website.getConfig();
            } catch (RemoteException e) {
                errorMessage = e.getMessage();
                MobileAuthenticateCommand.this.response = null;
                complete();
                return;
            }

            HashMap<String, Object> requestParams = new HashMap<String, Object>();

            PhoneVerifyApi.putPhoneVerifyParams(requestParams, userName, password, deviceId, platform, language, version);
            authRequest = new WebsiteRequest(Request.Method.POST, 
                    WebsiteFacade.getInstance().getValue(1) + "/MobileApp/MobileAuthenticate.ashx", 
                    authResponseListener, errorListener, 
                    requestParams, cipher);

            ServiceRegistry.getDataService().add(authRequest);
        }

    };

    private Response.Listener<String> authResponseListener = new Response.Listener<String>(){

        @Override
        public void onResponse(String response) {
            AppLogger.debug("MobileAuthenticateCommand response : \n" + response);

            // Only the encoded text is kept here; Base64 decoding, decryption and JSON parsing all
            // happen in parserAndTellListener.
            MobileAuthenticateCommand.this.response = response;

            complete();
        }
    };

    @Override
    protected void parserAndTellListener() {
        if(errorMessage != null) {
            listener.onError(errorMessage);
            listener = null;
            return;
        }

        // An empty body is reported as an error, but the listener is kept.
        if(response == null || response.length() == 0) {
            listener.onError("MobileAuthenticateCommand has received an empty response.");
            return;
        }

        // The reply is Base64-decoded and then AES-decrypted with the cipher from the key step; a
        // null result means decryption failed.
        byte[] raw = cipher.decrypt(Base64Codec.decode(response));
        if(raw == null) {
            listener.onError("got an exception during doing decryption from MobileAuthenticateCommand response string -\n" + response);
            return;
        }

        // Converts with the platform default charset.
        String rawString = new String(raw);
        AppLogger.debug("MobileAuthenticateCommand response : \n" + rawString);

        try {
            final JSONObject json = new JSONObject(rawString);
            PhoneVerifyApi.PhoneVerifyResult result = new PhoneVerifyApi.PhoneVerifyResult();
            PhoneVerifyApi.parsePhoneVerify(json, result);
            listener.onSuccess(result);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onError("got an exception during parsing login result from a json string -\n" + rawString);
            response = null;
        }
    }

    /**
     * Cancels only the requests created so far; either one is still null if its step was never
     * reached.
     */
    public void terminate() {
        if(keyRequest != null)
            keyRequest.cancel();

        if(authRequest != null)
            authRequest.cancel();
    }

    /**
     * Leaves language unchanged, so it stays null unless the six-argument overload set it earlier.
     */
    public void setParameter(String user, String pass, String deviceId, int platform, String version) {
        this.userName = user;
        this.password = pass;
        this.deviceId = deviceId;
        this.platform = platform;
        this.version = version;
    }
    
    public void setParameter(String user, String pass, String deviceId, int platform, String language, String version) {
        this.userName = user;
        this.password = pass;
        this.deviceId = deviceId;
        this.platform = platform;
        this.language = language;
        this.version = version;
    }
}
