/*
 * Fetches business mapping info for an account in two HTTP rounds. execute() posts RSA key data to
 * the key endpoint. keyResponseListener decodes the AES key and IV from the reply, installs them
 * on WebsiteFacade, then posts the account ID and session token as an AES-encrypted request, and
 * responseListener keeps the raw reply. Each listener records either errorMessage or response
 * before calling complete(), and parserAndTellListener turns those fields into one Listener
 * callback by Base64-decoding, decrypting and parsing the reply. setParameter must run before the
 * key reply arrives, because the second request reads its fields at that point.
 */
package sgt.utils.website.command;

import android.os.RemoteException;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.request.JsonObjectRequest;
import app.request.StringRequest;
import app.util.AppLogger;
import app.webapi.AccountApi;
import app.webapi.AesParamsCodec;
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

public final class GetBusinessMappingInfoCommand extends NativeCommand {
    public interface Listener {

        /**
         * called when failed to get the business mapping info.
         * a message of failure reasons will be passed.
         */
        void onError(String message);

        /**
         * called when the HTTP request is successfully done and the json response is
         * successfully parsed.
         */
        void onBusinessMappingInfo(AccountApi.LoginResult result);

    }

    /**
     * Set to null after an error is reported; volatile, so a write on one thread is visible to the
     * thread that reports the result.
     */
    private volatile Listener listener = null;

    public GetBusinessMappingInfoCommand(Listener listener) {
        super(false);
        this.listener = listener;
    }

    /**
     * The same instance is passed to putKey in execute() and to decodeAesParams in the key reply,
     * so the reply is decoded by the helper whose key data was sent.
     */
    private final RsaCipher keyHelper = new RsaCipher();

    /**
     * Null until the key reply is handled; parserAndTellListener decrypts the business reply with
     * it.
     */
    private AesCipher aesKey = null;

    // used to cancel whenever the command needs to do so.
    private JsonObjectRequest keyRequest = null;
    /**
     * Created only after the key step succeeds, so terminate() may find it still null.
     */
    private StringRequest request = null;

    /**
     * Base64 text of the encrypted reply; null after any failure.
     */
    private String response = null;
    /**
     * Non-null means the command failed; parserAndTellListener checks it before looking at
     * response.
     */
    private String errorMessage = null;

    // params for getting business info
    private String accountId = null;
    /**
     * Both values go to putCredentials as they are; null if setParameter was never called.
     */
    private String sessionToken = null;

    /**
     * When WebsiteFacade is unavailable, the command completes with an error at once and sends
     * nothing.
     */
    public void execute() {
        WebsiteFacade websiteFacade = WebsiteFacade.getInstance();
        if (websiteFacade == null) {
            errorMessage = "website is not ready yet at GetBusinessMappingInfoCommand.execute().";
            complete();
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Adds key data from keyHelper to the form params of the key request.
        AesParamsCodec.putKey(keyHelper, params);
        keyRequest = new JsonObjectRequest(Request.Method.POST,
                websiteFacade.getValue(1) + "/MobileApp/GetKey.ashx",
                keyResponseListener, errorListener, params, null);
        // Its result arrives in keyResponseListener, or in errorListener on failure.
        ServiceRegistry.getDataService().add(keyRequest);
    }

    @Override
    protected void parserAndTellListener() {
        if (errorMessage != null) {
            listener.onError(errorMessage);
            listener = null; // release the holding of client object
        } else {
            if (response == null || response.length() == 0) {
                listener.onError("GetBusinessMappingInfoCommand has received an empty response.");
                return;
            }

            // The reply is Base64 text of AES ciphertext. It is decoded first and then decrypted
            // with the cipher from the key step, and a null result from decrypt is treated as a
            // decryption failure.
            byte[] bs = aesKey.decrypt(Base64Codec.decode(response));
            if (bs == null) {
                listener.onError("got an exception during doing decryption from business info response string -\n"
                        + response);
                return;
            }
            String resp = new String(bs);
            AppLogger.debug("GetBusinessMappingInfoCommand response decryption : \n" + resp);
            try {
                JSONObject jsonObj = new JSONObject(resp);
                AccountApi.LoginResult result = new AccountApi.LoginResult();
                // Fills result from the decrypted JSON. A JSONException from here or from the
                // constructor falls through to onError together with the decrypted text.
                AccountApi.parseLoginResult(jsonObj, result);
                listener.onBusinessMappingInfo(result);
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onError("got an exception during parsing business info result from a json string -\n"
                        + resp);
                response = null;
            }
        }
    }

    /**
     * Stores the credentials sent in the second request. Call this before the key reply arrives,
     * for example before execute(), because keyResponseListener reads these fields.
     */
    public void setParameter(String accountId, String sessionToken) {
        this.accountId = accountId;
        this.sessionToken = sessionToken;
    }

    /**
     * Cancels whichever of the two requests exists, since the business request is only created
     * once the key step succeeds.
     */
    public void terminate() {
        if (keyRequest != null) {
            keyRequest.cancel();
        }
        if (request != null) {
            request.cancel();
        }
    }


    // ///////////////////////////////////////////////////////////////////////////////////////////////////////
    // internal error and response listener
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError e) {
            // Uses the exception message and falls back to the HTTP status, so a 503 with no
            // message gives "Http error code: 503". If both are missing, errorMessage stays null
            // and parserAndTellListener reports an empty response.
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
            AppLogger.debug("GetBusinessMappingInfoCommand response : \n" + response);
            GetBusinessMappingInfoCommand.this.response = response;
            complete();
        }
    };

    /**
     * Second step of the exchange: extracts the encrypted AES parameters from the Data field,
     * checks them, installs them on WebsiteFacade and sends the business request.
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
                GetBusinessMappingInfoCommand.this.response = null;
                complete();
                return;
            }

            AesParamsCodec.decodeAesParams(keyHelper, dataKey, params);
            // Key and IV each need at least 16 characters, so a 15-character key ends the command
            // with "Data Parser Error !!".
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

                // The cipher is read after initConfig and syncWebsite have run. It encrypts the
                // next request and later decrypts its reply.
                aesKey = website.getConfig();
            } catch (RemoteException e) {
                errorMessage = e.getMessage();
                GetBusinessMappingInfoCommand.this.response = null;
                complete();
                return;
            }

            Map<String, Object> requestParams = new HashMap<String, Object>();
            AccountApi.putCredentials(requestParams, accountId, sessionToken);

            // WebsiteRequest receives aesKey, the same cipher parserAndTellListener later uses on
            // the reply.
            request = new WebsiteRequest(Request.Method.POST,
                    WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetBusinessMappingInfo.ashx", responseListener,
                    errorListener, requestParams,
                    aesKey);
            ServiceRegistry.getDataService().add(request);
        }
    };
}
