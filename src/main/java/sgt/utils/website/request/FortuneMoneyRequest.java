/*
 * Posts to the MobileApp GetFortuneMoney handler and hands the parsed VIP status to a weakly held
 * listener. The Volley callbacks put the JSON reply or an error message into fields and call the
 * inherited deliver(). parserAndTellListener reads them, preferring the error, and fills a new
 * VipStatusApi.VipStatusResult from the reply. onSuccess receives the result code and message
 * taken from that result, along with the whole result object. send() needs a WebsiteFacade
 * instance and keeps the request so that terminate() can cancel it.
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
import app.webapi.VipStatusApi;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class FortuneMoneyRequest extends NativeRequest {
    public FortuneMoneyRequest(FortuneMoneyListener listener) {
        super(false);

        this.listenerRef = new WeakReference<FortuneMoneyListener>(listener);
    }

    @Override
    protected void parserAndTellListener() {
        FortuneMoneyListener listener = this.listenerRef.get();
        // If the listener has been garbage collected, nothing is reported and only a warning is
        // logged.
        if (listener == null) {
            AppLogger.warn("GetFortuneMoneyRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        if (this.errorMessage != null && this.errorMessage.length() > 0) {
            listener.onError(this.errorMessage);
        }
        else if (this.response != null) {
            try {
                // A fresh result object is made per call; parseVipStatus fills it, so its fields
                // are read only after that call returns.
                VipStatusApi.VipStatusResult data = new VipStatusApi.VipStatusResult();
                VipStatusApi.parseVipStatus(this.response, data);
                listener.onSuccess(data.resultCode, data.resultMsg, data);
            }
            catch (JSONException e) {
                listener.onError("got an exception during parsing json object in response:\n" + this.response.toString());
                // Drops the unparseable reply once it has been reported.
                this.response = null;
            }
        }
    }

    public void send() {
        if (WebsiteFacade.getInstance() == null) {
            AppLogger.warn("website is not ready yet at GetFortuneMoneyRequest.send().");
            return;
        }

        // POST to getValue(1) from the facade with the handler path appended; the request is kept
        // for terminate().
        this.request = new WebsiteJsonObjectRequest(
                Request.Method.POST,
                WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetFortuneMoney.ashx",
                this.responseListener,
                this.errorListener);

        ServiceRegistry.getDataService().add(this.request);
    }

    public void terminate() {
        if (this.request != null) {
            this.request.cancel();
        }
    }

    public interface FortuneMoneyListener {
        void onError(String p);
        void onSuccess(int errorCode, String message, VipStatusApi.VipStatusResult newData);
    }
    /**
     * Weak so a request still in flight does not keep the listener reachable.
     */
    private WeakReference<FortuneMoneyListener> listenerRef = null;
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject p) {
            AppLogger.debug("GetFortuneMoneyRequest response :\n" + p.toString());
            FortuneMoneyRequest.this.response = p;

            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError p) {
            errorMessage = p.getMessage();

            // Falls back to text from the network response only when Volley gives no message; with
            // neither, the error's own text is used.
            if ((errorMessage == null || errorMessage.isEmpty()) && p.networkResponse != null) {
                errorMessage = "Http error code: " + p.networkResponse.statusCode;
            }
            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = p.toString();
            }

            // Clears any reply from an earlier response so only the error remains stored.
            response = null;
            deliver();
        }
    };
}
