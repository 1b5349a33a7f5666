/*
 * Requests a password reset in two HTTP rounds. execute() posts RSA key data to the key endpoint.
 * keyResponseListener decodes and installs the AES key and IV from the reply, then posts the user
 * name, email, optional mobile number and the verification and channel types, encrypted with the
 * new cipher. responseListener keeps the Base64 reply. Listeners set errorMessage or response
 * before complete(), and parserAndTellListener decrypts and parses the reply into a result code
 * and message for the listener. setParameter must be called before the key reply arrives.
 */
package sgt.utils.website.command;

import android.os.RemoteException;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.request.JsonObjectRequest;
import app.request.StringRequest;
import app.util.AppLogger;
import app.webapi.AesParamsCodec;
import app.webapi.VerifyCodeApi;
import crypto.AesCipher;
import crypto.RsaCipher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.request.WebsiteRequest;
import codec.Base64Codec;

public final class RetrievePasswordCommand extends NativeCommand {
    public interface Listener {

        /**
         * called when failed to do retrieving password request.
         * a message of failure reasons will be passed.
         */
        void onError(String message);


        /**
         * called when the retrieving password request is ended.
         */
        void onPasswordRetrieved(int resultCode, String resultMessage);

    }

    /**
     * volatile; set to null after an error is reported.
     */
    private volatile Listener listener = null;

    public RetrievePasswordCommand(Listener listener) {
        super(false);
        this.listener = listener;
    }

    /**
     * Puts key data into the key request in execute() and decodes the AES parameters in its reply.
     */
    private final RsaCipher keyHelper = new RsaCipher();

    private AesCipher aesKey = null;

    // used to cancel whenever the command needs to do so.
    private JsonObjectRequest keyRequest = null;
    /**
     * Null until the key step succeeds.
     */
    private StringRequest retrieveRequest = null;

    private String response = null;
    private String errorMessage = null;

    private String email = null;
    /**
     * A non-empty value selects the request variant that includes the mobile number.
     */
    private String mobileNumber = null;
    private String userName = null;
    private int verificationType = 0;
    private int channelType = 0;

