/*
 * Sends one Volley request for a video check, built from a VideoCheckRequest's request type,
 * version and path, and reports the outcome to a weakly held listener. The response and error
 * callbacks store the raw reply text or an error message in fields and call the inherited
 * deliver(). parserAndTellListener reads those fields, giving the error precedence, and parses the
 * text into a JSONObject for onSuccess. send() must run after WebsiteFacade has an instance, and
 * terminate() cancels whatever request send() last created.
 */
package sgt.utils.website.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLogger;
import app.webapi.VideoCheckRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class AgGameVideoCheckRequest extends NativeRequest {
    public interface AgGameVideoCheckListener {
        void onError(String message);

        void onSuccess(JSONObject json);
    }

    private VideoCheckRequest params = null;
    /**
     * Weak so a pending request does not keep the listener alive; once the listener is collected,
     * results are dropped with a warning.
     */
    private final WeakReference<AgGameVideoCheckListener> listenerRef;
    private WebsiteRequest request = null;
    private String response = null;
    private String errorMessage = null;

    public AgGameVideoCheckRequest(boolean for_dev, AgGameVideoCheckListener listener) {
        super(for_dev);

        listenerRef = new WeakReference<>(listener);
        params = new VideoCheckRequest();
    }

    private final Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String p) {
            response = p;
            deliver();
        }
    };

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError p) {
            errorMessage = p.getMessage();

            // Fallbacks run in order: Volley's message, then the HTTP status (for example "Http
            // error code: 404"), then the error's toString().
            if ((errorMessage == null || errorMessage.isEmpty()) && p.networkResponse != null) {
                errorMessage = "Http error code: " + p.networkResponse.statusCode;
            }

            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = p.toString();
            }

            // Clears any stored reply so the fields describe only this failure.
            response = null;
            deliver();
        }
    };

    @Override
    protected void parserAndTellListener() {
        AgGameVideoCheckListener listener = listenerRef.get();
        if (listener == null) {
            AppLogger.warn("AgGameVideoCheckRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        if (errorMessage != null && errorMessage.length() > 0) {
            // The "@.@ = " prefix is part of the text the listener receives.
            listener.onError("@.@ = " + errorMessage);
        } else if (response != null) {
            try {
                JSONObject json = new JSONObject(response);
                listener.onSuccess(json);
            } catch (JSONException e) {
                // Text that is not valid JSON becomes an error carrying the raw reply.
                listener.onError("got an exception during parsing json object in response:\n" + response.toString());
            }
        }
    }

    public void send() {
        // Without a WebsiteFacade instance buildUrl would have nothing to read, so send returns
        // early and no request is created.
        if (WebsiteFacade.getInstance() == null) {
            AppLogger.warn("website is not ready yet at AgGameVideoCheckRequest.send().");
            return;
        }

        request = new WebsiteRequest(
                params.getRequestType(),
                buildUrl(),
                responseListener,
                errorListener);

        ServiceRegistry.getDataService().add(request);
    }

    public void terminate() {
        if (request != null) {
            request.cancel();
        }
    }

    private String buildUrl() {
        WebsiteFacade website = WebsiteFacade.getInstance();

        // Joins the facade value chosen by the params' version with the params' path; no separator
        // is added between them.
        return website.getValue(params.getVersion()) + params.getPath();
    }
}
