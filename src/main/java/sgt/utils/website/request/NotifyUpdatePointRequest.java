/*
 * Notifies the server of a point update for an interface game and reports the parsed result or an
 * error to a weakly held listener. send() queues a POST built from the facade's base address. The
 * callbacks store either the JSON body or an error text and then call deliver(), and
 * parserAndTellListener turns the stored state into at most one listener call. If the facade is
 * not ready, send() only logs, so the listener hears nothing.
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
import app.webapi.ResultCodeParser;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class NotifyUpdatePointRequest extends NativeRequest {
    /**
     * Held weakly; if the listener has been collected, delivery only logs a warning.
     */
    private WeakReference<NotifyUpdatePointListener> listener = null;
    private JsonObjectRequest request = null;

    private JSONObject response = null;
    private String error = null;
    private JSONObject extraResponse = null;

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            AppLogger.debug("NotifyUpdatePointForInterfaceGameRequest response :\n" + response);
            NotifyUpdatePointRequest.this.response = response;
            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener(){
        @Override
        public void onErrorResponse(VolleyError err) {
            // There are only two sources of text: the message, then the HTTP status, so status 502
            // gives "Http error code: 502". With neither, error stays null, and because response
            // is also cleared, parserAndTellListener calls no listener method.
            error = err.getMessage();
            if((error == null || error.isEmpty()) && err.networkResponse != null) {
                error = "Http error code: " + err.networkResponse.statusCode;
            }
            response = null;
            deliver();
        }
    };

    public NotifyUpdatePointRequest(NotifyUpdatePointListener ml) {
        super(false);
        listener = new WeakReference<>(ml);
    }


    @Override
    protected void parserAndTellListener() {
        NotifyUpdatePointListener l = listener.get();
        if (l == null) {
            AppLogger.warn("NotifyUpdatePointForInterfaceGameRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        if (error != null && error.length() > 0) {
            l.onError(error);
        } else if (response != null){
            try {
                ResultCodeParser.BasicResult result = new ResultCodeParser.BasicResult();
                ResultCodeParser.parseResult(response, result);
                l.onSuccess(result);
            } catch (JSONException e) {
                // The raw body is included so the failing JSON is visible, and the response is
                // then dropped.
                l.onError("got an exception during parsing json object in response:\n" + response.toString());
                response = null;
            }
        }
    }

    public void send() {
        if (WebsiteFacade.getInstance() == null) {
            AppLogger.warn("website is not ready yet at NotifyUpdatePointForInterfaceGameRequest.send().");
        } else {
            final String url = WebsiteFacade.getInstance().getValue(1)
                    + "/MobileApp/NotifyUpdatePointForInterfaceGame.ashx";

            request = new WebsiteJsonObjectRequest(Request.Method.POST, url,
                    responseListener,
                    errorListener,
                    null,
                    null);

            // The request is queued on the shared data service; terminate() cancels it using the
            // reference kept in request.
            ServiceRegistry.getDataService().add(request);
        }
    }

    public void terminate() {
        if (request != null) {
            request.cancel();
        }
    }

    public interface NotifyUpdatePointListener {
        void onSuccess(ResultCodeParser.BasicResult result);
        void onError(String error);
    }
}
