/*
 * Asks the website to delete a transfer target identified by a member id and reports only failures
 * to a weakly held listener. setParameter stores the id, and send builds an unencrypted POST and
 * queues it. Both Volley callbacks call deliver, after which parserAndTellListener reads the
 * shared error field. A successful response is only logged, because the listener has no success
 * callback.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.request.StringRequest;
import app.util.AppLogger;
import app.webapi.MemberApi;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class DelTransferTargetRequest extends NativeRequest {

    /**
     * Only errors are reported, so a caller sees success only as onError never being called.
     */
    public interface DelTransferTargetListener {
        void onError(String detail);
    }

    /**
     * Held weakly; if the listener is collected before delivery, the outcome is logged and
     * dropped.
     */
    private WeakReference<DelTransferTargetListener> listener = null;
    private StringRequest request = null;
    private String errorMessage = null;

    // cache some parameters from setParameter()
    private int targetId = 0;

    public DelTransferTargetRequest(DelTransferTargetListener listener) {
        super(false);
        this.listener = new WeakReference<DelTransferTargetListener>(listener);
    }

    @Override
    protected void parserAndTellListener() {
        DelTransferTargetListener theListener = this.listener.get();
        if (theListener == null) {
            AppLogger.warn("DelTransferTargetRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // With no error text nothing is called, which is the path a successful response takes
        // while no error has been recorded.
        if (errorMessage != null && errorMessage.length() > 0) {
            theListener.onError(errorMessage);
        }
    }

    public void send() {
        WebsiteFacade facade = WebsiteFacade.getInstance();
        // A missing facade is only logged: no request is queued, the listener hears nothing, and
        // terminate later has nothing to cancel.
        if (facade == null) {
            AppLogger.warn("website is not ready yet at DelTransferTargetRequest.send().");
            return;
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        // targetId is still 0 unless setParameter ran before send.
        MemberApi.putMemberId(params, targetId);
        // No cipher is passed, and the body is neither stored nor parsed here.
        this.request = new WebsiteRequest(
                Request.Method.POST,
                WebsiteFacade.getInstance().getValue(1) + "/MobileApp/DelTransferTarget.ashx",
                responseListener,
                errorListener,
                params,
                null
        );
        ServiceRegistry.getDataService().addRequest(this.request);
    }

    private Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(
                String response) {
            AppLogger.debug("DelTransferTargetRequest response :\n" + response);
            DelTransferTargetRequest.this.deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(
                VolleyError error) {
            // Falls back to "Http error code: " only when Volley gives no message and a network
            // response exists. If neither is available, the error's own text is used.
            DelTransferTargetRequest.this.errorMessage = error.getMessage();
            if (DelTransferTargetRequest.this.errorMessage == null || DelTransferTargetRequest.this.errorMessage.isEmpty()) {
                if (error.networkResponse != null) {
                    DelTransferTargetRequest.this.errorMessage = "Http error code: " + error.networkResponse.statusCode;
                } else {
                    DelTransferTargetRequest.this.errorMessage = error.toString();
                }
            }
            DelTransferTargetRequest.this.deliver();
        }
    };

    /**
     * Must be called before send, which reads the cached id when it fills the parameters.
     */
    public void setParameter(int memberId) {
        this.targetId = memberId;
    }

    /**
     * Cancels only a request that send actually queued.
     */
    public void terminate() {
        if (this.request != null) {
            this.request.cancel();
        }
    }

}
