/*
 * Posts to the MobileApp GetNewestNewsID handler and reports the returned string to a weakly held
 * listener. The Volley callbacks store the JSON reply or an error message and call the inherited
 * deliver(). parserAndTellListener reads those fields, sending the error first if there is one,
 * and otherwise parses the reply with DataStringParser. onSuccess receives the parsed result code,
 * message and data string; the listener names that last argument promoId. send() must follow
 * WebsiteFacade's setup, and terminate() cancels the request send() queued.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.DataStringParser;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class NewestNewsIdRequest extends NativeRequest {
    public NewestNewsIdRequest(NewestNewsIdListener listener) {
        super(false);

        this.listenerRef = new WeakReference<NewestNewsIdListener>(listener);
    }

    @Override
    protected void parserAndTellListener() {
        // Returns early with a warning when the listener has been collected.
        NewestNewsIdListener listener = this.listenerRef.get();
        if (listener == null) {
            AppLogger.warn("GetNewestNewsIDRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        if (this.errorMessage != null && this.errorMessage.length() > 0) {
            listener.onError(this.errorMessage);
        }
        else if (this.response != null) {
            try {
                // parseStringData fills the new result; its data field becomes the third onSuccess
                // argument.
                DataStringParser.StringDataResult data = new DataStringParser.StringDataResult();
                DataStringParser.parseStringData(this.response, data);
                listener.onSuccess(data.resultCode, data.resultMsg, data.data);
            }
            catch (JSONException e) {
                listener.onError("got an exception during parsing json object in response:\n" + this.response.toString());
                // After the parse failure is reported, the reply is discarded.
                this.response = null;
            }
        }
    }

    public void send() {
        if (WebsiteFacade.getInstance() == null) {
            AppLogger.warn("website is not ready yet at GetNewestNewsIDRequest.send().");
            return;
        }

        // POST to getValue(1) followed by the handler path.
        this.request = new WebsiteJsonObjectRequest(
                Request.Method.POST,
                WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetNewestNewsID.ashx",
                this.responseListener,
                this.errorListener);

        ServiceRegistry.getDataService().add(this.request);
    }

    public void terminate() {
        if (this.request != null) {
            this.request.cancel();
        }
    }

    public interface NewestNewsIdListener {
        void onError(String p);
        void onSuccess(int errorCode, String message, String promoId);
    }
    /**
     * Weak reference so an unfinished request does not keep the listener alive.
     */
    private WeakReference<NewestNewsIdListener> listenerRef = null;
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject p) {
            AppLogger.debug("GetNewestNewsIDRequest response :\n" + p.toString());
            NewestNewsIdRequest.this.response = p;

            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError p) {
            errorMessage = p.getMessage();

            if ((errorMessage == null || errorMessage.isEmpty()) && p.networkResponse != null) {
                // The fallback text is used only when Volley's message is null or empty and a
                // network response exists; with neither, the error's own text is used.
                errorMessage = "Http error code: " + p.networkResponse.statusCode;
            }
            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = p.toString();
            }

            // Clears any earlier reply so only this failure is stored.
            response = null;
            deliver();
        }
    };
}
