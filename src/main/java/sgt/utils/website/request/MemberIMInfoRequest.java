/*
 * Fetches the member's talk count and reports a parsed SendCountResult or an error to a weakly
 * held listener. send() builds the URL from the facade's base address and queues a POST. The
 * callbacks store either the JSON or an error text and call deliver(), and parserAndTellListener
 * turns whichever is set into onError or onSuccess. A missing facade is also reported: send() sets
 * error and calls deliver() without making a network call.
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
import app.webapi.SendCountApi;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public final class MemberIMInfoRequest extends NativeRequest {
    /**
     * Weak reference, so a collected listener turns delivery into a logged warning.
     */
    private WeakReference<MemberIMInfoListener> listener = null;
    private JsonObjectRequest request = null;

    private JSONObject response = null;
    private String error =null;

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            AppLogger.debug("GetMemberIMInfoRequest response :\n" + response.toString());
            MemberIMInfoRequest.this.response = response;

            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener(){
        @Override
        public void onErrorResponse(VolleyError err) {
            // The fallback chain is the message, then "Http error code: " with the status (500
            // gives "Http error code: 500"), then err.toString(), so every failure has text.
            error = err.getMessage();
            if((error == null || error.isEmpty()) && err.networkResponse != null) {
                error = "Http error code: " + err.networkResponse.statusCode;
            }
            if(error == null || error.isEmpty()) {
                error = err.toString();
            }
            // Cleared so that only the error is set when delivery runs.
            response = null;

            deliver();
        }
    };

    public MemberIMInfoRequest(MemberIMInfoListener ml) {
        super(false);
        listener = new WeakReference<>(ml);
    }



    @Override
    protected void parserAndTellListener() {
        MemberIMInfoListener l = listener.get();
        if (l == null) {
            AppLogger.warn("GetMemberIMInfoRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        if (error != null && error.length() > 0) {
            l.onError(error);
        } else if (response != null){
            try {
                SendCountApi.SendCountResult info = new SendCountApi.SendCountResult();
                // parseSendCount fills info in place. A JSONException skips onSuccess and reports
                // the raw body instead.
                SendCountApi.parseSendCount(response, info);
                l.onSuccess(info);
            } catch (JSONException e) {
                l.onError("got an exception during parsing json object in response:\n" + response.toString());
                response = null;
            }
        }
    }

    public void send() {
        if (WebsiteFacade.getInstance() == null) {
            error = "website is not ready yet at GetMemberIMInfoRequest.send().";
            deliver();
        } else {
            final String url = WebsiteFacade.getInstance().getValue(1)
                    + "/MobileApp/GetMemberTalkCount.ashx";
            request = new WebsiteJsonObjectRequest(Request.Method.POST, url, responseListener, errorListener);
            ServiceRegistry.getDataService().add(request);
        }
    }

    public void terminate() {
        if (request != null) {
            request.cancel();
        }
    }

    public interface MemberIMInfoListener {
        void onSuccess(SendCountApi.SendCountResult result);
        void onError(String error);
    }
}
