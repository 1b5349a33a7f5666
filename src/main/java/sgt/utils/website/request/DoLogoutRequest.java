/*
 * Posts a logout call to the MobileApp Logout handler and reports the outcome to an optional,
 * weakly held listener. Volley's callbacks save the JSON reply or an error message in fields and
 * call the inherited deliver(). parserAndTellListener then checks, in order, for a missing
 * listener, an error and an empty reply, and finally runs ResultCodeChecker on the reply. The
 * no-argument constructor wraps null, so that form only logs errors. send() requires a
 * WebsiteFacade instance, and terminate() cancels the request it created.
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
import app.webapi.ResultCodeChecker;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public final class DoLogoutRequest extends NativeRequest {
    public DoLogoutRequest() {
        super(false);
        this.listenerRef = new WeakReference<LogoutListener>(null);
    }

    public DoLogoutRequest(LogoutListener listener) {
        super(false);
        this.listenerRef = new WeakReference<LogoutListener>(listener);
    }

    @Override
    protected void parserAndTellListener() {
        LogoutListener listener = this.listenerRef.get();
        // With no listener, an error is still written to the log, while a successful reply is
        // dropped without a message.
        if (listener == null) {
            if (this.errorMessage != null && this.errorMessage.length() > 0) {
                AppLogger.error("DoLogoutRequest::onErrorResponse\n" + this.errorMessage);
            }
            return;
        }

        if (this.errorMessage != null && this.errorMessage.length() > 0) {
            listener.onError(this.errorMessage);
            return;
        }

        // response is a JSONObject, so length() counts its keys: a reply of {} is treated as
        // empty.
        if (this.response == null || this.response.length() == 0) {
            listener.onError("DoLogoutRequest reqeust has received an empty response.");
            return;
        }

        try {
            // checkResultCode is called with 0. A reply for which it returns without throwing is
            // reported as onSuccess with 0, and a JSONException becomes onError with the reply
            // text.
            ResultCodeChecker.checkResultCode(this.response, 0);
            listener.onSuccess(0);
        }
        catch (JSONException e) {
            listener.onError("got an exception during parsing logout result from a json string -\n" + this.response);
        }
    }

    public void send() {
        if (WebsiteFacade.getInstance() == null) {
            AppLogger.warn("website is not ready yet at DoLogoutRequest.send().");
            return;
        }

        // The request is a WebsiteJsonObjectRequest, whose listener receives a JSONObject; the URL
        // is getValue(1) from the facade followed by the handler path.
        this.request = new WebsiteJsonObjectRequest(
                Request.Method.POST,
                WebsiteFacade.getInstance().getValue(1) + "/MobileApp/Logout.ashx",
                this.responseListener,
                this.errorListener);

        ServiceRegistry.getDataService().add(this.request);
    }

    public void terminate() {
        if (this.request != null) {
            this.request.cancel();
        }
    }

    public interface LogoutListener {
        void onError(String p);
        void onSuccess(int errorCode);
    }
    /**
     * Set in both constructors; it refers to null when the no-argument constructor is used.
     */
    private WeakReference<LogoutListener> listenerRef = null;
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject p) {
            AppLogger.debug("DoLogoutRequest response : \n" + p);
            DoLogoutRequest.this.response = p;
            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError p) {
            // Uses Volley's message, or the HTTP status text when that message is null or empty
            // and a network response exists.
            errorMessage = p.getMessage();

            if ((errorMessage == null || errorMessage.isEmpty()) && p.networkResponse != null) {
                errorMessage = "Http error code: " + p.networkResponse.statusCode;
            }

            deliver();
        }
    };
}
