/*
 * Registers an account by posting encrypted form parameters to the register endpoint, then decodes
 * the Base64, encrypted reply into a result code, a message and credentials. Callers fill the
 * fields through one of three setParameter overloads and then call send(). send() chooses the
 * parameter set by which optional fields are null, takes the cipher from the website facade and
 * queues the request. The Volley callbacks store the reply or an error and call deliver(), and
 * parserAndTellListener decrypts with the same cipher and parses the JSON. On result 1 it may
 * replace the facade's value 1, which the other requests use as their URL prefix.
 */
package sgt.utils.website.request;

import android.os.RemoteException;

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
import app.webapi.RegisterRequests;
import crypto.AesCipher;
import codec.Base64Codec;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public final class DoRegisterRequest extends NativeRequest {
    public interface DoRegisterListener {
        public void onSuccess(int resultVal, String resultMsg, String imAccount, String imPass,
                              String loginPassword);

        public void onError(String message);
    }

    /**
     * Weak so a pending registration does not keep the caller alive; a collected listener only
     * causes a warning.
     */
    private WeakReference<DoRegisterListener> listenerRef;

    private String account = null;
    private String password = null;
    private int deviceType = 0;
    private String channel = null;
    /**
     * inviteCode and verifyCode stay null unless the longer setParameter overloads set them, and
     * send() uses those nulls to choose the request shape.
     */
    private String inviteCode = null;
    private String verifyCode = null;
    private String verifyMethod = null;
    private StringRequest volleyRequest = null;
    private String registerResponse = null;
    private String registerError = null;
    /**
     * Captured in send() and reused in parserAndTellListener to decrypt the reply, so decryption
     * depends on send() having got past the facade check.
     */
    private AesCipher cipher = null;
    private String deviceId = null;

    public DoRegisterRequest(DoRegisterListener listener) {
        super(false);
        this.listenerRef = new WeakReference<>(listener);
    }

    public void send() {

        WebsiteFacade wf = WebsiteFacade.getInstance();
        // No deliver() happens on this path, so the listener gets no callback when the facade is
        // missing.
        if (wf == null) {
            AppLogger.warn("website is not ready yet at DoRegisterRequest.send().");
            return;
        }
        cipher = wf.getConfig();

        Map<String, Object> map = new HashMap<String, Object>();
        // No invite code gives the basic set. An invite code without a verify code adds the invite
        // code and the cached ad-source id. Both codes add verifyCode and verifyMethod as well.
        // For example, the six-argument setParameter sets inviteCode but leaves verifyCode null,
        // so the middle branch runs.
        if (inviteCode == null) {
            RegisterRequests.putRegisterParams(map, account, password, deviceType, channel);
        } else if (verifyCode == null) {
            RegisterRequests.putRegisterParamsWithDevice(map, account, password, deviceType, channel,
                    inviteCode, ModelHelper.getInt(GlobalModel.CacheKeys.adSourceId));
        } else {
            RegisterRequests.putRegisterParamsWithFirebase(map, account, password, deviceType, channel,
                    inviteCode, ModelHelper.getInt(GlobalModel.CacheKeys.adSourceId),
                    verifyCode, verifyMethod);
        }

        // Put after the branch so it goes out with whichever parameter set was chosen, even when
        // deviceId is null.
        map.put("DeviceIdV2", deviceId);

        // The same cipher goes into the request and stays in the field for decrypting the reply.
        volleyRequest = new WebsiteRequest(Request.Method.POST, wf.getValue(1) + "/MobileApp/AppRegister.ashx", responseListener, errorListener,
                map, cipher);

        ServiceRegistry.getDataService().add(volleyRequest);

    }

    /**
     * Basic overload: inviteCode, verifyCode and verifyMethod keep their current values, which are
     * null on a fresh instance.
     */
    public void setParameter(String account, String password, int deviceType, String channel, String deviceId) {
        this.account = account;
        this.password = password;
        this.deviceType = deviceType;
        this.channel = channel;
        this.deviceId = deviceId;
    }

    public void terminate() {
        if (volleyRequest != null) {
            volleyRequest.cancel();
        }
    }

    /**
     * Invite-code overload: verifyCode stays as it was, so on a fresh instance send() takes the
     * invite-code branch unless inviteCode is null.
     */
    public void setParameter(String account, String password, int deviceType, String channel,
                             String inviteCode, String deviceId) {
        this.account = account;
        this.password = password;
        this.deviceType = deviceType;
        this.channel = channel;
        this.inviteCode = inviteCode;
        this.deviceId = deviceId;
    }

    /**
     * Full overload: setting a non-null verifyCode together with inviteCode selects the parameter
     * set that includes the verify method.
     */
    public void setParameter(String account, String password, int deviceType, String channel,
                             String inviteCode, String verifyCode, String verifyMethod, String deviceId) {
        this.account = account;
        this.password = password;
        this.deviceType = deviceType;
        this.channel = channel;
        this.inviteCode = inviteCode;
        this.verifyCode = verifyCode;
        this.verifyMethod = verifyMethod;
        this.deviceId = deviceId;
    }

    /**
     * Created with the object, so one listener pair serves every send() on this instance.
     */
    private Response.Listener<String> responseListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String obj) {
            AppLogger.debug("DoRegisterRequest response : \n" + obj);
            registerResponse = obj;

            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError arg0) {
            registerError = arg0.getMessage();

            // Falls back to the HTTP status, for example "Http error code: 404", when Volley gives
            // no message but a network response exists.
            if ((registerError == null || registerError.isEmpty())
                    && arg0.networkResponse != null) {
                registerError = "Http error code: " + arg0.networkResponse.statusCode;
            }
            // Cleared so that, when no error text could be found, delivery reports an empty
            // response rather than reparsing an older body.
            registerResponse = null;
            deliver();
        }
    };

    @Override
    protected void parserAndTellListener() {

        DoRegisterListener l = listenerRef.get();

        if (l != null) {

            if (registerError != null && registerError.length() > 0) {

                l.onError(registerError);

            } else if (registerResponse == null || registerResponse.length() == 0) {

                l.onError("DoRegisterReqeust has received an empty response.");

            } else {

                // The body is Base64 text of encrypted bytes: it is decoded, then decrypted with
                // the cipher saved in send(). A null result is reported below as a decryption
                // failure.
                byte[] decrypt_bytes = cipher.decrypt(Base64Codec.decode(registerResponse));

                if (decrypt_bytes != null) {
                    String responseJsonStr = new String(decrypt_bytes);
                    // the decrypted body carries credentials, so only its size is logged
                    AppLogger.debug("DoRegisterReqeust response decryption, length: " + responseJsonStr.length());

                    try {
                        JSONObject responseJson = new JSONObject(responseJsonStr);

                        // getInt and getString throw JSONException when a key is missing, which
                        // lands in the catch. DataInfoUrl uses optString, so an absent key yields
                        // an empty string and neither URL branch runs.
                        int resultVal = responseJson.getInt("Result");
                        String resultMsg = responseJson.getString("ResultMessage");
                        String imAccount = responseJson.getString("ImAccount");
                        String imPass = responseJson.getString("ImPassword");
                        String pass = responseJson.getString("Code");

                        String dataInfoUrl = responseJson.optString("DataInfoUrl");

                        if (resultVal == 1) {
                            try {
                                WebsiteFacade wf = WebsiteFacade.getInstance();
                                if (!dataInfoUrl.isEmpty() && dataInfoUrl.contains("http:")) {
                                    wf.setValue(1, "https:" + dataInfoUrl.substring(5));
                                } else if (!dataInfoUrl.isEmpty() && dataInfoUrl.contains("https")) {
                                    wf.setValue(1, dataInfoUrl);
                                }
                            } catch (RemoteException ex) {
                                ex.printStackTrace();
                            }
                        }

                        // The Code field is passed on as the loginPassword argument.
                        l.onSuccess(resultVal, resultMsg, imAccount, imPass, pass);
                    } catch (JSONException ex) {
                        l.onError("got an exception during parsing register result from a json string -\n" + responseJsonStr);
                    }

                } else {
                    l.onError("got an exception during doing decryption from register response string -\n" + registerResponse);
                }
            }

        } else {
            AppLogger.warn("DoRegisterRequest::parserAndTellListener listener no longer existed.");
        }
    }
}
