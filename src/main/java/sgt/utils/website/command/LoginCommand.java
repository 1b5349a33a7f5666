/*
 * Logs a user in, or verifies an existing session, in two HTTP rounds. execute() posts RSA key
 * data to the key endpoint. keyResponseListener installs the returned AES key and IV on
 * WebsiteFacade, tells the listener the website is ready, signs the timestamp with MD5 and posts
 * login or verify parameters encrypted with the new cipher. loginResponseListener keeps the Base64
 * reply. parserAndTellListener decrypts it, hands the raw JSON to the listener and parses it; on
 * result 1 it stores the data and CDN URLs as https before reporting. setParameter and doLogout
 * must be called before the key reply arrives.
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
import app.webapi.LoginRequests;
import crypto.AesCipher;
import crypto.RsaCipher;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.request.WebsiteRequest;
import codec.Base64Codec;

public final class LoginCommand extends NativeCommand {
    public interface Listener {

        /**
         * called when failed to do login.
         * a message of failure reasons will be passed.
         */
        void onError(String message);

        /**
         * called once the AES key has been received and set on the website.
         */
        void onWebsiteReady();

        /**
         * tell the listener about the decrypted login response in json string format.
         */
        void onDecryptedResponse(String response);

        /**
         * called when the HTTP request is successfully done and the json response is
         * successfully parsed.
         */
        void onLoginResult(LoginRequests.LoginResult result);

    }

    /**
     * volatile; cleared after an error is reported.
     */
    private volatile Listener listener = null;

    public LoginCommand(Listener listener) {
        super(false);
        this.listener = listener;
    }

    /**
     * Puts key data into the key request and decodes the encrypted AES parameters in its reply.
     */
    private final RsaCipher keyHelper = new RsaCipher();

    private AesCipher aesKey = null;

    // used to cancel whenever the command needs to do so.
    private JsonObjectRequest keyRequest = null;
    private StringRequest loginRequest = null;

    private String response = null;
    private String errorMessage = null;

    private String userName = null;
    private String password = null;
    /**
     * When non-null, verify parameters are sent in place of user name and password.
     */
    private String sessionId = null;
    /**
     * Passed unchanged to putLoginParams.
     */
    private int loginType = 0;

    private String deviceInfo = null;

    /**
     * timestamp and sessionKey come from the decoded AES parameters, not from setParameter.
     */
    private String timestamp = null;
    private String sessionKey = null;
    private String appKey = null;
    private String signatureSalt = null; // used to compute the signature
    /**
     * Null unless appKey and the session key were both present when the key reply was handled.
     */
    private String signature = null;
    private String platform = null;
    private String appName = null;
    private String deviceIdV2 = null;
    /**
     * Chooses the logout-with-login endpoint over the plain login endpoint; false unless
     * doLogout(true) was called.
     */
    private boolean logout;

    /**
     * When WebsiteFacade is unavailable, this only logs a warning and returns without calling
     * complete().
     */
    public void execute() {
        WebsiteFacade websiteFacade = WebsiteFacade.getInstance();
        if (websiteFacade == null) {
            AppLogger.warn("website is not ready yet at DoLoginCommand.execute().");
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
        // An error recorded by any listener is reported first, and the listener reference is then
        // dropped.
        if (errorMessage != null) {
            listener.onError(errorMessage);
            listener = null; // release the holding of client object
        } else {
            if (response == null || response.length() == 0) {
                listener.onError("DoLoginCommand has received an empty response.");
                return;
            }

            // The reply is Base64 text of AES ciphertext and is decrypted with the cipher from the
            // key step. Null bytes mean decryption failed.
            byte[] bs = aesKey.decrypt(Base64Codec.decode(response));
            if (bs == null) {
                listener.onError("got an exception during doing decryption from login response string -\n"
                        + response);
                return;
            }
            String resp = new String(bs);
            AppLogger.debug("DoLoginCommand response decryption : \n" + resp);
            try {
                // The raw decrypted JSON goes to the listener before parsing, so it arrives even
                // if parsing then fails.
                listener.onDecryptedResponse(resp);

                LoginRequests.LoginResult result = new LoginRequests.LoginResult();
                JSONObject jsonObj = new JSONObject(resp);
                LoginRequests.parseLoginResult(jsonObj, result);
                // Only a result of 1 changes the stored URLs; any other value leaves them as they
                // were.
                if(result.result == 1){
                    try{
                        WebsiteFacade websiteFacade = WebsiteFacade.getInstance();
                        if(!result.dataInfoUrl.isEmpty() && result.dataInfoUrl.contains("http:")){
                            String dataUrl = result.dataInfoUrl;
                            dataUrl = "https:" + dataUrl.substring(5);
                            websiteFacade.setValue(1,dataUrl);
                        }else if(!result.dataInfoUrl.isEmpty() && result.dataInfoUrl.contains("https")){
                            websiteFacade.setValue(1,result.dataInfoUrl);
                        }
                        // The CDN URL goes through the same rewrite and is stored under 2.
                        if(!result.cdnUrl.isEmpty() && result.cdnUrl.contains("http:")){
                            String dataUrl = result.cdnUrl;
                            dataUrl = "https:" + dataUrl.substring(5);
                            websiteFacade.setValue(2,dataUrl);
                        }else if(!result.cdnUrl.isEmpty() && result.cdnUrl.contains("https")){
                            websiteFacade.setValue(2,result.cdnUrl);
                        }
                    }catch (RemoteException e){
                        e.printStackTrace();
                    }
                }
                // Runs whatever the result value is, after any URL updates and before the listener
                // receives the result.
                WebsiteFacade.getInstance().syncWebsite();
                listener.onLoginResult(result);
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onError("got an exception during parsing login result from a json string -\n"
                        + resp);
                response = null;
            }
        }
    }

    /**
     * computation and return a Signature value according the given params like below:
     * <br/>
     * Signature = MD5 (timestamp+appkey+sessionkey+signaturesalt)
     */
    private String computeSignature(String timestamp, String appKey, String sessionKey, String signatureSalt) {
        // The parts are joined without separators, so timestamp 100 with appKey 7 gives the same
        // input as 10 with 07. Returns 32 lowercase hex characters, or null if MD5 is unavailable.
        String composite = timestamp + appKey + sessionKey + signatureSalt;
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(composite.getBytes());
            byte[] signature = digest.digest();
            return toHex(signature);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * convert a buffer content into a hex-string with base 16.
     */
    private String toHex(byte[] signature) {
        // Each byte is masked to 0–255 and written as two lowercase hex digits, padding single
        // digits with a leading 0, so 0x0A gives 0a and -1 gives ff.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < signature.length; i++) {
            if (Integer.toHexString(0xFF & signature[i]).length() == 1) {
                sb.append("0").append(Integer.toHexString(0xFF & signature[i]));
            } else {
                sb.append(Integer.toHexString(0xFF & signature[i]));
            }
        }
        return sb.toString();
    }

    /**
     * Sets credentials for a password login. sessionId is not touched, and it must still be null
     * for the login parameters to be sent.
     */
    public void setParameter(String userName, String password, int loginType, String deviceInfo,
                             String signatureSalt, String appKey, String platform,String appName,String deviceIdV2) {
        this.userName = userName;
        this.password = password;
        this.loginType = loginType;
        this.deviceInfo = deviceInfo;
        this.signatureSalt = signatureSalt;
        this.appKey = appKey;
        this.platform = platform;
        this.appName = appName;
        this.deviceIdV2 = deviceIdV2;
    }

    /**
     * A non-null sessionId makes the key reply send verify parameters instead of login ones.
     * userName, password and loginType keep their earlier values.
     */
    public void setParameter(String sessionId, String deviceInfo, String signatureSalt, String appKey, String platform,String appName,String deviceIdV2) {
        this.sessionId = sessionId;
        this.deviceInfo = deviceInfo;
        this.signatureSalt = signatureSalt;
        this.appKey = appKey;
        this.platform = platform;
        this.appName = appName;
        this.deviceIdV2 = deviceIdV2;
    }

    /**
     * Either request may still be null, because the login request exists only after the key step
     * succeeds.
     */
    public void terminate() {
        if (keyRequest != null)
        {
            keyRequest.cancel();
        }
        if (loginRequest != null)
        {
            loginRequest.cancel();
        }
    }


    // ///////////////////////////////////////////////////////////////////////////////////////////////////////
    // internal error and response listener
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError e) {
            // Falls back to the HTTP status when the exception has no message, so a 500 gives
            // "Http error code: 500".
            errorMessage = e.getMessage();
            if ((errorMessage == null || errorMessage.isEmpty()) && e.networkResponse != null)
                errorMessage = "Http error code: " + e.networkResponse.statusCode;
            response = null;
            complete();
        }
    };

    private Response.Listener<String> loginResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            AppLogger.debug("DoLoginCommand response : \n" + response);
            LoginCommand.this.response = response;
            complete();
        }
    };

    /**
     * Second step of the exchange. Every failure sets errorMessage and calls complete(), so the
     * listener still hears about it.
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
                LoginCommand.this.response = null;
                complete();
                return;
            }

            AesParamsCodec.decodeAesParams(keyHelper, dataKey, params);
            // Key and IV each need at least 16 characters; shorter values end the command with
            // "Data Parser Error !!".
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

                aesKey = website.getConfig();
                // Called before the login request is built, so the listener learns the website has
                // its key even if the login later fails.
                listener.onWebsiteReady();
            } catch (RemoteException e) {
                errorMessage = e.getMessage();
                LoginCommand.this.response = null;
                complete();
                return;
            }

            // The decoded parameters supply the timestamp and the value used as sessionKey.
            // Long.parseLong below throws if the timestamp is not a decimal number.
            timestamp = params.timeStamp;
            sessionKey = params.ip;
            // Without appKey or a session key, the signature is not computed and keeps its
            // previous value, which is null on the first run.
            if (appKey != null && sessionKey != null)
                signature = computeSignature(timestamp, appKey, sessionKey, signatureSalt);
            Map<String, Object> loginParams = new HashMap<String, Object>();
            // DeviceIdV2 is put here directly and is also passed to the helper that fills the rest
            // of the params.
            loginParams.put("DeviceIdV2",deviceIdV2);
            // sessionId decides between a password login and a session verify; after the
            // seven-argument setParameter, the verify parameters are sent.
            if (sessionId == null) {
                LoginRequests.putLoginParams(loginParams, userName, password, loginType, deviceInfo,
                        Long.parseLong(timestamp), appKey, signature, platform, appName,deviceIdV2);
            } else {
                LoginRequests.putVerifyParams(loginParams, sessionId, deviceInfo,
                        Long.parseLong(timestamp), appKey, signature, platform, appName,deviceIdV2);
            }

            // Both endpoints get the same parameters and cipher; only the path differs.
            if(logout){
                loginRequest = new WebsiteRequest(Request.Method.POST,
                        WebsiteFacade.getInstance().getValue(1) + "/MobileApp/AppLogoutWithLogin.ashx", loginResponseListener,
                        errorListener, loginParams,
                        aesKey);
            }else{
                loginRequest = new WebsiteRequest(Request.Method.POST,
                        WebsiteFacade.getInstance().getValue(1) + "/MobileApp/AppLogin.ashx", loginResponseListener,
                        errorListener, loginParams,
                        aesKey);
            }

            ServiceRegistry.getDataService().add(loginRequest);
        }
    };

    /**
     * Call this before the key reply arrives, because the flag is read when the login request is
     * built.
     */
    public void doLogout(boolean logout){
        this.logout = logout;
    }
}
