/*
 * Fetches encrypted group login data for a game id and group id. send takes the AesCipher from the
 * website config and POSTs fields filled by LoginApi.fillParams. The success listener
 * Base64-decodes and decrypts the reply, passes the plain text to onRawResponse, parses it to a
 * JSONObject and calls deliver(). parserAndTellListener then runs LoginApi.parseResponse and
 * passes the login key, member id, key pair, server address and port to onGroupData, or passes
 * errors to onError5. Decryption and JSON failures in the success listener go straight to the
 * callback without deliver(). NativeCallback updates socket state before forwarding to native
 * code.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.StringRequest;
import app.util.AppLogger;
import app.webapi.LoginApi;
import codec.Base64Codec;
import crypto.AesCipher;
import sgt.communication.socket.AuthKeyAndIPManager;
import sgt.communication.socket.GamePortDefenseManager;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public final class GetGroupRequest extends NativeRequest
{
    //<editor-fold desc="request">
    private AesCipher cipher = null;
    private StringRequest request = null;
    private JSONObject responseObject = null;
    private String errorMessage = null;

    /**
     * Both ids are 0 unless setParameter runs before send.
     */
    private int gameId;
    private int groupId;

    public GetGroupRequest(Callback listener) {
        super(false);
        this.listener = listener;
    }

    //<editor-fold desc="create sending request">
    public void send() {
        final WebsiteFacade website = WebsiteFacade.getInstance();
        if (website == null) {
            // A missing facade is still reported as an error through deliver, rather than being
            // dropped.
            errorMessage = "website is not ready yet at GetGroupRequest.send().";
            deliver();
        } else {

            // Kept in a field because the success listener decrypts the reply with this same
            // cipher.
            cipher = website.getConfig();

            final HashMap<String, Object> params = new HashMap<String, Object>();
            LoginApi.fillParams(gameId, groupId, params);

            request = new WebsiteRequest(Request.Method.POST,
                    WebsiteFacade.getInstance().getValue(1)+"/MobileApp/GetGroup.ashx",
                    successListener,
                    errorListener,
                    params,
                    cipher);

            // Queuing happens only in this branch, so request stays null and terminate does
            // nothing when the facade is missing.
            ServiceRegistry.getDataService().add(request);
        }
    }

    public void setParameter(int gameId, int groupId) {
        this.gameId = gameId;
        this.groupId = groupId;
    }
    //</editor-fold>

    public void terminate() {
        if (request != null) {
            request.cancel();
        }
    }
    //</editor-fold>

    //<editor-fold desc="response handling">
    Response.Listener<String> successListener = new Response.Listener<String>() {
        @Override
        public void onResponse(final String response)
        {
            AppLogger.debug("GetGroupRequest response : \n" + response);

            // The reply is Base64-decoded first and then decrypted. A null result means failure,
            // and the raw reply text is reported.
            final byte[] decryptedData = cipher.decrypt(Base64Codec.decode(response));
            if (decryptedData == null) {
                listener.onError5("got an exception during doing decryption from GetGroupRequest response string -\n" + response);
                return;
            }
            final String responseStr = new String(decryptedData);

            AppLogger.debug("GetGroupRequest response decryption: \n" + responseStr);

            // The plain text is passed on before parsing, so onRawResponse fires even when the
            // JSON parse below fails.
            listener.onRawResponse(responseStr);

            try {
                responseObject = new JSONObject(responseStr);

                deliver();
            } catch (JSONException e) {
                // A parse error goes straight to the listener. deliver is not called, so
                // parserAndTellListener does not run for this reply.
                listener.onError5(e.getMessage());
            }
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            // Falls back from Volley's message to the HTTP status code, and then to the error's
            // own string.
            errorMessage = error.getMessage();
            if (((errorMessage == null) || errorMessage.isEmpty()) && (error.networkResponse != null)) {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            if ((errorMessage == null) || errorMessage.isEmpty()) {
                errorMessage = error.toString();
            }

            // Clearing the object leaves only the error branch for parserAndTellListener.
            responseObject = null;

            deliver();
        }
    };

    @Override
    protected void parserAndTellListener()
    {
        if ((errorMessage != null) && (errorMessage.length() > 0)) {
            listener.onError5(errorMessage);
        } else {
            // This branch parses whatever responseObject holds. The success listener only calls
            // deliver after a successful parse.
            try {
                LoginApi.LoginResult result = new LoginApi.LoginResult();

                LoginApi.parseResponse(responseObject, result);

                listener.onGroupData(result.loginKey, result.memberId, result.triDesUniId, result.triDesKey, result.serverIp, result.serverPort);
            } catch (JSONException e) {
                e.printStackTrace();
                // Before the error is reported, the member id, both request ids and the whole
                // response are logged under a fixed tag.
                AppLogger.debugAndSend("serverPort_typecheck","MemberID: "+ ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + "gameID: " + gameId + "GroupID: " + groupId + "GetGroup Response: " + responseObject.toString());
                listener.onError5(e.getMessage());
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="private properties">
    private Callback listener;
    //</editor-fold>

    //<editor-fold desc="public interface">
    public interface Callback {
        void onError5(final String errorMessage);
        void onGroupData(final String loginKey, final int memberId, final String triDesUniId, final String triDesKey, String serverIp, int serverPort);
        void onRawResponse(final String response);
    }
    //</editor-fold>

    protected class NativeCallback implements Callback {

        @Override
        public void onError5(final String errorMessage) {
            try {
                onError(errorMessage);
            } catch(Throwable e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onGroupData(final String loginKey, final int memberId, final String triDesUniId, final String triDesKey, String serverIp, int serverPort) {
            try {
                // The stored auth data is reset to "-1" values every time group data is forwarded.
                AuthKeyAndIPManager.setData("-1", "-1", "-1");
                // The server port is recorded only when the cached flag is set. Example: flag true
                // and serverPort 7000 store "7000", while flag false stores "-1".
                boolean isUsedF5Defense = ModelHelper.getBoolean(GlobalModel.CacheKeys.gmIsUsedF5Defense);
                if(isUsedF5Defense) {
                    GamePortDefenseManager.setPort(String.valueOf(serverPort));
                } else {
                    GamePortDefenseManager.setPort("-1");
                }
                // Any Throwable from the steps above or from native code is printed and not
                // rethrown.
                onResponse(loginKey, memberId, triDesUniId, triDesKey, serverIp, serverPort);
            } catch(Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRawResponse(final String response) {

        }
    }

    /**
     * Not called in this class. It passes true to the superclass and routes results through
     * NativeCallback.
     */
    private GetGroupRequest() {
        super(true);
        listener = new GetGroupRequest.NativeCallback();
    }
    private native void onError(String errorMessage);
    private native void onResponse(final String loginKey, final int memberId, final String triDesUniId, final String triDesKey, String serverIp, int serverPort);
    //</editor-fold>
}
