/*
 * Posts to a rank path appended to the website facade's value 1 and hands the caller the reply
 * text parsed as a JSON object. send() builds and queues the request. The Volley callbacks then
 * fill responseBody or errorMessage and call deliver(), and parserAndTellListener reads those
 * fields to pick one callback. The listener is held weakly, so if the caller has been collected no
 * callback runs and only a warning is logged. When the facade is missing, send() records an error
 * and calls deliver() at once without any network call.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLogger;
import app.webapi.FishingEventRankUrls;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class ArcadeFishingEventRankRequest extends NativeRequest {
    public interface ArcadeFishingEventRankListener {
        public void onSuccess(JSONObject responseJson);

        public void onError(String message);
    }

    /**
     * Weak so a pending request does not keep the caller alive; parserAndTellListener checks it
     * again at each delivery.
     */
    private final WeakReference<ArcadeFishingEventRankListener> listenerRef;
    private WebsiteRequest volleyRequest = null;

    private String responseBody = null;
    private String errorMessage = null;

    public ArcadeFishingEventRankRequest(ArcadeFishingEventRankListener listener) {
        super(false);
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    protected void parserAndTellListener() {
        ArcadeFishingEventRankListener l = listenerRef.get();

        if (l == null) {
            AppLogger.warn("ArcadeFishingEventRankRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // An error wins over a body, but an empty error string counts as no error, so it falls
        // through to the body checks.
        if (errorMessage != null && errorMessage.length() > 0) {
            l.onError(errorMessage);
            return;
        } else if (responseBody == null || responseBody.length() == 0) {
            l.onError("ArcadeFishingEventRankRequest reqeust has received an empty response.");
            return;
        } else {
            try {
                JSONObject responseJson = new JSONObject(responseBody);
                l.onSuccess(responseJson);
            } catch (JSONException ex) {
                l.onError("got an exception during parsing json object in response:\n" + responseBody);
                // Cleared after a failed parse, so a later delivery with no new body reports an
                // empty response instead of retrying the same text.
                responseBody = null;
            }
        }
    }

    public void send() {
        if(WebsiteFacade.getInstance() == null) {
            errorMessage = "website is not ready yet at ArcadeFishingEventRankRequest.send().";
            deliver();
            return;
        }

        // The listeners are made fresh for each send, and the request is kept so terminate() can
        // cancel it.
        volleyRequest = new WebsiteRequest(Request.Method.POST, buildUrl(), createResponseListener(), createErrorListener());
        ServiceRegistry.getDataService().add(volleyRequest);
    }

    public void terminate() {
        // Null until send() has queued a request, so calling terminate() first does nothing.
        if (volleyRequest != null) {
            volleyRequest.cancel();
        }
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorMessage = error.getMessage();
                // Volley errors may carry no message, so the HTTP status is used when a response
                // exists; for example, 500 gives "Http error code: 500". With neither,
                // errorMessage stays null or empty and delivery reports an empty response.
                if ((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null) {
                    errorMessage = "Http error code: " + error.networkResponse.statusCode;
                }
                responseBody = null;
                deliver();
            }
        };
    }

    private Response.Listener<String> createResponseListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                responseBody = response;
                deliver();
            }
        };
    }

    private String buildUrl() {
        return WebsiteFacade.getInstance().getValue(1) + FishingEventRankUrls.rankPath;
    }

}
