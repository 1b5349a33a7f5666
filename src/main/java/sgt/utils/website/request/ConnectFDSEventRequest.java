/*
 * Posts to the ConnectFDSEvent handler under the facade's base address and reports a parsed result
 * or an error to a weakly held listener. send() queues the POST. The success callback stores the
 * JSON, while the error callback stores an error text and clears the response; both then call
 * deliver(), and parserAndTellListener reads the stored fields. An error text wins over a
 * response; otherwise a stored response is parsed into a BaseResult for onSuccess. If the facade
 * is missing, send() only logs and no callback follows.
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
import app.webapi.BaseResultApi;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class ConnectFDSEventRequest extends NativeRequest {
    /**
     * Weak, so the request never extends the listener's lifetime; once the listener is collected,
     * delivery only logs a warning.
     */
    private WeakReference<ConnectFDSEventListener> listener = null;
    private JsonObjectRequest request = null;

    private JSONObject response = null;
    private String error =null;

    private final Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            AppLogger.debug("ConnectFDSEventRequest response :\n" + response.toString());
            ConnectFDSEventRequest.this.response = response;

            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener(){
        @Override
        public void onErrorResponse(VolleyError err) {
            // A three-step fallback gives every failure non-empty text: the message, then "Http
            // error code: " plus the status (for example 404), then err.toString(), which holds at
            // least the class name.
            error = err.getMessage();
            if((error == null || error.isEmpty()) && err.networkResponse != null) {
                error = "Http error code: " + err.networkResponse.statusCode;
            }
            if(error == null || error.isEmpty()) {
                error = err.toString();
            }
            // Cleared so that the stored fields describe only this failure when delivery runs.
            response = null;

            deliver();
        }
    };

    public ConnectFDSEventRequest(ConnectFDSEventListener ml) {
        super(false);
        listener = new WeakReference<>(ml);
    }

    @Override
    protected void parserAndTellListener() {
        ConnectFDSEventListener l = listener.get();
        if (l == null) {
            AppLogger.warn("ConnectFDSEvent::parserAndTellListener listener no longer existed.");
            return;
        }

        if (error != null && error.length() > 0) {
            l.onError(error);
        } else if (response != null){
            try {
                BaseResultApi.BaseResult result = new BaseResultApi.BaseResult();
                BaseResultApi.parseResponse(response, result);

                l.onSuccess(result);
            } catch (JSONException e) {
                // The raw JSON goes into the message to show what failed to parse, and the
                // response is then dropped.
                l.onError("got an exception during parsing json object in response:\n" + response.toString());
                response = null;
            }
        }
    }

    public void send() {
        if (WebsiteFacade.getInstance() == null) {
            AppLogger.warn("website is not ready yet at ConnectFDSEventRequest.send().");
        } else {
            final String url = WebsiteFacade.getInstance().getValue(1)
                    + "/MobileApp/ConnectFDSEvent.ashx";
            request = new WebsiteJsonObjectRequest(Request.Method.POST, url, responseListener, errorListener);
            ServiceRegistry.getDataService().add(request);
        }
    }

    public void terminate() {
        if (request != null) {
            request.cancel();
        }
    }

    public interface ConnectFDSEventListener {
        void onSuccess(BaseResultApi.BaseResult result);
        void onError(String error);
    }
}