    /**
     * When WebsiteFacade is unavailable, this only logs a warning; complete() is not called.
     */
    public void execute() {
        WebsiteFacade websiteFacade = WebsiteFacade.getInstance();
        if (websiteFacade == null) {
            AppLogger.warn("website is not ready yet at DoRetrievePasswordCommand.execute().");
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        AesParamsCodec.putKey(keyHelper, params);
        keyRequest = new JsonObjectRequest(Request.Method.POST,
                websiteFacade.getValue(1) + "/MobileApp/GetKey.ashx",
                keyResponseListener, errorListener, params, null);
        ServiceRegistry.getDataService().add(keyRequest);
    }

    @Override
    protected void parserAndTellListener() {
        // A recorded error is reported even if a response is also present, and the listener
        // reference is then dropped.
        if (errorMessage != null) {
            listener.onError(errorMessage);
            listener = null; // release the holding of client object
        } else {
            if (response == null || response.length() == 0) {
                listener.onError("DoRetrievePasswordCommand has received an empty response.");
                return;
            }

            // The reply is Base64-decoded and then decrypted with the cipher from the key step.
            // Null bytes mean decryption failed.
            byte[] bs = aesKey.decrypt(Base64Codec.decode(response));
            if (bs == null) {
                listener.onError("got an exception during doing decryption from DoRetrievePasswordCommand response string -\n"
                        + response);
                return;
            }
            String resp = new String(bs);
            AppLogger.debug("DoRetrievePasswordCommand response : \n" + resp);
            try {
                JSONObject jsonObj = new JSONObject(resp);

                VerifyCodeApi.VerifyCodeResult result = new VerifyCodeApi.VerifyCodeResult();
                VerifyCodeApi.parseVerifyCode(jsonObj, result);

                // Only the code and message of the parsed result reach the listener.
                listener.onPasswordRetrieved(result.resultCode, result.resultMessage);
            } catch (JSONException ex) {
                // The error text carries the encrypted Base64 reply, not the decrypted JSON.
                listener.onError("got an exception during parsing json object in response:\n"
                        + response.toString());
                response = null;
            }
        }
    }


    /**
     * Five-argument form; a non-empty mobileNumber makes the key reply send the WithCountry
     * variant.
     */
    public void setParameter(String userName, String email, String mobileNumber, int verificationType, int channelType) {
        this.userName = userName;
        this.email = email;
        this.mobileNumber = mobileNumber;
        this.verificationType = verificationType;
        this.channelType = channelType;
    }

    /**
     * Leaves mobileNumber unchanged, so after an earlier five-argument call the WithCountry
     * variant is still chosen.
     */
    public void setParameter(String userName, String email, int verificationType, int channelType) {
        this.userName = userName;
        this.email = email;
        this.verificationType = verificationType;
        this.channelType = channelType;
    }

    /**
     * Either request may still be null, so each one is checked before it is cancelled.
     */
    public void terminate() {
        if (keyRequest != null) {
            keyRequest.cancel();
        }
        if (retrieveRequest != null) {
            retrieveRequest.cancel();
        }
    }


    // ///////////////////////////////////////////////////////////////////////////////////////////////////////
    // internal error and response listener
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError e) {
            // Falls back to the HTTP status, so a 429 gives "Http error code: 429". With neither
            // available, errorMessage stays null and parserAndTellListener reports an empty
            // response.
            errorMessage = e.getMessage();
            if ((errorMessage == null || errorMessage.isEmpty()) && e.networkResponse != null)
                errorMessage = "Http error code: " + e.networkResponse.statusCode;
            response = null;
            complete();
        }
    };

    private Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            AppLogger.debug("DoRetrievePasswordCommand response : \n" + response);
            RetrievePasswordCommand.this.response = response;
            complete();
        }
    };

    /**
     * Second step of the exchange. Every failure sets errorMessage and calls complete(), and on
     * success the reset request is queued.
     */
    private Response.Listener<JSONObject> keyResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            AppLogger.debug("GetAESKey response : \n" + response.toString());
            AesParamsCodec.AesParams params = new AesParamsCodec.AesParams();
            String dataKey;
            try {
                dataKey = response.getString("Data");
            } catch (JSONException e) {
                errorMessage = e.getMessage();
                RetrievePasswordCommand.this.response = null;
                complete();
                return;
            }

            AesParamsCodec.decodeAesParams(keyHelper, dataKey, params);
            // Key and IV each need at least 16 characters; otherwise the command ends with "Data
            // Parser Error !!".
            if (params.key.isEmpty() || params.key.length() < 16 || params.iv.isEmpty()
                    || params.iv.length() < 16) {
                errorMessage = "Data Parser Error !!";
                complete();
                return;
            }

            try {
                WebsiteFacade website = WebsiteFacade.getInstance();
                website.initConfig(params.key, params.iv);
                website.syncWebsite();

                // The cipher read here encrypts the reset request and later decrypts its reply.
                aesKey = website.getConfig();
            } catch (RemoteException e) {
                errorMessage = e.getMessage();
                RetrievePasswordCommand.this.response = null;
                complete();
                return;
            }

            Map<String, Object> requestParams = new HashMap<String, Object>();
            // A null or empty mobileNumber sends the plain variant, and any non-empty number sends
            // the WithCountry variant.
            if (mobileNumber != null && mobileNumber.length() > 0)
                VerifyCodeApi.putVerifyCodeParamsWithCountry(requestParams, userName, email, mobileNumber,
                        verificationType, channelType);
            else
                VerifyCodeApi.putVerifyCodeParams(requestParams, userName, email,
                        verificationType, channelType);
            retrieveRequest = new WebsiteRequest(Request.Method.POST,
                    WebsiteFacade.getInstance().getValue(1) + "/MobileApp/ReSetPassword.ashx", responseListener,
                    errorListener, requestParams,
                    aesKey);
            ServiceRegistry.getDataService().add(retrieveRequest);
        }
    };
}
