/*
 * Posts to the MobileApp GetNewHandFirstOrder handler and reports the result code and message from
 * the reply to a listener. The listener is held by a strong reference, so it stays reachable for
 * as long as this object does. Volley's callbacks store the JSON reply or an error message and
 * call the inherited deliver(). parserAndTellListener then sends the error, or parses the reply
 * with SimpleResponseParser into a BasicResult and passes its code and message to onSuccess.
 * send() requires a WebsiteFacade instance, and terminate() cancels the request it queued.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.SimpleResponseParser;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class NewHandFirstOrderRequest extends NativeRequest {
    public NewHandFirstOrderRequest(NewHandFirstOrderListener listener) {
        super(false);
        this.listener = listener;
    }

    @Override
    protected void parserAndTellListener() {
        // Because the reference is strong, this is true only when the constructor was given null.
        if (this.listener == null) {
            AppLogger.warn("GetNewHandFirstOrderRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        if (this.errorMessage != null && this.errorMessage.length() > 0) {
            this.listener.onError(this.errorMessage);
        }
        else if (this.response != null) {
            try {
                // parseResult fills the new BasicResult; only its resultCode and resultMsg reach
                // the listener.
                SimpleResponseParser.BasicResult data = new SimpleResponseParser.BasicResult();
                SimpleResponseParser.parseResult(this.response, data);
                this.listener.onSuccess(data.resultCode, data.resultMsg);
            }
            catch (JSONException e) {
                this.listener.onError("got an exception during parsing json object in response:\n" + this.response.toString());
                // Clears the reply that failed to parse once the listener has been told.
                this.response = null;
            }
        }
    }

    public void send() {
        if (WebsiteFacade.getInstance() == null) {
            AppLogger.warn("website is not ready yet at GetNewHandFirstOrderRequest.send().");
            return;
        }

        // POST to getValue(1) plus the handler path; the request object is kept for terminate().
        this.request = new WebsiteJsonObjectRequest(
                Request.Method.POST,
                WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetNewHandFirstOrder.ashx",
                this.responseListener,
                this.errorListener);

        ServiceRegistry.getDataService().add(this.request);
    }

    public void terminate() {
        if (this.request != null) {
            this.request.cancel();
        }
    }

    public interface NewHandFirstOrderListener {
        void onError(String p);
        void onSuccess(int errorCode, String message);
    }
    /**
     * Strong reference, set once in the constructor.
     */
    private NewHandFirstOrderListener listener = null;
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject p) {
            AppLogger.debug("GetNewHandFirstOrderRequest response :\n" + p.toString());
            NewHandFirstOrderRequest.this.response = p;

            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError p) {
            errorMessage = p.getMessage();

            // The status-code text is used when Volley supplies no message and a network
            // response exists; with neither, the error's own description is used.
            if ((errorMessage == null || errorMessage.isEmpty()) && p.networkResponse != null) {
                errorMessage = "Http error code: " + p.networkResponse.statusCode;
            }
            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = p.toString();
            }

            // Clears any earlier reply so only the error is held.
            response = null;
            deliver();
        }
    };
}
