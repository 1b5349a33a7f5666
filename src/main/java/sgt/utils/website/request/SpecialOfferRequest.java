/*
 * Requests special offers of a given type and decodes an encrypted text reply into a StoreResult
 * for a weakly held listener. send() fetches the cipher from the facade, puts offerType into the
 * POST query map and queues a request that also receives that cipher. The response callback stores
 * the raw string and the error callback stores an error text; both call deliver().
 * parserAndTellListener then Base64-decodes the text, decrypts it with the cipher saved by send(),
 * builds a JSONObject and parses it with StoreApi. A failure at any stage goes to onError with a
 * message showing that stage's input.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.StringRequest;
import app.util.AppLogger;
import app.webapi.StoreApi;
import crypto.AesCipher;
import codec.Base64Codec;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

// Unlike the JSON requests, this one receives an encrypted string response
// that is decoded and decrypted before it is parsed as JSON.
public final class SpecialOfferRequest extends NativeRequest {
    private WeakReference<SpecialOfferListener> listener = null;
    private StringRequest request = null;
    private String response = null;
    private String error = null;

    /**
     * Set only in send(), so parsing depends on send() having run with a ready facade.
     */
    private AesCipher decryptor = null;
    /**
     * The offer type, 0 by default; it is sent only if setParameter runs before send().
     */
    private int offerType = 0;

    private Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            AppLogger.debug("GetSpecialOfferRequest response : \n" + response);
            SpecialOfferRequest.this.response = response;
            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener(){
        @Override
        public void onErrorResponse(VolleyError err) {
            // The message comes first, then the status, for example "Http error code: 500". With
            // neither, error stays null; the cleared response then counts as empty, and the
            // listener gets the empty-response error.
            error = err.getMessage();
            if((error == null || error.isEmpty()) && err.networkResponse != null) {
                error = "Http error code: " + err.networkResponse.statusCode;
            }

            response = null;
            deliver();
        }
    };

    public SpecialOfferRequest(SpecialOfferListener ml) {
        super(false);
        listener = new WeakReference<>(ml);
    }

    @Override
    protected void parserAndTellListener() {
        SpecialOfferListener l = listener.get();
        if (l == null) {
            AppLogger.warn("GetSpecialOfferRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        if (error != null && error.length() > 0) {
            l.onError(error);
        } else if (response == null || response.length() == 0) {
            l.onError("GetSpecialOfferRequest reqeust has received an empty response.");
        } else {
            byte[] rawData = Base64Codec.decode(response);
            // A null result marks failed decryption, which is reported with the original encoded
            // text.
            byte[] doDecrypt = decryptor.decrypt(rawData);
            if (doDecrypt == null) {
                l.onError("got an exception during doing decryption from response string -\n" + response);
                return;
            }

            // Bytes become text using the platform default charset.
            String jsonString = new String(doDecrypt);
            AppLogger.debug("GetSpecialOfferRequest response decryption: \n" + jsonString);

            try {
                JSONObject jsObj = new JSONObject(jsonString);
                StoreApi.StoreResult result = new StoreApi.StoreResult();
                StoreApi.parseStore(jsObj, result);

                l.onSuccess(result);
            } catch (JSONException ex) {
                // The decrypted text is included so the unparsable JSON can be seen.
                l.onError("got an exception during parsing result from a json string -\n" + jsonString);
            }
        }
    }

    public void send() {
        WebsiteFacade facade = WebsiteFacade.getInstance();
        if (facade == null) {
            AppLogger.warn("website is not ready yet at GetSpecialOfferRequest.send().");
        } else {
            // Stored because parserAndTellListener must decrypt with the same cipher that is
            // handed to the request.
            decryptor = facade.getConfig();

            HashMap<String, Object> queries = new HashMap<>();
            StoreApi.putStoreActivityParams(queries, offerType);

            final String url = WebsiteFacade.getInstance().getValue(1)
                    + "/MobileApp/GetSpecialOffer.ashx";

            request = new WebsiteRequest(Request.Method.POST, url, responseListener, errorListener, queries, decryptor);
            ServiceRegistry.getDataService().add(request);
        }
    }

    public void terminate() {
        if (request != null) {
            request.cancel();
        }
    }

    public interface SpecialOfferListener {
        void onSuccess(StoreApi.StoreResult result);
        void onError(String error);
    }

    public void setParameter(int value) {
        // Must be called before send(); changing it later does not affect a request that is
        // already queued.
        offerType = value;
    }
}
