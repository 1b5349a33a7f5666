/*
 * Fetches event information as a JSON object and gives the caller an EventInfoApi.EventInfoResult
 * filled by EventInfoApi.parseEventInfo. send() queues a JSON POST to a path appended to the
 * facade's value 1, or records an error and delivers at once when the facade is absent. The Volley
 * callbacks store the object or an error and call deliver(). parserAndTellListener then turns that
 * state into one onSuccess or onError, provided the weakly held listener still exists.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLogger;
import app.webapi.EventInfoApi;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class Get08NightEventInfoRequest extends NativeRequest {
    public interface Get08NightEventInfoListener {
        public void onSuccess(EventInfoApi.EventInfoResult result);

        public void onError(String message);
    }

    private final WeakReference<Get08NightEventInfoListener> listenerRef;
    private WebsiteJsonObjectRequest volleyRequest = null;

    private JSONObject responseJson = null;
    private String errorMessage = null;

    /**
     * useNative is passed straight to the base class; the other constructors in this package pass
     * false.
     */
    public Get08NightEventInfoRequest(boolean useNative, Get08NightEventInfoListener listener) {
        super(useNative);
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    protected void parserAndTellListener() {
        Get08NightEventInfoListener l = listenerRef.get();

        if (l == null) {
            AppLogger.warn("Get08NightEventInfoRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // An empty error string counts as no error, so the object checks below decide the outcome.
        if (errorMessage != null && errorMessage.length() > 0) {
            l.onError(errorMessage);
            return;
        } else if (responseJson == null || responseJson.length() == 0) {
            l.onError("Get08NightEventInfoRequest reqeust has received an empty response.");
            return;
        } else {
            try {
                // The result is filled in place; a JSONException from parsing is reported together
                // with the full response text.
                EventInfoApi.EventInfoResult result = new EventInfoApi.EventInfoResult();
                EventInfoApi.parseEventInfo(responseJson, result);
                l.onSuccess(result);
            } catch (JSONException ex) {
                l.onError("got an exception during parsing json object in response:\n" + responseJson.toString());
                responseJson = null;
            }
        }
    }

    public void send() {
        if (WebsiteFacade.getInstance() == null) {
            errorMessage = "website is not ready yet at Get08NightEventInfoRequest.send().";
            deliver();
            return;
        }

        volleyRequest = new WebsiteJsonObjectRequest(Request.Method.POST, buildUrl(), createResponseListener(), createErrorListener());
        ServiceRegistry.getDataService().add(volleyRequest);
    }

    public void terminate() {
        if (volleyRequest != null) {
            volleyRequest.cancel();
        }
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorMessage = error.getMessage();
                if ((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null) {
                    errorMessage = "Http error code: " + error.networkResponse.statusCode;
                }
                // Cleared so an error without any message text is reported as an empty response
                // rather than as stale data.
                responseJson = null;
                deliver();
            }
        };
    }

    private Response.Listener<JSONObject> createResponseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                responseJson = response;
                // Clears any error left from an earlier failure, so a later success on the same
                // instance reaches onSuccess.
                errorMessage = null;
                deliver();
                // Logged only after deliver() has returned.
                AppLogger.info("GetNight08EventInfoRequest response", String.valueOf(responseJson));
            }
        };
    }

    private String buildUrl() {
        return WebsiteFacade.getInstance().getValue(1) + EventInfoApi.eventInfoPath;
    }

}
