/*
 * Posts to the MobileApp GetFortuneMoneyV2 handler and delivers the parsed
 * FortuneMoneyApi.FortuneMoneyResult to a weakly held listener. The Volley callbacks store the
 * JSON reply or an error message and call the inherited deliver(). parserAndTellListener reports
 * the error if one is set; otherwise it parses the reply into a new result object and passes that
 * object whole to onSuccess. send() needs a WebsiteFacade instance, and terminate() cancels the
 * request send() created.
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
import app.webapi.FortuneMoneyApi;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class FortuneMoneyV2Request extends NativeRequest {
    public interface FortuneMoneyV2Listener {
        void onError(String p);

        void onSuccess(FortuneMoneyApi.FortuneMoneyResult newData);
    }

    private WeakReference<FortuneMoneyV2Listener> listenerRef = null;
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;

    public FortuneMoneyV2Request(FortuneMoneyV2Listener listener) {
        super(false);

        this.listenerRef = new WeakReference<FortuneMoneyV2Listener>(listener);
    }

    @Override
    protected void parserAndTellListener() {
        // A collected listener means the outcome is only logged as a warning.
        FortuneMoneyV2Listener listener = this.listenerRef.get();
        if (listener == null) {
            AppLogger.warn("GetFortuneMoneyV2Request::parserAndTellListener listener no longer existed.");
            return;
        }

        // An error wins over a stored reply; with neither set, no callback runs.
        if (this.errorMessage != null && this.errorMessage.length() > 0) {
            listener.onError(this.errorMessage);
        } else if (this.response != null) {
            try {
                FortuneMoneyApi.FortuneMoneyResult newData = new FortuneMoneyApi.FortuneMoneyResult();
                // parseFortuneMoney fills newData. A JSONException from it becomes onError with
                // the raw reply, and the reply is then cleared.
                FortuneMoneyApi.parseFortuneMoney(this.response, newData);
                listener.onSuccess(newData);
            } catch (JSONException e) {
                listener.onError("got an exception during parsing json object in response:\n" + this.response.toString());
                this.response = null;
            }
        }
    }

    public void send() {
        if (WebsiteFacade.getInstance() == null) {
            AppLogger.warn("website is not ready yet at GetFortuneMoneyV2Request.send().");
            return;
        }

        // The URL is getValue(1) from the facade with the handler path appended.
        String url = WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetFortuneMoneyV2.ashx";

        this.request = new WebsiteJsonObjectRequest(Request.Method.POST, url, this.responseListener, this.errorListener);

        ServiceRegistry.getDataService().add(this.request);
    }

    public void terminate() {
        if (this.request != null) {
            this.request.cancel();
        }
    }

    private final Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject p) {
            AppLogger.debug("GetFortuneMoneyV2Request response :\n" + p.toString());

            response = p;

            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError p) {
            // Uses Volley's message. When that is null or empty and a network response exists, it
            // is replaced by "Http error code: " plus the status, e.g. "Http error code: 500".
            errorMessage = p.getMessage();

            if ((errorMessage == null || errorMessage.isEmpty()) && p.networkResponse != null)
                errorMessage = "Http error code: " + p.networkResponse.statusCode;

            response = null;
            deliver();
        }
    };
}
