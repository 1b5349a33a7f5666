/*
 * Runs a two-step fetch of proclamation (ad list) data and reports the result to a listener.
 * execute() posts a key request whose parameters come from keyHolder; keyResponseListener decodes
 * the returned Data into an AES key and IV, installs them on the WebsiteFacade singleton, and only
 * then sends the proclamation request. Both requests share errorListener, which fills
 * errorMessage. Every path stores either errorMessage or response and calls complete().
 * parserAndTellListener then turns those two fields into one onError or onSuccess call.
 */
package sgt.utils.website.command;

import android.os.RemoteException;

import com.android.volley.VolleyError;

import crypto.AesCipher;
import crypto.RsaCipher;
import app.util.AppLogger;
import app.request.JsonObjectRequest;
import app.webapi.AdListParser;
import app.webapi.AesParamsCodec;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.request.WebsiteJsonObjectRequest;

public final class ShowProclamationCommand extends NativeCommand {

    public interface ShowProclamationListener {
        void onError(String message);
        void onSuccess(int resultCode, String resultMessage, List<AdListParser.AdItem> adList);
    }

    /**
     * Serves two steps: it encodes the key request parameters and later decodes the returned Data
     * field into key and IV.
     */
    private final RsaCipher keyHolder = new RsaCipher();
    /**
     * Holds the config object taken from the website after the received key and IV are installed.
     */
    private AesCipher session            = null;
    private JsonObjectRequest keyRequest = null;
    /**
     * Held weakly so the command does not keep the listener alive; the caller must keep its own
     * strong reference or the result is dropped.
     */
    private WeakReference<ShowProclamationListener> listenerRef = null;
    private JsonObjectRequest proclamationRequest = null;

    @Override
    protected void parserAndTellListener() {
        // If the listener has been collected, the result is discarded and only a warning is
        // logged.
        ShowProclamationListener listener = listenerRef.get();
        if (listener == null) {
            AppLogger.warn("ShowProclamationCommand::parserAndTellListener listener no longer existed.");
            return;
        }

        // An error takes precedence over any response; an empty errorMessage counts as no error.
        if (null != errorMessage && errorMessage.length() > 0) {
            listener.onError(errorMessage);
        }
        else if (null != response) {
            try {
                AppLogger.debug("Response : " +  response.toString());
                AdListParser.AdListResult result = new AdListParser.AdListResult();
                AdListParser.parseAdList(response, result);
                listener.onSuccess(result.resultCode, result.resultMsg, result.ads);
            } catch (JSONException e) {
                // The listener gets the raw response text in the error message, and the stored
                // response is cleared.
                listener.onError("got an exception during parsing json object in response:\n" + response.toString());
                response = null;
            }
        }
    }

    /**
     * Only a weak reference to the listener is kept, so results reach it only while something else
     * still references it.
     */
    public ShowProclamationCommand(ShowProclamationListener listener) {
        super(false);
        listenerRef = new WeakReference<>(listener);
    }

    public void execute() {
        // Without the facade nothing is sent and complete() is never reached, so the listener is
        // never called.
        if (null == WebsiteFacade.getInstance()) {
            AppLogger.warn("website is not ready yet at ShowProclamationCommand.execute().");
            return;
        }
        // get AES key
        Map<String, Object> params = new HashMap<String, Object>();
        // The key request body is built from keyHolder, the same object that later decodes the
        // reply.
        AesParamsCodec.putKey(keyHolder, params);
        keyRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST
                                    , WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetKey.ashx"
                                    , keyResponseListener , errorListener, params, null);

        ServiceRegistry.getDataService().addRequest(keyRequest);
    }

    /**
     * May be called at any stage: the null checks skip whichever of the two requests has not been
     * created yet.
     */
    public void terminate() {
        if (null != keyRequest) {
            keyRequest.cancel();
        }
        if ( null != proclamationRequest) {
            proclamationRequest.cancel();
        }
    }



    private String errorMessage = null;
    private JSONObject response = null;

    private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Volley errors may carry no message; then the HTTP status is used, so a 503 reply
            // becomes "Http error code: 503".
            errorMessage = error.getMessage();
            if ((null == errorMessage || errorMessage.isEmpty())
                    && null != error.networkResponse) {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            // One handler serves both requests, so a failure in either step ends the command the
            // same way.
            response = null;
            complete();
        }
    };

    private com.android.volley.Response.Listener<JSONObject> keyResponseListener = new com.android.volley.Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            AppLogger.debug("GetAESKey response : \n"+response.toString());
            AesParamsCodec.AesParams params = new AesParamsCodec.AesParams();

            final String dataKey = "Data";
            String data = null;
            try {
                // A reply without a Data string ends the command with the JSON exception's
                // message.
                data = response.getString(dataKey);
            } catch (JSONException e) {
                errorMessage = e.getMessage();
                ShowProclamationCommand.this.response = null;
                complete();
                return;
            }
            AesParamsCodec.decodeAesParams(keyHolder, data, params);
            // Key and IV must both be at least 16 characters; a 12-character key fails here and no
            // proclamation request is sent.
            if (params.key.isEmpty() || params.key.length() < 16
                || params.iv.isEmpty() || params.iv.length() < 16)
            {
                errorMessage = "Data Parser Error !!";
                complete();
                return;
            }
            // Configure the website object with the received key
            try {
                // Order matters: the key and IV are installed, the website is synced, and only
                // then is the config read back. A RemoteException in any of these steps aborts
                // before the second request.
                WebsiteFacade website = WebsiteFacade.getInstance();
                website.initConfig(params.key, params.iv);
                website.syncWebsite();
                session = website.getConfig();
            } catch (RemoteException e) {
                errorMessage = e.getMessage();
                ShowProclamationCommand.this.response = null;
                complete();
                return;
            }

            // send out request
            proclamationRequest = new WebsiteJsonObjectRequest(com.android.volley.Request.Method.POST
                    , WebsiteFacade.getInstance().getValue(1) + "/MobileApp/ShowProclamation.ashx"
                    , proclamationListener , errorListener);
            // The proclamation request is queued only after the key step has succeeded.
            ServiceRegistry.getDataService().addRequest(proclamationRequest);

        }
    };

    private com.android.volley.Response.Listener<JSONObject> proclamationListener = new com.android.volley.Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject adRespond) {
            AppLogger.debug("ShowProclamationCommand response : \n" + adRespond);
            // Parsing is deferred: the raw reply is stored and handed off through complete().
            response = adRespond;
            complete();
        }
    };
}
