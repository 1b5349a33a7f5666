/*
 * Posts to the MobileApp RecommGame handler and passes the raw JSON reply, without parsing, to a
 * weakly held listener. Volley's callbacks store either the reply or an error message, each
 * clearing the other, and call the inherited deliver(). parserAndTellListener then reports
 * whichever one is set. send() needs a WebsiteFacade instance and queues the request only when
 * ServiceRegistry has a data service; terminate() cancels the last request created.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class RecommGameRequest extends NativeRequest {
    public interface RecommGameListener {
        void onError(String message);

        void onSuccess(JSONObject data);
    }

    private final WeakReference<RecommGameListener> listenerRef;
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;

    public RecommGameRequest(RecommGameListener listener) {
        super(false);
        listenerRef = new WeakReference<RecommGameListener>(listener);
    }

    private final Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject p) {
            AppLogger.debug("RecommGameRequest response :\n" + p);
            response = p;
            // Clears an earlier error; because errors take precedence in parserAndTellListener, a
            // leftover message would turn this success into a failure.
            errorMessage = null;

            deliver();
        }
    };

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError p) {
            // Volley's message is used first, else "Http error code: " plus the status when a
            // network response exists, e.g. "Http error code: 503".
            errorMessage = p.getMessage();

            // With no message and no network response, the error's own text is used.
            if ((errorMessage == null || errorMessage.isEmpty()) && p.networkResponse != null)
                errorMessage = "Http error code: " + p.networkResponse.statusCode;
            if (errorMessage == null || errorMessage.isEmpty())
                errorMessage = p.toString();

            response = null;
            deliver();
        }
    };

    @Override
    protected void parserAndTellListener() {
        RecommGameListener listener = listenerRef.get();
        if (listener == null) {
            AppLogger.warn("RecommGameRequest:parserAndTellListener listener no longer existed.");
            return;
        }

        if (errorMessage != null && errorMessage.length() > 0)
            listener.onError(errorMessage);
        else if (response != null) {
            AppLogger.debug("Response : " + response.toString());
            // The listener receives the same JSONObject that the response callback stored.
            listener.onSuccess(response);
        }
    }

    public void send() {
        WebsiteFacade website = WebsiteFacade.getInstance();
        if (website == null) {
            AppLogger.warn("website is not ready yet at RecommGameRequest.send().");
            return;
        }

        // The URL is getValue(1) from the facade with the handler path appended.
        String url = website.getValue(1) + "/MobileApp/RecommGame.ashx";
        request = new WebsiteJsonObjectRequest(
                Request.Method.POST, url,
                responseListener,
                errorListener
        );

        // Without a data service the request object is still kept, so terminate() can cancel it
        // even though it was never queued.
        if (ServiceRegistry.getDataService() != null)
            ServiceRegistry.getDataService().add(request);
    }

    public void terminate() {
        if (request != null)
            request.cancel();
    }
}
