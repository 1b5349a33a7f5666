/*
 * Loads the country code list in two HTTP rounds. execute() posts RSA key data to the key
 * endpoint. keyResponseListener decodes and installs the AES key and IV from the reply on
 * WebsiteFacade, then queues a request for the list, and responseListener keeps the JSON array.
 * Listeners record errorMessage or countryCodes before complete(), and parserAndTellListener
 * parses the array into Country objects for the listener. The listener is held weakly, so if it
 * has been collected only a warning is logged.
 */
package sgt.utils.website.command;

import android.os.RemoteException;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.request.JsonArrayRequest;
import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.AesParamsCodec;
import app.webapi.CountryParser;
import crypto.AesCipher;
import crypto.RsaCipher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.request.WebsiteJsonArrayRequest;

public final class GetCountryCodeListCommand extends NativeCommand {
    public interface Listener {


        void onError(String message);

        void onCountryCodesLoaded(List<CountryParser.Country> countryCodes);
    }

    /**
     * Weak, so this command does not keep the caller reachable; once the reference is cleared,
     * parserAndTellListener only logs.
     */
    private WeakReference<Listener> listenerRef = null;

    public GetCountryCodeListCommand(Listener listener) {
        super(false);
        listenerRef = new WeakReference<Listener>(listener);
    }

    /**
     * Used by putKey in execute() and by decodeAesParams in the key reply.
     */
    private final RsaCipher keyHelper = new RsaCipher();

    private AesCipher aesKey = null;

    // used to cancel whenever the command needs to do so.
    private JsonObjectRequest keyRequest = null;
    /**
     * Null until the key step succeeds.
     */
    private JsonArrayRequest request = null;

    /**
     * Raw list from the server; null after any failure.
     */
    private JSONArray countryCodes = null;
    private String errorMessage = null;

    /**
     * When WebsiteFacade is unavailable, this only logs a warning and returns, so complete() is
     * not called and the listener hears nothing.
     */
    public void execute() {
        WebsiteFacade websiteFacade = WebsiteFacade.getInstance();
        if (websiteFacade == null) {
            AppLogger.warn("website is not ready yet at GetCountryCodeListCommand.execute().");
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
        Listener listener = listenerRef.get();
        if (listener == null) {
            AppLogger.warn("GetCountryCodeListCommand::parserAndTellListener listener no longer existed.");
            return;
        }
        // An empty errorMessage counts as success here; only a non-empty message is reported as an
        // error.
        if (errorMessage != null && errorMessage.length() > 0) {
            listener.onError(errorMessage);
        } else {
            try {
                ArrayList<CountryParser.Country> cc = new ArrayList<CountryParser.Country>();
                // Appends parsed entries to cc. A JSONException from a malformed entry is reported
                // through onError with its message.
                CountryParser.parseCountries(countryCodes, cc);
                listener.onCountryCodesLoaded(cc);
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onError(e.getMessage());
            }
        }
    }


    /**
     * Either request may still be null, so each one is checked before it is cancelled.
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
            // The message falls back to the HTTP status, so a 404 gives "Http error code: 404",
            // and after that to e.toString().
            errorMessage = e.getMessage();
            if ((errorMessage == null || errorMessage.isEmpty()) && e.networkResponse != null)
                errorMessage = "Http error code: " + e.networkResponse.statusCode;
            if (errorMessage == null || errorMessage.isEmpty())
                errorMessage = e.toString();
            countryCodes = null;
            complete();
        }
    };

    private Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {
            AppLogger.debug("GetCountryCodeListCommand response : \n" + response);
            countryCodes = response;
            complete();
        }
    };

    /**
     * Second step of the exchange. Every failure sets errorMessage and calls complete(), and on
     * success the list request is built without form parameters and queued.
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
                countryCodes = null;
                complete();
                return;
            }

            AesParamsCodec.decodeAesParams(keyHelper, dataKey, params);
            // Key and IV must each be at least 16 characters long; otherwise the command ends with
            // "Data Parser Error !!" and countryCodes stays null.
            if (params.key.isEmpty() || params.key.length() < 16 || params.iv.isEmpty()
                    || params.iv.length() < 16) {
                errorMessage = "Data Parser Error !!";
                complete();
                return;
            }

            try {
                WebsiteFacade website = WebsiteFacade.getInstance();
                website.initConfig(params.key, params.iv);
                // Runs right after initConfig, before getConfig is read and before the list
                // request is queued.
                website.syncWebsite();

                aesKey = website.getConfig();
            } catch (RemoteException e) {
                errorMessage = e.getMessage();
                countryCodes = null;
                complete();
                return;
            }

            request = new WebsiteJsonArrayRequest(Request.Method.POST,
                    WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetCountryCodeList.ashx", responseListener,
                    errorListener);
            ServiceRegistry.getDataService().add(request);
        }
    };
}
